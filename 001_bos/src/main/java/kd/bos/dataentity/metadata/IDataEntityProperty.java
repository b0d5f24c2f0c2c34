/*
 * Describes one property of an entity type: its name, stored column, Java type, display name and
 * owning type, with accessors to read and write its value on an object.
 */
package kd.bos.dataentity.metadata;

import kd.bos.dataentity.entity.LocaleString;

public interface IDataEntityProperty {

	String getName();

	/** The column the property is stored in. */
	String getAlias();

	Class<?> getPropertyType();

	LocaleString getDisplayName();

	IDataEntityType getParent();

	Object getValue(Object dataEntity);

	Object getValueFast(Object dataEntity);

	void setValue(Object dataEntity, Object value);

	void setValueFast(Object dataEntity, Object value);
}
