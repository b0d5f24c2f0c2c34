package kd.bos.mvc.report.export;

import kd.bos.mvc.report.ReportView;

/**
 * A way of exporting a report view's list.
 */
public interface IReportExport {

	void setView(ReportView view);

	void export();
}
