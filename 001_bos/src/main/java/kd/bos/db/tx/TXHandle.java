package kd.bos.db.tx;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * One transaction: committed at close unless marked for rollback.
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
