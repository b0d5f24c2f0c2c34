/*
 * Is told which node of a tree was clicked.
 */
package kd.bos.form.control.events;

public interface TreeNodeClickListener {

	void treeNodeClick(TreeNodeEvent evt);
}
