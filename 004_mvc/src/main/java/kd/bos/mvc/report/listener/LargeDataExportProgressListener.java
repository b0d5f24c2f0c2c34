/*
 * Updates the progress bar during a large data export and finishes the export when progress
 * reaches 100. Events are ignored unless an export is in progress. On completion, a cached
 * download URL means success: the file is downloaded and a notification is shown. With no URL, any
 * cached exception message is shown and cleared. The bar is then stopped and hidden.
 */
package kd.bos.mvc.report.listener;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.control.ProgressBar;
import kd.bos.form.control.events.ProgressEvent;
import kd.bos.form.control.events.ProgresssListener;
import kd.bos.mvc.report.ReportView;

/**
 * 大数据报报表导出进度条监听器
 *
 */
public class LargeDataExportProgressListener extends ReportProgressListenerBase implements ProgresssListener {

    public LargeDataExportProgressListener(ReportView view) {
        this.view = view;
    }

    @Override
    public void onProgress(ProgressEvent evt) {
        // Query progress is left to the query listener.
        if (!isExportProgressing()) {
            return;
        }

        ProgressBar bar = view.getControl("progressbarap");
        int progress = getProgress();
        if (progress >= 100) {
            String downloadUrl = getReportCache().getDownloadUrl(getPageId());
            // A non-blank URL marks success.
            if (StringUtils.isNotBlank(downloadUrl)) {
                // 导出成功，下载文件
                view.download(downloadUrl);
                view.showSuccessNotification(ResManager.loadKDString("引出成功。",
                        "LargeDataExportProgressListener_0", "bos-form-mvc"));
            } else {
                // 导出异常，显示异常信息
                String msg = getReportCache().getExcptionMsg(getPageId());
                // When both the URL and the message are blank, no notification is shown and the
                // searching flag is left as it is.
                if (StringUtils.isNotBlank(msg)) {
                    view.showErrorNotification(String.format(ResManager.loadKDString("报表引出异常，请查看日志分析: %s",
                            "LargeDataExportProgressListener_1", "bos-form-mvc"), msg));
                    getReportCache().clearExceptionMsg(getPageId());
                    view.getPageCache().put("isReportSearching", "false");
                }
            }

            // The bar is closed on success, failure or silent completion alike.
            evt.setProgress(100);
            bar.stop();
            view.setVisible(Boolean.valueOf(false), new String[] {"progressbarap"});
        } else {
            evt.setProgress(progress);
        }
    }
}
