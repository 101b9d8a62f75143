/*
 * Checks GLAMySQLDataAdapter against a MariaDB server on localhost:3306. The right login must
 * reach database backend_test, as SELECT DATABASE() shows, and a wrong password must fail.
 */
package at.telbelor.gladataadapter;

import static org.junit.Assert.assertEquals;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.junit.Test;

/**
 * Needs the MariaDB database and login that .ci/setup-servers lays.
 */
public class GLAMySQLDataAdapterTest {

  @Test
  public void getConnectionReachesTheNamedDatabase() throws Exception {
    GLAMySQLDataAdapter myAdapter = new GLAMySQLDataAdapter("localhost", 3306, "backend_test", "backend", "backend_test");

    try (Connection con = myAdapter.getConnection(); ResultSet rs = con.createStatement().executeQuery("SELECT DATABASE()")) {
      rs.next();
      assertEquals("backend_test", rs.getString(1));
    }
  }

  @Test(expected = SQLException.class)
  public void wrongPasswordThrows() throws Exception {
    // The expected SQLException shows that getConnection passes a refused login on to the caller.
    new GLAMySQLDataAdapter("localhost", 3306, "backend_test", "backend", "wrong").getConnection();
  }
}
