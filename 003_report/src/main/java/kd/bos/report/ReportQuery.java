package kd.bos.report;

import kd.bos.algo.DataSet;
import kd.bos.entity.report.ReportQueryBuilder;
import kd.bos.orm.ORM;

/**
 * Reads the rows of a query data source entity.
 */
public class ReportQuery {

	public DataSet queryData(ReportQueryBuilder builder) {
		return ORM.create().queryDataSet(getClass().getName(), builder.getEntityType().getName(),
				builder.getSelectFields(), builder.getFilters());
	}
}
