package kd.bos.entity.report;

/**
 * A column of several base data references; a query data source reads their ids.
 */
public class MulBasedataReportColumn extends ReportColumn {

	private static final long serialVersionUID = 1L;
}
