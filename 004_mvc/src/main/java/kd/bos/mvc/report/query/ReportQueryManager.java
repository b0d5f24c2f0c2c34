package kd.bos.mvc.report.query;

import kd.bos.entity.report.ReportQueryParam;
import kd.bos.form.control.ProgressBar;
import kd.bos.mvc.form.IFormController;
import kd.bos.mvc.report.ReportController;
import kd.bos.mvc.report.ReportView;
import kd.bos.report.ReportList;
import kd.bos.report.ReportTree;

/**
 * Queries a report view: its tree, which is then shown and queries the list for its focused node;
 * or else its left list, whose first row then queries the list; or else the list alone. An
 * asynchronous query shows the progress bar, whose listener shows the data once it is there. The
 * list that a tree node or a left list row queries is joined to that query: it runs inline.
 */
public class ReportQueryManager {

	private final ReportView view;
	private final ReportQueryParam queryParam;

	public ReportQueryManager(ReportView view, ReportQueryParam queryParam) {
		this.view = view;
		this.queryParam = queryParam;
	}

	public void query() {
		ReportController controller = (ReportController) view.getService(IFormController.class);
		ReportTree tree = view.getReportTree();
		if (tree != null) {
			tree.query(queryParam);
			controller.setjoinQuery(true);
			view.showData();
			return;
		}
		ReportList leftList = view.getLeftList();
		ReportList list = leftList == null ? view.getReportList() : leftList;
		if (list == null) {
			return;
		}
		controller.setjoinQuery(false);
		list.submitTask(queryParam, null);
		if (view.isAsynQuery()) {
			view.getReportCache().setProgressType(view.getPageId(), "query");
			view.setVisible(Boolean.TRUE, "progressbarap");
			ProgressBar bar = view.getControl("progressbarap");
			bar.start();
		} else if (leftList != null) {
			view.queryRightList(leftList.getKey(), 0);
		}
		controller.setjoinQuery(leftList != null);
	}
}
