package kd.bos.report;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.report.AbstractReportColumn;
import kd.bos.entity.report.IReportCache;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.entity.report.ReportTaskParam;
import kd.bos.form.control.AbstractGrid;
import kd.bos.mvc.report.ReportListModel;

/**
 * The list of a report form: its rows come from a query plugin (reportPluginClassName) or a query
 * data source entity (dataSourceId), with the columns configured on it.
 */
public class ReportList extends AbstractGrid {

	private String reportPluginClassName;
	private String dataSourceId;
	private final List<AbstractReportColumn> columns = new ArrayList<>();
	private AbstractReportListModel reportModel;

	public String getReportPluginClassName() {
		return reportPluginClassName;
	}

	public void setReportPluginClassName(String reportPluginClassName) {
		this.reportPluginClassName = reportPluginClassName;
	}

	public String getDataSourceId() {
		return dataSourceId;
	}

	public void setDataSourceId(String dataSourceId) {
		this.dataSourceId = dataSourceId;
	}

	public List<AbstractReportColumn> getColumns() {
		return columns;
	}

	public AbstractReportListModel getReportModel() {
		if (reportModel == null) {
			reportModel = new ReportListModel();
			reportModel.setReportList(this);
		}
		return reportModel;
	}

	/** Drops the list's result and what the report cache holds for it. */
	public void close() {
		getReportModel().getReportCache().clear(getView().getPageId(), getKey());
		reportModel.setReportTaskResult(null);
	}

	/**
	 * Queries the list: the query parameter and the list's task, with the selected object (a tree
	 * node, a row of another list) as its other parameter, go to the report cache, then the model
	 * runs the task.
	 */
	public void submitTask(ReportQueryParam queryParam, Object selectedObj) {
		AbstractReportListModel model = getReportModel();
		ReportTaskParam param = new ReportTaskParam();
		param.setPluginClassName(reportPluginClassName);
		param.setQueryDataSource(dataSourceId);
		param.setReportName(model.getItemType().getName());
		param.getColumns().addAll(columns);
		param.setOtherParam(selectedObj);
		IReportCache cache = model.getReportCache();
		cache.setReportQueryParam(getView().getPageId(), queryParam);
		cache.setReportTaskParam(getView().getPageId(), getKey(), param);
		model.query();
	}
}
