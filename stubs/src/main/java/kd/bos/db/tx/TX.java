// Stand-in for the platform: transactions on the one database (required joins the current one, requiresNew opens its own).
package kd.bos.db.tx;

import java.util.ArrayDeque;
import java.util.Deque;

import kd.bos.db.H2;

public class TX {
	static final ThreadLocal<Deque<TXHandle>> CURRENT = ThreadLocal.withInitial(ArrayDeque::new);

	public static TXHandle required(String name) {
		TXHandle owner = CURRENT.get().peek();
		return owner != null ? new TXHandle(owner.owner, owner.connection) : requiresNew(name);
	}

	public static TXHandle requiresNew(String name) {
		return new TXHandle(null, H2.open());
	}
}
