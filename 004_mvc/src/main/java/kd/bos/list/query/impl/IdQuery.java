/*
 * Loads one page of bills with all their entry rows in two queries. The first collects the
 * distinct bill ids in the builder's order; the second loads every row of the page's ids through
 * an in filter. The rows are then sorted back into the id order.
 */
package kd.bos.list.query.impl;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;

import kd.bos.algo.Field;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.list.QueryBuilder;
import kd.bos.orm.query.QFilter;

/**
 * Pages by bill: the ids of the bills of the page in their order first, then all their rows.
 */
public class IdQuery extends AbstractQuery {

	@Override
	protected DynamicObjectCollection query(QueryBuilder queryBuilder) {
		List<Object> ids = new ArrayList<>(billIds(queryBuilder));
		// The ids are capped before paging, so no page reaches past the cap.
		ids = page(ids.subList(0, Math.min(ids.size(), cap(queryBuilder))), queryBuilder.getStart(),
				queryBuilder.getLimit());
		List<Field> fields = new ArrayList<>();
		List<Object[]> rows = rows(queryBuilder, queryBuilder.getSelectFields(), queryBuilder.getOrderBys(), fields,
				new QFilter("id", "in", ids));
		int id = 0;
		// Finds the id column without regard to case; the select fields must include an id column.
		while (!fields.get(id).getName().equalsIgnoreCase("id")) {
			id++;
		}
		int idIndex = id;
		List<Object> order = ids;
		// List.sort is stable, so the rows of one bill keep the order the query gave them.
		rows.sort(Comparator.comparingInt(row -> order.indexOf(row[idIndex])));
		return toCollection(queryBuilder, fields.toArray(new Field[0]), rows);
	}

	/**
	 * The LinkedHashSet drops the repeated ids of multi-row bills and keeps the order each id was
	 * first seen.
	 */
	static LinkedHashSet<Object> billIds(QueryBuilder queryBuilder) {
		LinkedHashSet<Object> ids = new LinkedHashSet<>();
		for (Object[] row : rows(queryBuilder, "id", queryBuilder.getOrderBys(), null)) {
			ids.add(row[0]);
		}
		return ids;
	}
}
