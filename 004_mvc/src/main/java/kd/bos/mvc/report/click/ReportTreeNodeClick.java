/*
 * Starts a report list query when a report tree node is clicked, filtered by that node.
 * treeNodeClick finds the clicked node in the event's tree and asks hasLeaf whether the node may
 * start a query. If the tree has a base entity, the node id is loaded as an object of that entity;
 * otherwise the raw id is used. queryReportList then submits the query with the query parameters
 * cached for the page.
 */
package kd.bos.mvc.report.click;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.control.events.TreeNodeEvent;
import kd.bos.mvc.report.ReportView;
import kd.bos.report.ReportList;
import kd.bos.report.ReportTree;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * 报表树结构分组数据绑定
 *
 */
public class ReportTreeNodeClick {

    /**
     * Throws on construction, so the class can only be used through its static methods.
     */
    private ReportTreeNodeClick() {
        throw new IllegalStateException("ReportTreeNodeClick Utility class");
    }
    /**
     * 树结构分组数据绑定
     *
     * @param evt
     * @param view
     */
    public static void treeNodeClick(TreeNodeEvent evt, ReportView view) {
        ReportTree tree = (ReportTree) evt.getSource();
        TreeNode node = tree.getTreeNode(evt.getNodeId().toString());
        // Clicks on nodes that hasLeaf rejects do nothing at all.
        if (hasLeaf(tree, node)) {
            Object selectedObj = node.getId();
            ReportList reportList = view.getReportList();
            if (!StringUtils.isEmpty(tree.getBaseEntityId())) {
                // With a base entity, the loaded object of that entity is sent to the query in
                // place of the bare node id.
                MainEntityType entityType = EntityMetadataCache
                        .getDataEntityTypeById(tree.getBaseEntityId());
                DynamicObject[] selectedObjs = BusinessDataServiceHelper.load(new Object[]{node.getId()}, entityType);
                if (selectedObjs != null && selectedObjs.length > 0) {
                    queryReportList(selectedObjs[0], view);
                } else {
                    // If no object exists for the id, the grid is emptied and the page's
                    // "isReportSearching" flag is set back to "false".
                    if (reportList != null) {
                        reportList.initEmptyGrid();
                        view.getPageCache().put("isReportSearching", "false");
                    }
                }
            } else {
                queryReportList(selectedObj, view);
            }
        }
    }

    private static boolean hasLeaf(ReportTree tree, TreeNode node) {
        // With leaf-only querying off, every node passes. With it on, a node with two children
        // fails, and a node with null or empty children passes.
        return !tree.isLeafNodeQuery()
                || tree.isLeafNodeQuery() && (node.getChildren() == null || node.getChildren().isEmpty());
    }

    private static void queryReportList(Object selectedObj, ReportView view) {
        // With no report list on the view, nothing is submitted.
        ReportList reportList = view.getReportList();
        if (reportList != null) {
            reportList.submitTask(view.getReportCache().getReportQueryParam(view.getPageId()), selectedObj);
        }
    }

}
