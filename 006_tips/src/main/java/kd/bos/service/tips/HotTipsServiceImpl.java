/*
 * Pulls hot tips from a remote resource service into the local database and serves them, from a
 * cache, to form and list pages. syncTips checks the per-tenant switch and gets third-party app
 * credentials through getThirdApp. It then calls the remote API through getTipsData and converts
 * each entry to an entity object. In one new transaction it deletes the matching old rows, saves
 * the new ones and stamps the single sync-info row, then clears the cache entries it touched.
 * getHotTips resolves the page's form id and page type, then reads HotTipsCacheManager or falls
 * back to the database. It builds the result with the builder chosen for that page type and caches
 * it, caching an empty list too.
 */
package kd.bos.service.tips;

import java.sql.ResultSet;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.ThreeTuple;
import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.ResultSetHandler;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.dbversion.IndustryVersionInfo;
import kd.bos.dbversion.IndustryVersionService;
import kd.bos.entity.DBVersion;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.MobileFormShowParameter;
import kd.bos.license.api.ILicenseService;
import kd.bos.list.ListShowParameter;
import kd.bos.list.MobileListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.mvc.SessionManager;
import kd.bos.mvc.bill.MobileBillView;
import kd.bos.mvc.list.MobileListView;
import kd.bos.open.res.model.ThirdAppApplyDto;
import kd.bos.open.res.model.ThirdAppApplyInfoDto;
import kd.bos.open.res.service.ThirdAppApplyClientService;
import kd.bos.openapi.common.result.CustomApiResult;
import kd.bos.openapi.servicehelper.DispatchApiServiceHelper;
import kd.bos.orm.query.QFilter;
import kd.bos.service.ServiceFactory;
import kd.bos.service.authorize.model.ApiCommonResult;
import kd.bos.service.tips.builder.FormBuilder;
import kd.bos.service.tips.builder.IHottipsBuilder;
import kd.bos.service.tips.builder.ListBuilder;
import kd.bos.service.tips.builder.MobileFormBuild;
import kd.bos.service.tips.builder.MobileListBuilder;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.session.SystemPropertyUtils;
import kd.bos.trace.TraceSpan;
import kd.bos.trace.Tracer;

/**
 * @condition description 热点Tips服务实现类
 * @condition package kd.bos.service.tips
 * @condition className HotTipsServiceImpl
 */
public class HotTipsServiceImpl implements IHotTipsService
{
	private final static Log log = LogFactory.getLog(HotTipsServiceImpl.class);

	// -----------------------------------------------------------
	//  -------------------   常量定义   ----------------------
	// -----------------------------------------------------------
	private static final String BOS_MSERVICE_FORM = "bos-mservice-form";

	private final static String KEY_ID = "id";

	// 该表单Tips所属的表单id
	private final static String KEY_FORMID = "formid";

	// 该表单Tips所属表单Id key
	private final static String KEY_FORM_ID = "formId";

	// 该表单的Tips数据
	private final static String KEY_TIPSDATA = "tipsdata";

	// 控件标识key
	private final static String KEY_CONTROLKEY = "controlkey";

	// 表单类型
	private final static String KEY_FORM_TYPE = "formType";
	/**
	 * Lower-case names such as formtype and formid are the stored entity fields, while the
	 * camel-case keys such as formType and formId are read from the incoming payload.
	 */
	private final static String KEY_FORMTYPE = "formtype";

	// 本次同步的产品Key
	private final static String KEY_PRODUCT = "product";

	// 本次同步的产品Id
	private final static String KEY_PRODUCT_ID = "productId";

	// 控件id Key
	private final static String KEY_CONTROL_ID = "controlId";

	// 审核日期
	private final static String KEY_AUDITTIME = "audittime";

	// 同步日期
	private final static String KEY_SYNCTIME = "synctime";

	// 版本号
	private final static String KEY_VERSION = "version";

	// tips发布应用id
	private final static String KEY_BIZAPP = "bizapp";
	/**
	 * The bizcloud field receives the payload's bizCloudId and bizapp receives its appId, both
	 * copied in convertToDynamicObject.
	 */
	private final static String KEY_BIZCLOUD = "bizcloud";

