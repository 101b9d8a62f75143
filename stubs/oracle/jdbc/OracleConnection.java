/*
 * Stand-in for the Oracle JDBC driver's oracle.jdbc.OracleConnection (no Oracle driver is served
 * that holds the connection cache, see README): only what GLAOracleDataAdapter uses.
 */
package oracle.jdbc;

import java.sql.Connection;

/**
 * The connection type that OracleConnectionCacheImpl hands out.
 */
public interface OracleConnection extends Connection {

}
