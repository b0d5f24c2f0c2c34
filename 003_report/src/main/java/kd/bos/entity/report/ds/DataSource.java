package kd.bos.entity.report.ds;

import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.entity.report.AbstractReportColumn;

/**
 * A report's configured data source; the implementation class has a constructor taking the
 * query parameter and the selected object.
 */
public interface DataSource {

	DataSet getDataSet();

	List<AbstractReportColumn> getColumns(List<AbstractReportColumn> columns);
}
