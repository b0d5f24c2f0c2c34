package kd.bos.mvc.report;

import java.util.Map;

import kd.bos.cache.ThreadCache;
import kd.bos.context.RequestContext;
import kd.bos.mservice.report.ReportService;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.servicehelper.DispatchServiceHelper;

/**
 * The job of a report list queried asynchronously (ReportListModel): runs the report service
 * under the job's context as the query reportQueryId; the service leaves its progress and result
 * in the report cache.
 */
public class ReportTask extends AbstractTask {

	@Override
	public void execute(RequestContext requestContext, Map<String, Object> params) {
		ThreadCache.put("reportQueryId", params.get("reportQueryId"));
		DispatchServiceHelper.invokeBOSService((String) params.get("appId"), ReportService.class.getSimpleName(),
				"doQuery", params.get("pageId"), params.get("ctrlId"));
	}
}
