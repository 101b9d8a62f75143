/*
 * Exercises DBCOracle against an in-process H2 TCP server in Oracle mode, reached through
 * GLAOracleDataAdapter with the SID DBC. startServer must run first. It creates schema S, table
 * S.ITEMS and aliases that bind S.ADD_ITEM, S.TIMES_RATE, S.GREET and S.ADD_MINUTES to the static
 * methods of this class, so each DBCOracle call runs Java code defined here. Every call passes
 * "S." so the names resolve in that schema.
 */
package at.telbelor.dbcommunication;

import static org.junit.Assert.assertEquals;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Date;

import org.h2.tools.Server;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import at.telbelor.gladataadapter.GLAOracleDataAdapter;

/**
 * Calls functions and a procedure in schema S of the Oracle server's stand-in, an H2 TCP server in
 * Oracle mode; the static methods below are their bodies.
 */
public class DBCOracleTest {

	private static Server s_h2Server;
	private static Connection s_con;
	private static DBCOracle s_dbc;

	/**
	 * Body of S.ADD_ITEM. H2 fills a leading Connection parameter itself, so the caller passes
	 * only the id and the name.
	 */
	public static void addItem(Connection con, int iId, String strName)
			throws SQLException {
		try (PreparedStatement ps = con
				.prepareStatement("INSERT INTO S.ITEMS VALUES (?, ?)")) {
			ps.setInt(1, iId);
			ps.setString(2, strName);
			ps.executeUpdate();
		}
	}

	public static BigDecimal timesRate(BigDecimal bdValue, BigDecimal bdRate) {
		return bdValue.multiply(bdRate);
	}

	public static String greet(String strName) {
		return "Hello, " + strName;
	}

	public static Timestamp addMinutes(Timestamp tsValue, int iMinutes) {
		// The long literal keeps iMinutes * 60000 in long arithmetic, so large minute counts do
		// not wrap as int would.
		return new Timestamp(tsValue.getTime() + iMinutes * 60000L);
	}

	@BeforeClass
	public static void startServer() throws SQLException {
		// Port 0 leaves the choice of port to H2. getPort reads back the port taken, which the
		// adapter then receives as its port argument.
		s_h2Server = Server.createTcpServer("-tcpPort", "0", "-ifNotExists")
				.start();
		s_con = new GLAOracleDataAdapter("localhost",
				String.valueOf(s_h2Server.getPort()), "DBC", "scott", "tiger",
				"5", "20", "30", "10", "3").getConnection();
		s_dbc = new DBCOracle(s_con);

		String strClass = DBCOracleTest.class.getName();
		try (Statement st = s_con.createStatement()) {
			st.execute("CREATE SCHEMA S");
			st.execute("CREATE TABLE S.ITEMS (ID INT PRIMARY KEY, NAME VARCHAR(50))");
			st.execute("CREATE ALIAS S.ADD_ITEM FOR '" + strClass + ".addItem'");
			st.execute("CREATE ALIAS S.TIMES_RATE FOR '" + strClass + ".timesRate'");
			st.execute("CREATE ALIAS S.GREET FOR '" + strClass + ".greet'");
			st.execute("CREATE ALIAS S.ADD_MINUTES FOR '" + strClass + ".addMinutes'");
		}
	}

	@AfterClass
	public static void stopServer() throws SQLException {
		s_con.close();
		s_h2Server.stop();
	}

	@Test
	public void procedureRunsWithItsParameters() throws SQLException {
		s_dbc.callDBProcedure("ADD_ITEM", new Object[] { 7, "seven" }, "S.");

		try (ResultSet rs = s_con.createStatement().executeQuery(
				"SELECT NAME FROM S.ITEMS WHERE ID = 7")) {
			rs.next();
			assertEquals("seven", rs.getString(1));
		}
	}

	@Test
	public void functionsReturnWhatTheyCompute() throws SQLException {
		// compareTo is used because BigDecimal equals also compares scale. 2.5 times 2.5 is 6.25,
		// and compareTo gives 0 whatever scale the result comes back with.
		assertEquals(0, new BigDecimal("6.25").compareTo(s_dbc
				.callDBNUMBERFunction("TIMES_RATE", new Object[] {
						new BigDecimal("2.5"), new BigDecimal("2.5") }, "S.",
						null)));
		assertEquals("Hello, Anna", s_dbc.callDBVARCHAR2unction("GREET",
				new Object[] { "Anna" }, "S.", null));
	}

	@Test
	public void dateParameterIsCutToWholeMinutes() throws SQLException {
		// The test expects the date to be cut down to a whole minute before the call:
		// 1700000059999 becomes 1700000040000, and ADD_MINUTES then adds 5 * 60000.
		Date dResult = s_dbc.callDBDATEFunction("ADD_MINUTES", new Object[] {
				new Date(1700000059999L), 5 }, "S.", null);
		assertEquals(1700000040000L + 5 * 60000L, dResult.getTime());

		// Before 1970 the cut still goes down: -30000 ms becomes -60000 ms.
		dResult = s_dbc.callDBDATEFunction("ADD_MINUTES", new Object[] {
				new Date(-30000L), 0 }, "S.", null);
		assertEquals(-60000L, dResult.getTime());
	}

	@Test
	public void dateLiteralWorksInSQLText() throws SQLException {
		// The text from formatSQLDDateParam must parse as a date in Oracle-mode SQL. Selecting it
		// gives back the whole-minute value 1700000040000.
		String strSQL = new StringBuffer("SELECT ").append(
				DBCOracle.formatSQLDDateParam(new Date(1700000059999L)))
				.append(" FROM DUAL").toString();

		try (ResultSet rs = s_con.createStatement().executeQuery(strSQL)) {
			rs.next();
			assertEquals(1700000040000L, rs.getTimestamp(1).getTime());
		}
	}

	/**
	 * No alias of that name exists in S, so the call must surface H2's error as SQLException.
	 */
	@Test(expected = SQLException.class)
	public void unknownFunctionThrows() throws SQLException {
		s_dbc.callDBVARCHAR2unction("NO_SUCH_FUNCTION", new Object[] { 1 },
				"S.", null);
	}
}
