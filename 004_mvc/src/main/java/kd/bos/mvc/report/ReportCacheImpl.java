/*
 * Keeps report-page state in a distributed sessionless cache, keyed by a fixed type prefix joined
 * to the page id and, for task parameters and task results, also the control id. Task parameters,
 * query parameters and task results are Java-serialized and Base64-encoded into strings. Tree
 * models go through the JSON serializer, and the other values are stored as plain strings. Query
 * parameters are also copied into a per-account local memory cache that is read first. Progress
 * goes to the scheduler's task store when the page cache holds a task id, and to the distributed
 * cache otherwise.
 */
package kd.bos.mvc.report;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Base64;

import kd.bos.cache.CacheConfigInfo;
import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeCacheHAPolicy;
import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.cache.LocalMemoryCache;
import kd.bos.cache.ThreadCache;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.serialization.DcJsonSerializer;
import kd.bos.dataentity.serialization.DynamicObjectSerializationBinder;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.cache.CacheKeyUtil;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.report.DynamicObjectJsonValue;
import kd.bos.entity.report.IReportCache;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.entity.report.ReportRowSet;
import kd.bos.entity.report.ReportTaskParam;
import kd.bos.entity.report.ReportTaskResult;
import kd.bos.entity.report.TreeModel;
import kd.bos.form.IPageCache;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.SessionManager;
import kd.bos.report.ReportSelectedRow;
import kd.bos.schedule.api.TaskInfo;
import kd.bos.schedule.executor.ExecutorService;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.schedule.ScheduleServiceHelper;
import kd.bos.dataentity.utils.StringUtils;

/**
 * 报表列表缓存实现类
 */
public class ReportCacheImpl implements IReportCache {

	private static final Log log = LogFactory.getLog(ReportCacheImpl.class);

	// 缓存类型，缓存查询参数
	private static final String REPORT_QUERY_PARAM = "report-query-param";
	// 缓存类型，缓存报表任务参数
	private static final String REPORT_TASK_PARAM = "report-task-param";
	// 缓存类型，缓存报表查询结果
	private static final String REPORT_TASK_RESULT = "report-task-result";
	// 缓存类型，缓存树模型结果
	private static final String REPORT_TREE_RESULT = "report-tree-result";
	// 缓存类型，缓存报表查询过程中的进度
	private static final String REPORT_TASK_PROGRESS = "report-task-progress";
	// 缓存类型,查询的临时文件路径
	private static final String REPORT_TEMP_FILES = "report-temp-files";
	// 缓存类型,缓存报表查询过程中的进度类型。
	private static final String REPORT_TASK_PROGRESS_TYPE = "report-task-progress-type";
	// 缓存类型,缓存报表下载路径。
	private static final String REPORT_TASK_DOWNLOADURL = "report-task-downloadUrl";
	// 缓存类型,缓存报表任务执行过程中异常信息。
	private static final String REPORT_TASK_EXCEPTIONMSG = "report-task-exceptionmsg";
	//缓存是否大数量
	private static final String REPORT_TASK_LARGEDATA = "report-task-largedata";

	/**
	 * 设置报表任务参数
	 * @param pageId
	 * @param ctrlId
	 * @param param
	 */
	@Override
	public void setReportTaskParam(String pageId, String ctrlId, ReportTaskParam param) {
		// A DynamicObject in the other-parameter slot is swapped for a JSON holder before
		// serialization, and getReportTaskParam swaps it back. The swap is done on the caller's
		// param object itself, so after this call its other parameter is the holder, not the
		// original DynamicObject.
		if (param.getOtherParam() instanceof DynamicObject) {
			DynamicObjectJsonValue val = toDynamicObjectJsonValue((DynamicObject) param.getOtherParam());
			param.setOtherParam(val);
		}
		// Each value type has its own named cache region, and the key still repeats the type
		// prefix with no separator. For pageId p1 and ctrlId c1 the key is report-task-paramp1c1.
		DistributeSessionlessCache cache = CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache(REPORT_TASK_PARAM, new DistributeCacheHAPolicy(true,true));
		cache.put(REPORT_TASK_PARAM + pageId + ctrlId, this.toSerializedString(param));
		log.info("kd.bos.mvc.report.ReportCacheImpl.setReportTaskParam 添加对象进缓存，key={}， value{}", REPORT_TASK_PARAM + pageId + ctrlId, param);

		// 查询任务初始化后，主动移除进度缓存
		cache = CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache(REPORT_TASK_PROGRESS,
				new DistributeCacheHAPolicy(true,true));
		// Storing a new task parameter drops this page's cached progress, so getProgress reads 0
		// until setProgress runs again, unless a scheduler task id makes it read the task store
		// instead.
		cache.remove(REPORT_TASK_PROGRESS + pageId);
		log.info("kd.bos.mvc.report.ReportCacheImpl.setReportTaskParam 移除缓存对象，key={}", REPORT_TASK_PROGRESS + pageId);
	}

