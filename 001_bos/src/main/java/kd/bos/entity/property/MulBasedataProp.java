package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;

/**
 * References to several base data objects of one entity, as rows holding each reference.
 */
public class MulBasedataProp extends DynamicCollectionProperty {

	private String baseEntityId;

	public String getBaseEntityId() {
		return baseEntityId;
	}

	public void setBaseEntityId(String baseEntityId) {
		this.baseEntityId = baseEntityId;
	}
}