	//本次同步的应用ID
	private final static String KEY_APPID = "appId";

	//本次同步的云ID
	private final static String KEY_BIZCLOUD_ID = "bizCloudId";

	// 同步tips Api
	private final static String TIPS_SYNC_API = "/kapi/v2/poa/SyncTips";
	/**
	 * Default sync endpoint, used by getTipsSyncResApi only when the tenant property
	 * bos.hottips.sync.url is blank.
	 */
	private final static String TIPS_SYNC_RES_API = "https://resource.vendor.example/kapi/v2/kdec/kdec_poa/tips/syncTips";

	/**
	 * Raw SQL in delTipsData goes to this table, while the ORM save and load go through the entity
	 * id, so old rows are removed by table and new ones written by entity.
	 */
	private static final String TIPS_TABLE = "t_bas_hottips";
	private static final String TIPS_ENTITY_ID = "bos_hottips";

	// 是否集成在线Tips
	private static final String BOS_HOTTIPS_ON = "bos.hottips.on";

	// 同步接口地址
	private final static String BOS_HOTTIPS_SYNC_URL = "bos.hottips.sync.url";

	// 第三方应用申请成功状态码
	private final static String ERROR_CODE_SUCCESS = "0";
	// 第三方应用申请内容已提交非最终申请结果码
	private final static String ERROR_CODE_APPLY_SUBMIT = "APPLY01";
	// 第三方应用申请内容已提交等待申请最终结果码
	private final static String ERROR_CODE_APPLYING = "APPLY02";


	//是否开启在线tips
	public boolean enableHotTips()
	{
		// A blank property means enabled; any non-blank value other than a case-insensitive "true"
		// disables, so "yes" gives false.
		String tenantId = RequestContext.get().getTenantId();
		String value = SystemPropertyUtils.getProptyByTenant(BOS_HOTTIPS_ON, tenantId);
		if (StringUtils.isNotBlank(value))
		{
			return Boolean.parseBoolean(value);
		}

		return Boolean.TRUE;
	}

	//获取同步接口地址
	private String getTipsSyncResApi()
	{
		// Same per-tenant property lookup as enableHotTips, with the built-in endpoint as
		// fallback.
		String tenantId = RequestContext.get().getTenantId();
		String value = SystemPropertyUtils.getProptyByTenant(BOS_HOTTIPS_SYNC_URL, tenantId);
		if (StringUtils.isNotBlank(value))
		{
			return value;
		}

		return TIPS_SYNC_RES_API;
	}

	public void clearHotTipsCache()
	{
		// Drops every cached entry, unlike syncTips, which clears only the form and type pairs it
		// just synced.
		HotTipsCacheManager.clearCache();
	}

