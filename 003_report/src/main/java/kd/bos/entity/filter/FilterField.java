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
	private final String fullFieldName;

	private FilterField(IDataEntityProperty srcFieldProp, IDataEntityProperty fieldProp, String fullFieldName) {
		this.srcFieldProp = srcFieldProp;
		this.fieldProp = fieldProp;
		this.fullFieldName = fullFieldName;
	}

	/** The field of that name, or null when the entity has none. */
	public static FilterField create(MainEntityType entityType, String fieldName) {
		String[] path = fieldName.split("\\.");
		IDataEntityProperty src = entityType.findProperty(path[0]);
		IDataEntityProperty prop = src;
		for (int i = 1; i < path.length && prop instanceof BasedataProp; i++) {
			prop = EntityMetadataCache.getDataEntityType(((BasedataProp) prop).getBaseEntityId()).findProperty(path[i]);
		}
		if (src == null || prop == null || (path.length > 1 && prop == src)) {
			return null;
		}
		String entry = src.getParent() == entityType ? "" : src.getParent().getName() + ".";
		return new FilterField(src, prop, entry + fieldName);
	}

	/** The field compared. */
	public IDataEntityProperty getFieldProp() {
		return fieldProp;
	}

	/** The path from the entity: the field name after its entry's name when it is on an entry. */
	public String getFullFieldName() {
		return fullFieldName;
	}

	/** The field of the entity the path starts from. */
	public IDataEntityProperty getSrcFieldProp() {
		return srcFieldProp;
	}
}
