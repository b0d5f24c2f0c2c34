package kd.bos.permission.api;

import java.util.List;
import java.util.Map;

import kd.bos.orm.query.QFilter;
import kd.bos.permission.model.CheckDimObjParam;

/**
 * Function permissions and data rules of users.
 */
public interface PermissionService {

	/**
	 * 1 when the user holds the permission item of the entity in that dimension (0: any), else 0.
	 */
	int checkPermission(long userId, String dimType, long dimId, String appId, String entityNum, String permItemId);

	/**
	 * The objects whose organisations the user lacks the permission item in.
	 */
	List<CheckDimObjParam> checkPermissionBatch(long userId, String appId, String entityNum, String permItemId,
			List<CheckDimObjParam> dimObjParams);

	/**
	 * The data rule expression of the user for the entity and permission item; "" when there is none.
	 */
	String getDataRuleScript(long userId, String appId, String entityNum, String permItemId,
			Map<String, Object> customParam);

	/**
	 * Whether each object matching the filters, by primary key, passes the user's data rule.
	 */
	Map<Object, Boolean> matchDataRule(long userId, String appId, String entityNum, String permItemId,
			QFilter[] filters, Map<String, Object> customParam);
}
