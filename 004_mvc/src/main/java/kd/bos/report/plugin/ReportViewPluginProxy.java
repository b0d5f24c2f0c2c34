package kd.bos.report.plugin;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.form.plugin.FormViewPluginProxy;

/**
 * Hands a report view's events to its plugins, the report events to its report plugins.
 */
public class ReportViewPluginProxy extends FormViewPluginProxy {

	public void fireProcessRowData(String gridPK, DynamicObjectCollection rowData, ReportQueryParam queryParam) {
		for (AbstractFormPlugin plugin : getPlugIns()) {
			if (plugin instanceof AbstractReportFormPlugin) {
				((AbstractReportFormPlugin) plugin).processRowData(gridPK, rowData, queryParam);
			}
		}
	}
}
