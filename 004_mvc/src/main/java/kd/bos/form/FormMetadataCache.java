package kd.bos.form;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.rule.AbstractRule;
import kd.bos.form.container.FormRoot;
import kd.bos.form.control.Control;
import kd.bos.form.operate.FormOperate;

/**
 * Form metadata from the resources form/&lt;formId&gt;.json: entity (the entity id), plugins (class
 * names), root (the root control: type, the class name, and its bean properties), items (the
 * controls: key, type, properties; a report list's columns likewise), caption, operations (operateKey, permissionItemId), rules and kflowRules (source entity, preCondition, depFldSet,
 * trueActions and falseActions, each action a type "visible" or "enable", keys and a value).
 */
public class FormMetadataCache {

	private static final Map<String, JSONObject> metas = new ConcurrentHashMap<>();

	private static JSONObject meta(String formId) {
		return metas.computeIfAbsent(formId, id -> {
			JSONObject json = EntityMetadataCache.readResource("form/" + id + ".json");
			if (json == null) {
				throw new IllegalArgumentException("No metadata for form " + id);
			}
			return json;
		});
	}

	public static FormConfig getFormConfig(String formId) {
		JSONObject meta = meta(formId);
		JSONArray plugins = meta.getJSONArray("plugins");
		FormConfig config = new FormConfig(meta.getString("entity"),
				plugins == null ? new ArrayList<>() : plugins.toJavaList(String.class), count(meta, "rules"),
				count(meta, "kflowRules"));
		config.setCaption(new LocaleString(meta.getString("caption")));
		return config;
	}

	private static int count(JSONObject meta, String key) {
		JSONArray array = meta.getJSONArray(key);
		return array == null ? 0 : array.size();
	}

	/** A new control tree of the form. */
	public static FormRoot getRootControl(String formId) {
		JSONObject meta = meta(formId);
		JSONObject rootMeta = meta.getJSONObject("root");
		FormRoot root = rootMeta == null ? new FormRoot() : (FormRoot) toObject(rootMeta, FormRoot.class);
		JSONArray items = meta.getJSONArray("items");
		for (int i = 0; items != null && i < items.size(); i++) {
			root.getItems().add((Control) toObject(items.getJSONObject(i), Control.class));
		}
		return root;
	}

	/** The object of a control or column's metadata, of the class its type names, else of the default type. */
	public static Object toObject(JSONObject json, Class<?> defaultType) {
		String type = json.getString("type");
		try {
			return json.toJavaObject(type == null ? defaultType : Class.forName(type));
		} catch (ClassNotFoundException e) {
			throw new IllegalArgumentException("Unknown type " + type, e);
		}
	}

	public static FormOperate getFormOperate(String formId, String operateKey) {
		JSONArray operations = meta(formId).getJSONArray("operations");
		for (int i = 0; operations != null && i < operations.size(); i++) {
			if (operateKey.equals(operations.getJSONObject(i).getString("operateKey"))) {
				return operations.getJSONObject(i).toJavaObject(FormOperate.class);
			}
		}
		throw new IllegalArgumentException("No operation " + operateKey + " on form " + formId);
	}

	/** The form's rules by source entity. */
	public static Map<String, List<AbstractRule>> getAllEntityRules(String formId) {
		return rules(meta(formId).getJSONArray("rules"));
	}

	public static Map<String, List<AbstractRule>> getAllKFlowRules(String formId) {
		return rules(meta(formId).getJSONArray("kflowRules"));
	}

	private static Map<String, List<AbstractRule>> rules(JSONArray array) {
		Map<String, List<AbstractRule>> rules = new LinkedHashMap<>();
		for (AbstractRule rule : EntityMetadataCache.readRules(array)) {
			rules.computeIfAbsent(rule.getSource(), k -> new ArrayList<>()).add(rule);
		}
		return rules;
	}
}
