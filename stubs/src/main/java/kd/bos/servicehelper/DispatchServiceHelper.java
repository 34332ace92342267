// Stand-in for the platform: calls a service of another cloud/app; the service is the class standin.<cloud>.<app>.<service>, found by reflection.
package kd.bos.servicehelper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class DispatchServiceHelper {
	public static Object invokeBizService(String cloudId, String appId, String serviceName, String methodName, Object... args) {
		String className = "standin." + cloudId + "." + appId + "." + serviceName;
		try {
			Class<?> c = Class.forName(className);
			for (Method m : c.getMethods())
				if (m.getName().equals(methodName) && m.getParameterCount() == args.length)
					return m.invoke(c.getDeclaredConstructor().newInstance(), args);
			throw new IllegalStateException("No method " + methodName + " with " + args.length + " arguments in " + className);
		} catch (InvocationTargetException e) {
			Throwable t = e.getCause();
			throw t instanceof RuntimeException ? (RuntimeException) t : new IllegalStateException(t);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException("Service " + className + " is not available", e);
		}
	}
}