	// 请求热点Tips数据保存到db中
	@Override
	public void syncTips(Map<String, Object> param)
	{
		log.info("HotTipsServiceImpl开始从运营平台同步tips。");
		if (!this.enableHotTips())
		{
			log.info("未开启在线tips功能，退出同步。");
			return;
		}

		// getTipsData turns every failure into a RuntimeException, so null here only means the
		// response succeeded without a data map.
		Map<String, Object> data = this.getTipsData(param);
		if (data == null)
		{
			log.info("在线tips接口响应成功，但data无数据，退出同步。");
			return;
		}

		List<Object> tipsDataList = (List<Object>) data.get("data");
		String syncTimeStr = (String) data.get("syncTime");
		String auditTimeStr = (String) data.get("auditTime");
		// The count is used only in the log message below; the rows actually saved come from the
		// data list.
		int tipsCount = data.get("tipsCount") == null ? 0 : (int) data.get("tipsCount");
		if (tipsDataList == null || tipsDataList.isEmpty())
		{
			// The sync time is still recorded, so the next request sends a later lastSyncTime.
			this.saveSyncInfo();

			log.info("无tips数据内容，本次同步结束。");
			return;
		}
		log.info(String.format("本次从运营平台获取到tips共：%s条,开始同步...", tipsCount));

		// Without a syncTime in the response each row is stamped with the local current time;
		// without auditTime the audit field is left unset.
		Date synctime = new Date();
		Date audittime = null;
		SimpleDateFormat datetimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try
		{
			if (StringUtils.isNotBlank(syncTimeStr))
			{
				synctime = datetimeFormat.parse(syncTimeStr);
			}

			if (StringUtils.isNotBlank(auditTimeStr))
			{
				audittime = datetimeFormat.parse(auditTimeStr);
			}
		}
		catch (ParseException e)
		{
			// A malformed timestamp aborts the sync before any rows are deleted.
			throw new RuntimeException(e);
		}

		List<DynamicObject> tipsList = new ArrayList(10);

		List<ThreeTuple> paramList = new ArrayList(10);
		List<Tuple<String, Integer>> clearList = new ArrayList(10);
		String formId;
		String controlId;
		Integer formType;
		for (Object obj : tipsDataList)
		{
			Map<String, Object> tipsData = (Map<String, Object>) obj;
			formId = (String) tipsData.get(KEY_FORM_ID);
			controlId = (String) tipsData.get(KEY_CONTROL_ID);
			// A blank formType defaults to 1 and "2" gives 2; a non-numeric value throws here,
			// before any database change.
			formType = StringUtils.isBlank(tipsData.get(KEY_FORM_TYPE)) ? 1 : Integer.parseInt((String) tipsData.get(KEY_FORM_TYPE));
			// The type is stored as a string so it matches the fformtype column in the delete
			// statement, with the same default "1" used by convertToDynamicObject.
			paramList.add(new ThreeTuple(formId, controlId, String.valueOf(formType)));
			// Cache keys are per form and type, so several controls of one form add duplicate
			// pairs here.
			clearList.add(new Tuple(formId, formType));

			DynamicObject dyObj = this.convertToDynamicObject(tipsData, synctime, audittime);
			tipsList.add(dyObj);
		}

		if (!tipsList.isEmpty())
		{
			//删除旧tips并保存新tips
			try (TXHandle txHandle = TX.requiresNew("HotTips.Save"))
			{
				// Delete, save and sync stamp share this new transaction; delTipsData's
				// TX.required joins it, so a failed save also undoes the deletion.
				try
				{
					// Rows matching each incoming form, control and type are removed so re-synced
					// tips replace rather than duplicate; tips of other controls stay.
					this.delTipsData(paramList);
					SaveServiceHelper.save(EntityMetadataCache.getDataEntityType(TIPS_ENTITY_ID), tipsList.toArray());

					this.saveSyncInfo();
				}
				catch (Exception saveException)
				{
					String msg = String.format("HotTips保存失败，err:%s", saveException.getMessage());
					// Marking rollback before rethrowing makes the transaction discard the
					// deletion and sync stamp when the handle closes.
					txHandle.markRollback();
					log.warn(msg, saveException);

					throw new KDException(saveException, BosErrorCode.sQL, new Object[] {saveException.getMessage()});
				}
			}


			//tips数据有更新，清理对应缓存
			HotTipsCacheManager.clearCache(clearList);
			// Reached only after the transaction block completes; if saving threw, the cache keeps
			// its old entries.
			log.info("缓存清理完成。");

		}
		else
		{
			this.saveSyncInfo();
		}
	}

