package kd.bos.entity.report;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.algo.Algo;
import kd.bos.algo.CachedDataSet;
import kd.bos.algo.DataSet;
import kd.bos.algo.MemoryDataSet;
import kd.bos.algo.Row;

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
		return getData(start, length, null);
	}

	/** The same, of the rows whose "pid" is parentId when that is given (a tree-style list). */
	public ReportRowSet getData(int start, int length, String parentId) {
		CachedDataSet cached = Algo.getCacheDataSet(resultId);
		if (parentId == null) {
			return new ReportRowSet(cached.toDataSet(start, length));
		}
		DataSet all = cached.toDataSet(0, cached.getRowCount());
		List<Object[]> rows = new ArrayList<>();
		for (Row row : all) {
			if (parentId.equals(row.getString("pid"))) {
				rows.add(row.values());
			}
		}
		int from = Math.min(start, rows.size());
		return new ReportRowSet(new MemoryDataSet(all.getRowMeta(), rows.subList(from, Math.min(rows.size(), from + length))));
	}
}
