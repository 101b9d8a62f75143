package at.telbelor.gladataadapter;

import com.microsoft.sqlserver.jdbc.SQLServerDriver;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

public class GLAMSSQLDataAdapter {

  private Driver m_driver = null;

  private String m_databaseURL = "";
  private Properties m_connectionProperties = null;

  /**
   * constructor
   *
   * @public
   * @param strServer
   * @param strPort
   * @param strDatabaseName
   * @param strUsername
   * @param strUserPassWord
   * @param strApplicationName
   * @param strInstanceName
   * @throws SQLException
   * @throws Exception
   */
  public GLAMSSQLDataAdapter(String strServer, String strPort, String strDatabaseName, String strUsername, String strUserPassWord, String strApplicationName, String strInstanceName) throws SQLException, Exception {

    // Every non-null option is written both into the URL and into the properties, so both carry
    // the same settings.
    this.m_connectionProperties = new Properties();

    // The server name must not be null, because Properties rejects null values.
    this.m_connectionProperties.put("serverName", strServer);
    this.m_databaseURL = new StringBuffer("jdbc:sqlserver://").append(strServer).toString();

    if (strPort != null) {
      this.m_databaseURL = new StringBuffer(m_databaseURL).append(":").append(strPort).toString();
      this.m_connectionProperties.put("portNumber", strPort);
    }

    if (strDatabaseName != null) {
      this.m_databaseURL = new StringBuffer(m_databaseURL).append(";database=").append(strDatabaseName).toString();
      this.m_connectionProperties.put("database", strDatabaseName);
    }

    // User and password are always appended, in braces with "}" doubled, so a ";" or "=" in them
    // stays part of the value. They must not be null, or a NullPointerException is thrown.
    this.m_databaseURL = new StringBuffer(m_databaseURL).append(";user={").append(strUsername.replace("}", "}}")).append("};password={").append(strUserPassWord.replace("}", "}}")).append("}").toString();
    this.m_connectionProperties.put("user", strUsername);
    this.m_connectionProperties.put("password", strUserPassWord);

    // Application and instance name are optional. Null leaves them out of both the URL and the
    // properties.
    if (strApplicationName != null) {
      this.m_databaseURL = new StringBuffer(m_databaseURL).append(";applicationName=").append(strApplicationName).toString();
      this.m_connectionProperties.put("applicationName", strApplicationName);
    }

    if (strInstanceName != null) {
      this.m_databaseURL = new StringBuffer(m_databaseURL).append(";instanceName=").append(strInstanceName).toString();
      this.m_connectionProperties.put("instanceName", strInstanceName);
    }

    try {
      // Loading the class registers the driver with DriverManager before getDriver looks it up.
      // Any failure reaches the caller unchanged.
      Class.forName("com.microsoft.sqlserver.jdbc.SQLServerDriver").newInstance();
    } catch (Exception ex) {
      throw ex;
    }

    m_driver = new SQLServerDriver();
    // Throws SQLException when no registered driver accepts the URL.
    m_driver = DriverManager.getDriver(this.m_databaseURL);
  }

  /**
   * getConnection
   *
   * @public
   * @return Connection
   * @throws SQLException
   */
  public Connection getConnection() throws SQLException {
    Connection conRet = null;
    conRet = m_driver.connect(m_databaseURL, m_connectionProperties);

    return conRet;
  }
}
