package kd.bos.entity.report;

/**
 * A number column; summary 0 takes no total, any other value a sum.
 */
public class DecimalReportColumn extends ReportColumn {

	private static final long serialVersionUID = 1L;
	private int summary;

	public DecimalReportColumn() {
		setFieldType("decimal");
	}

	public int getSummary() {
		return summary;
	}

	public void setSummary(int summary) {
		this.summary = summary;
	}
}
