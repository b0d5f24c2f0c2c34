/*
 * Runs a report query for one grid control and turns the cached results into pages of rows for
 * that grid. query() tags each run with a fresh id in the page cache. It then either sends a
 * realtime background job or calls the report service's doQuery in the same request, and in both
 * cases sets the model's task result back to null. All the public getRowData overloads lead to one
 * private method that does the work. That method reads the task result, loads more batches when
 * the result comes in batches, asks it for a row set, and converts the rows into a
 * DynamicObjectCollection typed from the report columns. It then passes that collection to the
 * view's report plugins.
 */
package kd.bos.mvc.report;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import kd.bos.algo.AlgoException;
import kd.bos.cache.ThreadCache;
import kd.bos.context.RequestContext;
import kd.bos.data.BusinessDataReader;
import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.ICollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.entity.report.AbstractReportColumn;
import kd.bos.entity.report.MulBasedataReportColumn;
import kd.bos.entity.report.ReportByBatchTaskResult;
import kd.bos.entity.report.ReportCacheManager;
import kd.bos.entity.report.ReportColumn;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.entity.report.ReportRowSet;
import kd.bos.entity.report.ReportTaskParam;
import kd.bos.entity.report.ReportTaskResult;
import kd.bos.exception.KDBizException;
import kd.bos.form.IPageCache;
import kd.bos.form.control.AbstractGrid;
import kd.bos.form.plugin.FormViewPluginProxy;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mservice.report.ReportService;
import kd.bos.report.AbstractReportListModel;
import kd.bos.report.plugin.ReportViewPluginProxy;
import kd.bos.schedule.api.JobInfo;
import kd.bos.schedule.api.JobType;
import kd.bos.schedule.executor.JobClient;
import kd.bos.servicehelper.DispatchServiceHelper;

import org.apache.commons.collections4.map.CaseInsensitiveMap;

/**
 * Page id, control id, item type and the report cache come from the base class, and subclasses can
 * add properties through registOtherProperty.
 */
public class ReportListModel extends AbstractReportListModel {

	private static final Log log = LogFactory.getLog(ReportListModel.class);
	/**
	 * Resource project name passed to ResManager together with each message key.
	 */
	private static final String BOS_FORM_MVC = "bos-form-mvc";

	@SuppressWarnings("unchecked")
	@Override
	protected void query() {

		// The same id goes to the page cache and, on the synchronous path, to ThreadCache; on the
		// asynchronous path it travels in the job parameters instead.
		String reportQueryId = UUID.randomUUID().toString();
		IPageCache pageCache = getView().getPageCache();
		pageCache.put("reportQueryId", reportQueryId);
		pageCache.saveChanges();
		if (isAsynQuery()) {
			asynQuery(reportQueryId);
		} else {
			ThreadCache.put("reportQueryId", reportQueryId);
			DispatchServiceHelper.invokeBOSService(getItemType().getAppId(), ReportService.class.getSimpleName(),
					"doQuery", new Object[] { getPageId(), getCtrlId() });
		}
		this.setReportTaskResult(null);
	}

	public DynamicObjectCollection getRowData(int startIndex, int length) {
		return getRowData(startIndex, length, null);
	}

	public DynamicObjectCollection getRowData(int startIndex, int length, String parentId) {
		return getRowData(startIndex, length, parentId, false);
	}

	public DynamicObjectCollection getRowData(int startIndex, int length, boolean onlyWithSelectedRows) {
		return getRowData(startIndex, length, null, onlyWithSelectedRows);
	}

	private DynamicObjectCollection getRowData(int startIndex, int length, String parentId,
			boolean onlyWithSelectedRows) {
		return getRowData(startIndex, length, parentId, onlyWithSelectedRows, true);
	}

