package kd.bos.report.events;

import kd.bos.entity.report.ReportQueryParam;

/**
 * A query about to run; a report plugin may cancel it.
 */
public class QueryEvent {

	private ReportQueryParam queryParam;
	private boolean cancel;

	public ReportQueryParam getQueryParam() {
		return queryParam;
	}

	public void setQueryParam(ReportQueryParam queryParam) {
		this.queryParam = queryParam;
	}

	public boolean isCancel() {
		return cancel;
	}

	public void setCancel(boolean cancel) {
		this.cancel = cancel;
	}
}
