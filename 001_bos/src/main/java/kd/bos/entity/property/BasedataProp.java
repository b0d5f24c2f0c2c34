package kd.bos.entity.property;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * A reference to a base data object; the column holds its primary key.
 */
public class BasedataProp extends FieldProp {

	private String baseEntityId;

	public BasedataProp() {
		setPropertyType(DynamicObject.class);
	}

	public String getBaseEntityId() {
		return baseEntityId;
	}

	public void setBaseEntityId(String baseEntityId) {
		this.baseEntityId = baseEntityId;
	}
}
