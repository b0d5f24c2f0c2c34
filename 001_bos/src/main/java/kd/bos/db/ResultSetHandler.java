/*
 * Turns a query's result set into a value; DB closes the set once handle returns.
 */
package kd.bos.db;

import java.sql.ResultSet;

public interface ResultSetHandler<T> {

	T handle(ResultSet rs) throws Exception;
}
