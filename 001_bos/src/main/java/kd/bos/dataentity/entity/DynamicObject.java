/*
 * Stores an object's values in a map keyed by property name, with the type deciding which names
 * exist. Lookups by name go through the type, so an unknown name throws IllegalArgumentException,
 * while the IDataEntityProperty overloads read and write the map directly. Reading an unset value
 * gives a lazily created entry collection for collection properties, the property default for
 * other dynamic properties, and null otherwise. The typed getters convert or cast what get
 * returns. The parent link is set by DynamicObjectCollection when the object is added as an entry
 * row.
 */
package kd.bos.dataentity.entity;

import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

/**
 * An object whose properties are those of its type; values are held by property name.
 */
public class DynamicObject implements java.io.Serializable {

	private static final long serialVersionUID = 1L;

	private final DynamicObjectType type;
	private final Map<String, Object> values = new HashMap<>();
	private DynamicObject parent;
	private final DataEntityState dataEntityState = new DataEntityState();

	public DynamicObject(DynamicObjectType type) {
		this.type = type;
	}

	public DynamicObjectType getDataEntityType() {
		return type;
	}

	public DynamicObjectType getDynamicObjectType() {
		return type;
	}

	/** The object whose entry holds this row, or null. */
	public DynamicObject getParent() {
		return parent;
	}

	void setParent(DynamicObject parent) {
		this.parent = parent;
	}

	private IDataEntityProperty property(String name) {
		// Type lookup is case-insensitive, so get("NAME") finds the property name, and values are
		// stored under the property's own spelling.
		IDataEntityProperty property = type.getProperty(name);
		if (property == null) {
			throw new IllegalArgumentException(type.getName() + " has no property " + name);
		}
		return property;
	}

	public Object get(String name) {
		return get(property(name));
	}

	public Object get(IDataEntityProperty property) {
		Object value = values.get(property.getName());
		// The collection test must come first, because DynamicCollectionProperty extends
		// DynamicProperty and would otherwise get a default value. The new collection is stored,
		// so later reads and adds share it.
		if (value == null && property instanceof DynamicCollectionProperty) {
			value = new DynamicObjectCollection(((DynamicCollectionProperty) property).getItemType(), this);
			values.put(property.getName(), value);
		} else if (value == null && property instanceof DynamicProperty) {
			// The default is returned but not stored.
			value = ((DynamicProperty) property).getDefaultValue();
		}
		return value;
	}

	public void set(String name, Object value) {
		set(property(name), value);
	}

	public void set(IDataEntityProperty property, Object value) {
		// No type check is made: any value is stored as given.
		values.put(property.getName(), value);
	}

	/** Marks where the object's first values are set; it tracks no changes, so nothing else differs. */
	public void beginInit() {
	}

	public void endInit() {
	}

	public boolean containsProperty(String name) {
		return type.getProperty(name) != null;
	}

	public DataEntityState getDataEntityState() {
		return dataEntityState;
	}

	public Object getPkValue() {
		// Null when the type has no primary key.
		return type.getPrimaryKey() == null ? null : get(type.getPrimaryKey());
	}

	public String getString(String name) {
		Object value = get(name);
		return value == null ? null : value.toString();
	}

	public long getLong(String name) {
		Object value = get(name);
		// An unset value gives 0; a value that isn't a Number throws ClassCastException.
		return value == null ? 0L : ((Number) value).longValue();
	}

	public int getInt(String name) {
		Object value = get(name);
		return value == null ? 0 : ((Number) value).intValue();
	}

	public boolean getBoolean(String name) {
		// True only for Boolean.TRUE; null or the string "true" gives false.
		return Boolean.TRUE.equals(get(name));
	}

	public BigDecimal getBigDecimal(String name) {
		Object value = get(name);
		// Values that aren't BigDecimal are converted through their text, e.g. Integer 5 becomes
		// BigDecimal 5.
		return value == null || value instanceof BigDecimal ? (BigDecimal) value : new BigDecimal(value.toString());
	}

	public Date getDate(String name) {
		return (Date) get(name);
	}

	public DynamicObject getDynamicObject(String name) {
		return (DynamicObject) get(name);
	}

	public DynamicObjectCollection getDynamicObjectCollection(String name) {
		return (DynamicObjectCollection) get(name);
	}

	@Override
	public String toString() {
		return type.getName() + values;
	}
}
