/*
 * Holds a form's data entity and resolves each field key to the header or to an entry row. Every
 * setValue and every new entry row records its row as that entry's current row and then calls the
 * controller, which runs the form's rules. createNewData must run before any read or write, since
 * the entity starts null.
 */
package kd.bos.mvc.form;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.RowDataEntity;

/**
 * The data of a form view; every change is told to the view's controller.
 */
public class FormDataModel implements IDataModel {

	private final MainEntityType type;
	private final FormController controller;
	private DynamicObject dataEntity;
	/** The row of each entry that was last added or changed, as the client's focus. */
	private final Map<String, Integer> currentRows = new HashMap<>();

	public FormDataModel(MainEntityType type, FormController controller) {
		this.type = type;
		this.controller = controller;
	}

	@Override
	public MainEntityType getDataEntityType() {
		return type;
	}

	@Override
	public void createNewData() {
		dataEntity = new DynamicObject(type);
	}

	@Override
	public DynamicObject getDataEntity() {
		return dataEntity;
	}

	@Override
	public DynamicObject getDataEntity(boolean includeEntry) {
		return dataEntity;
	}

	@Override
	public Object getValue(String key) {
		IDataEntityProperty property = type.findProperty(key);
		// Header fields ignore the row; an entry field here reads row 0 of its entry.
		return rowOf(property, 0).get(property);
	}

	@Override
	public void setValue(String key, Object value) {
		setValue(key, value, 0);
	}

	@Override
	public void setValue(String key, Object value, int row) {
		IDataEntityProperty property = type.findProperty(key);
		DynamicObject obj = rowOf(property, row);
		obj.set(property, value);
		// Keyed by the parent's name; rows uses it to choose the parent row of a sub entry. For
		// example, setting a field on entry row 2 makes that entry's sub entries resolve under row
		// 2.
		currentRows.put(property.getParent().getName(), row);
		// Called after the value is set, so the rules see the new value.
		controller.propertyChanged(property, new RowDataEntity(row, obj));
	}

	private DynamicObject rowOf(IDataEntityProperty property, int row) {
		// A property on the main type lives on the header; otherwise its parent is an entry, and
		// row indexes that entry's rows.
		return property.getParent() == type ? dataEntity : rows(property.getParent()).get(row);
	}

	/** The rows of an entry; those of a sub entry are of the current row of the entry above it. */
	private DynamicObjectCollection rows(IDataEntityType entry) {
		IDataEntityType parent = entry.getParent();
		DynamicObject parentRow = parent == type ? dataEntity
				: rows(parent).get(currentRows.getOrDefault(parent.getName(), 0));
		return parentRow.getDynamicObjectCollection(entry.getName());
	}

	@Override
	public int createNewEntryRow(String entryKey) {
		// The entry is found by key among all entities, so sub entries can be added too, under
		// their parent's current row.
		DynamicObjectCollection rows = rows(type.getAllEntities().get(entryKey));
		DynamicObject row = rows.addNew();
		// The new row becomes current, so later sub-entry lookups resolve under it.
		currentRows.put(entryKey, rows.size() - 1);
		controller.afterAddRow(rows.getDynamicObjectType(), new RowDataEntity(rows.size() - 1, row));
		return rows.size() - 1;
	}
}
