package kd.bos.entity;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * A bill or one of its entry rows handed to validation, with the bill it belongs to.
 */
public class ExtendedDataEntity {

	private final DynamicObject dataEntity;
	private final int rowIndex;
	private final Object billPkId;

	public ExtendedDataEntity(DynamicObject dataEntity, int rowIndex, Object billPkId) {
		this.dataEntity = dataEntity;
		this.rowIndex = rowIndex;
		this.billPkId = billPkId;
	}

	public DynamicObject getDataEntity() {
		return dataEntity;
	}

	public int getRowIndex() {
		return rowIndex;
	}

	public Object getBillPkId() {
		return billPkId;
	}
}
