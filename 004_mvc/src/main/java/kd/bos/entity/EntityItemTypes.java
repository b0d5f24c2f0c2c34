/*
 * Writes a main entity type to JSON text and reads it back through EntityMetadataCache.build.
 * write emits the entity name, its table alias and its primary key column. It also emits a fields
 * array and an entries array, calling itself for each entry collection's item type. toJsonString
 * then adds the app id, the display name and, for base data types only, the number property.
 */
package kd.bos.entity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.FieldProp;

/**
 * Entity types as text in the metadata format that EntityMetadataCache reads, and back.
 */
public class EntityItemTypes {

	public static String toJsonString(MainEntityType type) {
		JSONObject json = write(type);
		json.put("appId", type.getAppId());
		json.put("displayName", type.getDisplayName() == null ? null : type.getDisplayName().toString());
		if (type instanceof BasedataEntityType) {
			json.put("numberProperty", ((BasedataEntityType) type).getNumberProperty());
		}
		return json.toJSONString();
	}

	public static MainEntityType fromJsonString(String text) {
		return EntityMetadataCache.build(JSON.parseObject(text));
	}

	private static JSONObject write(EntityType type) {
		JSONObject json = new JSONObject();
		json.put("name", type.getName());
		json.put("table", type.getAlias());
		json.put("pk", type.getPrimaryKey().getAlias());
		JSONArray fields = new JSONArray();
		JSONArray entries = new JSONArray();
		for (IDataEntityProperty prop : type.getProperties()) {
			if (prop instanceof DynamicCollectionProperty) {
				entries.add(write((EntityType) ((DynamicCollectionProperty) prop).getItemType()));
			} else if (prop != type.getPrimaryKey()) {
				JSONObject field = new JSONObject();
				field.put("name", prop.getName());
				field.put("column", prop.getAlias());
				// The simple class name, such as "DecimalProp", records the property kind.
				field.put("type", prop.getClass().getSimpleName());
				field.put("displayName", prop.getDisplayName() == null ? null : prop.getDisplayName().toString());
				if (prop instanceof FieldProp) {
					field.put("privacy", ((FieldProp) prop).getPrivacy());
				}
				// Base data fields record the referenced entity id and decimal fields their
				// controlling property's name; the else keeps a field from getting both.
				if (prop instanceof BasedataProp) {
					field.put("baseEntity", ((BasedataProp) prop).getBaseEntityId());
				} else if (prop instanceof DecimalProp) {
					field.put("controlProp", ((DecimalProp) prop).getControlPropName());
				}
				fields.add(field);
			}
		}
		json.put("fields", fields);
		json.put("entries", entries);
		return json;
	}
}
