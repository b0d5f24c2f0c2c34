package kd.bos.form;

import kd.bos.bill.OperationStatus;
import kd.bos.entity.EntityMetadataCache;

/**
 * What a form is opened with: the form id, the page id, the status, the caption and the form's
 * config.
 */
public class FormShowParameter {

	private String formId;
	private String pageId;
	private OperationStatus status = OperationStatus.ADDNEW;
	private FormConfig formConfig;
	private String caption;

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

	public String getCaption() {
		return caption;
	}

	public void setCaption(String caption) {
		this.caption = caption;
	}

	/** The key of the user's settings of the form. */
	public String getSettingKey() {
		return formId + "_setting";
	}

	/** The app of the form's entity. */
	public String getServiceAppId() {
		return EntityMetadataCache.getDataEntityType(formConfig.getEntityTypeId()).getAppId();
	}
}
