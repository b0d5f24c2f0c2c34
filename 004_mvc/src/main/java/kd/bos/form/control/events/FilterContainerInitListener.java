/*
 * Is told when a filter panel has set up its common filter columns.
 */
package kd.bos.form.control.events;

public interface FilterContainerInitListener {

	void filterContainerInit(FilterContainerInitEvent evt);
}
