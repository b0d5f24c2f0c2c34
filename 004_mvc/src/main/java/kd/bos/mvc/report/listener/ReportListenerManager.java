package kd.bos.mvc.report.listener;

import kd.bos.form.control.ProgressBar;
import kd.bos.form.control.events.ProgressEvent;
import kd.bos.mvc.report.ReportView;
import kd.bos.report.ReportList;
import kd.bos.report.ReportTree;

/**
 * Wires a report view to its controls' events: the filter panel, the tree's node clicks, the left
 * list's row clicks (its first row selected when shown) and the progress bar of queries and exports.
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
			leftList.setDefaultSelectRow(true);
			leftList.addRowClickListener(view);
		}
		ProgressBar bar = view.getControl("progressbarap");
		if (bar != null) {
			bar.addProgressListener(new AsynQueryProgressListener(view));
			bar.addProgressListener(new LargeDataExportProgressListener(view));
			bar.addProgressListener(this::afterQueryProgress);
		}
	}

	/**
	 * While the client polls a query that runs on after the request that started it, the page is
	 * searching; once the query has ended, its task is done with, so later progress (an export, the
	 * next query) is the page's own again.
	 */
	private void afterQueryProgress(ProgressEvent evt) {
		if ("export".equals(view.getReportCache().getProgressType(view.getPageId()))) {
			return;
		}
		if (evt.getProgress() < 100) {
			view.getPageCache().put("isReportSearching", "true");
		} else {
			view.getPageCache().remove("taskId");
		}
	}
}
