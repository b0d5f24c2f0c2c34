package kd.bos.report;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.report.IReportCache;
import kd.bos.entity.report.ReportCacheManager;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.entity.report.ReportTaskParam;
import kd.bos.entity.report.TreeModel;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.TreeNodeClickListener;
import kd.bos.form.control.events.TreeNodeEvent;
import kd.bos.mservice.report.ReportService;
import kd.bos.servicehelper.DispatchServiceHelper;

/**
 * The tree of a tree report: its nodes come from a tree query plugin (reportPluginClassName). A
 * click on a node (with leafNodeQuery only on a leaf) queries the report list for it, for the base
 * data object of the node's id when baseEntityId is set.
 */
public class ReportTree extends Control {

	private String reportPluginClassName;
	private String baseEntityId;
	private boolean leafNodeQuery;
	private final TreeState treeState = new TreeState();
	private final List<TreeNodeClickListener> clickListeners = new ArrayList<>();

	public void setReportPluginClassName(String reportPluginClassName) {
		this.reportPluginClassName = reportPluginClassName;
	}

	public String getBaseEntityId() {
		return baseEntityId;
	}

	public void setBaseEntityId(String baseEntityId) {
		this.baseEntityId = baseEntityId;
	}

	public boolean isLeafNodeQuery() {
		return leafNodeQuery;
	}

	public void setLeafNodeQuery(boolean leafNodeQuery) {
		this.leafNodeQuery = leafNodeQuery;
	}

	public TreeState getTreeState() {
		return treeState;
	}

	public void addTreeNodeClickListener(TreeNodeClickListener listener) {
		clickListeners.add(listener);
	}

	private IReportCache getReportCache() {
		return ReportCacheManager.getInstance().getCache();
	}

	/** Queries the tree's nodes. */
	public void query(ReportQueryParam queryParam) {
		ReportTaskParam param = new ReportTaskParam();
		param.setPluginClassName(reportPluginClassName);
		param.setReportTree(true);
		String pageId = getView().getPageId();
		getReportCache().setReportQueryParam(pageId, queryParam);
		getReportCache().setReportTaskParam(pageId, getKey(), param);
		DispatchServiceHelper.invokeBOSService(getView().getFormShowParameter().getServiceAppId(),
				ReportService.class.getSimpleName(), "doQuery", pageId, getKey());
	}

	/** Sends the nodes to the client; the first one has the focus. */
	public void showData() {
		List<TreeNode> nodes = getReportCache().getReportTreeModel(getView().getPageId()).getNodes();
		treeState.focusNodeId = nodes.isEmpty() ? null : nodes.get(0).getId();
		getView().getService(IClientViewProxy.class).invokeControlMethod(getKey(), "setNodes", nodes,
				treeState.focusNodeId);
	}

	/** The node of that id, or null. */
	public TreeNode getTreeNode(String id) {
		TreeModel model = getReportCache().getReportTreeModel(getView().getPageId());
		return model == null ? null : find(model.getNodes(), id);
	}

	private static TreeNode find(List<TreeNode> nodes, String id) {
		for (TreeNode node : nodes) {
			TreeNode found = id.equals(node.getId()) ? node : find(node.getChildren(), id);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** The client's click on a node. */
	public void treeNodeClick(String nodeId) {
		treeState.focusNodeId = nodeId;
		TreeNodeEvent evt = new TreeNodeEvent(this, nodeId);
		clickListeners.forEach(l -> l.treeNodeClick(evt));
	}

	/** Drops the tree's query and nodes from the report cache. */
	public void close() {
		getReportCache().clear(getView().getPageId(), getKey());
	}

	/** The node that has the focus. */
	public static class TreeState {

		private String focusNodeId;

		public String getFocusNodeId() {
			return focusNodeId;
		}
	}
}
