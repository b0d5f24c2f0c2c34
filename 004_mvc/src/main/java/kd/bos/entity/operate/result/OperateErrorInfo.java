/*
 * An operation message that also carries an ErrorLevel; both values are fixed at construction, and
 * getMessage serves IOperateInfo readers.
 */
package kd.bos.entity.operate.result;

import kd.bos.entity.validate.ErrorLevel;

/**
 * An error or warning of an operation.
 */
public class OperateErrorInfo implements IOperateInfo {

	private final ErrorLevel level;
	private final String message;

	public OperateErrorInfo(ErrorLevel level, String message) {
		this.level = level;
		this.message = message;
	}

	public ErrorLevel getLevel() {
		return level;
	}

	@Override
	public String getMessage() {
		return message;
	}
}
