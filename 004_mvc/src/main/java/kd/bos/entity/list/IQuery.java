/*
 * Runs the query a QueryBuilder describes and returns its rows; data entity types are set
 * separately.
 */
package kd.bos.entity.list;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityType;

public interface IQuery {

	DynamicObjectCollection getData(QueryBuilder queryBuilder);

	QueryResult getQueryResult();

	void setDataEntityTypes(List<IDataEntityType> dataEntityTypes);
}
