package kd.bos.entity.report;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.TypesContainer;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.report.ds.DataSource;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;

/**
 * What a report list queries: a query plugin class, a query data source entity or a data source
 * class, with its columns, the report's name and the parameter it is queried with.
 */
public class ReportTaskParam implements Serializable {

	private static final long serialVersionUID = 1L;
	private String pluginClassName;
	private String queryDataSource;
	private String dataSource;
	private String reportName;
	private boolean reportTree;
	private boolean asyncTotal;
	private final List<AbstractReportColumn> columns = new ArrayList<>();
	private Object otherParam;

	public String getPluginClassName() {
		return pluginClassName;
	}

	public void setPluginClassName(String pluginClassName) {
		this.pluginClassName = pluginClassName;
	}

	public String getQueryDataSource() {
		return queryDataSource;
	}

	public void setQueryDataSource(String queryDataSource) {
		this.queryDataSource = queryDataSource;
	}

	public String getDataSource() {
		return dataSource;
	}

	public void setDataSource(String dataSource) {
		this.dataSource = dataSource;
	}

	/**
	 * A new instance of the data source class, made with the query parameter and selected object.
	 */
	public DataSource getDataSource(ReportQueryParam queryParam, Object selectedObj) {
		try {
			return (DataSource) TypesContainer.getOrRegister(dataSource)
					.getConstructor(ReportQueryParam.class, Object.class).newInstance(queryParam, selectedObj);
		} catch (ReflectiveOperationException e) {
			throw new KDException(e, BosErrorCode.reportPluginInitError, ResManager.loadKDString("报表数据源初始化异常：{0}。",
					"ReportTaskParam_0", "bos-entity-report", dataSource));
		}
	}

	public String getReportName() {
		return reportName;
	}

	public void setReportName(String reportName) {
		this.reportName = reportName;
	}

	public boolean isReportTree() {
		return reportTree;
	}

	public void setReportTree(boolean reportTree) {
		this.reportTree = reportTree;
	}

	public boolean isAsyncTotal() {
		return asyncTotal;
	}

	public List<AbstractReportColumn> getColumns() {
		return columns;
	}

	public Object getOtherParam() {
		return otherParam;
	}

	public void setOtherParam(Object otherParam) {
		this.otherParam = otherParam;
	}
}
