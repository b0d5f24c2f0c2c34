package kd.bos.form;

import kd.bos.bill.OperationStatus;

/**
 * What a form is opened with: the form id, the page id, the status and the form's config.
 */
public class FormShowParameter {

	private String formId;
	private String pageId;
	private OperationStatus status = OperationStatus.ADDNEW;
	private FormConfig formConfig;

	public String getFormId() {
		return formId;
	}

	public void setFormId(String formId) {
		this.formId = formId;
	}

	public String getPageId() {
		return pageId;
	}

	public void setPageId(String pageId) {
		this.pageId = pageId;
	}

	public OperationStatus getStatus() {
		return status;
	}

	public void setStatus(OperationStatus status) {
		this.status = status;
	}

	public FormConfig getFormConfig() {
		return formConfig;
	}

	public void setFormConfig(FormConfig formConfig) {
		this.formConfig = formConfig;
	}
}
