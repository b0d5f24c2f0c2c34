package kd.bos.entity;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;

/**
 * The version of the database's schema, recorded in t_bas_dbversion.
 */
public class DBVersion {

	public static String getVer() {
		return DB.query(DBRoute.basedata, "select fversion from t_bas_dbversion", rs -> rs.next() ? rs.getString(1) : "");
	}
}
