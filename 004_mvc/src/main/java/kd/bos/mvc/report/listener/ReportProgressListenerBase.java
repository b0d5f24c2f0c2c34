package kd.bos.mvc.report.listener;

import kd.bos.entity.report.IReportCache;
import kd.bos.entity.report.ReportCacheManager;
import kd.bos.mvc.report.ReportView;

/**
 * What the progress listeners of a report view share: its page, the report cache and the kind of
 * task ("query" or "export") the progress is of.
 */
public abstract class ReportProgressListenerBase {

	protected ReportView view;
	protected String pageId;
	protected IReportCache reportCache = ReportCacheManager.getInstance().getCache();

	protected String getPageId() {
		pageId = view.getPageId();
		return pageId;
	}

	protected IReportCache getReportCache() {
		return reportCache;
	}

	protected int getProgress() {
		return reportCache.getProgress(getPageId());
	}

	protected boolean isExportProgressing() {
		return "export".equals(reportCache.getProgressType(getPageId()));
	}
}
