package kd.bos.form;

/**
 * How a pull-down refresh ended.
 */
public enum RefreshResultType {
	Success("success"), Fail("fail");

	private final String value;

	RefreshResultType(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
