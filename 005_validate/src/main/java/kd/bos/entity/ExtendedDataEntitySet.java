package kd.bos.entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.ICollectionProperty;

/**
 * The bills of an operation and the rows of their entries at every depth, by entity key.
 */
public class ExtendedDataEntitySet {

	private final Map<String, List<ExtendedDataEntity>> rows = new HashMap<>();

	public ExtendedDataEntitySet(DynamicObject[] bills) {
		for (DynamicObject bill : bills) {
			// a new bill's key is 0, as the validators take it
			add(bill, 0, bill.getPkValue() == null ? 0L : bill.getPkValue());
		}
	}

	private void add(DynamicObject obj, int rowIndex, Object billPkId) {
		rows.computeIfAbsent(obj.getDataEntityType().getName(), k -> new ArrayList<>())
				.add(new ExtendedDataEntity(obj, rowIndex, billPkId));
		for (IDataEntityProperty prop : obj.getDataEntityType().getProperties()) {
			if (prop instanceof ICollectionProperty) {
				DynamicObjectCollection entry = (DynamicObjectCollection) obj.get(prop);
				for (int i = 0; i < entry.size(); i++) {
					add(entry.get(i), i, billPkId);
				}
			}
		}
	}

	public ExtendedDataEntity[] FindByEntityKey(String entityKey) {
		return rows.getOrDefault(entityKey, new ArrayList<>()).toArray(new ExtendedDataEntity[0]);
	}
}
