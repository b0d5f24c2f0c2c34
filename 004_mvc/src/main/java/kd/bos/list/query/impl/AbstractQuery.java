/*
 * Holds the query steps that both paging strategies share. getData calls the subclass's query and
 * keeps the rows in a QueryResult, which getQueryResult returns, so getQueryResult is null until
 * getData has run once. The static helpers are also used by CountQuery and SumQuery: rows runs one
 * ORM query and can report its column metadata, cap limits how many rows count, and page cuts one
 * window out of a list.
 */
package kd.bos.list.query.impl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.algo.Field;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.list.IQuery;
import kd.bos.entity.list.QueryBuilder;
import kd.bos.entity.list.QueryResult;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;

/**
 * A list query: the rows of the selected fields of a query builder, as objects of the row type given
 * by setDataEntityTypes or else of one made from the selected fields.
 */
public abstract class AbstractQuery implements IQuery {

	/**
	 * Replaced on every getData call, so it holds only the rows of the last page loaded.
	 */
	private QueryResult queryResult;
	/**
	 * When set and not empty, its first element becomes the row type of every collection
	 * toCollection builds.
	 */
	private List<IDataEntityType> dataEntityTypes;

	@Override
	public DynamicObjectCollection getData(QueryBuilder queryBuilder) {
		DynamicObjectCollection rows = query(queryBuilder);
		queryResult = new QueryResult(rows);
		return rows;
	}

	protected abstract DynamicObjectCollection query(QueryBuilder queryBuilder);

	@Override
	public QueryResult getQueryResult() {
		return queryResult;
	}

	@Override
	public void setDataEntityTypes(List<IDataEntityType> dataEntityTypes) {
		this.dataEntityTypes = dataEntityTypes;
	}

	/**
	 * Builds one object per row and sets field i from column i, so each row must hold its values
	 * in the order of fields. Without a preset type, it makes a type named after the entity with
	 * one property per field and uses the property named id as the primary key.
	 */
	protected DynamicObjectCollection toCollection(QueryBuilder queryBuilder, Field[] fields, List<Object[]> rows) {
		DynamicObjectType type;
		if (dataEntityTypes != null && !dataEntityTypes.isEmpty()) {
			type = (DynamicObjectType) dataEntityTypes.get(0);
		} else {
			type = new DynamicObjectType(queryBuilder.getEntityName());
			for (Field field : fields) {
				type.addProperty(new DynamicProperty(field.getName(), field.getDataType().getJavaType()));
			}
			type.setPrimaryKey(type.getProperty("id"));
		}
		DynamicObjectCollection collection = new DynamicObjectCollection(type, null);
		for (Object[] row : rows) {
			DynamicObject obj = collection.addNew();
			for (int i = 0; i < fields.length; i++) {
				obj.set(fields[i].getName(), row[i]);
			}
		}
		return collection;
	}

	/**
	 * The rows of those fields matching the builder's filters and the extra ones, in that order.
	 */
	static List<Object[]> rows(QueryBuilder queryBuilder, String selectFields, String orderBys, List<Field> fields,
			QFilter... more) {
		// Copied into a new list because Arrays.asList returns a fixed-size list, and addAll on it
		// would throw.
		List<QFilter> filters = new ArrayList<>(Arrays.asList(queryBuilder.getFilters()));
		filters.addAll(Arrays.asList(more));
		List<Object[]> rows = new ArrayList<>();
		// The try-with-resources block closes the data set even when reading a row throws.
		try (DataSet ds = ORM.create().queryDataSet(AbstractQuery.class.getName(), queryBuilder.getEntityName(),
				selectFields, filters.toArray(new QFilter[0]), orderBys)) {
			// A null fields list means the caller needs only the values, as CountQuery and
			// SumQuery pass it.
			if (fields != null) {
				fields.addAll(Arrays.asList(ds.getRowMeta().getFields()));
			}
			for (Row row : ds) {
				rows.add(row.values());
			}
		}
		return rows;
	}

	/** How many rows a list may count and show. */
	static int cap(QueryBuilder queryBuilder) {
		// For example, max 1000 with the flag unset gives 1000; max 0, or the flag set, gives
		// Integer.MAX_VALUE, so nothing is cut.
		return queryBuilder.getMaxReturnData() > 0 && !queryBuilder.isExceedMaxCount()
				? queryBuilder.getMaxReturnData() : Integer.MAX_VALUE;
	}

	/**
	 * Both ends are clamped to the size, so an out-of-range page is empty rather than an
	 * exception. For example, size 25, start 20, limit 10 gives elements 20 to 24, and start 30
	 * gives none. The result is a view backed by the list.
	 */
	static <T> List<T> page(List<T> list, int start, int limit) {
		int from = Math.min(start, list.size());
		return list.subList(from, Math.min(from + limit, list.size()));
	}
}