	@Override
	public ReportTaskParam getReportTaskParam(String pageId, String ctrlId) {
		DistributeSessionlessCache cache = CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache(REPORT_TASK_PARAM, new DistributeCacheHAPolicy(true,true));
		String pageCacheJson = (String) cache.get(REPORT_TASK_PARAM + pageId + ctrlId);

		// A missing entry gives null. A string that cannot be decoded makes fromSerializedString
		// throw a RuntimeException.
		if (pageCacheJson == null) {
			return null;
		}

		ReportTaskParam param = (ReportTaskParam) this.fromSerializedString(pageCacheJson);
		// This reverses the conversion in setReportTaskParam. The entity type is looked up again
		// by the stored entity name.
		if (param.getOtherParam() instanceof DynamicObjectJsonValue) {
			DynamicObject obj = toDynamicObject((DynamicObjectJsonValue) param.getOtherParam());
			param.setOtherParam(obj);
		}
		return param;
	}

	/**
	 * 设置查询参数
	 * @param pageId
	 * @param queryParam
	 */
	@Override
	public void setReportQueryParam(String pageId, ReportQueryParam queryParam) {
		// The value is serialized once, and the same string goes to both the distributed and the
		// local cache.
		String queryParamStr = this.toSerializedString(queryParam);
		DistributeSessionlessCache cache = CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache(REPORT_QUERY_PARAM, new DistributeCacheHAPolicy(true,true));
		cache.put(REPORT_QUERY_PARAM + pageId, queryParamStr);
		log.info("kd.bos.mvc.report.ReportCacheImpl.setReportQueryParam 添加缓存对象，key={}， value={}", REPORT_QUERY_PARAM + pageId, queryParamStr);

		// The local copy is rewritten so that this node's next getReportQueryParam returns the new
		// value without a distributed lookup.
		LocalMemoryCache localCache = this.getLocalCache();
		localCache.remove(REPORT_QUERY_PARAM + pageId);
		localCache.put(REPORT_QUERY_PARAM + pageId, queryParamStr);
		log.info("kd.bos.mvc.report.ReportCacheImpl.setReportQueryParam 更新本地缓存，key={}， value={}", REPORT_QUERY_PARAM + pageId, queryParamStr);
	}

	/**
	 * 获取查询参数
	 * @param pageId
	 * @return
	 */
	@Override
	public ReportQueryParam getReportQueryParam(String pageId) {
		// The local cache is read first. On a miss, a value found in the distributed cache is
		// copied into the local cache for later reads.
		LocalMemoryCache localCache = this.getLocalCache();
		String pageCacheJson = (String) localCache.get(REPORT_QUERY_PARAM + pageId);
		if (pageCacheJson == null) {
			DistributeSessionlessCache cache = CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache(REPORT_QUERY_PARAM, new DistributeCacheHAPolicy(true,true));
			pageCacheJson = (String) cache.get(REPORT_QUERY_PARAM + pageId);
			if (pageCacheJson != null) {
				localCache.put(REPORT_QUERY_PARAM + pageId, pageCacheJson);
			}
		}

		// When neither cache holds the page, an empty ReportQueryParam is returned instead of
		// null, so callers always get an object.
		if (pageCacheJson == null) {
			// 查询条件为空，返回空的查询模型
			return new ReportQueryParam();
		}

		return (ReportQueryParam) this.fromSerializedString(pageCacheJson);
	}

