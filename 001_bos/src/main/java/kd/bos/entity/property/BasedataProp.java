package kd.bos.entity.property;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;

/**
 * A reference to a base data object; the column holds its primary key, which the reference id
 * property holds on an object until the referenced object is loaded.
 */
public class BasedataProp extends FieldProp implements IBasedataField {

	private String baseEntityId;
	private DynamicObjectType complexType;
	private String refIdPropName;
	private IDataEntityProperty refIdProp;
	private String displayProp;

	public BasedataProp() {
		setPropertyType(DynamicObject.class);
	}

	public String getBaseEntityId() {
		return baseEntityId;
	}

	public void setBaseEntityId(String baseEntityId) {
		this.baseEntityId = baseEntityId;
	}

	@Override
	public DynamicObjectType getComplexType() {
		return complexType;
	}

	@Override
	public void fixComplexType() {
		complexType = EntityMetadataCache.getDataEntityType(baseEntityId);
	}

	public void setComplexType(DynamicObjectType complexType) {
		this.complexType = complexType;
	}

	public void setRefIdPropName(String refIdPropName) {
		this.refIdPropName = refIdPropName;
	}

	public IDataEntityProperty getRefIdProp() {
		return refIdProp;
	}

	public void setRefIdProp(IDataEntityProperty refIdProp) {
		this.refIdProp = refIdProp;
	}

	public void setDisplayProp(String displayProp) {
		this.displayProp = displayProp;
	}
}
