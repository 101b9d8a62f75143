package at.telbelor.example;

import at.telbelor.dbcommunication.DBCFirebird;
import at.telbelor.gladataadapter.GLAFirebirdDataAdapter;
import at.telbelor.gladataadapter.glaexception.GLAException;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * Calls an executable Firebird procedure with one INTEGER parameter and one INTEGER RETURNS
 * column, and prints what comes back. A failing call is printed through GLAException.
 *
 * Arguments: server port database user password procedure value
 */
public class DBCFirebirdExample {

  public static void main(String[] args) {
    try {
      GLAFirebirdDataAdapter fbAdapter = new GLAFirebirdDataAdapter(args[0], Integer.parseInt(args[1]), args[2], args[3], args[4]);
      try (Connection con = fbAdapter.getConnection()) {
        int iResult = new DBCFirebird(con).callDBINTEGERFunction(args[5], new Object[] {Integer.valueOf(args[6])}, "", 0);
        System.out.println(new StringBuffer(args[5]).append(" (").append(args[6]).append(") = ").append(iResult).toString());
      }
    } catch (SQLException ex) {
      GLAException.print(ex);
    }
  }
}
