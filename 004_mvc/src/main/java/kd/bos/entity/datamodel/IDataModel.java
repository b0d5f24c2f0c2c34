package kd.bos.entity.datamodel;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.MainEntityType;

/**
 * The data of a form: one bill or base data object of the form's entity, with its entry rows.
 */
public interface IDataModel {

	MainEntityType getDataEntityType();

	void createNewData();

	DynamicObject getDataEntity();

	/** The data; its entry rows are always held, so includeEntry changes nothing here. */
	DynamicObject getDataEntity(boolean includeEntry);

	Object getValue(String key);

	void setValue(String key, Object value);

	/** Sets a field of the header, or of the given row of its entry. */
	void setValue(String key, Object value, int row);

	/** Adds a row to an entry and returns its index. */
	int createNewEntryRow(String entryKey);
}
