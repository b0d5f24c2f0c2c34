package kd.bos.form;

/**
 * Who is told the answer to a confirm box, under which id.
 */
public class ConfirmCallBackListener {

	private final String callBackId;
	private final IConfirmCallBack handler;

	public ConfirmCallBackListener(String callBackId, IConfirmCallBack handler) {
		this.callBackId = callBackId;
		this.handler = handler;
	}

	public String getCallBackId() {
		return callBackId;
	}

	public IConfirmCallBack getHandler() {
		return handler;
	}
}
