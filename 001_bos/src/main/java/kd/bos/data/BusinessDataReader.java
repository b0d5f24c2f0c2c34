package kd.bos.data;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;

/**
 * Reads whole business objects, entries included; the cached reads go to the database each time.
 */
public class BusinessDataReader {

	public static DynamicObject[] load(Object[] pks, DynamicObjectType type, Boolean loadReferenceData) {
		return ORM.create().load(pks, type, Boolean.TRUE.equals(loadReferenceData));
	}

	public static Map<Object, DynamicObject> loadFromCache(String entityName, QFilter[] filters) {
		Map<Object, DynamicObject> objs = new LinkedHashMap<>();
		Object[] pks = ORM.create().queryIds(entityName, filters).toArray();
		for (DynamicObject obj : load(pks, EntityMetadataCache.getDataEntityType(entityName), true)) {
			objs.put(obj.getPkValue(), obj);
		}
		return objs;
	}
}
