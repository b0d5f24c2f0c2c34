package kd.bos.entity.report;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.report.queryds.ReportFilterFieldConfig;
import kd.bos.lang.Lang;
import kd.bos.orm.query.QFilter;

/**
 * What a report query asks for: its filter, custom filters, the language it runs in and, for a
 * large report, the batch being read.
 */
public class ReportQueryParam implements Serializable {

	private static final long serialVersionUID = 1L;
	private FilterInfo filter = new FilterInfo();
	private List<QFilter> customFilter = new ArrayList<>();
	private ReportFilterFieldConfig reportFilterFieldConfig = new ReportFilterFieldConfig();
	private boolean treeReportList;
	private Lang mulLang;
	private final ReportBatchQueryInfo byBatchInfo = new ReportBatchQueryInfo();
	private String message;

	public FilterInfo getFilter() {
		return filter;
	}

	public void setFilter(FilterInfo filter) {
		this.filter = filter;
	}

	public List<QFilter> getCustomFilter() {
		return customFilter;
	}

	public ReportFilterFieldConfig getReportFilterFieldConfig() {
		return reportFilterFieldConfig;
	}

	public boolean isTreeReportList() {
		return treeReportList;
	}

	public void setTreeReportList(boolean treeReportList) {
		this.treeReportList = treeReportList;
	}

	public Lang getMulLang() {
		return mulLang;
	}

	public void setMulLang(Lang mulLang) {
		this.mulLang = mulLang;
	}

	/** A message for the user, left by the query's plugin. */
	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public ReportBatchQueryInfo byBatchInfo() {
		return byBatchInfo;
	}
}
