package kd.bos.service.tips.builder;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * The tips of a mobile list page.
 */
public class MobileListBuilder extends FormBuilder {

	public MobileListBuilder(Map<Object, DynamicObject> tipsMap, String formId) {
		super(tipsMap, formId);
	}
}
