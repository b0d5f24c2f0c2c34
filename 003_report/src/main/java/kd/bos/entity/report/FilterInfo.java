package kd.bos.entity.report;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.orm.query.QFilter;

/**
 * The filter of a report query: the filter panel's items and filters, the table head's items, the
 * fast filter and a common filter per query data source.
 */
public class FilterInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	private final List<FilterItemInfo> filterItems = new ArrayList<>();
	private List<FilterItemInfo> tableHeadFilterItems = new ArrayList<>();
	private Map<String, QFilter> commFilter = new HashMap<>();
	private List<QFilter> qFilters = new ArrayList<>();
	private FastFilter fastFilter;

	public List<FilterItemInfo> getFilterItems() {
		return filterItems;
	}

	public void addFilterItem(String propName, Object value, String compareType) {
		filterItems.add(new FilterItemInfo(propName, value, compareType));
	}

	/** The first item of that filter field, or null. */
	public FilterItemInfo getFilterItem(String propName) {
		return filterItems.stream().filter(i -> i.getPropName().equals(propName)).findFirst().orElse(null);
	}

	public List<FilterItemInfo> getTableHeadFilterItems() {
		return tableHeadFilterItems;
	}

	public void setTableHeadFilterItems(List<FilterItemInfo> tableHeadFilterItems) {
		this.tableHeadFilterItems = tableHeadFilterItems;
	}

	/** The common filter of that query data source and the fast filter's, or null when there is none. */
	public QFilter getCommFilter(String entityId) {
		QFilter filter = commFilter.get(entityId);
		for (QFilter fast : fastFilter == null ? List.<QFilter>of() : fastFilter.getFastQFilters()) {
			filter = filter == null ? fast : QFilter.fromSerializedString(filter.toSerializedString()).and(fast);
		}
		return filter;
	}

	public void setCommFilter(Map<String, QFilter> commFilter) {
		this.commFilter = commFilter;
	}

	public void setQFilters(List<QFilter> qFilters) {
		this.qFilters = qFilters;
	}

	public FastFilter getFastFilter() {
		return fastFilter;
	}

	public void setFastFilter(FastFilter fastFilter) {
		this.fastFilter = fastFilter;
	}
}
