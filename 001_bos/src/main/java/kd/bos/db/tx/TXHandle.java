package kd.bos.db.tx;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * One transaction: committed at close unless marked for rollback; with no connection of its own, a
 * part of the outer one.
 */
public class TXHandle implements AutoCloseable {

	private final String name;
	private final Connection connection;
	private final TXHandle outer;
	private boolean rollback;

	TXHandle(String name, Connection connection, TXHandle outer) {
		this.name = name;
		this.connection = connection;
		this.outer = outer;
	}

	Connection getConnection() {
		return connection;
	}

	TXHandle getOuter() {
		return outer;
	}

	public String getName() {
		return name;
	}

	public void markRollback() {
		rollback = true;
	}

	@Override
	public void close() {
		if (connection == null) {
			// joined the outer transaction, which commits or rolls back for both
			if (rollback) {
				outer.markRollback();
			}
			return;
		}
		TX.end(this);
		try (Connection con = connection) {
			if (rollback) {
				con.rollback();
			} else {
				con.commit();
			}
		} catch (SQLException e) {
			throw new IllegalStateException(e.getMessage(), e);
		}
	}
}
