package kd.bos.mvc.report.permission;

import kd.bos.mvc.report.ReportView;

public class ReportFieldPermission {

	private final ReportView view;

	public ReportFieldPermission(ReportView view) {
		this.view = view;
	}

	public void setFieldsControlWithPerm() {
	}
}
