/*
 * Starts a large report export on a background thread. export first checks for data, then shows
 * the progress bar. It resets the page's cached progress type, progress and download URL, and sets
 * the client bar to zero. It then submits a LargeDataThread holding the view, together with the
 * current request context, to a shared pool. LargeDataExportProgressListener later reads the
 * download URL from the same report cache.
 */
package kd.bos.mvc.report.export;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.control.ProgressBar;
import kd.bos.report.ReportList;
import kd.bos.threads.ThreadPool;
import kd.bos.threads.ThreadPools;

/**
 * 大数据导出excel
 *
 */
public class LargeDataExcelExport extends AbstractReportExport {
    private static final String CONTROL_PROGRESSBARAP = "progressbarap";
    private static final String PROGRESSTYPE_EXPORT = "export";
    private static final int MAX_THREADS = 4;
    /**
     * The pool is static and holds four threads, so every instance of this class submits to the
     * same pool.
     */
    private static ThreadPool threadPool =
            ThreadPools.newFixedThreadPool("LargeDataExcelExport", MAX_THREADS);

    @Override
    public void export() {
        ReportList list = view.getReportList();
        // A null row at index 1 is treated as having no queried data. The method then returns
        // before the bar or cache is touched.
        DynamicObject rowData = list.getReportModel().getRowData(1);
        if (rowData == null) {
            view.showMessage(ResManager.loadKDString("没有可以引出的数据，请先查询后再导出。",
                    "LargeDataExcelExport_0", "bos-form-mvc"));
            return;
        }

        view.setVisible(Boolean.valueOf(true), new String[] {CONTROL_PROGRESSBARAP});
        ProgressBar bar = (ProgressBar) view.getControl(CONTROL_PROGRESSBARAP);
        // These values are reset before the thread starts, so progress polling begins from zero
        // with no leftover URL.
        view.getReportCache().setProgressType(view.getPageId(), PROGRESSTYPE_EXPORT);
        view.getReportCache().setProgress(view.getPageId(), 0);
        view.getReportCache().setDownloadUrl(view.getPageId(), "");
        IClientViewProxy proxy = view.getService(IClientViewProxy.class);
        proxy.setFieldProperty(bar.getKey(), "percent", 0);
        bar.start();

        // 启动导出大数据报表线程
        threadPool.submit(new LargeDataThread(view), RequestContext.get());
    }
}
