/*
 * A property whose value is a collection of objects of one item type.
 */
package kd.bos.dataentity.metadata;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public interface ICollectionProperty extends IDataEntityProperty {

	DynamicObjectType getItemType();
}
