package kd.bos.service.tips.builder;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * The tips of a mobile form page: those of the form, given for the mobile form the page shows.
 */
public class MobileFormBuild extends FormBuilder {

	private final String mobileFormId;

	public MobileFormBuild(Map<Object, DynamicObject> tipsMap, String formId, String mobileFormId) {
		super(tipsMap, formId);
		this.mobileFormId = mobileFormId;
	}

	@Override
	protected String getPageFormId() {
		return mobileFormId;
	}
}
