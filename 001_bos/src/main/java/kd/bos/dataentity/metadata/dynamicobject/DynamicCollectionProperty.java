/*
 * A dynamic property whose value is an entry collection. The constructor fixes its property type
 * to DynamicObjectCollection, and the item type gives the type of each row.
 */
package kd.bos.dataentity.metadata.dynamicobject;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.ICollectionProperty;

/**
 * A property holding a collection of objects of its item type.
 */
public class DynamicCollectionProperty extends DynamicProperty implements ICollectionProperty {

	private DynamicObjectType itemType;

	public DynamicCollectionProperty() {
		setPropertyType(DynamicObjectCollection.class);
	}

	@Override
	public DynamicObjectType getItemType() {
		return itemType;
	}

	public void setItemType(DynamicObjectType itemType) {
		this.itemType = itemType;
	}
}
