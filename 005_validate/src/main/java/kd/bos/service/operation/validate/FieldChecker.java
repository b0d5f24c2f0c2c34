/*
 * Resolves each variable of an expression against a main entity type. It records, in insertion
 * order, the variables it cannot resolve and the entries and sub-entries that own those it can.
 * check can be called repeatedly and adds to the same sets, and the getters return those sets
 * themselves.
 */
package kd.bos.service.operation.validate;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.entity.EntityType;
import kd.bos.entity.EntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.SubEntryType;

/**
 * Sorts the field keys an expression reads ("qty", "entry.qty", "basedata.name") by the entries and
 * sub-entries they come from, and keeps those the entity lacks.
 */
public class FieldChecker {

	private final MainEntityType mainType;
	private final Set<String> notExistsFields = new LinkedHashSet<>();
	private final Set<EntryType> entrys = new LinkedHashSet<>();
	private final Set<SubEntryType> subEntrys = new LinkedHashSet<>();

	public FieldChecker(MainEntityType mainType) {
		this.mainType = mainType;
	}

	public void check(Collection<String> vars) {
		for (String var : vars) {
			String[] path = var.split("\\.");
			// When the var has a dot, the first part is tried as an entity name and only the
			// second part is looked up in it, so "entryentity.qty" finds qty in the entry. When
			// the first part names no entity, as in "org.number", the first part is looked up as a
			// field of the main type.
			EntityType entity = path.length > 1 ? mainType.getAllEntities().get(path[0]) : null;
			IDataEntityProperty prop = entity != null ? entity.getProperty(path[1]) : mainType.findProperty(path[0]);
			if (prop == null) {
				notExistsFields.add(var);
				continue;
			}
			IDataEntityType owner = prop.getParent();
			// A sub-entry field records its sub-entry and then, through its parent, the entry that
			// holds it. A bill-level field records neither.
			if (owner instanceof SubEntryType) {
				subEntrys.add((SubEntryType) owner);
				owner = owner.getParent();
			}
			if (owner instanceof EntryType) {
				entrys.add((EntryType) owner);
			}
		}
	}

	public boolean isNotExistsFields() {
		return !notExistsFields.isEmpty();
	}

	public Set<String> getNotExistsFields() {
		return notExistsFields;
	}

	/** Whether the fields come from more than one entry or more than one sub-entry. */
	public boolean isOverEntry() {
		return entrys.size() > 1 || subEntrys.size() > 1;
	}

	/**
	 * Entry names come before sub-entry names.
	 */
	public String getOverEntryNames(String separator) {
		List<String> names = new ArrayList<>();
		entrys.forEach(entry -> names.add(entry.getName()));
		subEntrys.forEach(entry -> names.add(entry.getName()));
		return String.join(separator, names);
	}

	public Set<EntryType> getEntrys() {
		return entrys;
	}

	public Set<SubEntryType> getSubEntrys() {
		return subEntrys;
	}
}
