/*
 * Exercises DBCFirebird against a Firebird server on localhost:3050. All tests share one
 * connection, opened in connect and closed in disconnect. Each test calls a procedure of the test
 * database through s_dbc and checks the answer. The check either reads the return value directly
 * or reads, with plain SQL on the same connection, the table the procedure wrote.
 */
package at.telbelor.dbcommunication;

import static org.junit.Assert.assertEquals;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import at.telbelor.gladataadapter.GLAFirebirdDataAdapter;

/**
 * Calls the procedures that .ci/setup-servers creates in the Firebird test database.
 */
public class DBCFirebirdTest {

	private static Connection s_con;
	private static DBCFirebird s_dbc;

	@BeforeClass
	public static void connect() throws SQLException {
		s_con = new GLAFirebirdDataAdapter("localhost", 3050,
				"/var/lib/firebird/3.0/data/backend_test.fdb", "BACKEND",
				"backend_test").getConnection();
		s_dbc = new DBCFirebird(s_con);
	}

	@AfterClass
	public static void disconnect() throws SQLException {
		s_con.close();
	}

	@Test
	public void procedureChangesData() throws SQLException {
		// Clearing row 7 first lets a rerun start from the same state, so the read below sees only
		// the name this call wrote.
		s_con.createStatement().executeUpdate("DELETE FROM ITEMS WHERE ID = 7");
		s_dbc.callDBProcedure("ADD_ITEM", new Object[] { 7, "seven" }, "");

		try (ResultSet rs = s_con.createStatement().executeQuery(
				"SELECT NAME FROM ITEMS WHERE ID = 7")) {
			rs.next();
			assertEquals("seven", rs.getString(1));
		}
	}

	@Test
	public void functionsReturnWhatTheProceduresCompute() throws SQLException {
		assertEquals(42, s_dbc.callDBINTEGERFunction("ADD_ONE",
				new Object[] { 41 }, "", -1));
		assertEquals("Hello, Anna", s_dbc.callDBVARCHARFunction("GREET",
				new Object[] { "Anna" }, "P.", null));
		assertEquals(0, new BigDecimal("6.25").compareTo(s_dbc
				.callDBNUMERICFunction("TIMES_RATE", new Object[] {
						new BigDecimal("2.5"), new BigDecimal("2.5") }, "",
						null)));
	}

	@Test
	public void dateParameterIsCutToWholeSeconds() throws SQLException {
		// The test expects the date's 999 ms to be dropped before the procedure adds 10 seconds:
		// 1700000000999 becomes 1700000000000, and adding 10000 gives 1700000010000.
		Date dResult = s_dbc.callDBTIMESTAMPFunction("ADD_SECONDS",
				new Object[] { new Date(1700000000999L), 10 }, "", null);
		assertEquals(1700000010000L, dResult.getTime());

		// Before 1970 the cut still goes down: -1500 ms becomes -2000 ms.
		dResult = s_dbc.callDBTIMESTAMPFunction("ADD_SECONDS", new Object[] {
				new Date(-1500L), 0 }, "", null);
		assertEquals(-2000L, dResult.getTime());
	}

	@Test
	public void timeStampLiteralWorksInSQLText() throws SQLException {
		// formatTimeStampParam must yield text that Firebird can cast to TIMESTAMP, and reading it
		// back gives the whole-second value 1700000000000.
		String strSQL = new StringBuffer("SELECT CAST(").append(
				DBCFirebird.formatTimeStampParam(new Date(1700000000999L)))
				.append(" AS TIMESTAMP) FROM RDB$DATABASE").toString();

		try (ResultSet rs = s_con.createStatement().executeQuery(strSQL)) {
			rs.next();
			assertEquals(1700000000000L, rs.getTimestamp(1).getTime());
		}
	}

	/**
	 * The name must be unknown to the database, so the failing call reaches the caller as
	 * SQLException rather than as the fallback argument 0.
	 */
	@Test(expected = SQLException.class)
	public void unknownProcedureThrows() throws SQLException {
		s_dbc.callDBINTEGERFunction("NO_SUCH_PROCEDURE", new Object[] { 1 },
				"", 0);
	}
}
