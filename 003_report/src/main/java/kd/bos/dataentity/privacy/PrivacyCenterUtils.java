package kd.bos.dataentity.privacy;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.property.FieldProp;

/**
 * The privacy of fields, as their metadata sets it.
 */
public class PrivacyCenterUtils {

	/** Whether the field is shown masked; the metadata sets it for every language and scene. */
	public static boolean isDesensitizeField(IDataEntityProperty prop, String lang, String scene, Object dataEntity) {
		return prop instanceof FieldProp && "desensitize".equals(((FieldProp) prop).getPrivacy());
	}

	public static boolean isEncryptField(IDataEntityProperty prop) {
		return prop instanceof FieldProp && "encrypt".equals(((FieldProp) prop).getPrivacy());
	}
}
