package kd.bos.entity.report;

import java.util.List;

import kd.bos.algo.DataSet;

/**
 * The app's query of a report list. The report service sets queryParam, progerssRecorder and
 * selectedObj before it calls query.
 */
public abstract class AbstractReportListDataPlugin {

	private ReportQueryParam queryParam;
	private IProgressRecorder progerssRecorder;
	private Object selectedObj;

	public abstract DataSet query(ReportQueryParam queryParam, Object selectedObj) throws Throwable;

	/** The columns to show; the configured ones unless the plugin changes them. */
	public List<AbstractReportColumn> getColumns(List<AbstractReportColumn> columns) throws Throwable {
		return columns;
	}

	/**
	 * For a report read in batches, one row per batch key; null reads the report at once.
	 */
	public DataSet queryBatchBy(ReportQueryParam queryParam) {
		return null;
	}

	public IProgressRecorder getProgressRecorder() {
		return progerssRecorder;
	}
}
