package kd.bos.entity.operate.result;

import java.util.ArrayList;
import java.util.List;

/**
 * The result of an operation: the ids it succeeded on, its errors and validation errors, a message.
 */
public class OperationResult {

	private String message;
	private final List<Object> successPkIds = new ArrayList<>();
	private final List<IOperateInfo> allErrorInfo = new ArrayList<>();

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public List<Object> getSuccessPkIds() {
		return successPkIds;
	}

	public void addErrorInfo(IOperateInfo info) {
		allErrorInfo.add(info);
	}

	public List<IOperateInfo> getAllErrorOrValidateInfo() {
		return allErrorInfo;
	}
}
