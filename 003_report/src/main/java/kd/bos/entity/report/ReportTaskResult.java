package kd.bos.entity.report;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.algo.Algo;

/**
 * The result of a report query: the id of its cached data set, its columns and the totals of
 * the summed columns.
 */
public class ReportTaskResult implements Serializable {

	private static final long serialVersionUID = 1L;
	private final String resultId;
	private final List<AbstractReportColumn> columns;
	private Map<String, Object> summaryValueMap;

	public ReportTaskResult(String resultId, List<AbstractReportColumn> columns) {
		this.resultId = resultId;
		this.columns = columns;
	}

	public String getResultId() {
		return resultId;
	}

	/** The columns with those of the groups in their place. */
	public List<ReportColumn> getReportColumnList() {
		List<ReportColumn> list = new ArrayList<>();
		addColumns(columns, list);
		return list;
	}

	private static void addColumns(List<AbstractReportColumn> columns, List<ReportColumn> list) {
		for (AbstractReportColumn column : columns) {
			if (column instanceof ReportColumnGroup) {
				addColumns(((ReportColumnGroup) column).getChildren(), list);
			} else {
				list.add((ReportColumn) column);
			}
		}
	}

	public Map<String, Object> getSummaryValueMap() {
		return summaryValueMap;
	}

	public void setSummaryValueMap(Map<String, Object> summaryValueMap) {
		this.summaryValueMap = summaryValueMap;
	}

	/** The rows from start on, at most length of them. */
	public ReportRowSet getData(int start, int length) {
		return new ReportRowSet(Algo.getCacheDataSet(resultId).toDataSet(start, length));
	}
}
