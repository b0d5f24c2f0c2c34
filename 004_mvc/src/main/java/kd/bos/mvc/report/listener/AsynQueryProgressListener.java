/*
 * Updates the progress bar during an asynchronous report query. Each progress event is ignored
 * while an export is in progress. Below 100 the cached progress is passed to the event. At 100 or
 * more, the data is shown together with any pending query message, or else the cached exception is
 * reported. Either way the bar is then stopped and hidden.
 */
package kd.bos.mvc.report.listener;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.form.control.ProgressBar;
import kd.bos.form.control.events.ProgressEvent;
import kd.bos.form.control.events.ProgresssListener;
import kd.bos.mvc.report.ReportView;

/**
 * 异步查询进度条监听器
 *
 */
public class AsynQueryProgressListener extends ReportProgressListenerBase implements ProgresssListener {

    public AsynQueryProgressListener(ReportView view) {
        this.view = view;
    }

    @Override
    public void onProgress(ProgressEvent evt) {
        // Export progress belongs to the export listener, so returning here keeps the two from
        // driving the bar at once.
        if (isExportProgressing()) {
            return;
        }

        ProgressBar bar = view.getControl("progressbarap");
        int progress = getProgress();
        // Values above 100 are capped to 100 on the event.
        if (progress >= 100) {
            evt.setProgress(100);

            String msg = reportCache.getExcptionMsg(getPageId());
            if (StringUtils.isBlank(msg)) {
                showQueryMessage(view);
                view.showData();
            } else {
                view.showErrMessage(msg, ResManager.loadKDString("报表查询异常:",
                        "AsynQueryProgressListener_0", "bos-form-mvc"));
                view.getPageCache().put("isReportSearching", "false");
                getReportCache().clearExceptionMsg(getPageId());
            }

            bar.stop();
            view.setVisible(Boolean.valueOf(false), new String[] {"progressbarap"});
        } else {
            evt.setProgress(progress);
        }
    }

    /**
     * 显示查询参数中携带的提示信息，显示后将其清除
     *
     * @param view
     */
    private void showQueryMessage(ReportView view) {
        // The message is cleared and the parameter is stored back before showing it, so the
        // message appears only once.
        ReportQueryParam queryParam = reportCache.getReportQueryParam(pageId);
        String message = queryParam.getMessage();
        if (StringUtils.isNotEmpty(message)) {
            queryParam.setMessage(null);
            reportCache.setReportQueryParam(pageId, queryParam);
            view.showMessage(message);
        }
    }
}
