package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

/**
 * A field of an entity; the metadata names its class by simple name.
 */
public class FieldProp extends DynamicProperty {

	public FieldProp() {
		setPropertyType(String.class);
	}
}
