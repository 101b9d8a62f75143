/*
 * Stand-in for the Oracle JDBC driver's oracle.jdbc.pool.OracleConnectionCacheImpl (see README):
 * a small connection cache with only the members that GLAOracleDataAdapter calls. It opens its
 * connections through DriverManager, so the stand-in OracleDriver serves them.
 */
package oracle.jdbc.pool;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.ArrayDeque;
import java.util.Deque;

import oracle.jdbc.OracleConnection;

public class OracleConnectionCacheImpl {

  /**
   * Cache scheme that answers null from getConnection once MaxLimit connections are in use.
   */
  public static final int FIXED_RETURN_NULL_SCHEME = 3;

  private String m_strURL = null;
  private String m_strUser = null;
  private String m_strPassword = null;

  private int m_iCacheScheme = 0;
  private int m_iMaxLimit = 1;
  private int m_iCacheTimeToLiveTimeout = 0;
  private int m_iCacheInactivityTimeout = 0;
  private int m_iThreadWakeUpInterval = 0;
  private int m_iStmtCacheSize = 0;
  private boolean m_isClearMetaData = false;
  private boolean m_isImplicitCachingEnabled = false;
  private int m_iMaxStatements = 0;
  private int m_iLoginTimeout = 0;

  /**
   * Physical connections that were given back and wait for the next getConnection.
   */
  private final Deque<Connection> m_dqIdle = new ArrayDeque<Connection>();
  private int m_iInUse = 0;

  public void setURL(String strURL) {
    this.m_strURL = strURL;
  }

  public void setUser(String strUser) {
    this.m_strUser = strUser;
  }

  public void setPassword(String strPassword) {
    this.m_strPassword = strPassword;
  }

  public void setCacheScheme(int iCacheScheme) {
    this.m_iCacheScheme = iCacheScheme;
  }

  public void setMaxLimit(int iMaxLimit) {
    this.m_iMaxLimit = iMaxLimit;
  }

  public void setCacheTimeToLiveTimeout(int iCacheTimeToLiveTimeout) {
    this.m_iCacheTimeToLiveTimeout = iCacheTimeToLiveTimeout;
  }

  public void setCacheInactivityTimeout(int iCacheInactivityTimeout) {
    this.m_iCacheInactivityTimeout = iCacheInactivityTimeout;
  }

  public void setThreadWakeUpInterval(int iThreadWakeUpInterval) {
    this.m_iThreadWakeUpInterval = iThreadWakeUpInterval;
  }

  public void setStmtCacheSize(int iStmtCacheSize, boolean isClearMetaData) {
    this.m_iStmtCacheSize = iStmtCacheSize;
    this.m_isClearMetaData = isClearMetaData;
  }

  public void setImplicitCachingEnabled(boolean isImplicitCachingEnabled) {
    this.m_isImplicitCachingEnabled = isImplicitCachingEnabled;
  }

  public void setMaxStatements(int iMaxStatements) {
    this.m_iMaxStatements = iMaxStatements;
  }

  public void setLoginTimeout(int iLoginTimeout) {
    this.m_iLoginTimeout = iLoginTimeout;
  }

  /**
   * Hands out an idle cached connection or opens a new one. With FIXED_RETURN_NULL_SCHEME it
   * answers null once MaxLimit connections are in use. Closing what it hands out gives the
   * connection back to the cache.
   */
  public synchronized Connection getConnection() throws SQLException {
    if (this.m_iCacheScheme == FIXED_RETURN_NULL_SCHEME && this.m_iInUse >= this.m_iMaxLimit) {
      return null;
    }

    Connection conPhysical = this.m_dqIdle.poll();
    if (conPhysical == null) {
      conPhysical = DriverManager.getConnection(this.m_strURL, this.m_strUser, this.m_strPassword);
    }
    this.m_iInUse++;

    return wrap(conPhysical);
  }

  private synchronized void giveBack(Connection conPhysical) {
    this.m_iInUse--;
    this.m_dqIdle.push(conPhysical);
  }

  /**
   * The logical connection: every call goes to the physical one, but close gives it back.
   */
  private OracleConnection wrap(final Connection conPhysical) {
    InvocationHandler ihLogical = new InvocationHandler() {
      private boolean m_isClosed = false;

      public Object invoke(Object oProxy, Method mCalled, Object[] oaArgs) throws Throwable {
        if (oaArgs == null && mCalled.getName().equals("close")) {
          if (!m_isClosed) {
            m_isClosed = true;
            giveBack(conPhysical);
          }
          return null;
        }
        if (oaArgs == null && mCalled.getName().equals("isClosed")) {
          return m_isClosed;
        }
        try {
          return mCalled.invoke(conPhysical, oaArgs);
        } catch (InvocationTargetException ex) {
          throw ex.getCause();
        }
      }
    };

    return (OracleConnection) Proxy.newProxyInstance(OracleConnection.class.getClassLoader(), new Class<?>[] {OracleConnection.class}, ihLogical);
  }
}
