/*
 * Kinds of total, each carrying an int code; SUM has 1.
 */
package kd.bos.entity.list;

public enum SummaryType {

	SUM(1);

	private final int value;

	SummaryType(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
}
