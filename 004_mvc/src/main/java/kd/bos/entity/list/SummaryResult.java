package kd.bos.entity.list;

import java.util.HashMap;
import java.util.Map;

import kd.bos.entity.datamodel.NumberPrecision;

/**
 * The total of one field of a list.
 */
public class SummaryResult {

	private String fieldName;
	private NumberPrecision numberPrecision;
	private int summary;

	public SummaryResult() {
	}

	public SummaryResult(String fieldName, NumberPrecision numberPrecision, int summary) {
		this.fieldName = fieldName;
		this.numberPrecision = numberPrecision;
		this.summary = summary;
	}

	public String getFieldName() {
		return fieldName;
	}

	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}

	public NumberPrecision getNumberPrecision() {
		return numberPrecision;
	}

	public void setNumberPrecision(NumberPrecision numberPrecision) {
		this.numberPrecision = numberPrecision;
	}

	public int getSummary() {
		return summary;
	}

	public void setSummary(int summary) {
		this.summary = summary;
	}

	/**
	 * What the list shows for the total: its value, and its text in the precision and format.
	 */
	public Map<String, Object> createSummaryResultMap() {
		Map<String, Object> map = new HashMap<>();
		map.put("summary", summary);
		if (numberPrecision != null) {
			map.put("value", numberPrecision.getResult());
			map.put("text", numberPrecision.getText());
		}
		return map;
	}
}
