/*
 * Wraps a filter panel's SearchClickEvent for plugins; the wrapped event is kept as the source, so
 * getSearchClickEvent only casts it back.
 */
package kd.bos.form.events;

import java.util.EventObject;

import kd.bos.form.control.events.SearchClickEvent;

/**
 * A plugin's view of a filter panel's search.
 */
public class FilterContainerSearchClickArgs extends EventObject {

	private static final long serialVersionUID = 1L;

	public FilterContainerSearchClickArgs(SearchClickEvent evt) {
		super(evt);
	}

	public SearchClickEvent getSearchClickEvent() {
		return (SearchClickEvent) getSource();
	}
}
