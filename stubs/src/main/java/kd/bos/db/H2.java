// Stand-in for the platform: the one H2 database behind DB and the ORM (connections, transactions, tables).
// JDBC URL: system property platform.jdbc.url (default jdbc:h2:mem:platform;DB_CLOSE_DELAY=-1);
// DATABASE_TO_LOWER=TRUE is added so that unquoted table and column names are case-insensitive.
package kd.bos.db;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayDeque;
import java.util.Date;
import java.util.Deque;

import kd.bos.orm.query.Orm;

public final class H2 {
	private static final ThreadLocal<Deque<Connection>> TX = ThreadLocal.withInitial(ArrayDeque::new);
	private static final ThreadLocal<Connection> AUTO = new ThreadLocal<>();
	private static volatile boolean ready;

	private H2() {
	}

	public static String url() {
		String url = System.getProperty("platform.jdbc.url", "jdbc:h2:mem:platform;DB_CLOSE_DELAY=-1");
		return url.toUpperCase().contains("DATABASE_TO_LOWER") ? url : url + ";DATABASE_TO_LOWER=TRUE";
	}

	/** A new connection for a transaction of its own (auto-commit off). */
	public static Connection open() {
		try {
			Connection c = DriverManager.getConnection(url(), "sa", "");
			c.setAutoCommit(false);
			init();
			return c;
		} catch (SQLException e) {
			throw new IllegalStateException(e.getMessage(), e);
		}
	}

	/** The connection of the current transaction, else this thread's auto-commit connection. */
	public static Connection connection() {
		Connection c = TX.get().peek();
		if (c != null)
			return c;
		try {
			c = AUTO.get();
			if (c == null || c.isClosed()) {
				c = DriverManager.getConnection(url(), "sa", "");
				AUTO.set(c);
			}
		} catch (SQLException e) {
			throw new IllegalStateException(e.getMessage(), e);
		}
		init();
		return c;
	}

	/** Binds parameters; a java.util.Date is passed as a Timestamp. */
	public static void bind(PreparedStatement ps, Object[] params) throws SQLException {
		if (params != null)
			for (int i = 0; i < params.length; i++) {
				Object p = params[i];
				ps.setObject(i + 1, p instanceof Date && !(p instanceof java.sql.Date || p instanceof Timestamp)
						? new Timestamp(((Date) p).getTime()) : p);
			}
	}

	public static void push(Connection c) {
		TX.get().push(c);
	}

	public static void pop(Connection c) {
		TX.get().remove(c);
	}

	/** On first use, makes the tables of every entity found under metadata/ on the classpath. */
	private static void init() {
		if (ready)
			return;
		synchronized (H2.class) {
			if (ready)
				return;
			ready = true;
		}
		Orm.createAllTables();
	}
}
