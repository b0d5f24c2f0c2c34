package kd.bos.report;

import kd.bos.form.FormShowParameter;

/**
 * What a report form is opened with; isolationOrg limits its org filter fields to the user's orgs.
 */
public class ReportShowParameter extends FormShowParameter {

	private boolean isolationOrg;

	public boolean isIsolationOrg() {
		return isolationOrg;
	}

	public void setIsolationOrg(boolean isolationOrg) {
		this.isolationOrg = isolationOrg;
	}
}
