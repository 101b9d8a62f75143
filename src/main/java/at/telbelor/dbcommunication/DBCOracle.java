/*
 * Runs stored procedures and scalar functions over one caller-supplied JDBC connection, building
 * call-escape strings with a placeholder per argument. Procedure calls bind arguments unchanged
 * from index 1; the number, string and date function methods register index 1 as the out
 * parameter, bind arguments from index 2 with java.util.Date values floored to the whole minute,
 * execute, and read index 1. Each call opens and closes its own statement, and the connection
 * itself is never closed here.
 */
package at.telbelor.dbcommunication;

import at.telbelor.gladate.GLADate;

import java.math.BigDecimal;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.text.DateFormat;
import java.util.Date;

public class DBCOracle {

	private Connection m_cCon = null;
	
	public DBCOracle(Connection con) {
		
		this.m_cCon = con;
		
	}

	public static final String formatSQLDDateParam(java.util.Date dValue) {

		String strReturn = "";

		// Output has the form to_date('dd-MM-yyyy HH:mm', 'dd-mm-yyyy hh24:mi') with the date
		// filled in; the Java pattern and the database mask match field for field, so seconds and
		// milliseconds are lost.
		DateFormat df = new java.text.SimpleDateFormat("dd-MM-yyyy HH:mm");

		strReturn = new StringBuffer("to_date('").append(df.format(dValue)).append(
				"', 'dd-mm-yyyy hh24:mi')").toString();

		return strReturn;

	}

	public void callDBProcedure(String strProcedureName, Object[] oaParameters,
			String strDBPrefix) throws SQLException {

		CallableStatement caStatement = null;
		String strParameter = "";
		// The prefix is concatenated directly, so it must end with any needed dot.
		String strcaStmt = new StringBuffer("{call ").append(strDBPrefix)
				.append(strProcedureName).toString();

		// Three arguments yield "(?, ?, ?)" after the last comma and space are trimmed; null or
		// empty arguments give "{call PREFIXNAME}".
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
					// Values are bound as given from index 1, without the minute flooring done for
					// function arguments.
					caStatement.setObject(i + 1, oaParameters[i]);
				}
			}
			caStatement.execute();
		} catch (SQLException ex) {
			throw ex;
		} finally {
			// A failing close is ignored so it cannot hide the original exception or a finished
			// call.
			try {
				if (caStatement != null) {
					caStatement.close();
					caStatement = null;
				}
			} catch (SQLException ecs) {

			}
		}
	}

	public BigDecimal callDBNUMBERFunction(String strFunctionName,
			Object[] oaParameters, String strDBPrefix, BigDecimal bdDefaultValue)
			throws SQLException {

		BigDecimal bdRet = bdDefaultValue;
		CallableStatement caStatement = null;
		String strParameter = prepareParameterStatement(strFunctionName,
				oaParameters, strDBPrefix);

		try {
			caStatement = this.m_cCon.prepareCall(strParameter);
			// Index 1 is the "?" before "= call" in the escape string; inputs therefore start at
			// index 2.
			caStatement.registerOutParameter(1, java.sql.Types.DECIMAL);
			bindParameters(caStatement, oaParameters);
			caStatement.execute();
			// SQL NULL comes back as null.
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

	public String callDBVARCHAR2unction(String strFunctionName,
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

	public Date callDBDATEFunction(String strFunctionName, Object[] oaParameters,
			String strDBPrefix, Date dDefaultValue) throws SQLException {

		Date dRet = null;
		CallableStatement caStatement = null;
		String strParameter = prepareParameterStatement(strFunctionName,
				oaParameters, strDBPrefix);

		try {
			caStatement = this.m_cCon.prepareCall(strParameter);
			caStatement.registerOutParameter(1, java.sql.Types.TIMESTAMP);
			bindParameters(caStatement, oaParameters);
			caStatement.execute();
			// Read as a Timestamp, so any time-of-day part of the result is kept.
			dRet = caStatement.getTimestamp(1);
		} catch (SQLException ex) {
			dRet = null;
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

	private static void bindParameters(CallableStatement caStatement,
			Object[] oaParameters) throws SQLException {

		if (oaParameters != null) {
			for (int i = 0; i < oaParameters.length; i++) {
				Object oValue = oaParameters[i];
				if (oValue instanceof java.util.Date) {
					long lTime = ((java.util.Date) oValue).getTime();
					// Floors to the minute, the same precision formatSQLDDateParam uses: 90000 ms
					// gives 90000 - 30000 = 60000, and adding 60000 before the second modulo keeps
					// pre-epoch remainders positive, so -30000 becomes -60000.
					oValue = new java.sql.Timestamp(lTime
							- (((lTime % 60000L) + 60000L) % 60000L));
				}
				caStatement.setObject(i + 2, oValue);
			}
		}

	}

	private String prepareParameterStatement(String strFunctionName,
			Object[] oaParameters, String strDBPrefix) {

		// Prefix S. and name F with two arguments give "{? = call S.F (?, ?)}"; with none, "{? =
		// call S.F}".
		String strRet = new StringBuffer("{? = call ").append(strDBPrefix)
				.append(strFunctionName).toString();

		if (oaParameters != null && oaParameters.length > 0) {

			strRet = new StringBuffer(strRet).append(" (").toString();
			for (int i = 0; i < oaParameters.length; i++) {
				strRet = new StringBuffer(strRet).append("?, ").toString();
			}
			// At least one "?, " exists here, so removing two characters strips only the trailing
			// separator.
			strRet = strRet.substring(0, strRet.length() - 2);
			strRet = new StringBuffer(strRet).append(")}").toString();
		} else {
			strRet = new StringBuffer(strRet).append("}").toString();
		}

		return strRet;

	}

}
