/*
 * A mutable holder for an open API answer: a success flag, an error code, a message and a payload
 * of type T, filled through setters, as when HottipsAuthUtil parses a JSON response into it.
 */
package kd.bos.openapi.common.result;

/**
 * The answer of an open API: its status, error code, message and data.
 */
public class CustomApiResult<T> {

	private boolean status;
	private String errorCode;
	private String message;
	private T data;

	public boolean isStatus() {
		return status;
	}

	public void setStatus(boolean status) {
		this.status = status;
	}

	public String getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public T getData() {
		return data;
	}

	public void setData(T data) {
		this.data = data;
	}
}
