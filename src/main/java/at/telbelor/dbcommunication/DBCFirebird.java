/*
 * Calls stored procedures and scalar functions over one JDBC connection by building JDBC
 * call-escape strings with one placeholder per argument and binding the arguments in array order.
 * Procedure calls bind arguments unchanged from index 1. Each typed function method registers
 * index 1 as its out parameter, lets bindParameters fill the arguments from index 2 with
 * java.util.Date values floored to whole seconds, executes, then reads index 1 back. Every call
 * prepares, runs and closes its own statement, so the connection is the only state calls share.
 */
package at.telbelor.dbcommunication;

import at.telbelor.gladate.GLADate;

import java.math.BigDecimal;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;
import java.text.DateFormat;
import java.util.Date;

public class DBCFirebird {

	/**
	 * Supplied by the caller and never closed in this class, so the caller keeps ownership of the
	 * connection and its lifetime.
	 */
	private Connection m_cCon = null;

	public DBCFirebird(Connection con) {

		this.m_cCon = con;

	}

	public static final String formatTimeStampParam(Date dValue) {

		String strReturn = "";

		// A new formatter is built on each call because SimpleDateFormat is not thread-safe; it
		// uses the JVM default time zone and drops milliseconds.
		DateFormat df = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		// The value is wrapped in single quotes so it can be placed directly into SQL text as a
		// literal.
		strReturn = new StringBuffer("'").append(df.format(dValue)).append(
				"'").toString();

		return strReturn;

	}

	public void callDBProcedure(String strProcedureName, Object[] oaParameters,
			String strDBPrefix) throws SQLException {

		CallableStatement caStatement = null;
		String strParameter = "";
		// The prefix is joined to the name with no separator, so it must carry any schema dot
		// itself; StringBuffer turns a null prefix into the text null.
		String strcaStmt = new StringBuffer("{call ").append(strDBPrefix)
				.append(strProcedureName).toString();

		// With three arguments the loop builds "?, ?, ?, " and the trailing comma and space are
		// cut, giving "{call PREFIXNAME (?, ?, ?)}"; with null or empty arguments no parentheses
		// are written.
		if (oaParameters != null && oaParameters.length > 0) {
			for (int i = 0; i < oaParameters.length; i++) {
				strParameter = new StringBuffer(strParameter).append("?, ")
						.toString();
			}
			if (strParameter.length() > 0) {
				strParameter = strParameter.substring(0, strParameter.length()
						- 2);
			}
			strcaStmt = new StringBuffer(strcaStmt).append(" (").append(
					strParameter).append(")}").toString();
		} else {
			strcaStmt = new StringBuffer(strcaStmt).append("}").toString();
		}

		try {
			caStatement = this.m_cCon.prepareCall(strcaStmt);
			if (oaParameters != null) {
				for (int i = 0; i < oaParameters.length; i++) {
					// Arguments go to setObject exactly as given from index 1, so unlike the
					// function methods, dates are neither converted nor truncated here.
					caStatement.setObject(i + 1, oaParameters[i]);
				}
			}
			caStatement.execute();
		} catch (SQLException ex) {
			throw ex;
		} finally {
			// Close failures are swallowed so they neither replace an exception already thrown nor
			// discard a call that completed.
			try {
				if (caStatement != null) {
					caStatement.close();
					caStatement = null;
				}
			} catch (SQLException ecs) {

			}
		}
	}

	public int callDBINTEGERFunction(String strFunctionName,
			Object[] oaParameters, String strDBPrefix, int iDefaultValue)
			throws SQLException {

		int iRet = iDefaultValue;
		CallableStatement caStatement = null;
		String strParameter = prepareParameterStatement(strFunctionName,
				oaParameters, strDBPrefix);

		try {
			caStatement = this.m_cCon.prepareCall(strParameter);
			// Index 1 is the return placeholder that prepareParameterStatement puts first, which
			// is why bindParameters starts the arguments at index 2.
			caStatement
					.registerOutParameter(1/* parameterIndex */, Types.INTEGER);
			bindParameters(caStatement, oaParameters);
			caStatement.execute();
			// Per JDBC, getInt yields 0 when the function returns SQL NULL.
			iRet = caStatement.getInt(1);
		} catch (SQLException ex) {
			iRet = iDefaultValue;
			throw ex;
		} finally {
			try {
				if (caStatement != null) {
					caStatement.close();
					caStatement = null;
				}
			} catch (SQLException ecs) {

			}
		}

		return iRet;
	}

