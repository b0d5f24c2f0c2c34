/*
 * Describes a list's data source: setters hand it the query builder, order, filters, fields and
 * entity type, and the remaining methods return a page of rows, counts, totals and the last query
 * result.
 */
package kd.bos.entity.list;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.EntityType;
import kd.bos.entity.datamodel.ListField;
import kd.bos.entity.list.option.ListUserOption;
import kd.bos.orm.query.QFilter;

/**
 * Gives a list its rows, counts and totals.
 */
public interface IListDataProvider {

	void setQueryBuilder(QueryBuilder queryBuilder);

	String getOrderByExpr();

	void setOrderByExpr(String orderByExpr);

	void addQFilters(QFilter qFilter);

	List<QFilter> getQFilters();

	List<ListField> getListFields();

	void setListFields(List<ListField> listFields);

	List<ListField> getPKFields();

	void setPKFields(List<ListField> pkFields);

	List<ListField> getKeyFields();

	void setKeyFields(List<ListField> keyFields);

	EntityType getEntityType();

	void setEntityType(EntityType entityType);

	QueryResult getQueryResult();

	List<ListField> getVisibleSelectFieldList();

	void setVisibleSelectFieldList(List<ListField> visibleSelectFieldList);

	ListUserOption getListUserOption();

	boolean isNeedResum();

	void setCustomListDataProvider(boolean isCustomListDataProvider);

	DynamicObjectCollection getData(int start, int limit);

	int getRealCount();

	int getMaxCount();

	boolean isExceedMaxCount();

	int getBillDataCount();

	/**
	 * The list is typed as SummaryResult, so it can also hold GroupBySummaryResult objects that
	 * carry a group value.
	 */
	List<SummaryResult> getSummaryResults();

	int getMaxReturnData();

	void setForceSqlQuery(boolean forceSqlQuery);
}
