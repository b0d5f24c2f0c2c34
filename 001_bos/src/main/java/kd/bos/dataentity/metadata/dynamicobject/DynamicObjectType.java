/*
 * Describes a dynamic object type: its name, table alias, primary key, holding type and ordered
 * properties. addProperty links each added property back to this type. For a collection property
 * it also makes this type the parent of its item type, so entry types know the type that holds
 * them.
 */
package kd.bos.dataentity.metadata.dynamicobject;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;

/**
 * The type of a dynamic object: its name, table and properties.
 */
public class DynamicObjectType implements IDataEntityType, Cloneable, java.io.Serializable {

	private static final long serialVersionUID = 1L;

	private String name;
	private String alias;
	private IDataEntityProperty primaryKey;
	private IDataEntityType parent;
	private DataEntityPropertyCollection properties = new DataEntityPropertyCollection();

	public DynamicObjectType() {
	}

	public DynamicObjectType(String name) {
		this.name = name;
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
	public DataEntityPropertyCollection getProperties() {
		return properties;
	}

	public DynamicProperty getProperty(String name) {
		// Case-insensitive name lookup; null when absent, and a match that isn't a DynamicProperty
		// fails the cast.
		return (DynamicProperty) properties.get(name);
	}

	@Override
	public IDataEntityProperty getPrimaryKey() {
		return primaryKey;
	}

	public void setPrimaryKey(IDataEntityProperty primaryKey) {
		this.primaryKey = primaryKey;
	}

	@Override
	public IDataEntityType getParent() {
		return parent;
	}

	public void addProperty(IDataEntityProperty property) {
		if (property instanceof DynamicProperty) {
			((DynamicProperty) property).setParent(this);
		}
		if (property instanceof DynamicCollectionProperty) {
			((DynamicCollectionProperty) property).getItemType().parent = this;
		}
		// No duplicate check is made; when two properties share a name, lookups find the first one
		// added.
		properties.add(property);
	}

	/**
	 * A copy with its own property list, so that properties added to it leave this type as it is.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		DynamicObjectType copy = (DynamicObjectType) super.clone();
		// super.clone would share the list; the new list holds the same property objects, so
		// editing a property still affects both types.
		copy.properties = new DataEntityPropertyCollection();
		copy.properties.addAll(properties);
		return copy;
	}
}
