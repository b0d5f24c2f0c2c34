package kd.bos.report.plugin;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.form.plugin.AbstractFormPlugin;

/**
 * A plugin of a report form.
 */
public abstract class AbstractReportFormPlugin extends AbstractFormPlugin {

	/** A page of rows of the list gridPK, before they go to the client. */
	public void processRowData(String gridPK, DynamicObjectCollection rowData, ReportQueryParam queryParam) {
	}
}
