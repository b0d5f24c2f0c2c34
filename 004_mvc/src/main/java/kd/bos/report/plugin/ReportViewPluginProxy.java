package kd.bos.report.plugin;

import java.util.function.Consumer;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.form.plugin.FormViewPluginProxy;
import kd.bos.report.events.QueryEvent;

/**
 * Hands a report view's events to its plugins, the report events to its report plugins.
 */
public class ReportViewPluginProxy extends FormViewPluginProxy {

	public void fireVerifyQuery(QueryEvent evt) {
		reportPlugins(p -> p.verifyQuery(evt));
	}

	public void fireBeforeQuery(ReportQueryParam queryParam) {
		reportPlugins(p -> p.beforeQuery(queryParam));
	}

	public void fireAfterQuery(ReportQueryParam queryParam) {
		reportPlugins(p -> p.afterQuery(queryParam));
	}

	public void fireProcessRowData(String gridPK, DynamicObjectCollection rowData, ReportQueryParam queryParam) {
		reportPlugins(p -> p.processRowData(gridPK, rowData, queryParam));
	}

	private void reportPlugins(Consumer<AbstractReportFormPlugin> event) {
		for (AbstractFormPlugin plugin : getPlugIns()) {
			if (plugin instanceof AbstractReportFormPlugin) {
				event.accept((AbstractReportFormPlugin) plugin);
			}
		}
	}
}
