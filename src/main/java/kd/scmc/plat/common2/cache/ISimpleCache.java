package kd.scmc.plat.common2.cache;

/**
 * A small key-value store of one cache region.
 */
public interface ISimpleCache {

	boolean contains(String key);

	void put(String key, Object value);

	/**
	 * The value stored under the key, or null when it is missing or expired.
	 */
	Object get(String key);

	void remove(String key);

	/**
	 * Number of entries that have not expired.
	 */
	int size();
}
