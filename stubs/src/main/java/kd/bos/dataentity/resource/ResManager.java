// Stand-in for the platform: resource strings; returns the given text (formatted when args are given).
package kd.bos.dataentity.resource;

public class ResManager {
	public static String loadKDString(String text, String resId, String project, Object... args) {
		return args == null || args.length == 0 ? text : String.format(text, args);
	}
}
