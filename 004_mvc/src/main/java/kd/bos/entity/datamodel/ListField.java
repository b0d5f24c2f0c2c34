package kd.bos.entity.datamodel;

/**
 * A column of a list: the field path it shows and how it is totalled (0: not at all).
 */
public class ListField {

	private final String fieldName;
	private int summary;

	public ListField(String fieldName) {
		this.fieldName = fieldName;
	}

	public String getFieldName() {
		return fieldName;
	}

	public int getSummary() {
		return summary;
	}

	public void setSummary(int summary) {
		this.summary = summary;
	}
}