	/**
	 * 获取表单界面热点tips信息
	 *
	 * @param pageId 表单界面页面id
	 */
	public List<Object> getHotTips(String pageId)
	{
		// Never returns null: a blank page id, a missing view or any exception all yield an empty
		// list.
		List<Object> tipsList = new ArrayList(10);
		if (StringUtils.isBlank(pageId))
		{
			log.info(String.format("获取tips时传入的pageId：%s为空", pageId));
			return tipsList;
		}

		String formId = "";
		PageType pageType = PageType.Form;
		try
		{
			// The view is looked up in the current session by page id.
			IFormView formView = SessionManager.getCurrent().getViewNoPlugin(pageId);
			if (formView == null)
			{
				log.info(String.format("pageId: %s的formview视图为空", pageId));
				return tipsList;
			}

			formId = getFormId(formView);
			pageType = getPageType(formView);
			// The unmodified number is kept so the mobile form builder gets both it and the
			// possibly stripped id.
			String mobileFormId = formId;//当前请求表单id
			String id = "";
			// 移动端表单元数据不存在时，去掉_mob后缀取对应表单
			if (PageType.MobileForm == pageType || PageType.MobileList == pageType)
			{
				id = MetadataDao.getIdByNumber(mobileFormId, MetaCategory.Form);

				// Only when no form metadata exists under the mobile number is the suffix cut, so
				// "abc_mob" becomes "abc" and the desktop form's tips are used.
				if (StringUtils.isBlank(id) && formId.endsWith("_mob")) //截取
				{
					formId = formId.substring(0, formId.lastIndexOf("_mob"));
				}

			}

			// The cache is keyed by form id and page type value; null means a miss, while an empty
			// list means the form is known to have no tips.
			tipsList = HotTipsCacheManager.getFromCache(formId, pageType.getValue());
			if (tipsList != null)
			{
				return tipsList; //从缓存中获取
			}

			QFilter QFormId = new QFilter(KEY_FORMID, "=", formId);
			QFilter QFormType = new QFilter(KEY_FORMTYPE, "=", String.valueOf(pageType.getValue()));
			QFilter[] qFilters = new QFilter[] {QFormId, QFormType};
			// Both filters apply, with the type compared as the string of the page type value.
			Map<Object, DynamicObject> tipsMap = BusinessDataServiceHelper.loadFromCache(TIPS_ENTITY_ID, qFilters); //从db中获取

			if (tipsMap == null || tipsMap.isEmpty())
			{
				//当前表单无热点tips，缓存空值
				tipsList = new ArrayList(0);
				// Caching the empty list stops later requests for forms without tips from querying
				// the database again.
				HotTipsCacheManager.putToCache(formId, pageType.getValue(), tipsList); //缓存空值

				return tipsList;
			}

			IHottipsBuilder hottipsBuilder = getTipsBuilder(pageType, tipsMap, formId, mobileFormId);
			tipsList = hottipsBuilder.build();

			HotTipsCacheManager.putToCache(formId, pageType.getValue(), tipsList); //放缓存
		}
		catch (Exception e)
		{
			// Errors are logged with form and page type, and the empty list returned here is not
			// cached.
			log.error(String.format("表单：%s，页面类型：%s 获取在线tips异常，ERR：%s", formId, pageType.name(), e.getMessage()), e);
			tipsList = new ArrayList(0);
		}

		return tipsList;
	}


	//获取构建器
	private IHottipsBuilder getTipsBuilder(PageType pageType, Map<Object, DynamicObject> tipsMap, String formId, String mobileFormId)
	{
		// Form pages and any other type use FormBuilder; only the mobile form builder receives the
		// original mobile number.
		IHottipsBuilder hottipsBuilder = null;
		switch (pageType)
		{
			//表单
			case Form:
				hottipsBuilder = new FormBuilder(tipsMap, formId);
				break;
			// 移动端表单
			case MobileForm:
				hottipsBuilder = new MobileFormBuild(tipsMap, formId, mobileFormId);
				break;
			// 列表
			case List:
				hottipsBuilder = new ListBuilder(tipsMap, formId);
				break;
			// 移动端列表
			case MobileList:
				hottipsBuilder = new MobileListBuilder(tipsMap, formId);
				break;
			default:
				hottipsBuilder = new FormBuilder(tipsMap, formId);
				break;
		}
		return hottipsBuilder;
	}

	/**
	 * 获取formId
	 */
	private String getFormId(IFormView formView)
	{
		// List pages report the bill form they list, falling back to the list's own form id when
		// that is blank.
		FormShowParameter showParameter = formView.getFormShowParameter();
		String formId = showParameter.getFormId();
		if (showParameter instanceof ListShowParameter)
		{
			formId = ((ListShowParameter) showParameter).getBillFormId();
			if (StringUtils.isBlank(formId))
			{
				formId = showParameter.getFormId();
			}
		}

		return formId;
	}

