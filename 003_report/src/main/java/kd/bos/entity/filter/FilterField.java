package kd.bos.entity.filter;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BasedataProp;

/**
 * A field a filter compares: "field" of the entity or its entries, or "basedata.field" of the
 * base data a field references.
 */
public class FilterField {

	private final IDataEntityProperty srcFieldProp;
	private final IDataEntityProperty fieldProp;

	private FilterField(IDataEntityProperty srcFieldProp, IDataEntityProperty fieldProp) {
		this.srcFieldProp = srcFieldProp;
		this.fieldProp = fieldProp;
	}

	/** The field of that name, or null when the entity has none. */
	public static FilterField create(MainEntityType entityType, String fieldName) {
		String[] path = fieldName.split("\\.");
		IDataEntityProperty src = entityType.findProperty(path[0]);
		IDataEntityProperty prop = src;
		for (int i = 1; i < path.length && prop instanceof BasedataProp; i++) {
			prop = EntityMetadataCache.getDataEntityType(((BasedataProp) prop).getBaseEntityId()).findProperty(path[i]);
		}
		return src == null || prop == null || (path.length > 1 && prop == src) ? null : new FilterField(src, prop);
	}

	/** The field compared. */
	public IDataEntityProperty getFieldProp() {
		return fieldProp;
	}

	/** The field of the entity the path starts from. */
	public IDataEntityProperty getSrcFieldProp() {
		return srcFieldProp;
	}
}
