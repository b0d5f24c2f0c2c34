package kd.bos.list.query;

import kd.bos.entity.list.IQuery;
import kd.bos.list.query.impl.IdQuery;
import kd.bos.list.query.impl.SqlQuery;

public class QueryFactory {

	/** Pages by bill: the ids of the page first, then their rows. */
	public static IQuery createQuery() {
		return new IdQuery();
	}

	/** Pages by row in one query. */
	public static IQuery createSqlQuery() {
		return new SqlQuery();
	}
}
