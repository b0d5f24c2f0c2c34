package kd.bos.servicehelper;

import kd.bos.data.BusinessDataReader;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class BusinessDataServiceHelper {

	public static void loadRefence(DynamicObject[] objs, DynamicObjectType type) {
		BusinessDataReader.loadRefence(objs, type);
	}
}