	/**
	 * 获取报表之外的查询参数
	 * @param pageId
	 * @return
	 */
	@Override
	public Object getOtherQueryParam(ReportTaskParam param, String pageId) {
		Object otherParam = param.getOtherParam();

		// 如果是选中行参数，则获取选中行对应的DynamicObject作为业务查询参数
		if (otherParam instanceof ReportSelectedRow) {
			// For a selected-row parameter, the row is rebuilt as a DynamicObject. The method
			// reads the cached result for the row's control, builds the report type from the
			// entity type and the result's column list, and reads one row at the row index. It
			// returns null when no result is cached or the row set has no row.
			ReportSelectedRow selectedRow = (ReportSelectedRow) otherParam;

			ReportTaskResult result = this.getReportTaskResult(pageId, selectedRow.getCtrlId());
			DynamicObject selectedObj = null;
			if (result != null) {
				DynamicObjectType itemType = EntityMetadataCache.getDataEntityType(selectedRow.getEntityId());
				itemType = ReportPropUtil.createReportType(itemType, result.getReportColumnList());
				// The second argument asks for a single row starting at the selected row index.
				ReportRowSet rowSet = result.getData(selectedRow.getRowIndex(), 1);

				DataEntityPropertyCollection props = itemType.getProperties();
				if (rowSet.next()) {
					selectedObj = new DynamicObject(itemType);
					for (IDataEntityProperty property : props) {
						if (property == null) {
							continue;
						}

						// Properties with no column of the same name in the row set keep their
						// default values on the new object.
						if (!rowSet.containsColumn(property.getName())) {
							continue;
						}

						// For basedata properties, the row value is set on the reference-id
						// property rather than on the property itself. loadRefence then loads the
						// referenced objects from those ids.
						if (property instanceof BasedataProp) {
							((BasedataProp) property).getRefIdProp().setValue(selectedObj, rowSet.getObject(property.getName()));
						} else {
							property.setValue(selectedObj, rowSet.getObject(property.getName()));
						}
					}
					// This runs only after every column has been copied, so the reference ids are
					// in place when references are loaded.
					BusinessDataServiceHelper.loadRefence(new DynamicObject[] { selectedObj }, itemType);
				}
			}
			return selectedObj;
		}
		// Any other kind of parameter, including null, is returned unchanged.
		return otherParam;
	}

	/**
	 * 设置查询结果
	 * @param pageId
	 * @param result
	 */
	@Override
	public void setReportTaskResult(String pageId, String ctrlId, ReportTaskResult result) {
		// The write is skipped when this thread's query id no longer matches the page's current
		// query id. This keeps a stopped query from overwriting the result of a newer query.
		if (this.isStopQuery(pageId)) {
			log.info("已终止查询，缓存结果不更新");
			return;
		}

		DistributeSessionlessCache cache = CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache(REPORT_TASK_RESULT, new DistributeCacheHAPolicy(true,true));
		// A null result is serialized as a null reference, and reading it back gives null. The log
		// line below also handles null.
		cache.put(REPORT_TASK_RESULT + pageId + ctrlId, this.toSerializedString(result));
		log.info("kd.bos.mvc.report.ReportCacheImpl.setReportTaskResult 添加缓存对象, pageId:{}, ctrlId:{}, resultId:{}", pageId, ctrlId,
				result == null ? null : result.getResultId());
	}

	/**
	 * 获取查询结果
	 * @param pageId
	 * @return
	 */
	public ReportTaskResult getReportTaskResult(String pageId, String ctrlId) {
		DistributeSessionlessCache cache = CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache(REPORT_TASK_RESULT, new DistributeCacheHAPolicy(true,true));
		String pageCacheJson = (String) cache.get(REPORT_TASK_RESULT + pageId + ctrlId);

		if (pageCacheJson == null) {
			return null;
		}

		return (ReportTaskResult) this.fromSerializedString(pageCacheJson);
	}

	/**
	 * 设置树模型结果
	 */
	public void setReportTreeModel(String pageId, TreeModel treeModel) {
		DistributeSessionlessCache cache = CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache(REPORT_TREE_RESULT, new DistributeCacheHAPolicy(true,true));
		// Unlike the other cached objects, the tree model is stored as JSON text. It is serialized
		// twice, once for the cache and once for the log line.
		cache.put(REPORT_TREE_RESULT + pageId, SerializationUtils.toJsonString(treeModel));
		log.info("kd.bos.mvc.report.ReportCacheImpl.setReportTreeModel 添加缓存对象，key={}， value={}", REPORT_TREE_RESULT + pageId,
				SerializationUtils.toJsonString(treeModel));
	}

	/**
	 * 获取树模型结果
	 */
	@Override
	public TreeModel getReportTreeModel(String pageId) {
		DistributeSessionlessCache cache = CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache(REPORT_TREE_RESULT, new DistributeCacheHAPolicy(true,true));
		String pageCacheJson = (String) cache.get(REPORT_TREE_RESULT + pageId);

		if (pageCacheJson == null) {
			return null;
		}

		return SerializationUtils.fromJsonString(pageCacheJson, TreeModel.class);
	}

