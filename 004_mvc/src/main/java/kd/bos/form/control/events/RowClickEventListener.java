/*
 * Is told of single and double clicks on a grid row.
 */
package kd.bos.form.control.events;

public interface RowClickEventListener {

	void entryRowClick(RowClickEvent evt);

	void entryRowDoubleClick(RowClickEvent evt);
}
