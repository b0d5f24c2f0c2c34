package kd.bos.list;

import java.util.HashSet;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;

/**
 * The field permissions of list users.
 */
public class ListPermissionService {

	/**
	 * The keys of the entity's fields that the current user may not read in that app.
	 */
	public static Set<String> getCanNotReadFields(String appId, String entityNumber) {
		return DB.query(DBRoute.base,
				"select ffieldkey from t_perm_fieldctrl where fuserid = ? and fappid = ? and fentitynum = ?",
				new Object[] { RequestContext.get().getCurrUserId(), appId, entityNumber }, rs -> {
					Set<String> fields = new HashSet<>();
					while (rs.next()) {
						fields.add(rs.getString(1));
					}
					return fields;
				});
	}
}
