/*
 * Data access for per-user favorites in t_bas_userfavorite on the base route. Rows are matched by
 * user id and binding number, and when counting or listing data ids, also by status.
 * addUserFavorites takes the caller's count of rows already kept and inserts only while the total
 * stays below MAX_COUNT.
 */
package kd.bos.userfavorite;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.userconfig.UserFavorite;

/**
 * Reads and writes the favorites table t_bas_userfavorite.
 */
class UserFavoriteDAO {

	/**
	 * The cap on a user's kept favorites, applied to the caller's count plus the rows inserted in
	 * the same call.
	 */
	private static final int MAX_COUNT = 50;

	/**
	 * Gives 0 when no row comes back.
	 */
	int countUserFavorite(UserFavorite favorite) {
		return DB.query(DBRoute.base,
				"select count(*) from t_bas_userfavorite where fuserid = ? and fbindingnum = ? and fstatus = ?",
				new Object[] { favorite.getUserId(), favorite.getBinddingNum(), favorite.getStatus() },
				rs -> rs.next() ? rs.getInt(1) : 0);
	}

	/**
	 * Adds as many of the favorites as fit under the limit beside the count already kept.
	 */
	int addUserFavorites(List<UserFavorite> favorites, int count) {
		int num = 0;
		for (UserFavorite favorite : favorites) {
			// A count of 48 and five favorites inserts two and returns 2. A count of 50 or more
			// inserts nothing.
			if (count + num >= MAX_COUNT) {
				break;
			}
			// Each row gets a new global id; the favorite's own id is not used.
			DB.execute(DBRoute.base,
					"insert into t_bas_userfavorite (fid, fuserid, fbindingnum, fdataid, fstatus) values (?, ?, ?, ?, ?)",
					DB.genGlobalLongId(), favorite.getUserId(), favorite.getBinddingNum(), favorite.getDataId(),
					favorite.getStatus());
			num++;
		}
		return num;
	}

	List<String> getUserFavoriteData(UserFavorite favorite) {
		return DB.query(DBRoute.base,
				"select fdataid from t_bas_userfavorite where fuserid = ? and fbindingnum = ? and fstatus = ?",
				new Object[] { favorite.getUserId(), favorite.getBinddingNum(), favorite.getStatus() }, rs -> {
					List<String> ids = new ArrayList<>();
					while (rs.next()) {
						ids.add(rs.getString(1));
					}
					return ids;
				});
	}

	List<UserFavorite> getUserFavorites(long userId, String billFormId, List<String> dataIds) {
		return DB.query(DBRoute.base,
				"select fid, fuserid, fbindingnum, fdataid, fstatus from t_bas_userfavorite where fuserid = ? and fbindingnum = ?",
				new Object[] { userId, billFormId }, rs -> {
					List<UserFavorite> list = new ArrayList<>();
					while (rs.next()) {
						// The data ids are matched in memory after every row of the user and form
						// has been read. Status is not matched here.
						if (dataIds.contains(rs.getString(4))) {
							list.add(read(rs));
						}
					}
					return list;
				});
	}

	void removeUserFavorites(List<UserFavorite> favorites) {
		List<Object[]> params = new ArrayList<>(favorites.size());
		for (UserFavorite favorite : favorites) {
			params.add(new Object[] { favorite.getId() });
		}
		// An empty list runs no batch.
		if (!params.isEmpty()) {
			DB.executeBatch(DBRoute.base, "delete from t_bas_userfavorite where fid = ?", params);
		}
	}

	/**
	 * The column order matches the select in getUserFavorites.
	 */
	private static UserFavorite read(ResultSet rs) throws java.sql.SQLException {
		UserFavorite favorite = new UserFavorite();
		favorite.setId(rs.getLong(1));
		favorite.setUserId(rs.getLong(2));
		favorite.setBinddingNum(rs.getString(3));
		favorite.setDataId(rs.getString(4));
		favorite.setStatus(rs.getInt(5));
		return favorite;
	}
}
