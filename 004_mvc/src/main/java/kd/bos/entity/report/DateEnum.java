package kd.bos.entity.report;

/**
 * A date a report filter value names relative to today.
 */
public enum DateEnum {
	TODAY("today"), THISWEEK("thisweek"), THISMONTH("thismonth"), THISYEAR("thisyear");

	private final String value;

	DateEnum(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
