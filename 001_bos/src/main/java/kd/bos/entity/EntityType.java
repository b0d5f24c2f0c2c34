package kd.bos.entity;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

/**
 * An entity of the business model: a bill, a base data or one of their entries.
 */
public class EntityType extends DynamicObjectType {

	public EntityType() {
	}

	public EntityType(String name) {
		super(name);
	}
}
