package at.telbelor.gladate;

/**
 * Date type of the at.telbelor library. DBCFirebird and DBCOracle import it; no member of it is
 * used yet.
 */
public class GLADate {

}
