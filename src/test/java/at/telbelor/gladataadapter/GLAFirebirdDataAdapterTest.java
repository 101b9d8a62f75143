/*
 * Opens connections through each GLAFirebirdDataAdapter constructor against the Firebird server on
 * localhost:3050. Single-value queries then check that the user, dialect, character set and
 * database path arrive as given. Every test closes its connection with try-with-resources.
 */
package at.telbelor.gladataadapter;

import static org.junit.Assert.assertEquals;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.junit.Test;

/**
 * Needs the Firebird database and login that .ci/setup-servers lays.
 */
public class GLAFirebirdDataAdapterTest {

  private static final String DATABASE = "/var/lib/firebird/3.0/data/backend_test.fdb";

  private static String queryOne(Connection con, String strSQL) throws SQLException {
    try (ResultSet rs = con.createStatement().executeQuery(strSQL)) {
      rs.next();
      // Firebird hands back user names and RDB$ or MON$ names as blank-padded CHAR, so trim is
      // needed before comparing.
      return rs.getString(1).trim();
    }
  }

  @Test
  public void shortConstructorConnects() throws SQLException {
    try (Connection con = new GLAFirebirdDataAdapter("localhost", 3050, DATABASE, "BACKEND", "backend_test").getConnection()) {
      assertEquals("BACKEND", queryOne(con, "SELECT CURRENT_USER FROM RDB$DATABASE"));
    }
  }

  @Test
  public void dialectAndCharsetReachTheConnection() throws SQLException {
    try (Connection con = new GLAFirebirdDataAdapter("localhost", 3050, DATABASE, "BACKEND", "backend_test", "1", "ISO8859_1").getConnection()) {
      // Dialect 1 divides integers into a double; dialect 3 would give 0.
      assertEquals(0.5, Double.parseDouble(queryOne(con, "SELECT 1/2 FROM RDB$DATABASE")), 0.0);
      // The attachment's character set id is joined to RDB$CHARACTER_SETS, so the name can be
      // compared with the one passed to the constructor.
      assertEquals("ISO8859_1", queryOne(con, "SELECT c.RDB$CHARACTER_SET_NAME FROM MON$ATTACHMENTS a JOIN RDB$CHARACTER_SETS c ON c.RDB$CHARACTER_SET_ID = a.MON$CHARACTER_SET_ID WHERE a.MON$ATTACHMENT_ID = CURRENT_CONNECTION"));
    }
  }

  @Test
  public void backslashPathOpens() throws SQLException {
    // The path is given with backslashes. The test expects the server to report the database under
    // its forward-slash path.
    try (Connection con = new GLAFirebirdDataAdapter("localhost", 3050, DATABASE.replace('/', '\\'), "BACKEND", "backend_test").getConnection()) {
      assertEquals(DATABASE, queryOne(con, "SELECT MON$DATABASE_NAME FROM MON$DATABASE"));
    }
  }
}
