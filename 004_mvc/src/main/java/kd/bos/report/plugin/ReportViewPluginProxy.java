package kd.bos.report.plugin;

import java.util.function.Consumer;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.form.control.events.FilterContainerInitEvent;
import kd.bos.form.events.FilterContainerSearchClickArgs;
import kd.bos.form.plugin.FormViewPluginProxy;
import kd.bos.report.events.QueryEvent;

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

	private void fire(Consumer<AbstractReportFormPlugin> event) {
		for (AbstractFormPlugin plugin : getPlugIns()) {
			if (plugin instanceof AbstractReportFormPlugin) {
				event.accept((AbstractReportFormPlugin) plugin);
			}
		}
	}

	public void fireVerifyQuery(QueryEvent evt) {
		fire(p -> p.verifyQuery(evt));
	}

	public void fireBeforeQuery(ReportQueryParam queryParam) {
		fire(p -> p.beforeQuery(queryParam));
	}

	public void fireAfterQuery(ReportQueryParam queryParam) {
		fire(p -> p.afterQuery(queryParam));
	}

	public void fireInitDefaultQueryParam(ReportQueryParam queryParam) {
		fire(p -> p.initDefaultQueryParam(queryParam));
	}

	public void fireFilterContainerInit(FilterContainerInitEvent evt, ReportQueryParam queryParam) {
		fire(p -> p.filterContainerInit(evt, queryParam));
	}

	public void fireFilterContainerSearchClick(FilterContainerSearchClickArgs args) {
		fire(p -> p.filterContainerSearchClick(args));
	}

	public void fireFilterContainerBeforeF7Select(String fieldName) {
		fire(p -> p.filterContainerBeforeF7Select(fieldName));
	}
}