	/**
	 * Throws a KDBizException when no task result is held. isRetry is true only on the outer call,
	 * so an AlgoException triggers at most one fresh doQuery followed by one more read. A second
	 * failure propagates to the caller.
	 */
	private DynamicObjectCollection getRowData(int startIndex, int length, String parentId,
			boolean onlyWithSelectedRows, boolean isRetry) {
		ReportTaskResult result = this.getReportTaskResult();
		if (result == null) {
			log.error("ReportListModel.getRowData, reportTaskResult is null, pageId={}, ctrlId={}", this.getPageId(),
					this.getCtrlId());
			// The message tells the user that the cached data is gone and asks them to refresh or
			// query again.
			throw new KDBizException(ResManager.loadKDString("缓存失效导致无法展示数据，请刷新或重新查询。", "ReportListModel_0",
					BOS_FORM_MVC, new Object[0]));
		}
		List<ReportColumn> cols = result.getReportColumnList();
		ReportQueryParam queryParam = getReportQueryParam();
		int realloadCount = 0;
		// 如果需要分批获取，先预加载批次数据
		if (result instanceof ReportByBatchTaskResult && (startIndex != 0 || length != 0)) {
			ReportByBatchTaskResult batchTskR = (ReportByBatchTaskResult) result;
			realloadCount = preFetchBatchData(startIndex, length, batchTskR, queryParam);
			// A negative value means no batch was loaded. Together with a start beyond the rows
			// loaded so far, this means the requested page lies past the end of the data, so an
			// empty collection of the right type is returned.
			if (realloadCount < 0 && startIndex > batchTskR.getBatchLoadInfo().getLoadedRowCount()) {
				DynamicObjectType itemType = ReportPropUtil.createReportType(this.getItemType(), cols);
				// 没有数据返回空的集合
				return new DynamicObjectCollection(itemType, null);
			}
		}
		// If either bound is negative, both are reset, so the row set is always requested with (0,
		// 0) in that case.
		if (startIndex < 0 || length < 0) {
			startIndex = 0;
			length = 0;
		}
		ReportRowSet rowSet = null;
		try {
			rowSet = getReportRowSet(startIndex, length, parentId);
		} catch (AlgoException e) {
			if (isRetry) {
				// 重新查询后再取一次数据
				this.setReportTaskResult(null);
				DispatchServiceHelper.invokeBOSService(getItemType().getAppId(), ReportService.class.getSimpleName(),
						"doQuery", new Object[] { getPageId(), getCtrlId() });
				// Passes false so that a second AlgoException is rethrown instead of starting
				// another query.
				return getRowData(startIndex, length, parentId, onlyWithSelectedRows, false);
			}
			throw e;
		}
		DynamicObjectCollection rowColl = this.toDynamicObjectCollection(rowSet, cols, startIndex, parentId,
				onlyWithSelectedRows);
		processRowData(rowColl);
		return rowColl;
	}

	/**
	 * needFetchMore gives the index of the next batch to load, or a value of zero or less when
	 * none is needed. The service loads the batch and returns a cache id, and addBatchData records
	 * it, returning the rows added and whether another batch is still needed. The updated result
	 * is written back to the report cache so later pages see the loaded batches. The rows are
	 * summed over the recursion, and the final call adds its non-positive value. For example,
	 * batches of 100 and then 50 rows, followed by a final value of 0, give 150.
	 */
	private int preFetchBatchData(int startIndex, int length, ReportByBatchTaskResult batchTskR,
			ReportQueryParam queryParam) {
		int batchIndex = batchTskR.needFetchMore(startIndex, length);
		if (batchIndex > 0) {
			String cacheId = (String) DispatchServiceHelper.invokeBOSService(getItemType().getAppId(),
					ReportService.class.getSimpleName(), "doQueryByBatch",
					new Object[] { getPageId(), getCtrlId(), batchIndex });
			Tuple<Integer, Boolean> batchResult = batchTskR.addBatchData(startIndex, length, batchIndex, cacheId);
			getReportCache().setReportTaskResult(getPageId(), getCtrlId(), batchTskR);
			if (batchResult.item2) {
				// 还需要继续获取下一批次
				return preFetchBatchData(startIndex, length, batchTskR, queryParam) + batchResult.item1;
			} else {
				return batchResult.item1;
			}
		}
		return batchIndex;
	}

