/*
 * Passes a report view's report events only to those of its plugins that are
 * AbstractReportFormPlugin instances, in the order getPlugIns returns them. Each fire method wraps
 * its plugin call in a lambda and hands it to reportPlugins, which does the filtering and the
 * cast, so plugins of other kinds never receive these events.
 */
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

	/**
	 * Every report plugin gets the same event object, so a cancel set by one plugin is seen by the
	 * plugins after it and by the caller, unless a later plugin clears it.
	 */
	public void fireVerifyQuery(QueryEvent evt) {
		reportPlugins(p -> p.verifyQuery(evt));
	}

	public void fireBeforeQuery(ReportQueryParam queryParam) {
		reportPlugins(p -> p.beforeQuery(queryParam));
	}

	public void fireAfterQuery(ReportQueryParam queryParam) {
		reportPlugins(p -> p.afterQuery(queryParam));
	}

	/**
	 * All plugins get the same rowData collection, so a change one plugin makes reaches the
	 * plugins after it and the rows that follow.
	 */
	public void fireProcessRowData(String gridPK, DynamicObjectCollection rowData, ReportQueryParam queryParam) {
		reportPlugins(p -> p.processRowData(gridPK, rowData, queryParam));
	}

	/**
	 * Plugins that are not report plugins are skipped rather than cast, so an ordinary form plugin
	 * in the list causes no ClassCastException.
	 */
	private void reportPlugins(Consumer<AbstractReportFormPlugin> event) {
		for (AbstractFormPlugin plugin : getPlugIns()) {
			if (plugin instanceof AbstractReportFormPlugin) {
				event.accept((AbstractReportFormPlugin) plugin);
			}
		}
	}

	public void fireInitDefaultQueryParam(ReportQueryParam queryParam) {
		reportPlugins(p -> p.initDefaultQueryParam(queryParam));
	}

	public void fireFilterContainerInit(FilterContainerInitEvent evt, ReportQueryParam queryParam) {
		reportPlugins(p -> p.filterContainerInit(evt, queryParam));
	}

	public void fireFilterContainerSearchClick(FilterContainerSearchClickArgs args) {
		reportPlugins(p -> p.filterContainerSearchClick(args));
	}

	public void fireFilterContainerBeforeF7Select(String fieldName) {
		reportPlugins(p -> p.filterContainerBeforeF7Select(fieldName));
	}
}
