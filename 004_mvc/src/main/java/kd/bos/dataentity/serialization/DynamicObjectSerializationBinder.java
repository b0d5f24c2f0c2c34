package kd.bos.dataentity.serialization;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

/**
 * The type a serializer reads objects back as, and which of their properties it writes: those
 * stored in the database only, unless set otherwise.
 */
public class DynamicObjectSerializationBinder {

	private final DynamicObjectType type;
	private boolean onlyDbProperty = true;

	public DynamicObjectSerializationBinder(DynamicObjectType type) {
		this.type = type;
	}

	public DynamicObjectType getType() {
		return type;
	}

	public void setOnlyDbProperty(boolean onlyDbProperty) {
		this.onlyDbProperty = onlyDbProperty;
	}

	boolean writes(IDataEntityProperty prop) {
		return !onlyDbProperty || prop.getAlias() != null;
	}
}
