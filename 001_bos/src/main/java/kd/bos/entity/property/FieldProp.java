package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

/**
 * A field of an entity; the metadata names its class by simple name.
 */
public class FieldProp extends DynamicProperty {

	private String privacy;

	public FieldProp() {
		setPropertyType(String.class);
	}

	/** "encrypt" for a field stored encrypted, "desensitize" for one shown masked, else null. */
	public String getPrivacy() {
		return privacy;
	}

	public void setPrivacy(String privacy) {
		this.privacy = privacy;
	}
}
