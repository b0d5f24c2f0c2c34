/*
 * Keeps the report view that setView hands in, for a subclass's export to use.
 */
package kd.bos.mvc.report.export;

import kd.bos.mvc.report.ReportView;

public abstract class AbstractReportExport implements IReportExport {

	protected ReportView view;

	@Override
	public void setView(ReportView view) {
		this.view = view;
	}
}
