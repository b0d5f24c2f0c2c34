package kd.bos.entity.report;

import java.io.Serializable;
import java.util.List;

import kd.bos.orm.query.QFilter;

/**
 * The fast (text) filter of a report search: the values the client sent and their filters.
 */
public class FastFilter implements Serializable {

	private static final long serialVersionUID = 1L;
	private final List<Object> fastFilterValues;
	private final List<QFilter> fastQFilters;

	public FastFilter(List<Object> fastFilterValues, List<QFilter> fastQFilters) {
		this.fastFilterValues = fastFilterValues;
		this.fastQFilters = fastQFilters;
	}

	public List<QFilter> getFastQFilters() {
		return fastQFilters;
	}
}
