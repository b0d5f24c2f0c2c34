package kd.bos.entity.report.queryds;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Which field of which query data source each report filter field filters.
 */
public class ReportFilterFieldConfig implements Serializable {

	private static final long serialVersionUID = 1L;
	private final List<ReportFilterField> reportFilterFields = new ArrayList<>();

	public List<ReportFilterField> getReportFilterFields() {
		return reportFilterFields;
	}
}
