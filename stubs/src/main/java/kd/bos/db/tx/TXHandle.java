// Stand-in for the platform: a transaction handle; close commits unless markRollback was called (a joined
// handle marks its owner).
package kd.bos.db.tx;

import java.sql.Connection;
import java.sql.SQLException;

import kd.bos.db.H2;

public class TXHandle implements AutoCloseable {
	final TXHandle owner;
	final Connection connection;
	private boolean rollback;
	private boolean done;

	TXHandle(TXHandle owner, Connection connection) {
		this.owner = owner == null ? this : owner;
		this.connection = connection;
		TX.CURRENT.get().push(this);
		H2.push(connection);
	}

	public void markRollback() {
		owner.rollback = true;
	}

	/** Ends the transaction now (rolls back if marked); a joined handle leaves it to its owner. */
	public void commit() {
		if (owner != this || done)
			return;
		done = true;
		try {
			if (rollback)
				connection.rollback();
			else
				connection.commit();
		} catch (SQLException e) {
			throw new IllegalStateException(e.getMessage(), e);
		}
	}

	@Override
	public void close() {
		TX.CURRENT.get().remove(this);
		H2.pop(connection);
		if (owner == this) {
			try {
				commit();
			} finally {
				try {
					connection.close();
				} catch (SQLException e) {
					// nothing to keep
				}
			}
		}
	}
}
