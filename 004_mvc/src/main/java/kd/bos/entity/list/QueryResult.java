/*
 * Holds the rows in a final field set at construction; getCollection returns that same collection,
 * not a copy.
 */
package kd.bos.entity.list;

import kd.bos.dataentity.entity.DynamicObjectCollection;

/**
 * The rows a query last returned.
 */
public class QueryResult {

	private final DynamicObjectCollection collection;

	public QueryResult(DynamicObjectCollection collection) {
		this.collection = collection;
	}

	public DynamicObjectCollection getCollection() {
		return collection;
	}
}
