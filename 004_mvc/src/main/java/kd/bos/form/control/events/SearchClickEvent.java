package kd.bos.form.control.events;

import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.entity.filter.FilterParameter;
import kd.bos.orm.query.QFilter;

/**
 * The search of a filter panel: the values the client sent, the filter built from its common
 * filter and the filters of its fast (text) filter.
 */
public class SearchClickEvent extends EventObject {

	private static final long serialVersionUID = 1L;
	private final transient Map<String, Object> filterValues;
	private final transient FilterParameter filterParameter;
	private final transient List<QFilter> fastQFilters;

	public SearchClickEvent(Object source, Map<String, Object> filterValues, FilterParameter filterParameter,
			List<QFilter> fastQFilters) {
		super(source);
		this.filterValues = filterValues;
		this.filterParameter = filterParameter;
		this.fastQFilters = fastQFilters;
	}

	public Map<String, Object> getFilterValues() {
		return filterValues;
	}

	public FilterParameter getFilterParameter() {
		return filterParameter;
	}

	public List<QFilter> getFastQFilters() {
		return fastQFilters;
	}
}
