package kd.bos.report;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.report.IReportCache;
import kd.bos.entity.report.ReportCacheManager;
import kd.bos.entity.report.ReportTaskResult;
import kd.bos.form.IFormView;

/**
 * The data of a report list: it queries the list's task and reads the result the report cache
 * holds for the list.
 */
public abstract class AbstractReportListModel {

	private ReportList reportList;
	private ReportTaskResult reportTaskResult;

	void setReportList(ReportList reportList) {
		this.reportList = reportList;
	}

	/** Runs the task the list has put in the report cache. */
	protected abstract void query();

	/** The rows of the result from startIndex on, at most length of them. */
	public abstract DynamicObjectCollection getRowData(int startIndex, int length);

	/** The same, of a tree-style list the children of the row parentId when that is given. */
	public abstract DynamicObjectCollection getRowData(int startIndex, int length, String parentId);

	/** The totals of the result, by field, formatted as their columns show them. */
	protected abstract Map<String, Object> formatSummaryValue();

	/** The row of that number (from 1), or null when there is no such row or no result. */
	public DynamicObject getRowData(int row) {
		if (getReportTaskResult() == null) {
			return null;
		}
		DynamicObjectCollection rows = getRowData(row - 1, 1);
		return rows.isEmpty() ? null : rows.get(0);
	}

	public IFormView getView() {
		return reportList.getView();
	}

	public String getPageId() {
		return getView().getPageId();
	}

	public String getCtrlId() {
		return reportList.getKey();
	}

	/** The report form's entity. */
	public MainEntityType getItemType() {
		return EntityMetadataCache.getDataEntityType(getView().getFormShowParameter().getFormConfig().getEntityTypeId());
	}

	public String getPluginClassName() {
		return reportList.getReportPluginClassName();
	}

	public String getDataSourceId() {
		return reportList.getDataSourceId();
	}

	public boolean isAsynQuery() {
		return ((IReportView) getView()).isAsynQuery();
	}

	public IReportCache getReportCache() {
		return ReportCacheManager.getInstance().getCache();
	}

	/** The result of the last query, read from the report cache once and held until reset. */
	public ReportTaskResult getReportTaskResult() {
		if (reportTaskResult == null) {
			reportTaskResult = getReportCache().getReportTaskResult(getPageId(), getCtrlId());
		}
		return reportTaskResult;
	}

	public void setReportTaskResult(ReportTaskResult reportTaskResult) {
		this.reportTaskResult = reportTaskResult;
	}

	/** The totals of the result, by field. */
	public Map<String, Object> getSummaryValueMap() {
		return getReportTaskResult().getSummaryValueMap();
	}
}
