// Stand-in for the platform: logger factory.
package kd.bos.logging;

public class LogFactory {
	public static Log getLog(Class<?> clazz) {
		return new Log(clazz.getName());
	}
}
