package kd.bos.mvc.report.export;

import kd.bos.mvc.report.ReportView;

/**
 * Exports a report view's list: a large-data report on a thread of its own, marked as exporting
 * until it ends, any other at once.
 */
public class ReportExportManager {

	private ReportExportManager() {
	}

	public static void export(ReportView view) {
		IReportExport export;
		if (view.isLargeData()) {
			view.getPageCache().put("isReportExporting", "true");
			view.getPageCache().put("isStopExport", "false");
			export = ReportExportFactory.getReportExport("largeData");
		} else {
			export = ReportExportFactory.getReportExport("commonExcel");
		}
		export.setView(view);
		export.export();
	}
}
