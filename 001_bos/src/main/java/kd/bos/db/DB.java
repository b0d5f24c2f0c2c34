/*
 * Runs parameterized SQL through withConnection. That method uses the thread's transaction
 * connection from TX when one is bound, and otherwise opens a connection just for the call.
 * Checked exceptions become IllegalStateException, while runtime ones pass through unchanged. Ids
 * come from one process-wide counter.
 */
package kd.bos.db;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Enumeration;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import kd.bos.db.splittingread.ThreadReadWriteContext;
import kd.bos.db.tx.TX;

/**
 * Runs SQL over JDBC on the database of the system property db.url (H2 in memory by default).
 * At the first connection every kd-schema.sql resource on the class path is run.
 */
public class DB {

	/**
	 * MODE=MSSQLServer makes H2 accept SQL Server syntax, and DB_CLOSE_DELAY=-1 keeps the
	 * in-memory data alive after the last connection closes.
	 */
	private static final String DEFAULT_URL = "jdbc:h2:mem:kd;MODE=MSSQLServer;DB_CLOSE_DELAY=-1";
	private static volatile boolean schemaReady;
	/**
	 * Seeded with the start time in milliseconds times 256, so a later start begins above an
	 * earlier run's ids unless that run took more than 256 ids per millisecond between the two
	 * starts.
	 */
	private static final AtomicLong ids = new AtomicLong(System.currentTimeMillis() << 8);

	public static Connection getConnection() throws SQLException {
		Connection con = DriverManager.getConnection(System.getProperty("db.url", DEFAULT_URL), "sa", "");
		if (!schemaReady) {
			initSchema(con);
		}
		return con;
	}

	/**
	 * The second check under the lock stops two threads that both saw the flag false from running
	 * the scripts twice. The flag is set only after all scripts ran, so after a failure the next
	 * connection tries again.
	 */
	private static synchronized void initSchema(Connection con) throws SQLException {
		if (schemaReady) {
			return;
		}
		try (Statement st = con.createStatement()) {
			Enumeration<URL> urls = DB.class.getClassLoader().getResources("kd-schema.sql");
			while (urls.hasMoreElements()) {
				try (InputStream in = urls.nextElement().openStream()) {
					// Each script is split on ';', and blank pieces, such as the text after a
					// final semicolon, are skipped.
					for (String sql : new String(in.readAllBytes(), StandardCharsets.UTF_8).split(";")) {
						if (!sql.isBlank()) {
							st.execute(sql);
						}
					}
				}
			}
		} catch (java.io.IOException e) {
			throw new SQLException(e);
		}
		schemaReady = true;
	}

	public static ThreadReadWriteContext beginThreadRead(String name) {
		return new ThreadReadWriteContext();
	}

	private interface Work<T> {
		T run(Connection con) throws Exception;
	}

	private static <T> T withConnection(Work<T> work) {
		Connection bound = TX.current();
		try {
			if (bound != null) {
				// Not closed here, because the transaction handle owns and closes this connection.
				return work.run(bound);
			}
			try (Connection con = getConnection()) {
				return work.run(con);
			}
		} catch (RuntimeException e) {
			throw e;
		} catch (Exception e) {
			throw new IllegalStateException(e.getMessage(), e);
		}
	}

	private static void bind(PreparedStatement ps, Object[] params) throws SQLException {
		if (params != null) {
			for (int i = 0; i < params.length; i++) {
				ps.setObject(i + 1, params[i]);
			}
		}
	}

	public static int execute(DBRoute route, String sql, Object... params) {
		return withConnection(con -> {
			try (PreparedStatement ps = con.prepareStatement(sql)) {
				bind(ps, params);
				ps.execute();
				// The update count, or -1 when the statement produced a result set.
				return ps.getUpdateCount();
			}
		});
	}

	public static int[] executeBatch(DBRoute route, String sql, List<Object[]> paramsList) {
		return withConnection(con -> {
			try (PreparedStatement ps = con.prepareStatement(sql)) {
				for (Object[] params : paramsList) {
					bind(ps, params);
					ps.addBatch();
				}
				return ps.executeBatch();
			}
		});
	}

	public static <T> T query(DBRoute route, String sql, Object[] params, ResultSetHandler<T> handler) {
		return withConnection(con -> {
			try (PreparedStatement ps = con.prepareStatement(sql)) {
				bind(ps, params);
				try (ResultSet rs = ps.executeQuery()) {
					// The handler must read everything it needs now, because the result set closes
					// as soon as it returns.
					return handler.handle(rs);
				}
			}
		});
	}

	public static <T> T query(DBRoute route, String sql, ResultSetHandler<T> handler) {
		return query(route, sql, null, handler);
	}

	public static long genGlobalLongId() {
		return ids.incrementAndGet();
	}
}
