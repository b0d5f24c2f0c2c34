package kd.bos.mvc.report.export;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.report.IReportCache;
import kd.bos.exception.KDBizException;
import kd.bos.form.IPageCache;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.report.ReportView;

/**
 * Writes a large report's workbook: the progress goes to the report cache as the rows are
 * written, then the download url, or the error; a stop the user asked for ends it.
 */
public class LargeDataThread implements Runnable {

	private static final Log log = LogFactory.getLog(LargeDataThread.class);
	private final ReportView view;

	public LargeDataThread(ReportView view) {
		this.view = view;
	}

	@Override
	public void run() {
		IReportCache cache = view.getReportCache();
		String pageId = view.getPageId();
		IPageCache pageCache = view.getPageCache();
		view.setExportProgress((total, percent) -> {
			if ("true".equals(pageCache.get("isStopExport"))) {
				throw new KDBizException(ResManager.loadKDString("引出已终止。", "LargeDataThread_0", "bos-form-mvc"));
			}
			cache.setProgress(pageId, Math.min(percent, 99));
		});
		try {
			cache.setDownloadUrl(pageId, view.getReportList().exportExcel());
		} catch (Exception e) {
			log.error("Large data export of page " + pageId + " failed", e);
			if (!"true".equals(pageCache.get("isStopExport"))) {
				cache.setExceptionMsg(pageId, e.getMessage());
			}
		} finally {
			view.setExportProgress(null);
			pageCache.put("isReportExporting", "false");
			cache.setProgress(pageId, 100);
		}
	}
}
