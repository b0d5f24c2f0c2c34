package kd.bos.entity.validate;

import kd.bos.entity.operate.result.IOperateInfo;

/**
 * An error a validator found.
 */
public class ValidationErrorInfo implements IOperateInfo {

	private final String errorCode;
	private final Object pkValue;
	private final String message;

	public ValidationErrorInfo(String errorCode, String message) {
		this(errorCode, null, message);
	}

	/** An error of the bill of that primary key. */
	public ValidationErrorInfo(String errorCode, Object pkValue, String message) {
		this.errorCode = errorCode;
		this.pkValue = pkValue;
		this.message = message;
	}

	public Object getPkValue() {
		return pkValue;
	}

	public String getErrorCode() {
		return errorCode;
	}

	@Override
	public String getMessage() {
		return message;
	}
}
