/*
 * Reads business objects through ORM and fills in their base data references. loadFromCache finds
 * the matching ids and then loads those objects with their references. loadRefence makes one load
 * call per base data property for a set of objects and hands each object its match.
 */
package kd.bos.data;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.property.BasedataProp;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;

/**
 * Reads whole business objects, entries included; the cached reads go to the database each time.
 */
public class BusinessDataReader {

	public static DynamicObject[] load(Object[] pks, DynamicObjectType type, Boolean loadReferenceData) {
		// A null flag counts as false.
		return ORM.create().load(pks, type, Boolean.TRUE.equals(loadReferenceData));
	}

	public static Map<Object, DynamicObject> loadFromCache(String entityName, QFilter[] filters) {
		// Keyed by primary key, in the order load returns the objects.
		Map<Object, DynamicObject> objs = new LinkedHashMap<>();
		Object[] pks = ORM.create().queryIds(entityName, filters).toArray();
		for (DynamicObject obj : load(pks, EntityMetadataCache.getDataEntityType(entityName), true)) {
			objs.put(obj.getPkValue(), obj);
		}
		return objs;
	}

	/**
	 * Sets each base data reference of the objects to the object its reference id names, read
	 * from the database.
	 */
	public static void loadRefence(DynamicObject[] objs, DynamicObjectType type) {
		for (IDataEntityProperty prop : type.getProperties()) {
			// Only base data properties with a reference id property are filled; all others are
			// skipped.
			IDataEntityProperty refId = prop instanceof BasedataProp ? ((BasedataProp) prop).getRefIdProp() : null;
			if (refId == null) {
				continue;
			}
			List<Object> ids = new ArrayList<>();
			for (DynamicObject obj : objs) {
				Object id = refId.getValue(obj);
				if (id != null) {
					ids.add(id);
				}
			}
			Map<String, DynamicObject> refs = new HashMap<>();
			// References are loaded without their own references and indexed by primary key text,
			// so that e.g. a Long id 1 and a String "1" match.
			for (DynamicObject ref : load(ids.toArray(), EntityMetadataCache.getDataEntityType(((BasedataProp) prop).getBaseEntityId()), false)) {
				refs.put(String.valueOf(ref.getPkValue()), ref);
			}
			for (DynamicObject obj : objs) {
				Object id = refId.getValue(obj);
				if (id != null) {
					// An id with no loaded object sets the reference to null.
					prop.setValue(obj, refs.get(String.valueOf(id)));
				}
			}
		}
	}
}
