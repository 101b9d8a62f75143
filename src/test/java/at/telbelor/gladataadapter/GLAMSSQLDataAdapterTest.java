/*
 * Connects through GLAMSSQLDataAdapter and the SQL Server JDBC driver to an SQLServerStandIn on a
 * free localhost port. That server accepts only the user backend with the password backend_test.
 * Its threads are daemons, so no teardown is needed.
 */
package at.telbelor.gladataadapter;

import static org.junit.Assert.assertEquals;

import java.sql.Connection;
import java.sql.SQLException;

import org.junit.BeforeClass;
import org.junit.Test;

import standin.SQLServerStandIn;

/**
 * Logs in through the real SQL Server driver to the stand-in server in stubs/.
 */
public class GLAMSSQLDataAdapterTest {

  private static String s_strPort;

  @BeforeClass
  public static void startServer() throws Exception {
    SQLServerStandIn sqlServer = new SQLServerStandIn(0, "backend", "backend_test");
    sqlServer.start();
    s_strPort = String.valueOf(sqlServer.getPort());
  }

  @Test
  public void getConnectionLogsInToTheGivenDatabase() throws Exception {
    try (Connection con = new GLAMSSQLDataAdapter("localhost", s_strPort, "backend_test", "backend", "backend_test", "backend-tests", null).getConnection()) {
      // The server's login reply sets the database to the one named in the login, and getCatalog
      // then reports that database.
      assertEquals("backend_test", con.getCatalog());
    }
  }

  @Test(expected = SQLException.class)
  public void wrongPasswordThrows() throws Exception {
    // A password mismatch makes the server send login error 18456, which the driver raises as
    // SQLException.
    new GLAMSSQLDataAdapter("localhost", s_strPort, "backend_test", "backend", "wrong", "backend-tests", null).getConnection();
  }
}
