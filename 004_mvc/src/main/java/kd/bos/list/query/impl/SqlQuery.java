/*
 * Loads every matching row in the builder's order, then keeps the capped page window in memory.
 * Each entry row therefore counts as its own row, and one bill may span two pages.
 */
package kd.bos.list.query.impl;

import java.util.ArrayList;
import java.util.List;

import kd.bos.algo.Field;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.list.QueryBuilder;

/**
 * Pages by row: the rows of the page in one query.
 */
public class SqlQuery extends AbstractQuery {

	@Override
	protected DynamicObjectCollection query(QueryBuilder queryBuilder) {
		List<Field> fields = new ArrayList<>();
		List<Object[]> rows = rows(queryBuilder, queryBuilder.getSelectFields(), queryBuilder.getOrderBys(), fields);
		rows = page(rows.subList(0, Math.min(rows.size(), cap(queryBuilder))), queryBuilder.getStart(),
				queryBuilder.getLimit());
		return toCollection(queryBuilder, fields.toArray(new Field[0]), rows);
	}
}