	/**
	 * 设置查询进度
	 * @param pageId
	 * @param progress
	 */
	@Override
	public void setProgress(String pageId, int progress) {
		// The task id comes from the current session's page cache. When it is present, progress is
		// written only to the scheduler's task store, and the distributed cache entry is left as
		// it was.
		String taskId = getTaskId(pageId);
		
		if(StringUtils.isNotEmpty(taskId))
		{
			ExecutorService.getInstance().getObjectFactory().getTaskDao().updateProgress(taskId, progress,null,null);
			return;
		}
		
		DistributeSessionlessCache cache = CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache(REPORT_TASK_PROGRESS, new DistributeCacheHAPolicy(true,true));
		cache.put(REPORT_TASK_PROGRESS + pageId, String.valueOf(progress));
		log.info("kd.bos.mvc.report.ReportCacheImpl.setProgress 添加缓存对象，key={}， value={}", REPORT_TASK_PROGRESS + pageId, String.valueOf(progress));
	}

	/**
	 * 获取查询进度
	 * @param pageId
	 * @return
	 */
	@Override
	public int getProgress(String pageId) {
		// A task id with no matching scheduler task falls through to the distributed cache.
		String taskId = getTaskId(pageId);
		
		if(StringUtils.isNotEmpty(taskId))
		{
			TaskInfo taskInfo = ScheduleServiceHelper.queryTask(taskId);
			if(taskInfo!=null)
				return taskInfo.getProgress();
		}
		
		DistributeSessionlessCache cache = CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache(REPORT_TASK_PROGRESS, new DistributeCacheHAPolicy(true,true));
		String progress = (String) cache.get(REPORT_TASK_PROGRESS + pageId);
		// A missing entry reads as 0. A stored value that is not a number makes parseInt throw
		// NumberFormatException.
		if (progress == null) {
			return 0;
		}

		return Integer.parseInt(progress);
	}

