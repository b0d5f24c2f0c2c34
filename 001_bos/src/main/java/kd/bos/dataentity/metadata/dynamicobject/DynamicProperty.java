/*
 * Describes one property of a dynamic object: its name, its column alias, its value type, its
 * display name and the type that owns it. The property holds no values itself. Reads and writes go
 * through the DynamicObject, which takes this property as the key. The fast accessors delegate to
 * the plain ones, so a subclass that overrides getValue or setValue changes both paths.
 */
package kd.bos.dataentity.metadata.dynamicobject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;

/**
 * A property of a dynamic object, stored in the column named by its alias.
 */
public class DynamicProperty implements IDataEntityProperty, java.io.Serializable {

	private static final long serialVersionUID = 1L;

	private String name;
	private String alias;
	/**
	 * Object until a subclass constructor or a setter narrows it, and the no-argument constructor
	 * keeps it that way.
	 */
	private Class<?> propertyType = Object.class;
	private LocaleString displayName;
	private IDataEntityType parent;

	public DynamicProperty() {
	}

	public DynamicProperty(String name, Class<?> propertyType) {
		this.name = name;
		this.propertyType = propertyType;
	}

	@Override
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	@Override
	public Class<?> getPropertyType() {
		return propertyType;
	}

	public void setPropertyType(Class<?> propertyType) {
		this.propertyType = propertyType;
	}

	@Override
	public LocaleString getDisplayName() {
		return displayName;
	}

	public void setDisplayName(LocaleString displayName) {
		this.displayName = displayName;
	}

	@Override
	public IDataEntityType getParent() {
		return parent;
	}

	/**
	 * Package-private, so the owning type can be attached only from code in this package.
	 */
	void setParent(IDataEntityType parent) {
		this.parent = parent;
	}

	/** The value of a property never set. */
	public Object getDefaultValue() {
		return null;
	}

	@Override
	public Object getValue(Object dataEntity) {
		// The argument must be a DynamicObject; any other object fails with ClassCastException.
		return ((DynamicObject) dataEntity).get(this);
	}

	@Override
	public Object getValueFast(Object dataEntity) {
		return getValue(dataEntity);
	}

	@Override
	public void setValue(Object dataEntity, Object value) {
		((DynamicObject) dataEntity).set(this, value);
	}

	@Override
	public void setValueFast(Object dataEntity, Object value) {
		setValue(dataEntity, value);
	}
}
