/*
 * Saves the given data entities through a new ORM instance; the type must be a DynamicObjectType,
 * or the cast throws.
 */
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.orm.ORM;

public class SaveServiceHelper {

	public static void save(IDataEntityType type, Object[] dataEntities) {
		ORM.create().save((DynamicObjectType) type, dataEntities);
	}
}
