package kd.bos.report.plugin;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.form.control.events.FilterContainerInitEvent;
import kd.bos.form.events.FilterContainerSearchClickArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.report.events.QueryEvent;

/**
 * A plugin of a report form.
 */
public abstract class AbstractReportFormPlugin extends AbstractFormPlugin {

	/** Checks the query parameter before a query; evt.setCancel(true) stops the query. */
	public void verifyQuery(QueryEvent evt) {
	}

	public void beforeQuery(ReportQueryParam queryParam) {
	}

	public void afterQuery(ReportQueryParam queryParam) {
	}

	/** A page of rows of the list gridPK, before they go to the client. */
	public void processRowData(String gridPK, DynamicObjectCollection rowData, ReportQueryParam queryParam) {
	}

	public void initDefaultQueryParam(ReportQueryParam queryParam) {
	}

	public void filterContainerInit(FilterContainerInitEvent evt, ReportQueryParam queryParam) {
	}

	public void filterContainerSearchClick(FilterContainerSearchClickArgs args) {
	}

	/** The user is about to pick a value of the filter panel's base data column fieldName. */
	public void filterContainerBeforeF7Select(String fieldName) {
	}
}
