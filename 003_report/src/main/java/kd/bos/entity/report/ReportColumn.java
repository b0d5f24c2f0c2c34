/*
 * Holds the settings of one report list column on top of the caption and hide flag it inherits,
 * and formats its cells. formatCell rounds a BigDecimal to the column's scale with HALF_UP and
 * returns any other value unchanged; rowData and format do not change the result. fieldProperty is
 * transient, so a column read back from serialized form has it null until setFieldProperty is
 * called again.
 */
package kd.bos.entity.report;

import java.math.BigDecimal;
import java.math.RoundingMode;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

/**
 * A column of a report list: the field it shows (fieldKey), its type and, for data read from a
 * data set, the data set field (dateIndex) when that differs.
 */
public class ReportColumn extends AbstractReportColumn {

	private static final long serialVersionUID = 1L;
	private String fieldKey;
	private String fieldType;
	private String dateIndex;
	private String entityId;
	private LocaleString width;
	private boolean freeze;
	private boolean refOrg;
	private String orgFuncs;
	private String refBasedataProp;
	/**
	 * Defaults to 0, so until setScale is called formatCell rounds numbers to whole values.
	 */
	private int scale;
	private String currencyField;
	private String measureUnitField;
	private String formula;
	private String displayProp;
	private transient DynamicProperty fieldProperty;

	public String getFieldKey() {
		return fieldKey;
	}

	public void setFieldKey(String fieldKey) {
		this.fieldKey = fieldKey;
	}

	public String getFieldType() {
		return fieldType;
	}

	public void setFieldType(String fieldType) {
		this.fieldType = fieldType;
	}

	public String getDateIndex() {
		return dateIndex;
	}

	public void setDateIndex(String dateIndex) {
		this.dateIndex = dateIndex;
	}

	public String getEntityId() {
		return entityId;
	}

	public void setEntityId(String entityId) {
		this.entityId = entityId;
	}

	public void setWidth(LocaleString width) {
		this.width = width;
	}

	public void setFreeze(boolean freeze) {
		this.freeze = freeze;
	}

	public void setRefOrg(boolean refOrg) {
		this.refOrg = refOrg;
	}

	public void setOrgFuncs(String orgFuncs) {
		this.orgFuncs = orgFuncs;
	}

	public String getRefBasedataProp() {
		return refBasedataProp;
	}

	public int getScale() {
		return scale;
	}

	public void setScale(int scale) {
		this.scale = scale;
	}

	/** The value as the column shows it: a number to the column's scale. */
	public Object formatCell(DynamicObject rowData, Object value, Object format) {
		// With scale 2, 1.005 becomes 1.01 and 1.004 becomes 1.00; with scale 0, 2.5 becomes 3; a
		// negative scale such as -1 turns 125 into 1.3E+2.
		return value instanceof BigDecimal ? ((BigDecimal) value).setScale(scale, RoundingMode.HALF_UP) : value;
	}

	public String getCurrencyField() {
		return currencyField;
	}

	public String getMeasureUnitField() {
		return measureUnitField;
	}

	public String getFormula() {
		return formula;
	}

	public String getDisplayProp() {
		return displayProp;
	}

	public DynamicProperty getFieldProperty() {
		return fieldProperty;
	}

	public void setFieldProperty(DynamicProperty fieldProperty) {
		this.fieldProperty = fieldProperty;
	}
}
