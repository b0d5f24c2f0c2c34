package kd.bos.mvc.report.operation;

import kd.bos.dataentity.OperateOption;
import kd.bos.mvc.report.ReportView;

/**
 * A report operation with nothing of its own to add: it runs with the default option.
 */
public class ReportOpertion implements IReportOperation {

	protected ReportView view;

	@Override
	public void setReportView(ReportView view) {
		this.view = view;
	}

	@Override
	public OperateOption invokeOperation(String operationKey) {
		return null;
	}
}
