package kd.bos.entity.report;

import java.io.Serializable;

/**
 * One condition of a report filter: the filter field, its value and compare type.
 */
public class FilterItemInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	private final String propName;
	private final Object value;
	private final String compareType;

	public FilterItemInfo(String propName, Object value, String compareType) {
		this.propName = propName;
		this.value = value;
		this.compareType = compareType;
	}

	public String getPropName() {
		return propName;
	}

	public Object getValue() {
		return value;
	}

	public String getCompareType() {
		return compareType;
	}
}
