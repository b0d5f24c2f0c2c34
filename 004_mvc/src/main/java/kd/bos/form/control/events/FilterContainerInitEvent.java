/*
 * Hands listeners of a filter panel's init the list of common filter columns it has set up, with
 * the given object as the event source.
 */
package kd.bos.form.control.events;

import java.util.EventObject;
import java.util.List;

import kd.bos.filter.FilterColumn;

/**
 * A filter panel has set up its common filter columns.
 */
public class FilterContainerInitEvent extends EventObject {

	private static final long serialVersionUID = 1L;
	/**
	 * Transient, so the list comes back null if the event is serialized and read back.
	 */
	private final transient List<FilterColumn> commonFilterColumns;

	public FilterContainerInitEvent(Object source, List<FilterColumn> commonFilterColumns) {
		super(source);
		this.commonFilterColumns = commonFilterColumns;
	}

	public List<FilterColumn> getCommonFilterColumns() {
		return commonFilterColumns;
	}
}
