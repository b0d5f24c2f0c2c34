package kd.bos.servicehelper;

import java.util.Map;

import kd.bos.data.BusinessDataReader;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.query.QFilter;

public class BusinessDataServiceHelper {

	public static void loadRefence(DynamicObject[] objs, DynamicObjectType type) {
		BusinessDataReader.loadRefence(objs, type);
	}

	public static Map<Object, DynamicObject> loadFromCache(String entityName, QFilter[] filters) {
		return BusinessDataReader.loadFromCache(entityName, filters);
	}

	/**
	 * The object of that primary key with its references, or null.
	 */
	public static DynamicObject loadSingleFromCache(Object pk, String entityName) {
		DynamicObject[] objs = BusinessDataReader.load(new Object[] { pk },
				EntityMetadataCache.getDataEntityType(entityName), true);
		return objs.length == 0 ? null : objs[0];
	}
}
