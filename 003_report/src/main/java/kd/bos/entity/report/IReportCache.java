/*
 * Entries are keyed by page id; task parameters and results are also keyed by control id, so
 * several report controls on one page keep separate entries. ReportCacheManager loads the
 * implementation by class name and hands out one shared instance.
 */
package kd.bos.entity.report;

/**
 * What a report page keeps between requests and between the nodes that serve it: task and query
 * parameters, results, progress, errors.
 */
public interface IReportCache {

	/**
	 * The same page and control pair must be used to read back what was set.
	 */
	void setReportTaskParam(String pageId, String ctrlId, ReportTaskParam param);

	ReportTaskParam getReportTaskParam(String pageId, String ctrlId);

	void setReportQueryParam(String pageId, ReportQueryParam queryParam);

	ReportQueryParam getReportQueryParam(String pageId);

	Object getOtherQueryParam(ReportTaskParam param, String pageId);

	void setReportTaskResult(String pageId, String ctrlId, ReportTaskResult result);

	ReportTaskResult getReportTaskResult(String pageId, String ctrlId);

	void setReportTreeModel(String pageId, TreeModel treeModel);

	TreeModel getReportTreeModel(String pageId);

	void setProgress(String pageId, int progress);

	int getProgress(String pageId);

	void setProgressType(String pageId, String type);

	String getProgressType(String pageId);

	void setDownloadUrl(String pageId, String url);

	String getDownloadUrl(String pageId);

	void clear(String pageId, String ctrlId);

	String getExcptionMsg(String pageId);

	void setExceptionMsg(String pageId, String msg);

	void clearExceptionMsg(String pageId);

	boolean isLargeData(String pageId);

	void setLargeData(String pageId, boolean largeData);
}
