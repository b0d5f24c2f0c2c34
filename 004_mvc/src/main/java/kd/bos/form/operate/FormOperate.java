package kd.bos.form.operate;

import kd.bos.dataentity.OperateOption;

/**
 * An operation of a form, from its metadata, with the option it runs with.
 */
public class FormOperate {

	private String operateKey;
	private String permissionItemId;
	private OperateOption option;

	public String getOperateKey() {
		return operateKey;
	}

	public void setOperateKey(String operateKey) {
		this.operateKey = operateKey;
	}

	/** The permission item a user needs for the operation. */
	public String getPermissionItemId() {
		return permissionItemId;
	}

	public void setPermissionItemId(String permissionItemId) {
		this.permissionItemId = permissionItemId;
	}

	public OperateOption getOption() {
		return option;
	}

	public void setOption(OperateOption option) {
		this.option = option;
	}
}