	/**
	 * The mobile-list test runs before the list test, so a view matching both counts as a mobile
	 * list; anything unmatched is a Form.
	 */
	private PageType getPageType(IFormView formView)
	{
		PageType pageType = PageType.Form;
		FormShowParameter showParameter = formView.getFormShowParameter();

		//判断页面类型
		// 移动端列表页
		if ((formView instanceof MobileListView) || (showParameter instanceof MobileListShowParameter))
		{
			pageType = PageType.MobileList;
		}
		// 列表
		else if (showParameter instanceof ListShowParameter)
		{
			pageType = PageType.List;
		}
		// 移动端表单页
		else if ((formView instanceof MobileBillView) || (showParameter instanceof MobileFormShowParameter))
		{
			pageType = PageType.MobileForm;
		}

		return pageType;
	}

	private DynamicObject convertToDynamicObject(Map<String, Object> tipsData, Date synctime, Date audittime)
	{
		DynamicObject obj = new DynamicObject(EntityMetadataCache.getDataEntityType(TIPS_ENTITY_ID));
		// Every synced row gets a fresh global id; old rows are removed by delTipsData rather than
		// updated.
		long id = DB.genGlobalLongId();
		String formId = (String) tipsData.get(KEY_FORM_ID);
		String controlId = (String) tipsData.get(KEY_CONTROL_ID);
		// Same default "1" as the type parsed in syncTips, so the stored row and the delete key
		// agree.
		String formType = StringUtils.isBlank(tipsData.get(KEY_FORM_TYPE)) ? "1" : (String) tipsData.get(KEY_FORM_TYPE);
		String version = (String) tipsData.get(KEY_VERSION);
		String appId = (String) tipsData.get(KEY_APPID);
		String bizCloudId = (String) tipsData.get(KEY_BIZCLOUD_ID);
		Map<String, Object> tips = (Map<String, Object>) tipsData.get("tips");

		obj.set(KEY_ID, id);
		obj.set(KEY_FORMID, formId);
		// The nested tips map is stored as one JSON string.
		obj.set(KEY_TIPSDATA, SerializationUtils.toJsonString(tips));
		obj.set(KEY_CONTROLKEY, controlId);
		obj.set(KEY_FORMTYPE, formType);
		obj.set(KEY_VERSION, version);
		obj.set(KEY_SYNCTIME, synctime);
		obj.set(KEY_BIZCLOUD, bizCloudId);
		obj.set(KEY_BIZAPP, appId);

		if (audittime != null)
		{
			obj.set(KEY_AUDITTIME, audittime);
		}

		return obj;
	}

	private void delTipsData(List<ThreeTuple> paramList)
	{
		// An empty list issues no SQL and opens no transaction.
		if (paramList == null || paramList.isEmpty())
		{
			return;
		}

		try (TraceSpan span = Tracer.create("HotTipsServiceImpl", "delTipsData"); TXHandle txHandle = TX.required("delTipsData"))
		{
			// One parameterized delete runs as a batch, once per form, control and type triple.
			String sql = String.format("delete from %s where fformid=? and fkey = ? and fformtype = ?", TIPS_TABLE);
			List<Object[]> list = new ArrayList(10);
			Object[] param = null;
			for (ThreeTuple obj : paramList)
			{
				param = new Object[] {obj.item1, obj.item2, obj.item3};
				list.add(param);
			}
			DB.executeBatch(DBRoute.basedata, sql, list);
		}
	}

