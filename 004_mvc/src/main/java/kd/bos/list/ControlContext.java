package kd.bos.list;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import kd.bos.entity.filter.FilterParameter;
import kd.bos.filter.FilterColumn;

/**
 * What a filter panel is set up with by its form: who is told of each filter column as it is set
 * up, whether org fields are isolated, and the filter of the values the panel opened with.
 */
public class ControlContext {

	private final List<Consumer<FilterColumn>> filterColumnInitListeners = new ArrayList<>();
	private boolean isolationOrg;
	private FilterParameter clientQueryFilterParameter;

	public void addFilterColumnInitListener(Consumer<FilterColumn> listener) {
		filterColumnInitListeners.add(listener);
	}

	public List<Consumer<FilterColumn>> getFilterColumnInitListeners() {
		return filterColumnInitListeners;
	}

	public boolean isIsolationOrg() {
		return isolationOrg;
	}

	public void setIsolationOrg(boolean isolationOrg) {
		this.isolationOrg = isolationOrg;
	}

	public FilterParameter getClientQueryFilterParameter() {
		return clientQueryFilterParameter;
	}

	public void setClientQueryFilterParameter(FilterParameter clientQueryFilterParameter) {
		this.clientQueryFilterParameter = clientQueryFilterParameter;
	}
}