	public Date callDBTIMESTAMPFunction(String strFunctionName,
			Object[] oaParameters, String strDBPrefix, Date dDefaultValue)
			throws SQLException {

		Date dRet = dDefaultValue;
		CallableStatement caStatement = null;
		String strParameter = prepareParameterStatement(strFunctionName,
				oaParameters, strDBPrefix);

		try {
			caStatement = this.m_cCon.prepareCall(strParameter);

			caStatement.registerOutParameter(1, java.sql.Types.TIMESTAMP);
			bindParameters(caStatement, oaParameters);

			caStatement.execute();

			// The result is a java.sql.Timestamp, a Date subclass, or null for SQL NULL.
			dRet = caStatement.getTimestamp(1);
		} catch (SQLException ex) {
			dRet = dDefaultValue;
			throw ex;
		} finally {
			try {
				if (caStatement != null) {
					caStatement.close();
					caStatement = null;
				}
			} catch (SQLException ecs) {

			}
		}

		return dRet;
	}

	public String callDBVARCHARFunction(String strFunctionName,
			Object[] oaParameters, String strDBPrefix, String strDefaultValue)
			throws SQLException {

		String strRet = strDefaultValue;
		CallableStatement caStatement = null;
		String strParameter = prepareParameterStatement(strFunctionName,
				oaParameters, strDBPrefix);

		try {
			caStatement = this.m_cCon.prepareCall(strParameter);
			caStatement.registerOutParameter(1, java.sql.Types.VARCHAR);
			bindParameters(caStatement, oaParameters);
			caStatement.execute();
			// SQL NULL comes back as null, not as the default.
			strRet = caStatement.getString(1);
		} catch (SQLException ex) {
			strRet = strDefaultValue;
			throw ex;
		} finally {
			try {
				if (caStatement != null) {
					caStatement.close();
					caStatement = null;
				}
			} catch (SQLException ecs) {

			}
		}

		return strRet;

	}

	public BigDecimal callDBNUMERICFunction(String strFunctionName,
			Object[] oaParameters, String strDBPrefix, BigDecimal bdDefaultValue)
			throws SQLException {

		BigDecimal bdRet = bdDefaultValue;
		CallableStatement caStatement = null;
		String strParameter = prepareParameterStatement(strFunctionName,
				oaParameters, strDBPrefix);

		try {
			caStatement = this.m_cCon.prepareCall(strParameter);
			caStatement.registerOutParameter(1, java.sql.Types.DECIMAL);
			bindParameters(caStatement, oaParameters);
			caStatement.execute();
			bdRet = caStatement.getBigDecimal(1);
		} catch (SQLException ex) {
			bdRet = bdDefaultValue;
			throw ex;
		} finally {
			try {
				if (caStatement != null) {
					caStatement.close();
					caStatement = null;
				}
			} catch (SQLException ecs) {

			}
		}

		return bdRet;

	}

	/**
	 * Moves each argument one slot past its array position to leave index 1 for the out parameter,
	 * and replaces any java.util.Date with a Timestamp floored to the second.
	 */
	private static void bindParameters(CallableStatement caStatement,
			Object[] oaParameters) throws SQLException {

		if (oaParameters != null) {
			for (int i = 0; i < oaParameters.length; i++) {
				Object oValue = oaParameters[i];
				if (oValue instanceof java.util.Date) {
					long lTime = ((java.util.Date) oValue).getTime();
					// The double modulo keeps the remainder non-negative before the epoch: 1500 ms
					// gives 1500 - 500 = 1000, while -1500 gives remainder 500 and -2000, so the
					// time always moves earlier to a second boundary.
					oValue = new java.sql.Timestamp(lTime
							- (((lTime % 1000L) + 1000L) % 1000L));
				}
				caStatement.setObject(i + 2, oValue);
			}
		}

	}

	private String prepareParameterStatement(String strFunctionName,
			Object[] oaParameters, String strDBPrefix) {

		// Two arguments with prefix P. and name F give "{? = call P.F (?, ?)}"; no arguments give
		// "{? = call P.F}".
		String strRet = new StringBuffer("{? = call ").append(strDBPrefix)
				.append(strFunctionName).toString();

		if (oaParameters != null && oaParameters.length > 0) {

			strRet = new StringBuffer(strRet).append(" (").toString();
			for (int i = 0; i < oaParameters.length; i++) {
				strRet = new StringBuffer(strRet).append("?, ").toString();
			}
			// The branch guarantees at least one "?, " was added, so cutting two characters
			// removes exactly the trailing comma and space.
			strRet = strRet.substring(0, strRet.length() - 2);
			strRet = new StringBuffer(strRet).append(")}").toString();
		} else {
			strRet = new StringBuffer(strRet).append("}").toString();
		}

		return strRet;

	}

}
