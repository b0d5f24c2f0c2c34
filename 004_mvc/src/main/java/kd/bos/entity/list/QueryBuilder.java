package kd.bos.entity.list;

import java.util.List;

import kd.bos.entity.EntityType;
import kd.bos.orm.query.QFilter;

/**
 * What a list queries: the entity, the selected fields ("path" list, comma separated), filters,
 * order, the page, the cap on rows, and the fields it totals.
 */
public class QueryBuilder {

	private String entityName;
	private EntityType entityType;
	private String selectFields;
	private QFilter[] filters = new QFilter[0];
	private String orderBys;
	private int start;
	private int limit;
	private int maxReturnData = -1;
	private boolean exceedMaxCount;
	private int timeOutSecends = 30;
	private List<String> sumFields;
	private List<String> groupBySumFields;
	private String groupBy;

	public String getEntityName() {
		return entityName;
	}

	public void setEntityName(String entityName) {
		this.entityName = entityName;
	}

	public EntityType getEntityType() {
		return entityType;
	}

	public void setEntityType(EntityType entityType) {
		this.entityType = entityType;
	}

	public String getSelectFields() {
		return selectFields;
	}

	public void setSelectFields(String selectFields) {
		this.selectFields = selectFields;
	}

	public QFilter[] getFilters() {
		return filters;
	}

	public void setFilters(QFilter[] filters) {
		this.filters = filters;
	}

	public String getOrderBys() {
		return orderBys;
	}

	public void setOrderBys(String orderBys) {
		this.orderBys = orderBys;
	}

	public int getStart() {
		return start;
	}

	public void setStart(int start) {
		this.start = start;
	}

	public int getLimit() {
		return limit;
	}

	public void setLimit(int limit) {
		this.limit = limit;
	}

	/** At most this many rows are counted and returned, unless it is not above 0 or exceedMaxCount is set. */
	public int getMaxReturnData() {
		return maxReturnData;
	}

	public void setMaxReturnData(int maxReturnData) {
		this.maxReturnData = maxReturnData;
	}

	public boolean isExceedMaxCount() {
		return exceedMaxCount;
	}

	public void setExceedMaxCount(boolean exceedMaxCount) {
		this.exceedMaxCount = exceedMaxCount;
	}

	public int getTimeOutSecends() {
		return timeOutSecends;
	}

	public void setTimeOutSecends(int timeOutSecends) {
		this.timeOutSecends = timeOutSecends;
	}

	/** The fields totalled at once, over all rows. */
	public List<String> getSumFields() {
		return sumFields;
	}

	public void setSumFields(List<String> sumFields) {
		this.sumFields = sumFields;
	}

	/** The fields totalled per value of the group-by field, in the background. */
	public List<String> getGroupBySumFields() {
		return groupBySumFields;
	}

	public void setGroupBySumFields(List<String> groupBySumFields) {
		this.groupBySumFields = groupBySumFields;
	}

	public String getGroupBy() {
		return groupBy;
	}

	public void setGroupBy(String groupBy) {
		this.groupBy = groupBy;
	}
}
