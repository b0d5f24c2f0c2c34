package kd.bos.openapi.servicehelper;

import kd.bos.servicehelper.DispatchServiceHelper;

/**
 * Calls a method of an open API service found by name.
 */
public class DispatchApiServiceHelper {

	public static Object invokeApiService(String serviceName, String methodName, Object... params) {
		return DispatchServiceHelper.invokeBOSService(null, serviceName, methodName, params);
	}
}
