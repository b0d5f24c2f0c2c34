package kd.bos.service.tips.builder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;

/**
 * The tips of a form page: per control, the form id of the page, the control key and the tips.
 */
public class FormBuilder implements IHottipsBuilder {

	private final Map<Object, DynamicObject> tipsMap;
	private final String formId;

	public FormBuilder(Map<Object, DynamicObject> tipsMap, String formId) {
		this.tipsMap = tipsMap;
		this.formId = formId;
	}

	protected String getPageFormId() {
		return formId;
	}

	@Override
	public List<Object> build() {
		List<Object> list = new ArrayList<>(tipsMap.size());
		for (DynamicObject tips : tipsMap.values()) {
			Map<String, Object> item = new HashMap<>(4);
			item.put("formId", getPageFormId());
			item.put("key", tips.getString("controlkey"));
			item.put("tips", SerializationUtils.fromJsonString(tips.getString("tipsdata"), Map.class));
			list.add(item);
		}
		return list;
	}
}
