package kd.bos.db.tx;

import java.sql.Connection;
import java.sql.SQLException;

import kd.bos.db.DB;

/**
 * Transactions bound to the thread: SQL run through DB inside one uses its connection.
 */
public class TX {

	private static final ThreadLocal<TXHandle> current = new ThreadLocal<>();

	public static TXHandle requiresNew(String name) {
		try {
			Connection con = DB.getConnection();
			con.setAutoCommit(false);
			TXHandle handle = new TXHandle(name, con, current.get());
			current.set(handle);
			return handle;
		} catch (SQLException e) {
			throw new IllegalStateException(e.getMessage(), e);
		}
	}

	/** Joins the thread's transaction if there is one, else starts a new one. */
	public static TXHandle required(String name) {
		TXHandle outer = current.get();
		return outer == null ? requiresNew(name) : new TXHandle(name, null, outer);
	}

	public static Connection current() {
		TXHandle handle = current.get();
		return handle == null ? null : handle.getConnection();
	}

	static void end(TXHandle handle) {
		current.set(handle.getOuter());
	}
}
