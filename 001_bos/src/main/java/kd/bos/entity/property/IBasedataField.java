package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

/**
 * A field referring to base data, with the type of the base data it refers to.
 */
public interface IBasedataField {

	DynamicObjectType getComplexType();

	void fixComplexType();
}
