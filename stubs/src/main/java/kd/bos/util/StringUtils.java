// Stand-in for the platform: string helpers.
package kd.bos.util;

public class StringUtils {
	public static boolean isNotEmpty(String s) {
		return s != null && !s.isEmpty();
	}

	public static boolean isBlank(String s) {
		return s == null || s.trim().isEmpty();
	}
}
