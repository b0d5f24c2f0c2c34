package kd.bos.entity.datamodel;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * A row of an entity with its index in its entry (0 for a header).
 */
public class RowDataEntity {

	private final int rowIndex;
	private final DynamicObject dataEntity;

	public RowDataEntity(int rowIndex, DynamicObject dataEntity) {
		this.rowIndex = rowIndex;
		this.dataEntity = dataEntity;
	}

	public int getRowIndex() {
		return rowIndex;
	}

	public DynamicObject getDataEntity() {
		return dataEntity;
	}
}
