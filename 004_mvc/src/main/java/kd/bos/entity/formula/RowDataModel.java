package kd.bos.entity.formula;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.EntityType;
import kd.bos.entity.MainEntityType;

/**
 * The field values an expression reads from one row of an entity of a bill: the row's own fields,
 * those of the rows above it, and the fields of base data they hold ("customer.name").
 */
public class RowDataModel {

	private final String entityKey;
	private final MainEntityType mainType;
	private DynamicObject row;

	public RowDataModel(String entityKey, MainEntityType mainType) {
		this.entityKey = entityKey;
		this.mainType = mainType;
	}

	public void setRowContext(DynamicObject row, int rowIndex) {
		this.row = row;
	}

	/** The value of a field key, optionally prefixed by its entity ("entry.qty"); null if unknown. */
	public Object getValue(String var) {
		String[] path = var.split("\\.");
		EntityType entity = path.length > 1 ? mainType.getAllEntities().get(path[0]) : null;
		int i = entity == null ? 0 : 1;
		IDataEntityProperty prop = entity != null ? entity.getProperty(path[1])
				: mainType.getAllEntities().get(entityKey).getProperty(path[0]);
		prop = prop == null && entity == null ? mainType.findProperty(path[0]) : prop;
		DynamicObject obj = row;
		while (prop != null && obj != null && obj.getDataEntityType() != prop.getParent()) {
			obj = obj.getParent();
		}
		Object value = obj == null || prop == null ? null : obj.get(prop);
		for (i++; i < path.length && value instanceof DynamicObject; i++) {
			value = ((DynamicObject) value).get(path[i]);
		}
		return value;
	}
}
