/*
 * Checks that GLAException.print writes the message, error code and SQL state for each exception
 * of a SQLException chain. The text must reach a stream passed to print, or, when that argument is
 * null, the stream set by setOutput.
 */
package at.telbelor.gladataadapter.glaexception;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.sql.SQLException;

import org.junit.Test;

public class GLAExceptionTest {

  /**
   * %n gives the expected text the platform line separator after each line.
   */
  private static final String CHAIN_TEXT = String.format("first%nError Code: 1%nSQL State: 42000%nsecond%nError Code: 2%nSQL State: 08001%n");

  private static SQLException chain() {
    SQLException ex = new SQLException("first", "42000", 1);
    ex.setNextException(new SQLException("second", "08001", 2));
    return ex;
  }

  @Test
  public void printWritesEveryExceptionOfTheChain() {
    ByteArrayOutputStream baosGiven = new ByteArrayOutputStream();
    GLAException.print(chain(), new PrintStream(baosGiven, true));
    assertEquals(CHAIN_TEXT, baosGiven.toString());

    ByteArrayOutputStream baosShared = new ByteArrayOutputStream();
    GLAException.setOutput(new PrintStream(baosShared, true));
    try {
      GLAException.print(chain(), null);
    } finally {
      // Restoring System.out in finally keeps later output out of this test's buffer, even when
      // print throws.
      GLAException.setOutput(System.out);
    }
    assertEquals(CHAIN_TEXT, baosShared.toString());
  }
}
