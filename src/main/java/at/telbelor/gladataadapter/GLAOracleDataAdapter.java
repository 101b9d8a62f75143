package at.telbelor.gladataadapter;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.SQLException;

import oracle.jdbc.OracleConnection;
import oracle.jdbc.pool.OracleConnectionCacheImpl;

/**
 * Wraps an Oracle thin connection cache. getConnection falls back to a plain DriverManager
 * connection when pooling is off or the cache yields nothing.
 */
public class GLAOracleDataAdapter {

  private String m_strHost = null;
  private String m_strPort = null;
  private String m_strDBName = null;

  private String m_strUser = null;
  private String m_strPassword = null;

  private String m_strConnectionURL = null;
  private String m_strDriverName = null;

  private boolean m_isPooled = false;

  /**
   * pooled connection can be used by either using ConnectionPoolDataSource
   * or the already implemented OracleConnectionCacheImpl
   */
  private OracleConnectionCacheImpl m_occiItem = null;

  /**
   * maxPooledConnections:
   * The maxPooledConnections property increases the maximum size of the cache.
   */
  private int m_iMaxPooledConnections = 100;
  /**
   * cacheTimeToLiveTimeout:
   * The cacheTimeToLiveTimeout property represents the maximum time that an "inactive" logical connection ("inactive" means it is not in use by a OracleConnection instance)
   * can remain open and cached. After this, the connection will be physically closed.
   */
  private int m_iCacheTimeToLiveTimeout = 20;
  /**
   * cacheInactivityTimeout:
   * The cacheInactivityTimeout property represents the maximum time that a logical connection can remain "inactive", i.e. not "held" by a OracleConnection instance.
   * If no OracleConnection is applied to an "inactive" logical connection within the specified time it will be physically closed.
   */
  private int m_iCacheInactivityTimeout = 30;
  /**
   * threadWakeUpInterval:
   * The threadWakeUpInterval property represents the moment at which the cache manager thread runs a sweep through the logical connections to enforce one of the two timeouts.
   */
  private int m_iThreadWakeUpInterval = 10;

  /**
   * loginTimeout:
   * The loginTimeout attribute enables you to specify the maximum time, in seconds, to wait for a connection to be established with the database.
   */
  private int m_iLoginTimeout = 3;

  /**
   * constructor
   *
   * @public
   * @param strHost (String)
   * @param strPort (String)
   * @param strDBName (String)
   * @param strUser (String)
   * @param strPassword (String)
   * @param strMaxPooledConnections (String)
   * @param strCacheTimeToLiveTimeout (String)
   * @param strCacheInactivityTimeout (String)
   * @param strThreadWakeUpInterval (String)
   * @param strLoginTimeout (String)
   * @param useConnectionPool (boolean)
   * @throws SQLException
   */
  public GLAOracleDataAdapter(String strHost, String strPort, String strDBName, String strUser, String strPassword, String strMaxPooledConnections, String strCacheTimeToLiveTimeout, String strCacheInactivityTimeout, String strThreadWakeUpInterval, String strLoginTimeout, boolean useConnectionPool) throws SQLException {

    this.m_strHost = strHost;
    this.m_strPort = strPort;
    this.m_strDBName = strDBName;

    this.m_strUser = strUser;
    this.m_strPassword = strPassword;

    // Example: host "h", port "1521", name "ORCL" gives "jdbc:oracle:thin:@h:1521:ORCL".
    this.m_strConnectionURL = new StringBuffer("jdbc:oracle:thin:@").
            append(m_strHost).
            append(":").
            append(m_strPort).
            append(":").
            append(m_strDBName).
            toString();

    // A numeric setting that is null or not a valid integer falls back to its default (100, 20,
    // 30, 10, 3). new Integer(null) also throws, so it lands in the catch.
    try {
      this.m_iMaxPooledConnections = new Integer(strMaxPooledConnections).intValue();
    } catch (Exception ex) {
      this.m_iMaxPooledConnections = 100;
    }

    try {
      this.m_iCacheTimeToLiveTimeout = new Integer(strCacheTimeToLiveTimeout).intValue();
    } catch (Exception ex) {
      this.m_iCacheTimeToLiveTimeout = 20;
    }

    try {
      this.m_iCacheInactivityTimeout = new Integer(strCacheInactivityTimeout).intValue();
    } catch (Exception ex) {
      this.m_iCacheInactivityTimeout = 30;
    }

    try {
      this.m_iThreadWakeUpInterval = new Integer(strThreadWakeUpInterval).intValue();
    } catch (Exception ex) {
      this.m_iThreadWakeUpInterval = 10;
    }

    try {
      this.m_iLoginTimeout = new Integer(strLoginTimeout).intValue();
    } catch (Exception ex) {
      this.m_iLoginTimeout = 3;
    }

    this.m_isPooled = useConnectionPool;

    // The cache is built even when pooling is off, so an unreachable setup is already felt here.
    doInit();

  }

