/*
 * Converts dynamic objects to fastjson objects and back by walking each type's properties. toJson
 * writes only properties the binder accepts whose values are non-null, turning entry collections
 * into arrays and referenced objects into nested objects. fromJson builds a new object of the
 * given type and fills only the properties the JSON names. Depending on localeValueFull,
 * multi-language text is written either as the LocaleString itself or as its current value, and
 * both forms are read back. The option arguments are ignored.
 */
package kd.bos.dataentity.serialization;

import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.property.BasedataProp;

/**
 * Writes a dynamic object as JSON, property by property, with its entry rows and referenced
 * base data objects, and reads it back as the binder's type.
 */
public class DcJsonSerializer {

	private final DynamicObjectSerializationBinder binder;
	private boolean localeValueFull;

	public DcJsonSerializer(DynamicObjectSerializationBinder binder) {
		this.binder = binder;
	}

	/** Whether a multi-language text is written in every language or only in its default one. */
	public void setIsLocaleValueFull(boolean localeValueFull) {
		this.localeValueFull = localeValueFull;
	}

	public String serializeToString(Object obj, Object option) {
		return toJson((DynamicObject) obj).toJSONString();
	}

	public Object deserializeFromString(String json, Object option) {
		return fromJson(JSON.parseObject(json), binder.getType());
	}

	private JSONObject toJson(DynamicObject obj) {
		JSONObject json = new JSONObject();
		for (IDataEntityProperty prop : obj.getDynamicObjectType().getProperties()) {
			Object value = prop.getValue(obj);
			// Skipped properties leave no key, so on reading they keep what a new object of the
			// type holds.
			if (!binder.writes(prop) || value == null) {
				continue;
			}
			if (value instanceof DynamicObjectCollection) {
				JSONArray rows = new JSONArray();
				for (DynamicObject row : (DynamicObjectCollection) value) {
					rows.add(toJson(row));
				}
				value = rows;
			} else if (value instanceof DynamicObject) {
				value = toJson((DynamicObject) value);
			} else if (value instanceof LocaleString && !localeValueFull) {
				value = ((LocaleString) value).getLocaleValue();
			}
			json.put(prop.getName(), value);
		}
		return json;
	}

	private DynamicObject fromJson(JSONObject json, DynamicObjectType type) {
		DynamicObject obj = new DynamicObject(type);
		for (IDataEntityProperty prop : type.getProperties()) {
			if (!json.containsKey(prop.getName())) {
				continue;
			}
			Object value;
			if (prop instanceof DynamicCollectionProperty) {
				// The row collection belongs to the new object and is filled in place, which is
				// why the continue skips the setValue below.
				DynamicObjectCollection rows = (DynamicObjectCollection) prop.getValue(obj);
				for (Object row : json.getJSONArray(prop.getName())) {
					rows.add(fromJson((JSONObject) row, rows.getDynamicObjectType()));
				}
				continue;
			} else if (prop instanceof BasedataProp) {
				// A referenced object is rebuilt with its own entity type, looked up from metadata
				// by the base entity id.
				value = fromJson(json.getJSONObject(prop.getName()),
						EntityMetadataCache.getDataEntityType(((BasedataProp) prop).getBaseEntityId()));
			} else if (prop.getPropertyType() == LocaleString.class) {
				Object raw = json.get(prop.getName());
				LocaleString text = new LocaleString();
				// A map means every language was written; a plain string is the single current
				// value written when localeValueFull is false.
				if (raw instanceof Map) {
					((Map<?, ?>) raw).forEach((lang, s) -> text.put((String) lang, (String) s));
				} else {
					text.setLocaleValue((String) raw);
				}
				value = text;
			} else {
				// fastjson converts the raw value to the property's declared type, for example a
				// JSON integer to Long.
				value = json.getObject(prop.getName(), prop.getPropertyType());
			}
			prop.setValue(obj, value);
		}
		return obj;
	}
}
