// Stand-in for the platform: string helpers of the base-data module.
package kd.bd.sbd.utils;

public class StringUtils {
	public static boolean isEmpty(String s) {
		return s == null || s.isEmpty();
	}
}
