/*
 * A text report column that reports whether it holds a password.
 */
package kd.bos.entity.report;

public class TextReportColumn extends ReportColumn {

	private static final long serialVersionUID = 1L;
	private boolean password;

	public boolean isPassword() {
		return password;
	}
}
