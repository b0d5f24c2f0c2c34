package kd.bos.list;

import kd.bos.form.FormShowParameter;

/**
 * What a list is opened with: the list form and the bill form whose objects it lists.
 */
public class ListShowParameter extends FormShowParameter {

	private String billFormId;

	public String getBillFormId() {
		return billFormId;
	}

	public void setBillFormId(String billFormId) {
		this.billFormId = billFormId;
	}
}
