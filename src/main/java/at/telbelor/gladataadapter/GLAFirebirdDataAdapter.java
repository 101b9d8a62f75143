package at.telbelor.gladataadapter;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

import org.firebirdsql.jdbc.FBDriver;

public class GLAFirebirdDataAdapter {

  private Driver m_driver = null;

  private String m_databaseURL = "";
  private Properties m_connectionProperties = null;

  /**
   * constructor
   *
   * @public
   * @param strServer (String)
   * @param iPort (int)
   * @param strDatabaseName (String)
   * @param strUsername (String)
   * @param strUserPassWord (String)
   * @throws SQLException
   */
  public GLAFirebirdDataAdapter(String strServer, int iPort, String strDatabaseName, String strUsername, String strUserPassWord) throws SQLException {
    this(strServer, iPort, strDatabaseName, strUsername, strUserPassWord, null, null);
  }

  /**
   * constructor
   *
   * @public
   * @param strServer (String)
   * @param iPort (int)
   * @param strDatabaseName (String)
   * @param strUsername (String)
   * @param strUserPassWord (String)
   * @param strDialect (String)
   * @param strCharset (String)
   * @throws SQLException
   */
  public GLAFirebirdDataAdapter(String strServer, int iPort, String strDatabaseName, String strUsername, String strUserPassWord, String strDialect, String strCharset) throws SQLException {
    // Backslashes in a Windows database path are turned into forward slashes, so the path can
    // follow the port in the URL.
    String strTempDatabase = strDatabaseName.replace('\\', '/');

    // Example: server "db", port 3050, database "C:\data\x.fdb" gives
    // "jdbc:firebirdsql:db/3050:C:/data/x.fdb".
    this.m_databaseURL = new StringBuffer("jdbc:firebirdsql:").
            append(strServer).
            append("/").
            append(iPort).
            append(":").
            append(strTempDatabase).
            toString();

    this.m_connectionProperties = new Properties();
    // User and password must not be null, because Properties rejects null values with a
    // NullPointerException.
    this.m_connectionProperties.put("user", strUsername);
    this.m_connectionProperties.put("password", strUserPassWord);

    // Dialect and charset are added only when given, so null leaves the driver's own defaults in
    // place.
    if (strDialect != null) {
      this.m_connectionProperties.put("sqlDialect", strDialect);
    }

    if (strCharset != null) {
      this.m_connectionProperties.put("encoding", strCharset);
    }

    m_driver = new FBDriver();
    // The driver kept is the one DriverManager returns for this URL. It throws SQLException when
    // no registered driver accepts the URL.
    m_driver = DriverManager.getDriver(m_databaseURL);
  }

  public Connection getConnection() throws SQLException {
    Connection conRet = null;
    conRet = m_driver.connect(m_databaseURL, m_connectionProperties);

    return conRet;
  }

}
