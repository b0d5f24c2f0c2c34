/*
 * A list of objects of one item type that belongs to an owning object. The add, addAll and addNew
 * methods give each row the owner as its parent, which DynamicObject.getParent then reports.
 */
package kd.bos.dataentity.entity;

import java.util.ArrayList;
import java.util.Collection;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

/**
 * The rows of an entry, or any list of objects of one type.
 */
public class DynamicObjectCollection extends ArrayList<DynamicObject> {

	private static final long serialVersionUID = 1L;
	private final DynamicObjectType itemType;
	/**
	 * Transient, so a deserialised collection has no owner, and rows added to it get a null
	 * parent.
	 */
	private final transient DynamicObject parent;

	public DynamicObjectCollection(DynamicObjectType itemType, DynamicObject parent) {
		this.itemType = itemType;
		this.parent = parent;
	}

	public DynamicObjectType getDynamicObjectType() {
		return itemType;
	}

	public DynamicObject getParent() {
		return parent;
	}

	@Override
	public boolean add(DynamicObject row) {
		row.setParent(parent);
		return super.add(row);
	}

	@Override
	public boolean addAll(Collection<? extends DynamicObject> rows) {
		rows.forEach(row -> row.setParent(parent));
		return super.addAll(rows);
	}

	public DynamicObject addNew() {
		DynamicObject row = new DynamicObject(itemType);
		add(row);
		return row;
	}
}
