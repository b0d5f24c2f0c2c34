/*
 * Holds one comparison type's settings (id, localized name, field type, constant class, whether
 * input is needed and the input type) and turns them into a CompareType or a CompareTypeField.
 */
package kd.bos.filter;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.entity.CompareTypeField;
import kd.bos.entity.filter.CompareInputType;
import kd.bos.entity.filter.CompareType;

public class CompareTypeModel {
	private String id;
	private LocaleString name;
	private String fieldType;
	private String contantClass;
	private boolean isNeedInput;
	private CompareInputType compareInputType;

	public CompareInputType getCompareInputType() {
		return compareInputType;
	}

	public void setCompareInputType(CompareInputType compareInputType) {
		this.compareInputType = compareInputType;
	}

	/**
	 * The annotation exposes this flag under the property name NeedInput.
	 */
	@SimplePropertyAttribute(name = "NeedInput")
	public boolean isNeedInput() {
		return isNeedInput;
	}

	public void setNeedInput(boolean isNeedInput) {
		this.isNeedInput = isNeedInput;
	}

	/**
	 * Marks id as the model's primary key.
	 */
	@SimplePropertyAttribute(isPrimaryKey = true)
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public LocaleString getName() {
		return this.name;
	}

	public void setName(LocaleString name) {
		this.name = name;
	}

	public String getFieldType() {
		return fieldType;
	}

	public void setFieldType(String fieldType) {
		this.fieldType = fieldType;
	}

	public String getContantClass() {
		return this.contantClass;
	}

	public void setContantClass(String contantClass) {
		this.contantClass = contantClass;
	}

	/**
	 * The constructor sets neither flag nor input type, so needInput stays false and
	 * compareInputType null until their setters run.
	 */
	public CompareTypeModel(String id, LocaleString name, String fieldType, String contantClass) {
		this.id = id;
		this.name = name;
		this.fieldType = fieldType;
		this.contantClass = contantClass;
	}

	/**
	 * Passes id, name, constant class, input flag and input type; fieldType is used by neither
	 * factory method.
	 */
	public CompareType createCompareType() {
		return CompareType.createContant(getId(), getName(), getContantClass(), isNeedInput(), getCompareInputType());
	}

	public CompareTypeField createCompareTypeField() {
		CompareTypeField compareTypeField = new CompareTypeField(getId(), getName(), getContantClass());
		compareTypeField.setNeedInput(isNeedInput());
		// A null input type is skipped, so the field keeps its own default instead of being set to
		// null.
		if (getCompareInputType() != null) {
			compareTypeField.setCompareInputType(getCompareInputType());
		}
		return compareTypeField;
	}
}
