// Stand-in for the platform: new unique Long ids (time-based start, then counting up).
package kd.bos.servicehelper;

import java.util.concurrent.atomic.AtomicLong;

public class DBServiceHelper {
	private static final AtomicLong NEXT = new AtomicLong(System.currentTimeMillis() * 1000);

	public static long genGlobalLongId() {
		return NEXT.incrementAndGet();
	}
}
