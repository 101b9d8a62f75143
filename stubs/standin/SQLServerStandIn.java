/*
 * Stand-in for a Microsoft SQL Server (see README): a small TCP server on localhost that speaks just
 * enough TDS for the real mssql-jdbc driver to log in. It holds one user and password, answers
 * PRELOGIN and LOGIN7, and reads nothing after the login but the end of the connection.
 *
 * Run: standin.SQLServerStandIn PORT USER PASSWORD
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

public class SQLServerStandIn {

  private static final int TYPE_REPLY = 0x04;
  private static final int STATUS_LAST = 0x01;

  private final ServerSocket m_ssServer;
  private final String m_strUser;
  private final String m_strPassword;

  /**
   * Listens on localhost at iPort; 0 takes a free port, which getPort tells.
   */
  public SQLServerStandIn(int iPort, String strUser, String strPassword) throws IOException {
    this.m_ssServer = new ServerSocket(iPort, 50, InetAddress.getLoopbackAddress());
    this.m_strUser = strUser;
    this.m_strPassword = strPassword;
  }

  public static void main(String[] args) throws Exception {
    SQLServerStandIn sqlServer = new SQLServerStandIn(Integer.parseInt(args[0]), args[1], args[2]);
    System.out.println(new StringBuffer("SQL Server stand-in listening on localhost:").append(sqlServer.getPort()).toString());
    sqlServer.start().join();
  }

  public int getPort() {
    return this.m_ssServer.getLocalPort();
  }

  /**
   * Accepts clients on a daemon thread, each served on a thread of its own.
   */
  public Thread start() {
    Thread tAccept = new Thread(() -> {
      try {
        while (true) {
          Socket sClient = this.m_ssServer.accept();
          Thread tClient = new Thread(() -> serve(sClient));
          tClient.setDaemon(true);
          tClient.start();
        }
      } catch (IOException ex) {
        ex.printStackTrace();
      }
    });
    tAccept.setDaemon(true);
    tAccept.start();

    return tAccept;
  }

  private void serve(Socket sClient) {
    try (Socket s = sClient) {
      DataInputStream disIn = new DataInputStream(s.getInputStream());
      OutputStream osOut = s.getOutputStream();

      readMessage(disIn);
      osOut.write(packet(preloginReply()));

      byte[] baLogin = readMessage(disIn);
      String strUser = loginString(baLogin, 40, false);
      String strPassword = loginString(baLogin, 44, true);
      String strDatabase = loginString(baLogin, 68, false);
      System.out.println(new StringBuffer("login: user=").append(strUser).append(", database=").append(strDatabase).append(", application=").append(loginString(baLogin, 48, false)).toString());

      if (this.m_strUser.equals(strUser) && this.m_strPassword.equals(strPassword)) {
        osOut.write(packet(loginAccepted(strDatabase)));
      } else {
        osOut.write(packet(loginRefused(strUser)));
      }
      osOut.flush();

      while (disIn.read() != -1) {
        // nothing after the login is answered
      }
    } catch (IOException ex) {
      System.out.println(new StringBuffer("client left: ").append(ex.getMessage()).toString());
    }
  }

  /**
   * Reads packets up to the one whose status marks it last and gives their bodies joined.
   */
  private static byte[] readMessage(DataInputStream disIn) throws IOException {
    ByteArrayOutputStream baosMessage = new ByteArrayOutputStream();
    byte[] baHeader = new byte[8];
    do {
      disIn.readFully(baHeader);
      byte[] baBody = new byte[(((baHeader[2] & 0xFF) << 8) | (baHeader[3] & 0xFF)) - 8];
      disIn.readFully(baBody);
      baosMessage.write(baBody);
    } while ((baHeader[1] & STATUS_LAST) == 0);

    return baosMessage.toByteArray();
  }

  private static byte[] packet(byte[] baBody) {
    int iLength = baBody.length + 8;
    ByteArrayOutputStream baosPacket = new ByteArrayOutputStream();
    baosPacket.write(TYPE_REPLY);
    baosPacket.write(STATUS_LAST);
    baosPacket.write(iLength >> 8);
    baosPacket.write(iLength);
    baosPacket.writeBytes(new byte[] {0, 0, 1, 0});
    baosPacket.writeBytes(baBody);

    return baosPacket.toByteArray();
  }

  /**
   * VERSION 15.0.2000, ENCRYPTION not supported, INSTOPT, THREADID and MARS off.
   */
  private static byte[] preloginReply() {
    byte[][] baaOptions = {{15, 0, 0x07, (byte) 0xD0, 0, 0}, {2}, {0}, {}, {0}};
    ByteArrayOutputStream baosReply = new ByteArrayOutputStream();
    int iOffset = baaOptions.length * 5 + 1;
    for (int i = 0; i < baaOptions.length; i++) {
      baosReply.write(i);
      baosReply.write(iOffset >> 8);
      baosReply.write(iOffset);
      baosReply.write(0);
      baosReply.write(baaOptions[i].length);
      iOffset += baaOptions[i].length;
    }
    baosReply.write(0xFF);
    for (byte[] baOption : baaOptions) {
      baosReply.writeBytes(baOption);
    }

    return baosReply.toByteArray();
  }

  /**
   * A LOGIN7 field: offset and length in characters stand at iPos, little-endian. A password's
   * bytes are XOR 0xA5 with their nibbles swapped.
   */
  private static String loginString(byte[] baLogin, int iPos, boolean isPassword) {
    int iOffset = (baLogin[iPos] & 0xFF) | ((baLogin[iPos + 1] & 0xFF) << 8);
    int iLength = ((baLogin[iPos + 2] & 0xFF) | ((baLogin[iPos + 3] & 0xFF) << 8)) * 2;
    byte[] baText = new byte[iLength];
    for (int i = 0; i < iLength; i++) {
      int iByte = baLogin[iOffset + i] & 0xFF;
      if (isPassword) {
        iByte ^= 0xA5;
        iByte = ((iByte & 0x0F) << 4) | (iByte >> 4);
      }
      baText[i] = (byte) iByte;
    }

    return new String(baText, StandardCharsets.UTF_16LE);
  }

  /**
   * ENVCHANGE database, collation and packet size, LOGINACK and DONE.
   */
  private static byte[] loginAccepted(String strDatabase) {
    ByteArrayOutputStream baosReply = new ByteArrayOutputStream();
    envChange(baosReply, 1, bVarchar(strDatabase), bVarchar("master"));
    envChange(baosReply, 7, new byte[] {5, 0x09, 0x04, (byte) 0xD0, 0x00, 0x34}, new byte[] {0});
    envChange(baosReply, 4, bVarchar("8000"), bVarchar("4096"));

    byte[] baProgram = bVarchar("SQL Server stand-in");
    baosReply.write(0xAD);
    le16(baosReply, 1 + 4 + baProgram.length + 4);
    baosReply.writeBytes(new byte[] {1, 0x74, 0, 0, 4});
    baosReply.writeBytes(baProgram);
    baosReply.writeBytes(new byte[] {15, 0, 0x07, (byte) 0xD0});

    done(baosReply, 0);

    return baosReply.toByteArray();
  }

  /**
   * ERROR 18456 (login failed) and DONE with its error bit.
   */
  private static byte[] loginRefused(String strUser) {
    byte[] baMessage = new StringBuffer("Login failed for user '").append(strUser).append("'.").toString().getBytes(StandardCharsets.UTF_16LE);
    byte[] baServer = bVarchar("standin");
    ByteArrayOutputStream baosReply = new ByteArrayOutputStream();
    baosReply.write(0xAA);
    le16(baosReply, 4 + 1 + 1 + 2 + baMessage.length + baServer.length + 1 + 4);
    le32(baosReply, 18456);
    baosReply.write(1);
    baosReply.write(14);
    le16(baosReply, baMessage.length / 2);
    baosReply.writeBytes(baMessage);
    baosReply.writeBytes(baServer);
    baosReply.write(0);
    le32(baosReply, 1);

    done(baosReply, 0x0002);

    return baosReply.toByteArray();
  }

  private static void envChange(ByteArrayOutputStream baosReply, int iType, byte[] baNew, byte[] baOld) {
    baosReply.write(0xE3);
    le16(baosReply, 1 + baNew.length + baOld.length);
    baosReply.write(iType);
    baosReply.writeBytes(baNew);
    baosReply.writeBytes(baOld);
  }

  private static void done(ByteArrayOutputStream baosReply, int iStatus) {
    baosReply.write(0xFD);
    le16(baosReply, iStatus);
    le16(baosReply, 0);
    baosReply.writeBytes(new byte[8]);
  }

  /**
   * A character count byte, then the text in UTF-16LE.
   */
  private static byte[] bVarchar(String strText) {
    ByteArrayOutputStream baosText = new ByteArrayOutputStream();
    baosText.write(strText.length());
    baosText.writeBytes(strText.getBytes(StandardCharsets.UTF_16LE));

    return baosText.toByteArray();
  }

  private static void le16(ByteArrayOutputStream baosReply, int iValue) {
    baosReply.write(iValue);
    baosReply.write(iValue >> 8);
  }

  private static void le32(ByteArrayOutputStream baosReply, int iValue) {
    le16(baosReply, iValue);
    le16(baosReply, iValue >> 16);
  }
}
