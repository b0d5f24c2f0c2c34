package kd.bos.mvc.report.operation;

/**
 * The report operation of an operation key: "configurereport" sets the list's columns up from the
 * user's settings.
 */
public class ReportOperationFactory {

	private ReportOperationFactory() {
	}

	public static IReportOperation getReportOperation(String operationKey) {
		return "configurereport".equals(operationKey) ? new ConfigureReportOperation() : new ReportOpertion();
	}
}
