/*
 * Runtime exception that may carry an ErrorCode whose message pattern is filled with the given
 * arguments.
 */
package kd.bos.exception;

import java.text.MessageFormat;

public class KDException extends RuntimeException {

	private static final long serialVersionUID = 1L;
	private final ErrorCode errorCode;

	public KDException(String message) {
		super(message);
		this.errorCode = null;
	}

	public KDException(ErrorCode errorCode, Object... args) {
		this(null, errorCode, args);
	}

	public KDException(Throwable cause, ErrorCode errorCode, Object... args) {
		// MessageFormat runs only when arguments exist, so with none a pattern keeps its braces
		// and quotes as written; pattern {0} with "x" gives x.
		super(args.length == 0 ? errorCode.getMessage() : MessageFormat.format(errorCode.getMessage(), args), cause);
		this.errorCode = errorCode;
	}

	public ErrorCode getErrorCode() {
		return errorCode;
	}
}
