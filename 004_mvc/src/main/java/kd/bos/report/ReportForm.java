package kd.bos.report;

import kd.bos.form.container.FormRoot;

/**
 * The root control of a report form; asynQuery sets the report to be queried as a job.
 */
public class ReportForm extends FormRoot {

	private boolean asynQuery;

	public boolean isAsynQuery() {
		return asynQuery;
	}

	public void setAsynQuery(boolean asynQuery) {
		this.asynQuery = asynQuery;
	}
}
