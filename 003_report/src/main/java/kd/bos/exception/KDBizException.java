package kd.bos.exception;

/**
 * An error of the business rules, told to the user as it is.
 */
public class KDBizException extends KDException {

	private static final long serialVersionUID = 1L;

	public KDBizException(String message) {
		super(message);
	}

	public KDBizException(ErrorCode errorCode, Object... args) {
		super(errorCode, args);
	}

	public KDBizException(Throwable cause, ErrorCode errorCode, Object... args) {
		super(cause, errorCode, args);
	}
}
