package kd.bos.entity.validate;

/**
 * Codes of validation errors that the client treats apart.
 */
public enum ValidataErrorCode {
	/** An attachment upload timed out. */
	AttTimeout("AttTimeout");

	private final String code;

	ValidataErrorCode(String code) {
		this.code = code;
	}

	public String getCode() {
		return code;
	}
}
