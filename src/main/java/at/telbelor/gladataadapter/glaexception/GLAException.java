/*
 * Prints each SQLException in a chain (message, error code and SQL state) to the stream passed in.
 * When that stream is null, it prints to a shared static stream, which starts as System.out and is
 * changed by setOutput.
 */
package at.telbelor.gladataadapter.glaexception;

import java.io.PrintStream;
import java.sql.SQLException;

public class GLAException {
  private static PrintStream m_ps = System.out;

  public static void setOutput(PrintStream ps) {
    m_ps = ps;
  }

  public static void print(SQLException ex) {
    print(ex, null);
  }

  public static void print(SQLException ex, PrintStream ps) {
    SQLException next = ex;
    PrintStream localPs = null;

    if (ps == null) {
      localPs = m_ps;
    } else {
      localPs = ps;
    }

    while (next != null) {
      localPs.println(next.getMessage());
      localPs.println(new StringBuffer("Error Code: ").append(next.getErrorCode()).toString());
      localPs.println(new StringBuffer("SQL State: ").append(next.getSQLState()).toString());

      next = next.getNextException();
    }
  }

}
