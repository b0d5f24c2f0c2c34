/*
 * Is told when a filter panel's search is run, with its filters.
 */
package kd.bos.form.control.events;

public interface SearchClickListener {

	void click(SearchClickEvent evt);
}
