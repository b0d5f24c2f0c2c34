package kd.bos.entity.validate;

import kd.bos.dataentity.OperateOption;
import kd.bos.entity.ExtendedDataEntitySet;
import kd.bos.entity.MainEntityType;

/**
 * What the operation service hands its validators: the entity, the operation and its options, the
 * data, the permission dimension fields and the functions rule expressions may call.
 */
public class ValidateContext {

	private final MainEntityType subEntityType;
	private final MainEntityType billEntityType;
	private final String operateKey;
	private final String operateName;
	private final OperateOption option;
	private final ExtendedDataEntitySet extendedDataEntitySet;
	private String dimFldKey;
	private String dimAssistFldKey;
	private Object funcLib;

	public ValidateContext(MainEntityType subEntityType, MainEntityType billEntityType, String operateKey,
			String operateName, OperateOption option, ExtendedDataEntitySet extendedDataEntitySet) {
		this.subEntityType = subEntityType;
		this.billEntityType = billEntityType;
		this.operateKey = operateKey;
		this.operateName = operateName;
		this.option = option;
		this.extendedDataEntitySet = extendedDataEntitySet;
	}

	public MainEntityType getSubEntityType() {
		return subEntityType;
	}

	public MainEntityType getBillEntityType() {
		return billEntityType;
	}

	public String getOperateKey() {
		return operateKey;
	}

	public String getOperateName() {
		return operateName;
	}

	public OperateOption getOption() {
		return option;
	}

	public ExtendedDataEntitySet getExtendedDataEntitySet() {
		return extendedDataEntitySet;
	}

	public String getDimFldKey() {
		return dimFldKey;
	}

	public void setDimFldKey(String dimFldKey) {
		this.dimFldKey = dimFldKey;
	}

	public String getDimAssistFldKey() {
		return dimAssistFldKey;
	}

	public void setDimAssistFldKey(String dimAssistFldKey) {
		this.dimAssistFldKey = dimAssistFldKey;
	}

	/** An object whose public methods rule expressions may call as functions, or null. */
	public Object getFuncLib() {
		return funcLib;
	}

	public void setFuncLib(Object funcLib) {
		this.funcLib = funcLib;
	}
}
