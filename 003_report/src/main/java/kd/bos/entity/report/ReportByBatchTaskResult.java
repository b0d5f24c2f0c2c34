package kd.bos.entity.report;

import java.util.List;

/**
 * The result of a large report read in batches: the data set holds the first batch, the batch
 * info tells how to read the others.
 */
public class ReportByBatchTaskResult extends ReportTaskResult {

	private static final long serialVersionUID = 1L;
	private final String pageId;
	private final ReportBatchQueryInfo batchQueryInfo;

	public ReportByBatchTaskResult(String pageId, String resultId, List<AbstractReportColumn> columns,
			ReportBatchQueryInfo batchQueryInfo) {
		super(resultId, columns);
		this.pageId = pageId;
		this.batchQueryInfo = batchQueryInfo;
	}

}