	/**
	 * 获取所有tips数据
	 */
	private Map<String, Object> getTipsData(Map<String, Object> param)
	{
		// The request body has the shape {"syncTipsParaIn": {...}} and is sent as a JSON string.
		Map<String, Object> body = new HashMap(16);
		Map<String, Object> syncTipsParaIn = new HashMap(16);

		SimpleDateFormat datetimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date dateTime = new Date();

		Map<String, String> verMap = this.getCosmicVer();
		String product = this.getProduct();
		syncTipsParaIn.put("product", product);

		//数据中心 id,采用账套id
		syncTipsParaIn.put("dataCenterId", RequestContext.get().getAccountId());

		//本地tips最近一次同步时间
		Date lastSyncTime = this.getTipsSyncTime();
		// Callers may override the request time and last sync time; both values must be
		// java.util.Date instances.
		if (param != null && !param.isEmpty())
		{
			if (param.get("dateTime") != null)
			{
				dateTime = (Date) param.get("dateTime");
			}

			if (param.get("lastSyncTime") != null)
			{
				lastSyncTime = (Date) param.get("lastSyncTime");
			}
		}

		// On the first sync, with no stored sync time, lastSyncTime is left out of the request.
		if (lastSyncTime != null)
		{
			syncTipsParaIn.put("lastSyncTime", datetimeFormat.format(lastSyncTime));
		}

		syncTipsParaIn.put("dateTime", datetimeFormat.format(dateTime));

		syncTipsParaIn.put("bizVersion", verMap.get("cosmic_biz"));
		syncTipsParaIn.put("cosmicVersion", verMap.get("cosmic_bos"));

		body.put("syncTipsParaIn", syncTipsParaIn);

		String bodyStr = SerializationUtils.toJsonString(body);
		log.info(String.format("本次tips同步参数：%s", bodyStr));

		try
		{
			String tipsResApi = this.getTipsSyncResApi();
			ApiCommonResult<ThirdAppApplyDto> apiCommonResult = this.getThirdApp();
			// The credentials from getThirdApp sign the digest request; the response data is
			// expected as a map.
			CustomApiResult<Map> customApiResult = (CustomApiResult) HottipsAuthUtil.doDigestApiRequest(tipsResApi, apiCommonResult.getData(), Map.class, bodyStr);
			String resp = customApiResult == null ? "" : SerializationUtils.toJsonString(customApiResult);
			log.warn(String.format("获取tips响应：%s", resp));

			boolean status = customApiResult == null ? false : customApiResult.isStatus();
			if (customApiResult == null || !status)
			{
				String msg = String.format("url:%s 获取tips异常，响应：%s", tipsResApi, resp);
				log.warn(msg);

				// A missing or failed response is thrown here and then wrapped again as a
				// RuntimeException by the catch below.
				throw new KDException(new ErrorCode("bos-exception", resp), new Object[0]);
			}

			Map<String, Object> data = customApiResult.getData();
			return data;
		}
		catch (Exception e)
		{
			throw new RuntimeException(e);
		}
	}

	private String getProduct()
	{
		// Licence mode type 1 selects the second product name; every other mode keeps the default.
		String product = "constellation";
		ILicenseService licenseService = ServiceFactory.getService(ILicenseService.class);
		int modelType = licenseService.getModeType();
		if (modelType == 1)
		{
			product = "galaxy";
		}

		return product;
	}

	/**
	 * The entry whose product number is cosmic_bos is taken as the platform version, and the last
	 * other entry as the business version. Each falls back on the other when absent, and with no
	 * entries both use the database version.
	 */
	private Map<String, String> getCosmicVer()
	{
		Map<String, String> map = new HashMap(16);

		ILicenseService licenseService = ServiceFactory.getService(ILicenseService.class);
		int modelType = licenseService.getModeType();
		List<IndustryVersionInfo> versionInfos = null;
		if (modelType == 1)
		{
			versionInfos = IndustryVersionService.getGalaxyVersionInfos();
		}
		else
		{
			versionInfos = IndustryVersionService.getVersionInfos();
		}

		IndustryVersionInfo bizVersion = null;
		IndustryVersionInfo bosVersion = null;

		String dbVer = "";
		String bosVer = "";
		String bizVer = "";
		if (versionInfos != null && !versionInfos.isEmpty())
		{
			for (IndustryVersionInfo version : versionInfos)
			{
				if ("cosmic_bos".equals(version.getProductNumber()))
				{
					bosVersion = version;
				}
				else
				{
					bizVersion = version;
				}
			}

			bosVer = bosVer + (bosVersion == null ? (bizVersion == null ? "" : bizVersion.getVersion()) : bosVersion.getVersion());
			bizVer = bizVer + (bizVersion == null ? (bosVersion == null ? "" : bosVersion.getVersion()) : bizVersion.getVersion());
		}
		else
		{
			dbVer = DBVersion.getVer();
			bosVer = bosVer + dbVer;
			bizVer = bizVer + dbVer;
		}

		map.put("cosmic_bos", formatVer(bosVer));
		map.put("cosmic_biz", formatVer(bizVer));

		return map;
	}

