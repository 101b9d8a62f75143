/*
 * Builds a MySQL JDBC URL from server, port, database, user and password, also keeps user and
 * password as connection properties, and opens connections through the driver that DriverManager
 * picks for that URL. Each getConnection call hands that URL and those properties to the stored
 * driver.
 */
package at.telbelor.gladataadapter;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

public class GLAMySQLDataAdapter {

  private Driver m_driver = null;

  private String m_databaseURL = "";
  private Properties m_connectionProperties = null;

  public GLAMySQLDataAdapter(String strServer, int iPort, String strDatabaseName, String strUsername, String strUserPassWord) throws SQLException, Exception {

    // jdbc:mysql://<server>:<port>/<database>?user=<user>&password=<password>
    this.m_databaseURL = new StringBuffer("jdbc:mysql://").
            append(strServer).
            append(":").
            append(iPort).
            append("/").
            append(strDatabaseName).
            append("?user=").
            append(strUsername).
            append("&password=").
            append(strUserPassWord).
            toString();

    this.m_connectionProperties = new Properties();
    this.m_connectionProperties.put("user", strUsername);
    this.m_connectionProperties.put("password", strUserPassWord);

    try {
      // Loading the driver class lets it register itself with DriverManager, which getDriver below
      // relies on; any failure is rethrown.
      Class.forName("com.mysql.jdbc.Driver").newInstance();
    } catch (Exception ex) {
      throw ex;
    }

    m_driver = new com.mysql.jdbc.Driver();
    // Replaces the instance made above with whichever registered driver accepts the URL; throws
    // SQLException if none does.
    m_driver = DriverManager.getDriver(this.m_databaseURL);
  }

  public Connection getConnection() throws SQLException {
    Connection conRet = null;
    conRet = m_driver.connect(m_databaseURL, m_connectionProperties);

    return conRet;
  }
}
