package kd.bos.entity.report.queryds;

import java.io.Serializable;

/**
 * The report filter field key mapped to a field of a query data source, with the compare type
 * to use instead of the filter item's own (none when empty).
 */
public class ReportFilterField implements Serializable {

	private static final long serialVersionUID = 1L;
	private final String key;
	private final String dataSourceId;
	private final String fieldName;
	private final String compareTypeId;

	public ReportFilterField(String key, String dataSourceId, String fieldName, String compareTypeId) {
		this.key = key;
		this.dataSourceId = dataSourceId;
		this.fieldName = fieldName;
		this.compareTypeId = compareTypeId;
	}

	public String getKey() {
		return key;
	}

	public String getDataSourceId() {
		return dataSourceId;
	}

	public String getFieldName() {
		return fieldName;
	}

	public String getCompareTypeId() {
		return compareTypeId;
	}
}