	/**
	 * Builds a map from field key to display-formatted summary value. Only columns with an entry
	 * in the summary value map are included, and the map is empty when no task result is held.
	 */
	protected Map<String, Object> formatSummaryValue() {
		Map<String, Object> formatSummaryValue = new HashMap<>(16);
		ReportTaskResult result = this.getReportTaskResult();
		if (result != null) {
			List<ReportColumn> cols = result.getReportColumnList();
			DynamicObjectType itemType = ReportPropUtil.createReportType(this.getItemType(), cols);
			DynamicObject obj = new DynamicObject(itemType);
			for (AbstractReportColumn column : cols) {
				String fieldKey = ((ReportColumn) column).getFieldKey();
				if (getSummaryValueMap().containsKey(fieldKey)) {
					Object srcValue = getSummaryValueMap().get(fieldKey);
					// One object is shared across the columns, so when a value is formatted the
					// object already holds that value and the summary values set before it.
					obj.set(fieldKey, srcValue);
					Object formatValue = ((ReportColumn) column).formatCell(obj, srcValue,null);
					formatSummaryValue.put(fieldKey, formatValue);
				}
			}
		}
		return formatSummaryValue;
	}

	private ReportRowSet getReportRowSet(int startIndex, int length, String parentId) {
		ReportTaskResult result = this.getReportTaskResult();
		ReportRowSet rowSet = result.getData(startIndex, length, parentId);
		return rowSet;
	}

	/**
	 * Turns the row set into typed objects. A column is read by its date index when it has one,
	 * otherwise by its field key. Columns missing from the row set, or without a property of that
	 * name in the type, are left out.
	 */
	private DynamicObjectCollection toDynamicObjectCollection(ReportRowSet rowSet, List<ReportColumn> columns,
			int startIndex, String parentId, boolean onlyWithSelectedRows) {
		DynamicObjectType itemType = ReportPropUtil.createReportType(this.getItemType(), columns);
		registOtherProperty(itemType);
		DynamicObjectCollection rowData = new DynamicObjectCollection(itemType, null);
		// Plain data-source queries, meaning no plugin class and a data source id, return
		// multi-select basedata as a separate fbasedataid column.
		Boolean isQueryDS = StringUtils.isBlank(this.getPluginClassName())
				&& !StringUtils.isBlank(getDataSourceId());
		List<Tuple<String, DynamicProperty>> colMap = new ArrayList<>(itemType.getProperties().size());
		for (ReportColumn column : columns) {
			String key = column.getDateIndex() == null ? column.getFieldKey() : column.getDateIndex();
			if (isQueryDS && column instanceof MulBasedataReportColumn) {
				// 多选基础资料需要
				key = key + ".fbasedataid";
			}
			if (rowSet.containsColumn(key)) {
				DynamicProperty property = itemType.getProperty(column.getFieldKey());
				if (property == null) {
					continue;
				}
				colMap.add(new Tuple<>(key, property));
			}
		}
		AbstractGrid.GridState entryState = getEntryState();
		// seq is 1-based and counts from the page start, so a page starting at index 20 numbers
		// its first row 21. Unselected rows that are skipped still advance seq, so the numbers
		// match the rows' positions in the grid.
		int seq = startIndex + 1;
		while (rowSet.next()) {
			if (onlyWithSelectedRows && !isSelectedData(entryState, seq)) {
				seq++;
				continue;
			}
			DynamicObject obj = toDynamicObject(rowSet, itemType, colMap, isQueryDS);
			if (parentId == null) {
				// 分录重新排序
				obj.set("fseq", seq++);
			}
			rowData.add(obj);
		}
		// Rows hold only reference ids at this point; referenced basedata is loaded for the whole
		// page in one call.
		BusinessDataReader.loadRefence(rowData.toArray(new DynamicObject[0]), itemType);
		return rowData;
	}