	private String formatVer(String version)
	{
		String ver = "";
		if (StringUtils.isNotBlank(version))
		{
			String[] verStrs = version.split("\\.");
			String iterator = "0";
			if (verStrs.length > 2)
			{
				iterator = verStrs[2];
			}

			ver = String.format("%s.%s.%s", verStrs[0], verStrs[1], iterator);
		}

		return ver;
	}

	// 获取tips最近执行同步tips时间
	private Date getTipsSyncTime()
	{
		// Returns the first row's timestamp, or null when the table is empty or that timestamp is
		// null.
		String sql = "select fsynctime from T_BAS_HOTTIPS_SYNCINFO";
		ResultSetHandler<Date> action = new ResultSetHandler<Date>()
		{
			public Date handle(ResultSet rs) throws Exception
			{
				if (rs.next())
				{
					return rs.getTimestamp("fsynctime");
				}

				return null;
			}
		};

		return DB.query(DBRoute.basedata, sql, action);
	}

	// 保存tips最近执行同步tips时间
	private void saveSyncInfo()
	{
		// The table holds one row with FID 1, stamped with the database's getdate() rather than
		// the application clock.
		String insVerSql = "insert into T_BAS_HOTTIPS_SYNCINFO (FID, FSYNCTIME) values(1, getdate());";
		String updVerSql = "update T_BAS_HOTTIPS_SYNCINFO SET FSYNCTIME = getdate() where FID = 1;";
		if (this.getTipsSyncTime() == null)
		{
			// When no usable time was read, any leftover row is deleted first so the insert leaves
			// exactly the FID 1 row.
			DB.execute(DBRoute.basedata, "delete from T_BAS_HOTTIPS_SYNCINFO;", (Object[]) null);
			DB.execute(DBRoute.basedata, insVerSql, (Object[]) null);
		}
		else
		{
			DB.execute(DBRoute.basedata, updVerSql, (Object[]) null);
		}
	}

	//获取第三方应用申请参数
	private ApiCommonResult<ThirdAppApplyDto> getThirdApp()
	{
		// 请求资源中心接口，申请第三方应用的授权参数
		ThirdAppApplyInfoDto thirdAppApplyInfoDto = new ThirdAppApplyInfoDto();
		// Up to six attempts: codes APPLY01 and APPLY02 wait 5 seconds, code "0" returns, and a
		// null result or any other code retries at once, so waiting totals at most about 30
		// seconds.
		for (int i = 0; i < 6; i++)
		{
			ApiCommonResult<ThirdAppApplyDto> apiCommonResult = (ApiCommonResult) DispatchApiServiceHelper.invokeApiService(ThirdAppApplyClientService.class.getSimpleName(), "findThirdAppApplyInfo", new Object[] {thirdAppApplyInfoDto});
			if (apiCommonResult == null)
			{
				log.info(String.format("获取第三方应用申请参数失败，将进行%s次重试", i + 1));
			}
			else
			{
				String errorCode = apiCommonResult.getErrorCode();
				if ("APPLY02".equals(errorCode) || "APPLY01".equals(errorCode))
				{
					log.info(String.format("第三方应用申请参数正在申请中，等待5秒后进行第%s次重试", i + 1));
					try
					{
						Thread.sleep(5000L);
					}
					catch (InterruptedException e)
					{
						// An interrupted wait aborts the request rather than retrying.
						throw new RuntimeException(e);
					}
				}
				else if ("0".equals(errorCode))
				{
					return apiCommonResult;
				}
			}
		}

		// Reached after six attempts without success code "0", which fails the sync in
		// getTipsData.
		throw new KDException(ResManager.loadKDString("第三方应用参数申请中，获取申请参数失败，请稍后再试。", "HotTipsServiceImpl_0", BOS_MSERVICE_FORM, new Object[0]));
	}

}
