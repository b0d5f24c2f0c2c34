/*
 * The values are set only through createContant, and the class has no setters, so they do not
 * change afterwards. Unlike CompareTypeField, this class gives no default input type.
 */
package kd.bos.entity.filter;

import kd.bos.dataentity.entity.LocaleString;

/**
 * One compare type of a filter, such as "equals" or "greater than".
 */
public class CompareType {

	private String id;
	private LocaleString name;
	private String contantClass;
	private boolean needInput;
	/**
	 * Whatever createContant was given, including null; no Text default applies here.
	 */
	private CompareInputType inputType;

	public static CompareType createContant(String id, LocaleString name, String contantClass, boolean needInput,
			CompareInputType inputType) {
		CompareType type = new CompareType();
		type.id = id;
		type.name = name;
		type.contantClass = contantClass;
		type.needInput = needInput;
		type.inputType = inputType;
		return type;
	}

	public String getId() {
		return id;
	}

	public LocaleString getName() {
		return name;
	}

	public String getContantClass() {
		return contantClass;
	}

	public boolean isNeedInput() {
		return needInput;
	}

	public CompareInputType getInputType() {
		return inputType;
	}
}
