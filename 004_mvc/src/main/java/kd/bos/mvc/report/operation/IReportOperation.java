package kd.bos.mvc.report.operation;

import kd.bos.dataentity.OperateOption;
import kd.bos.mvc.report.ReportView;

/**
 * What a report view does before one of its operations runs: the option it runs with, or null for
 * the default.
 */
public interface IReportOperation {

	void setReportView(ReportView view);

	OperateOption invokeOperation(String operationKey);
}
