/*
 * Tests GLAOracleDataAdapter's pooled and unpooled paths against an H2 TCP server in Oracle mode,
 * started once for the class. Pooled connections come from the connection cache as
 * OracleConnection proxies. Unpooled ones come straight from DriverManager and are not
 * OracleConnection. Each test checks the kind with instanceof and then runs a query to prove that
 * the connection works.
 */
package at.telbelor.gladataadapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.h2.tools.Server;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import oracle.jdbc.OracleConnection;

/**
 * Runs against the Oracle server's stand-in, an H2 TCP server in Oracle mode, started in-process.
 */
public class GLAOracleDataAdapterTest {

  private static Server s_h2Server;
  private static String s_strPort;

  @BeforeClass
  public static void startServer() throws SQLException {
    s_h2Server = Server.createTcpServer("-tcpPort", "0", "-ifNotExists").start();
    s_strPort = String.valueOf(s_h2Server.getPort());
  }

  @AfterClass
  public static void stopServer() {
    s_h2Server.stop();
  }

  private static GLAOracleDataAdapter adapter(String strPort, String strPassword, String strMaxPooledConnections, boolean useConnectionPool) throws SQLException {
    // The four numbers after strMaxPooledConnections stay fixed for every test. Only the pool
    // size, the password and the pooling switch vary.
    return new GLAOracleDataAdapter("localhost", strPort, "ORCL", "scott", strPassword, strMaxPooledConnections, "20", "30", "10", "3", useConnectionPool);
  }

  private static void assertAnswers(Connection con) throws SQLException {
    // Selecting from DUAL needs Oracle mode, which the driver's H2 URL switches on.
    try (ResultSet rs = con.createStatement().executeQuery("SELECT 1 + 1 FROM DUAL")) {
      rs.next();
      assertEquals(2, rs.getInt(1));
    }
  }

  @Test
  public void pooledConnectionAnswersThroughBothConstructors() throws SQLException {
    try (Connection con = new GLAOracleDataAdapter("localhost", s_strPort, "ORCL", "scott", "tiger", "5", "20", "30", "10", "3").getConnection()) {
      assertTrue(con instanceof OracleConnection);
      assertAnswers(con);
    }
    try (Connection con = adapter(s_strPort, "tiger", "5", true).getConnection()) {
      assertTrue(con instanceof OracleConnection);
      assertAnswers(con);
    }
  }

  @Test
  public void fullCacheFallsBackToAnUnpooledConnection() throws SQLException {
    // With a pool of one, conFirst takes the only slot of the cache.
    GLAOracleDataAdapter oraAdapter = adapter(s_strPort, "tiger", "1", true);
    try (Connection conFirst = oraAdapter.getConnection(); Connection conSecond = oraAdapter.getConnection()) {
      assertTrue(conFirst instanceof OracleConnection);
      // The test expects getPooledConnection to answer null while conFirst is open. It also
      // expects getConnection to fall back to an unpooled connection that still answers queries.
      assertNull(oraAdapter.getPooledConnection());
      assertFalse(conSecond instanceof OracleConnection);
      assertAnswers(conSecond);
    }
  }

  @Test
  public void unpooledConnectionComesFromDriverManager() throws SQLException {
    try (Connection con = adapter(s_strPort, "tiger", "5", false).getConnection()) {
      assertFalse(con instanceof OracleConnection);
      assertAnswers(con);
    }
  }

  @Test
  public void wrongPasswordGivesNull() throws SQLException {
    // The first connection creates the database with the right password.
    adapter(s_strPort, "tiger", "5", false).getConnection().close();

    // With the wrong password, the test expects getConnection to answer null rather than throw.
    assertNull(adapter(s_strPort, "wrong", "5", true).getConnection());
  }
}
