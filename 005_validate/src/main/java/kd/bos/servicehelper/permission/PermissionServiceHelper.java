package kd.bos.servicehelper.permission;

import kd.bos.permission.api.PermissionService;
import kd.bos.service.ServiceFactory;

public class PermissionServiceHelper {

	/**
	 * 1 when the user holds the permission item of the entity in that dimension (0: any), else 0.
	 */
	public static int checkPermission(long userId, String dimType, long dimId, String appId, String entityNum,
			String permItemId) {
		return ServiceFactory.getService(PermissionService.class).checkPermission(userId, dimType, dimId, appId,
				entityNum, permItemId);
	}
}
