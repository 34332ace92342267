package kd.scmc.plat.common2.utils;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.scmc.plat.common2.cache.ISimpleCache;

/**
 * In-process cache regions. Every call with the same region name returns the same store; its size
 * limit and timeout are those of the first call.
 */
public class CacheUtils {

	private static final Map<String, ISimpleCache> REGIONS = new ConcurrentHashMap<>();

	/**
	 * @param region   region name
	 * @param maxCount most entries kept; putting one more drops the oldest
	 * @param timeout  milliseconds an entry lives after it was put
	 */
	public static ISimpleCache getSimpleCache(String region, int maxCount, long timeout) {
		return REGIONS.computeIfAbsent(region, k -> new SimpleCache(maxCount, timeout));
	}

	private static class SimpleCache implements ISimpleCache {

		private final int maxCount;
		private final long timeout;
		// key -> {value, expiry time}, in insertion order
		private final LinkedHashMap<String, Object[]> entries = new LinkedHashMap<>();

		SimpleCache(int maxCount, long timeout) {
			this.maxCount = maxCount;
			this.timeout = timeout;
		}

		private void purge() {
			long now = System.currentTimeMillis();
			for (Iterator<Object[]> it = entries.values().iterator(); it.hasNext();) {
				if ((Long) it.next()[1] <= now) {
					it.remove();
				}
			}
		}

		@Override
		public synchronized boolean contains(String key) {
			purge();
			return entries.containsKey(key);
		}

		@Override
		public synchronized void put(String key, Object value) {
			purge();
			entries.remove(key);
			while (!entries.isEmpty() && entries.size() >= maxCount) {
				entries.remove(entries.keySet().iterator().next());
			}
			entries.put(key, new Object[] { value, System.currentTimeMillis() + timeout });
		}

		@Override
		public synchronized Object get(String key) {
			purge();
			Object[] entry = entries.get(key);
			return entry == null ? null : entry[0];
		}

		@Override
		public synchronized void remove(String key) {
			entries.remove(key);
		}

		@Override
		public synchronized int size() {
			purge();
			return entries.size();
		}
	}
}
