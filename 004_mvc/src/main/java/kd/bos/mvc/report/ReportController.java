package kd.bos.mvc.report;

import kd.bos.filter.FilterContainer;
import kd.bos.mvc.form.FormController;

/**
 * The controller of a report view: after the data is created the filter panel binds it, which
 * fires the report's first query.
 */
public class ReportController extends FormController {

	public ReportController(ReportView view) {
		super(view);
	}

	@Override
	public void loadData() {
		super.loadData();
		FilterContainer filterContainer = ((ReportView) view).getFilterContainer();
		if (filterContainer != null) {
			filterContainer.bindData();
		}
	}

	/**
	 * Whether the view's report list is queried inline, joined to the tree's or left list's query whose
	 * node or row it shows the data of, also on a form queried as a job.
	 */
	public void setjoinQuery(boolean joinQuery) {
		((ReportView) view).setjoinQuery(joinQuery);
	}
}
