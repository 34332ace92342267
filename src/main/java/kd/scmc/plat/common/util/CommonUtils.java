package kd.scmc.plat.common.util;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Map;

public class CommonUtils {

	/**
	 * True for null, a blank string, an empty map, an empty collection and an empty array.
	 */
	public static boolean isNull(Object obj) {
		if (obj == null) {
			return true;
		}
		if (obj instanceof CharSequence) {
			return obj.toString().trim().isEmpty();
		}
		if (obj instanceof Map) {
			return ((Map<?, ?>) obj).isEmpty();
		}
		if (obj instanceof Collection) {
			return ((Collection<?>) obj).isEmpty();
		}
		if (obj.getClass().isArray()) {
			return Array.getLength(obj) == 0;
		}
		return false;
	}
}
