/*
 * Holds the list of nodes a tree report shows, kept as given without copying, and null when built
 * without arguments.
 */
package kd.bos.entity.report;

import java.util.List;

import kd.bos.entity.tree.TreeNode;

/**
 * The nodes a tree report shows.
 */
public class TreeModel {

	private List<TreeNode> nodes;

	public TreeModel() {
	}

	public TreeModel(List<TreeNode> nodes) {
		this.nodes = nodes;
	}

	public List<TreeNode> getNodes() {
		return nodes;
	}

	public void setNodes(List<TreeNode> nodes) {
		this.nodes = nodes;
	}
}
