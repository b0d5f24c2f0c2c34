package kd.bos.servicehelper.user;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;

/**
 * The settings users keep, by user and key (table t_bas_usersetting).
 */
public class UserConfigServiceHelper {

	private UserConfigServiceHelper() {
	}

	/** The user's setting of that key, or null. */
	public static String getSetting(long userId, String key) {
		return DB.query(DBRoute.base, "select fvalue from t_bas_usersetting where fuserid = ? and fkey = ?",
				new Object[] { userId, key }, rs -> rs.next() ? rs.getString(1) : null);
	}
}
