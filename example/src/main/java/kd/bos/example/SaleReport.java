/*
 * Builds the report's data set from ex_sale in the "example" region, giving number and amount
 * ordered by number.
 */
package kd.bos.example;

import java.util.ArrayList;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.entity.report.AbstractReportListDataPlugin;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;

/**
 * The query of the example's sales report: the sales of the search's fast filter.
 */
public class SaleReport extends AbstractReportListDataPlugin {

	@Override
	public DataSet query(ReportQueryParam queryParam, Object selectedObj) {
		List<QFilter> filters = new ArrayList<>();
		// With no fast filter the query runs with no filters and returns every row.
		if (queryParam.getFilter().getFastFilter() != null) {
			filters.addAll(queryParam.getFilter().getFastFilter().getFastQFilters());
		}
		return ORM.create().queryDataSet("example", "ex_sale", "number, amount", filters.toArray(new QFilter[0]), "number");
	}
}
