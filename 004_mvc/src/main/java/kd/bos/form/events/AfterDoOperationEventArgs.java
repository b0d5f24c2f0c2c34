/*
 * Passed to each plugin's afterDoOperation once an operation has run; the source is the
 * FormOperate that ran, and the result is the OperationResult it produced.
 */
package kd.bos.form.events;

import java.util.EventObject;

import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.operate.FormOperate;

/**
 * After an operation ran, with its result.
 */
public class AfterDoOperationEventArgs extends EventObject {

	private static final long serialVersionUID = 1L;
	private final OperationResult operationResult;

	public AfterDoOperationEventArgs(FormOperate source, OperationResult operationResult) {
		super(source);
		this.operationResult = operationResult;
	}

	public OperationResult getOperationResult() {
		return operationResult;
	}
}
