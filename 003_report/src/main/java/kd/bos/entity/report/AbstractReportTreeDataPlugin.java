package kd.bos.entity.report;

import java.util.List;

import kd.bos.entity.tree.TreeNode;

/**
 * The app's query of a tree report. The report service sets progerssRecorder before it calls
 * query.
 */
public abstract class AbstractReportTreeDataPlugin {

	private IProgressRecorder progerssRecorder;

	public abstract List<TreeNode> query(ReportQueryParam queryParam, String otherParam) throws Throwable;

	public IProgressRecorder getProgressRecorder() {
		return progerssRecorder;
	}
}
