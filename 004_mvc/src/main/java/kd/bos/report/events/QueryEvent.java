package kd.bos.report.events;

import kd.bos.entity.report.ReportQueryParam;

/**
 * A report is about to be queried; a plugin may cancel the query.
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
