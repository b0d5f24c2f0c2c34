package kd.bos.filter;

import java.util.List;

import kd.bos.entity.MainEntityType;
import kd.bos.entity.filter.FilterField;

/**
 * A column of a filter panel: the field filtered (fieldName, "basedata.field" for a field of
 * referenced base data) and its default value, or values.
 */
public class FilterColumn {

	private String fieldName;
	private String defaultValue;
	private List<Object> defaultValues;
	private FilterField filterField;
	private MainEntityType entityType;

	public String getFieldName() {
		return fieldName;
	}

	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}

	public String getDefaultValue() {
		return defaultValue;
	}

	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}

	public List<Object> getDefaultValues() {
		return defaultValues;
	}

	public void setDefaultValues(List<Object> defaultValues) {
		this.defaultValues = defaultValues;
	}

	public FilterField getFilterField() {
		return filterField;
	}

	void setEntityType(MainEntityType entityType) {
		this.entityType = entityType;
	}

	/** Finds the column's field in the panel's entity. */
	public void addProp() {
		filterField = FilterField.create(entityType, fieldName);
	}
}
