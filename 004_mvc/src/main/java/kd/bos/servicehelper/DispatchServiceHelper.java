/*
 * Invokes a named method of a ServiceFactory service by reflection. It calls the first public
 * method whose name and parameter count match the arguments.
 */
package kd.bos.servicehelper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import kd.bos.service.ServiceFactory;

/**
 * Calls a method of a service found by name; every app's services run in this process.
 */
public class DispatchServiceHelper {

	public static Object invokeBOSService(String appId, String serviceName, String methodName, Object... params) {
		Object service = ServiceFactory.getService(serviceName);
		for (Method method : service.getClass().getMethods()) {
			// Only the parameter count is compared, not the types. Among overloads with the same
			// count, the first that getMethods returns is invoked, and that order is not fixed.
			if (method.getName().equals(methodName) && method.getParameterCount() == params.length) {
				try {
					return method.invoke(service, params);
				} catch (InvocationTargetException e) {
					// Runtime exceptions thrown by the method are rethrown unchanged; checked
					// exceptions and errors are wrapped in IllegalStateException.
					if (e.getCause() instanceof RuntimeException) {
						throw (RuntimeException) e.getCause();
					}
					throw new IllegalStateException(e.getCause());
				} catch (IllegalAccessException e) {
					throw new IllegalStateException(e);
				}
			}
		}
		throw new IllegalArgumentException("Service " + serviceName + " has no method " + methodName);
	}
}
