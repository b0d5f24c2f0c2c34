package kd.bos.service.tips.builder;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * The tips of a list page, those of its bill form's list.
 */
public class ListBuilder extends FormBuilder {

	public ListBuilder(Map<Object, DynamicObject> tipsMap, String formId) {
		super(tipsMap, formId);
	}
}
