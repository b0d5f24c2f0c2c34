package kd.bos.mservice.report;

import kd.bos.entity.report.IProgressRecorder;
import kd.bos.entity.report.ReportCacheManager;

/**
 * Writes a report plugin's progress to the report cache of its page.
 */
public class ReportProgressRecorder implements IProgressRecorder {

	private final String pageId;

	public ReportProgressRecorder(String pageId) {
		this.pageId = pageId;
	}

	@Override
	public void setProgress(int progress) {
		ReportCacheManager.getInstance().getCache().setProgress(pageId, progress);
	}
}
