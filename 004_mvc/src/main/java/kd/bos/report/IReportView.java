package kd.bos.report;

/**
 * A report screen, as its list models see it.
 */
public interface IReportView {

	/** Whether the report is queried as a job rather than within the request. */
	boolean isAsynQuery();
}