  /**
   * constructor
   *
   * @public
   * @param strHost (String)
   * @param strPort (String)
   * @param strDBName (String)
   * @param strUser (String)
   * @param strPassword (String)
   * @param strMaxPooledConnections (String)
   * @param strCacheTimeToLiveTimeout (String)
   * @param strCacheInactivityTimeout (String)
   * @param strThreadWakeUpInterval (String)
   * @param strLoginTimeout (String)
   * @throws SQLException
   */
  public GLAOracleDataAdapter(String strHost, String strPort, String strDBName, String strUser, String strPassword, String strMaxPooledConnections, String strCacheTimeToLiveTimeout, String strCacheInactivityTimeout, String strThreadWakeUpInterval, String strLoginTimeout) throws SQLException {

    // Without the flag, pooling is on.
    this(strHost, strPort, strDBName, strUser, strPassword, strMaxPooledConnections, strCacheTimeToLiveTimeout, strCacheInactivityTimeout, strThreadWakeUpInterval, strLoginTimeout, true);
  }

  /**
   * Builds the cache. The constructor calls this once.
   */
  private void doInit() throws SQLException {
    this.m_occiItem = new OracleConnectionCacheImpl();

    // create the cache
    this.m_occiItem.setURL(this.m_strConnectionURL);
    this.m_occiItem.setUser(this.m_strUser);
    this.m_occiItem.setPassword(this.m_strPassword);

    // cache scheme
    this.m_occiItem.setCacheScheme(OracleConnectionCacheImpl.FIXED_RETURN_NULL_SCHEME);

    // set cache properties
    this.m_occiItem.setMaxLimit(this.m_iMaxPooledConnections);
    this.m_occiItem.setCacheTimeToLiveTimeout(this.m_iCacheTimeToLiveTimeout);
    this.m_occiItem.setCacheInactivityTimeout(this.m_iCacheInactivityTimeout);
    this.m_occiItem.setThreadWakeUpInterval(this.m_iThreadWakeUpInterval);

    // The statement cache size and the statement limit reuse the maximum pool size. With the
    // default of 100, both are 100.
    this.m_occiItem.setStmtCacheSize(this.m_iMaxPooledConnections, true);
    this.m_occiItem.setImplicitCachingEnabled(true);

    this.m_occiItem.setMaxStatements(this.m_iMaxPooledConnections);
    this.m_occiItem.setLoginTimeout(this.m_iLoginTimeout);

    // set default Oracle Driver & Register it...
    setDriverName("oracle.jdbc.driver.OracleDriver");

  }

  /**
   * getConnection
   *
   * @public
   * @return Connection
   */
  public Connection getConnection() {
    // The result can still be null when both the pooled and the unpooled attempt fail.
    if (this.m_isPooled) {
      Connection con = getPooledConnection();
      if (con != null) {
        return con;
      } else {
        return getNotPooledConnection();
      }
    } else {
      return getNotPooledConnection();
    }
  }

  /**
   * getPooledConnection
   *
   * @public
   * @return Connection
   */
  public Connection getPooledConnection() {
    // A full cache answers null, which is returned as is. SQLException is printed and turned into
    // null, so getConnection falls back.
    try {
      OracleConnection conn = (OracleConnection) m_occiItem.getConnection();

      return conn;
    } catch (SQLException e) {
      System.out.println("unable to get pooled connection from database...");
      e.printStackTrace();
      return null;
    }
  }

  /**
   * getNotPooledConnection
   *
   * @public
   * @return Connection
   */
  public Connection getNotPooledConnection() {
    Connection con = null;
    try {
      // A failure is printed and null is returned. Nothing is thrown to the caller.
      con = DriverManager.getConnection(m_strConnectionURL, m_strUser, m_strPassword);
    } catch (SQLException e) {
      System.out.println("unable to get unpooled connection from database...");
      e.printStackTrace();
    }

    return con;
  }

  /**
   * sets the active driver name
   *
   * @param strDriverName (String)
   */
  private void setDriverName(String strDriverName) {
    // True when the name differs from the stored one. The reference check alone covers the first
    // call, when the stored name is still null.
    if (this.m_strDriverName != strDriverName || (this.m_strDriverName != null && !this.m_strDriverName.equals(strDriverName))) {
      try {
        Class.forName(strDriverName);
      } catch (Exception e) {
        System.out.println(new StringBuffer("could not find driver manager (").append(strDriverName).append(") ...").toString());
        e.printStackTrace();
      }

      // Each step prints its own failure, so a failed load does not stop the registration attempt.
      try {
        DriverManager.registerDriver((Driver) Class.forName(strDriverName).newInstance());
      } catch (Exception e) {
        System.out.println(new StringBuffer("could not register driver manager (").append(strDriverName).append(") ...").toString());
        e.printStackTrace();
      }
    }
    this.m_strDriverName = strDriverName;
  }

} //end of class
