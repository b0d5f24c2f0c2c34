package kd.bos.entity.filter;

import java.util.List;

import kd.bos.orm.query.QFilter;

/**
 * The filters a filter panel hands to the list or report it filters.
 */
public class FilterParameter {

	private final List<QFilter> qFilters;

	public FilterParameter(List<QFilter> qFilters) {
		this.qFilters = qFilters;
	}

	public List<QFilter> getQFilters() {
		return qFilters;
	}
}
