package kd.bos.service.authorize.model;

/**
 * The answer of an open API service: an error code ("0" on success) and its data.
 */
public class ApiCommonResult<T> {

	private final String errorCode;
	private final T data;

	public ApiCommonResult(String errorCode, T data) {
		this.errorCode = errorCode;
		this.data = data;
	}

	public String getErrorCode() {
		return errorCode;
	}

	public T getData() {
		return data;
	}
}
