package kd.bos.mvc.report.listener;

import kd.bos.form.control.ProgressBar;
import kd.bos.mvc.report.ReportView;
import kd.bos.report.ReportList;
import kd.bos.report.ReportTree;

/**
 * Wires a report view to its controls' events: the filter panel, the tree's node clicks, the left
 * list's row clicks and the progress bar of queries and exports.
 */
public class ReportListenerManager {

	private final ReportView view;

	public ReportListenerManager(ReportView view) {
		this.view = view;
	}

	public void addReportListener() {
		new ReportFilterContainerListener(view).addFilterContainerListener();
		ReportTree tree = view.getReportTree();
		if (tree != null) {
			tree.addTreeNodeClickListener(view);
		}
		ReportList leftList = view.getLeftList();
		if (leftList != null) {
			leftList.addRowClickListener(view);
		}
		ProgressBar bar = view.getControl("progressbarap");
		if (bar != null) {
			bar.addProgressListener(new AsynQueryProgressListener(view));
			bar.addProgressListener(new LargeDataExportProgressListener(view));
		}
	}
}
