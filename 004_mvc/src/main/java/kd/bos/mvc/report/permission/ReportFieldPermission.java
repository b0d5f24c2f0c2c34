package kd.bos.mvc.report.permission;

import java.util.Set;

import kd.bos.entity.report.AbstractReportColumn;
import kd.bos.entity.report.ReportColumn;
import kd.bos.list.ListPermissionService;
import kd.bos.mvc.report.ReportView;
import kd.bos.report.ReportList;

/**
 * Hides the fields of the report's entity that the user may not read: the client hides their
 * fields and columns, and the list's later queries show their columns no more.
 */
public class ReportFieldPermission {

	private final ReportView view;

	public ReportFieldPermission(ReportView view) {
		this.view = view;
	}

	public void setFieldsControlWithPerm() {
		Set<String> fields = ListPermissionService.getCanNotReadFields(view.getFormShowParameter().getServiceAppId(),
				view.getEntityId());
		if (fields.isEmpty()) {
			return;
		}
		ReportList list = view.getReportList();
		if (list != null) {
			for (AbstractReportColumn column : list.getColumns()) {
				if (column instanceof ReportColumn && fields.contains(((ReportColumn) column).getFieldKey())) {
					column.setHide(true);
				}
			}
		}
		view.setVisible(Boolean.FALSE, fields.toArray(new String[0]));
	}
}
