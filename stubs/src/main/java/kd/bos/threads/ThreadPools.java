// Stand-in for the platform: thread pools; the task runs at once on the caller's thread.
package kd.bos.threads;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

public class ThreadPools {
	private static final Log LOG = LogFactory.getLog(ThreadPools.class);

	/** Runs the task now; like a pool task, its failure is logged and does not reach the caller. */
	public static void executeOnce(String name, Runnable task) {
		try {
			task.run();
		} catch (Throwable e) {
			LOG.warn(e);
		}
	}
}
