/*
 * Stand-in for the Oracle JDBC driver's oracle.jdbc.driver.OracleDriver (see README): it takes
 * jdbc:oracle:thin:@HOST:PORT:SID and hands on to the Oracle server's stand-in, an H2 TCP server at
 * HOST:PORT, database mem:SID in MODE=Oracle. H2's own driver must be on the classpath.
 */
package oracle.jdbc.driver;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class OracleDriver implements Driver {

  private static final Pattern THIN_URL = Pattern.compile("jdbc:oracle:thin:@([^:]+):(\\d+):(\\w+)");

  /**
   * Connects to the H2 stand-in with the user and password in info, or answers null for a URL
   * that is not jdbc:oracle:thin:@HOST:PORT:SID.
   */
  public Connection connect(String strURL, Properties info) throws SQLException {
    Matcher mURL = THIN_URL.matcher(strURL == null ? "" : strURL);
    if (!mURL.matches()) {
      return null;
    }

    String strH2URL = new StringBuffer("jdbc:h2:tcp://").
            append(mURL.group(1)).
            append(":").
            append(mURL.group(2)).
            append("/mem:").
            append(mURL.group(3)).
            append(";MODE=Oracle;DB_CLOSE_DELAY=-1").
            toString();

    return DriverManager.getConnection(strH2URL, info.getProperty("user"), info.getProperty("password"));
  }

  public boolean acceptsURL(String strURL) {
    return strURL != null && THIN_URL.matcher(strURL).matches();
  }

  public DriverPropertyInfo[] getPropertyInfo(String strURL, Properties info) {
    return new DriverPropertyInfo[0];
  }

  public int getMajorVersion() {
    return 1;
  }

  public int getMinorVersion() {
    return 0;
  }

  public boolean jdbcCompliant() {
    return false;
  }

  public Logger getParentLogger() throws SQLFeatureNotSupportedException {
    throw new SQLFeatureNotSupportedException();
  }
}
