package kd.bos.entity.validate;

import kd.bos.entity.operate.result.IOperateInfo;

/**
 * An error a validator found.
 */
public class ValidationErrorInfo implements IOperateInfo {

	private final String errorCode;
	private final String message;

	public ValidationErrorInfo(String errorCode, String message) {
		this.errorCode = errorCode;
		this.message = message;
	}

	public String getErrorCode() {
		return errorCode;
	}

	@Override
	public String getMessage() {
		return message;
	}
}
