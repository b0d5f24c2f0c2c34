/*
 * Reads product number and version pairs for one mode type: getVersionInfos passes 0 and
 * getGalaxyVersionInfos passes 1. Each call queries the database again.
 */
package kd.bos.dbversion;

import java.util.ArrayList;
import java.util.List;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;

/**
 * The installed product versions, recorded in t_bas_industryversion per product mode (1: galaxy).
 */
public class IndustryVersionService {

	public static List<IndustryVersionInfo> getVersionInfos() {
		return query(0);
	}

	public static List<IndustryVersionInfo> getGalaxyVersionInfos() {
		return query(1);
	}

	private static List<IndustryVersionInfo> query(int modeType) {
		return DB.query(DBRoute.basedata, "select fproductnumber, fversion from t_bas_industryversion where fmodetype = ?",
				new Object[] { modeType }, rs -> {
					// Rows come in database order, since the query has no ORDER BY. No rows give
					// an empty list.
					List<IndustryVersionInfo> infos = new ArrayList<>();
					while (rs.next()) {
						infos.add(new IndustryVersionInfo(rs.getString(1), rs.getString(2)));
					}
					return infos;
				});
	}
}
