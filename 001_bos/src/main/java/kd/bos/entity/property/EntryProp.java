package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;

/**
 * The rows of an entry of an entity.
 */
public class EntryProp extends DynamicCollectionProperty {
}
