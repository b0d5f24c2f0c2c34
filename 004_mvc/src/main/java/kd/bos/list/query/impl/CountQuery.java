package kd.bos.list.query.impl;

import kd.bos.entity.list.QueryBuilder;

/**
 * The counts of a list: its rows and its bills, within the cap on rows unless that is lifted.
 */
public class CountQuery {

	public static int getCount(QueryBuilder queryBuilder) {
		return Math.min(rowCount(queryBuilder), AbstractQuery.cap(queryBuilder));
	}

	public static boolean isExceedMaxCount(QueryBuilder queryBuilder) {
		return queryBuilder.getMaxReturnData() > 0 && rowCount(queryBuilder) > queryBuilder.getMaxReturnData();
	}

	public static int getBillDataCount(QueryBuilder queryBuilder) {
		return Math.min(IdQuery.billIds(queryBuilder).size(), AbstractQuery.cap(queryBuilder));
	}

	private static int rowCount(QueryBuilder queryBuilder) {
		return AbstractQuery.rows(queryBuilder, queryBuilder.getSelectFields(), null, null).size();
	}
}