	/**
	 * 序列化缓存值为String类型 
	 * @param obj
	 * @return
	 */
	private String toSerializedString(Object obj) {
		try {
			// The object and everything it references must be Serializable. Otherwise the
			// NotSerializableException is wrapped in a RuntimeException. Base64 turns the bytes
			// into a string for the string-valued cache.
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ObjectOutputStream os = new ObjectOutputStream(out);
			os.writeObject(obj);
			return Base64.getEncoder().encodeToString(out.toByteArray());
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * 反序列化String类型为泛型对象
	 * @param s
	 * @return
	 */
	private Object fromSerializedString(String s) {
		try {
			// Text that is not valid Base64 throws IllegalArgumentException from the decoder.
			// This, like any stream or class-loading error, is rethrown as a RuntimeException.
			ByteArrayInputStream in = new ByteArrayInputStream(Base64.getDecoder().decode(s));
			ObjectInputStream is = new ObjectInputStream(in);
			return is.readObject();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private DynamicObject toDynamicObject(DynamicObjectJsonValue value) {
		DynamicObjectType type = EntityMetadataCache.getDataEntityType(value.getEntityId());
		DynamicObjectSerializationBinder binder = new DynamicObjectSerializationBinder(type);
		DcJsonSerializer jser = new DcJsonSerializer(binder);
		// Only the first element of the data array is read. toDynamicObjectJsonValue always writes
		// exactly one element.
		return (DynamicObject) jser.deserializeFromString(value.getData()[0], null);
	}

	private DynamicObjectJsonValue toDynamicObjectJsonValue(DynamicObject obj) {
		DynamicObjectType type = obj.getDynamicObjectType();
		DynamicObjectJsonValue val = new DynamicObjectJsonValue();
		val.setEntityId(type.getName());
		DynamicObjectSerializationBinder binder = new DynamicObjectSerializationBinder(type);
		DcJsonSerializer jser = new DcJsonSerializer(binder);
		// Both serializer settings are applied before serializeToString, which is the only call
		// that uses them.
		jser.setIsLocaleValueFull(true);
		binder.setOnlyDbProperty(false);
		val.setData(new String[]{jser.serializeToString(obj, null)});
		return val;
	}

	/**
	 * 设置查询进度的类型。
	 * @param pageId
	 * @param type
	 */
	@Override
	public void setProgressType(String pageId, String type) {
		
		// The progress type is stored as a plain string under the page id.
		DistributeSessionlessCache cache = CacheFactory.getCommonCacheFactory()
				.getDistributeSessionlessCache(REPORT_TASK_PROGRESS_TYPE, new DistributeCacheHAPolicy(true,true));
		cache.put(REPORT_TASK_PROGRESS_TYPE + pageId, type);
		log.info("kd.bos.mvc.report.ReportCacheImpl.setProgressType 添加缓存对象，key={}， value={}", REPORT_TASK_PROGRESS_TYPE + pageId, type);
	}

	/**
	 * 获取查询进度的类型
	 * @param pageId
	 * @return
	 */
	@Override
	public String getProgressType(String pageId) {
		DistributeSessionlessCache cache = CacheFactory.getCommonCacheFactory()
				.getDistributeSessionlessCache(REPORT_TASK_PROGRESS_TYPE, new DistributeCacheHAPolicy(true,true));
		return (String) cache.get(REPORT_TASK_PROGRESS_TYPE + pageId);
	}
	
	@Override
	public void setDownloadUrl(String pageId, String url) {
		DistributeSessionlessCache cache = CacheFactory.getCommonCacheFactory()
				.getDistributeSessionlessCache(REPORT_TASK_DOWNLOADURL, new DistributeCacheHAPolicy(true,true));
		cache.put(REPORT_TASK_DOWNLOADURL + pageId, url);
		log.info("kd.bos.mvc.report.ReportCacheImpl.setDownloadUrl 添加缓存对象，key={}， value={}", REPORT_TASK_DOWNLOADURL + pageId, url);
	}

	@Override
	public String getDownloadUrl(String pageId) {
		DistributeSessionlessCache cache = CacheFactory.getCommonCacheFactory()
				.getDistributeSessionlessCache(REPORT_TASK_DOWNLOADURL, new DistributeCacheHAPolicy(true,true));
		return (String) cache.get(REPORT_TASK_DOWNLOADURL + pageId);
	}

	/**
	 * 清除缓存对象
	 * @see kd.bos.entity.report.IReportCache#clear(java.lang.String, java.lang.String)
	 */
	@Override
	public void clear(String pageId, String ctrlId) {
		// Keys that include the control id are removed only for the given control, so other
		// controls on the same page keep their parameters and results. Keys built from the page id
		// alone are removed for the whole page.
		log.info("kd.bos.mvc.report.ReportCacheImpl.clear, pageId:{}, ctrlId:{}", pageId, ctrlId);
		CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache(REPORT_TASK_PARAM,new DistributeCacheHAPolicy(true,true))
				.remove(REPORT_TASK_PARAM + pageId + ctrlId);
		CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache(REPORT_QUERY_PARAM,new DistributeCacheHAPolicy(true,true))
				.remove(REPORT_QUERY_PARAM + pageId);
		CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache(REPORT_TASK_RESULT,new DistributeCacheHAPolicy(true,true))
				.remove(REPORT_TASK_RESULT + pageId + ctrlId);
		CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache(REPORT_TREE_RESULT,new DistributeCacheHAPolicy(true,true))
				.remove(REPORT_TREE_RESULT + pageId);
		CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache(REPORT_TASK_PROGRESS,new DistributeCacheHAPolicy(true,true))
				.remove(REPORT_TASK_PROGRESS + pageId);
		CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache(REPORT_TASK_PROGRESS,new DistributeCacheHAPolicy(true,true))
		.remove(REPORT_TEMP_FILES + pageId);
		CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache(REPORT_TASK_PROGRESS_TYPE,new DistributeCacheHAPolicy(true,true))
				.remove(REPORT_TASK_PROGRESS_TYPE + pageId);
		CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache(REPORT_TASK_DOWNLOADURL,new DistributeCacheHAPolicy(true,true))
				.remove(REPORT_TASK_DOWNLOADURL + pageId);
		
		CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache(REPORT_TASK_EXCEPTIONMSG,new DistributeCacheHAPolicy(true,true))
		.remove(REPORT_TASK_EXCEPTIONMSG + pageId);
	
		CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache(REPORT_TASK_LARGEDATA,new DistributeCacheHAPolicy(true,true))
		.remove(REPORT_TASK_LARGEDATA + pageId);
		
		// This clears the whole local report cache for the account, not just this page's entry.
		// Other pages then reload their query parameters from the distributed cache on their next
		// read.
		getLocalCache().clear();
	}
	
	@Override
	public String getExcptionMsg(String pageId) {
		DistributeSessionlessCache cache = CacheFactory.getCommonCacheFactory()
				.getDistributeSessionlessCache(REPORT_TASK_EXCEPTIONMSG, new DistributeCacheHAPolicy(true,true));
		return (String) cache.get(REPORT_TASK_EXCEPTIONMSG + pageId);
	}

	public void setExceptionMsg(String pageId, String msg) {
		DistributeSessionlessCache cache = CacheFactory.getCommonCacheFactory()
				.getDistributeSessionlessCache(REPORT_TASK_EXCEPTIONMSG, new DistributeCacheHAPolicy(true,true));
		cache.put(REPORT_TASK_EXCEPTIONMSG + pageId, msg);
		log.info("kd.bos.mvc.report.ReportCacheImpl.setExceptionMsg 添加缓存对象，key={}， value={}", REPORT_TASK_EXCEPTIONMSG + pageId, msg);
	}

	@Override
	public void clearExceptionMsg(String pageId) {
		CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache(REPORT_TASK_EXCEPTIONMSG,new DistributeCacheHAPolicy(true,true))
		.remove(REPORT_TASK_EXCEPTIONMSG + pageId);
		log.info("kd.bos.mvc.report.ReportCacheImpl.clearExceptionMsg 清除缓存对象，key={}", REPORT_TASK_EXCEPTIONMSG + pageId);
	}

	@Override
	public boolean isLargeData(String pageId) {
		DistributeSessionlessCache cache = CacheFactory.getCommonCacheFactory()
				.getDistributeSessionlessCache(REPORT_TASK_LARGEDATA, new DistributeCacheHAPolicy(true,true));
		// parseBoolean returns false for null, so a page with no stored flag counts as not large.
		return Boolean.parseBoolean((String) cache.get(REPORT_TASK_LARGEDATA + pageId));
	}

	public void setLargeData(String pageId,boolean largeData) {
		DistributeSessionlessCache cache = CacheFactory.getCommonCacheFactory()
				.getDistributeSessionlessCache(REPORT_TASK_LARGEDATA, new DistributeCacheHAPolicy(true,true));
		// The flag is stored as the text true or false, which isLargeData reads back with
		// parseBoolean.
		cache.put(REPORT_TASK_LARGEDATA + pageId, String.valueOf(largeData));
		log.info("kd.bos.mvc.report.ReportCacheImpl.setLargeData 添加缓存对象，key={}， value={}", REPORT_TASK_LARGEDATA + pageId, String.valueOf(largeData));
	}
	
	private String getTaskId(String pageId)
	{
		// This needs a current session. The page's "taskId" entry decides whether progress uses
		// the scheduler or the cache.
		IPageCache pageCache = SessionManager.getCurrent().getPageCache(pageId);
		return pageCache.get("taskId");
	}
	
	private boolean isStopQuery(String pageId) {
		// true: 跳过判断
		if (Boolean.getBoolean("report.query.ignorecheck")) {
			return false;
		}

		DistributeSessionlessCache pageCache = CacheFactory.getCommonCacheFactory()
				.getDistributeSessionlessCache("form-pagecache", new DistributeCacheHAPolicy(true,true));
		// The page's current query id is read from the form page cache under the account id plus
		// ".pagecache." plus pageId. If either this id or the thread's id is missing, the query is
		// not treated as stopped. For example, page q2 and thread q1 means stopped, and page q2
		// and thread q2 means not stopped.
		String queryId = pageCache.get(CacheKeyUtil.getAcctId() + ".pagecache." + pageId, "reportQueryId");
		if (StringUtils.isEmpty(queryId) || ThreadCache.get("reportQueryId") == null) {
			return false;
		}

		// 线程中的查询标识与页面缓存中的不一致，表示本次查询已经终止
		return queryId.equals(ThreadCache.get("reportQueryId")) ? false : true;
	}

	private LocalMemoryCache getLocalCache() {
		CacheConfigInfo info = new CacheConfigInfo();
		// Each call builds a fresh config and asks for the account's local cache named "report",
		// with a timeout value of 1800 (60 × 30).
		info.setTimeout(60 * 30);
		return CacheFactory.getCommonCacheFactory().$getOrCreateLocalMemoryCache(RequestContext.getOrCreate().getAccountId(), "report", info);
	}

}
