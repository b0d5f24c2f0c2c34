/*
 * A report column that groups child columns; getChildren returns the list itself, so callers add
 * children to it directly.
 */
package kd.bos.entity.report;

import java.util.ArrayList;
import java.util.List;

public class ReportColumnGroup extends AbstractReportColumn {

	private static final long serialVersionUID = 1L;
	private final List<AbstractReportColumn> children = new ArrayList<>();

	public List<AbstractReportColumn> getChildren() {
		return children;
	}
}