	/**
	 * 判断是否是选中的行。
	 */
	private boolean isSelectedData(AbstractGrid.GridState entryState, int seq) {
		// In select-all mode a row counts as selected unless it is listed in notSelRows; otherwise
		// it must be listed in selRows. Both lists hold 1-based sequence numbers.
		if (entryState.isSelectAllRows()) {
			if (!((List<Integer>) entryState.get("notSelRows")).contains(seq)) {
				return true;
			}
		} else {
			if (((List<Integer>) entryState.get("selRows")).contains(seq)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The control states are stored as a JSON map in the page cache and looked up by control id,
	 * ignoring case. A missing or blank entry yields an empty grid state.
	 */
	private AbstractGrid.GridState getEntryState() {
		IPageCache pageCache = getView().getPageCache();
		String states = pageCache.get("controlstates");
		Map<String, Object> controlViewStates;
		if (StringUtils.isBlank(states)) {
			controlViewStates = new CaseInsensitiveMap();
		} else {
			controlViewStates = (Map<String, Object>) SerializationUtils.fromJsonString(states, CaseInsensitiveMap.class);
		}
		Map<String, Object> state = (Map<String, Object>) controlViewStates.get(this.getCtrlId());
		if (state == null) {
			state = new HashMap<String, Object>();
		}
		return new AbstractGrid.GridState(this.getCtrlId(), state);
	}

	/**
	 * 注册实体中没有的属性，可用于服务端计算属性的映射。
	 *
	 * @param type：根据报表列创建的动态实体类型
	 */
	protected void registOtherProperty(DynamicObjectType type) {

	}

	/**
	 * The values are set between beginInit and endInit. On the data-source path each row carries
	 * one id for a multi-select basedata column, so each row gets exactly one entry; other
	 * collection properties stay empty. Basedata properties receive only their reference id, which
	 * loadRefence resolves later.
	 */
	private DynamicObject toDynamicObject(ReportRowSet rowSet, DynamicObjectType itemType,
			List<Tuple<String, DynamicProperty>> colMap, boolean isQueryDS) {
		DynamicObject obj = new DynamicObject(itemType);
		obj.beginInit();
		for (Tuple<String, DynamicProperty> colItem : colMap) {
			String key = colItem.item1;
			DynamicProperty property = colItem.item2;
			if (isQueryDS && property instanceof ICollectionProperty) {
				// 只处理多选基础资料
				if (property instanceof MulBasedataProp) {
					DynamicObjectCollection objs = (DynamicObjectCollection) obj.get(property);
					DynamicObject col = objs.addNew();
					col.set("fbasedataid_id", rowSet.getObject(key));
				}
			} else {
				if(property instanceof BasedataProp) {
					((BasedataProp)property).getRefIdProp().setValueFast(obj, rowSet.getObject(key));
				} else {
					property.setValueFast(obj, rowSet.getObject(key));
				}
			}
		}
		obj.endInit();
		return obj;
	}

	/**
	 * 处理 查询结果中每行的数据
	 */
	private void processRowData(DynamicObjectCollection pageData) {
		// The plugin event is fired only when the view's plugin proxy is a ReportViewPluginProxy;
		// otherwise the rows are returned as they are.
		ReportQueryParam queryParam = getReportCache().getReportQueryParam(getPageId());
		FormViewPluginProxy pluginProxy = this.getView().getService(FormViewPluginProxy.class);
		if (pluginProxy instanceof ReportViewPluginProxy) {
			((ReportViewPluginProxy) pluginProxy).fireProcessRowData(getCtrlId(), pageData, queryParam);
		}
	}

	/**
	 * The job runs ReportTask as the current user and organisation. Its parameters let the task
	 * find the page, control and query run. The job's task id is kept in the page cache, and the
	 * report's progress starts at 5.
	 */
	private void asynQuery(String reportQueryId) {
		JobInfo job = new JobInfo();
		job.setJobType(JobType.REALTIME);
		job.setName(this.getItemType().getDisplayName().getDefaultItem());
		job.setTaskClassname("kd.bos.mvc.report.ReportTask");
		job.setRunByUserId(RequestContext.get().getCurrUserId());
		job.setRunByOrgId(RequestContext.get().getOrgId());
		job.setAppId(this.getItemType().getAppId());
		Map<String, Object> params = new HashMap<>();
		params.put("pageId", getPageId());
		params.put("ctrlId", getCtrlId());
		params.put("appId", getItemType().getAppId());
		params.put("type", "reportQuery");
		params.put("reportQueryId", reportQueryId);
		job.setParams(params);
		String taskId = JobClient.dispatch(job);
		IPageCache pageCache = getView().getPageCache();
		pageCache.put("taskId", taskId);
		ReportCacheManager.getInstance().getCache().setProgress(getPageId(), 5);
	}

	/**
	 * 获取其他查询条件
	 */
	public Object getOtherQueryParam() {
		// Returns null until a ReportTaskParam has been stored for this page and control.
		ReportTaskParam param = getReportCache().getReportTaskParam(this.getPageId(), this.getCtrlId());
		if (param == null) {
			// 还没有 ReportTaskParam
			return null;
		}
		return getReportCache().getOtherQueryParam(param, getPageId());
	}

	public ReportQueryParam getReportQueryParam() {
		return getReportCache().getReportQueryParam(this.getPageId());
	}

}
