package kd.bos.entity;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.FieldProp;
import kd.bos.entity.property.LongProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.entity.rule.AbstractRule;
import kd.bos.entity.rule.FormRule;

/**
 * Builds entity types from the resources metadata/&lt;number&gt;.json and keeps them. A resource holds
 * name, table, appId, displayName, pk (the primary key column, property "id"), pkType (a field type,
 * LongProp when absent), fields (name, column, type: the simple name of a class of
 * kd.bos.entity.property, baseEntity for base data, controlProp for the currency or unit field of a
 * number; table, pk and baseEntity for a MulBasedataProp, its table an entry's with the references in
 * fbasedataid), entries (name, table, pk, fields, entries; an entry's table holds its parent's primary key
 * column and fseq), operations (key, name, permission: the permission item id) and the permission
 * flags controlFunction and anonymousUserControl.
 * A field may name its privacy ("encrypt" or "desensitize"); an entity with a numberProperty is base
 * data. Entities are known by their number, which is their id too.
 * A field's rules are lists of rules (as readRules reads them) by the bill status they run in.
 */
public class EntityMetadataCache {

	private static final Map<String, MainEntityType> types = new ConcurrentHashMap<>();

	public static MainEntityType getDataEntityType(String number) {
		return types.computeIfAbsent(number, EntityMetadataCache::load);
	}

	/**
	 * The operation of that key of the entity (key, name, permission), or null.
	 */
	public static Map<String, Object> getDataEntityOperate(String number, String operateKey) {
		return getDataEntityType(number).operations.get(operateKey);
	}

	public static MainEntityType getDataEntityTypeById(String id) {
		return getDataEntityType(id);
	}

	private static MainEntityType load(String number) {
		JSONObject json = readResource("metadata/" + number + ".json");
		if (json == null) {
			throw new IllegalArgumentException("No metadata for entity " + number);
		}
		return build(json);
	}

	/**
	 * The JSON object of a class path resource, or null when there is none.
	 */
	public static JSONObject readResource(String path) {
		try (InputStream in = EntityMetadataCache.class.getClassLoader().getResourceAsStream(path)) {
			return in == null ? null : JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	public static MainEntityType build(JSONObject json) {
		MainEntityType type = new MainEntityType(json.getString("name"));
		if (json.containsKey("numberProperty")) {
			BasedataEntityType basedata = new BasedataEntityType(json.getString("name"));
			basedata.setNumberProperty(json.getString("numberProperty"));
			type = basedata;
		}
		type.setAppId(json.getString("appId"));
		type.setDisplayName(new LocaleString(json.getString("displayName")));
		type.setPermissionControlType(new PermissionControlType(json.getBooleanValue("controlFunction"),
				json.getBooleanValue("anonymousUserControl")));
		JSONArray operations = json.getJSONArray("operations");
		for (int i = 0; operations != null && i < operations.size(); i++) {
			type.operations.put(operations.getJSONObject(i).getString("key"), operations.getJSONObject(i));
		}
		fill(type, json);
		return type;
	}

	private static void fill(EntityType type, JSONObject json) {
		type.setAlias(json.getString("table"));
		JSONObject pkField = new JSONObject();
		pkField.put("name", "id");
		pkField.put("column", json.getString("pk"));
		pkField.put("type", json.getString("pkType") == null ? "LongProp" : json.getString("pkType"));
		DynamicProperty pk = createField(pkField);
		type.addProperty(pk);
		type.setPrimaryKey(pk);
		JSONArray fields = json.getJSONArray("fields");
		for (int i = 0; fields != null && i < fields.size(); i++) {
			type.addProperty(createField(fields.getJSONObject(i)));
		}
		JSONArray entries = json.getJSONArray("entries");
		for (int i = 0; entries != null && i < entries.size(); i++) {
			JSONObject entry = entries.getJSONObject(i);
			EntryType entryType = type instanceof EntryType ? new SubEntryType(entry.getString("name"))
					: new EntryType(entry.getString("name"));
			fill(entryType, entry);
			EntryProp prop = new EntryProp();
			prop.setName(entryType.getName());
			prop.setItemType(entryType);
			type.addProperty(prop);
		}
	}

	/**
	 * Rules in the format of a form's rules: source entity, preCondition, depFldSet, trueActions and
	 * falseActions.
	 */
	public static List<AbstractRule> readRules(JSONArray array) {
		return array == null ? new ArrayList<>() : new ArrayList<>(array.toJavaList(FormRule.class));
	}

	private static DynamicProperty createField(JSONObject field) {
		DynamicProperty prop;
		try {
			prop = (DynamicProperty) Class.forName("kd.bos.entity.property." + field.getString("type"))
					.getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			throw new IllegalArgumentException("Unknown field type " + field.getString("type"), e);
		}
		prop.setName(field.getString("name"));
		prop.setAlias(field.getString("column"));
		prop.setDisplayName(new LocaleString(field.getString("displayName")));
		if (prop instanceof FieldProp) {
			((FieldProp) prop).setPrivacy(field.getString("privacy"));
			JSONObject rules = field.getJSONObject("rules");
			for (String status : rules == null ? Set.<String>of() : rules.keySet()) {
				((FieldProp) prop).getRules().put(status, readRules(rules.getJSONArray(status)));
			}
		}
		if (prop instanceof BasedataProp) {
			((BasedataProp) prop).setBaseEntityId(field.getString("baseEntity"));
			LongProp refId = new LongProp();
			refId.setName(prop.getName() + "_id");
			((BasedataProp) prop).setRefIdProp(refId);
		} else if (prop instanceof DecimalProp) {
			((DecimalProp) prop).setControlPropName(field.getString("controlProp"));
		} else if (prop instanceof MulBasedataProp) {
			EntityType itemType = new EntityType(prop.getName());
			fill(itemType, field);
			BasedataProp basedata = (BasedataProp) createField(new JSONObject(Map.<String, Object>of("name", "fbasedataid",
					"column", "fbasedataid", "type", "BasedataProp", "baseEntity", field.getString("baseEntity"))));
			itemType.addProperty(basedata);
			itemType.addProperty(basedata.getRefIdProp());
			((MulBasedataProp) prop).setItemType(itemType);
			((MulBasedataProp) prop).setBaseEntityId(field.getString("baseEntity"));
		}
		return prop;
	}
}
