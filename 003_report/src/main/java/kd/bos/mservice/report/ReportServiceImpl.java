/*
 * Runs report queries for a page and control, and stores the results in the report cache for later
 * reads. doQuery loads the task and query parameters from the cache, then picks one of three
 * paths. A tree report goes to queryTree. A list whose plugin offers a batch-by dataset goes to
 * queryLargeDataList. Any other list goes to queryList. Each path turns its data into a cached
 * dataset or a tree model, writes progress percentages and an exception message for the page, and
 * maps row-limit and timeout failures to business messages. Plugins are created fresh on each use
 * and receive their query parameter, progress recorder and selected object through private fields
 * set by reflection. doQueryByBatch then serves each later batch of a large-data query.
 */
package kd.bos.mservice.report;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import kd.bos.algo.Algo;
import kd.bos.algo.AlgoException;
import kd.bos.algo.CacheHint;
import kd.bos.algo.CachedDataSet;
import kd.bos.algo.DataSet;
import kd.bos.algo.DataType;
import kd.bos.algo.Field;
import kd.bos.algo.GroupbyDataSet;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.bos.algo.RowMetaFactory;
import kd.bos.algo.RowUtil;
import kd.bos.algo.exception.AlgoExceedAllowMaxRows4SortException;
import kd.bos.algo.exception.AlgoExceedAllowMaxRowsToDiskException;
import kd.bos.bdsync.BDSyncThreadContext;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.TypesContainer;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.privacy.PrivacyCenterUtils;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.splittingread.ThreadReadWriteContext;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.filter.CompareTypeEnum;
import kd.bos.entity.filter.FilterBuilder;
import kd.bos.entity.filter.FilterField;
import kd.bos.entity.filter.JavaTypeParseChecker;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.DateProp;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.entity.property.ItemClassProp;
import kd.bos.entity.property.MulComboProp;
import kd.bos.entity.report.AbstractReportColumn;
import kd.bos.entity.report.AbstractReportListDataPlugin;
import kd.bos.entity.report.AbstractReportTreeDataPlugin;
import kd.bos.entity.report.DecimalReportColumn;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.FilterItemInfo;
import kd.bos.entity.report.IProgressRecorder;
import kd.bos.entity.report.IReportCache;
import kd.bos.entity.report.MulBasedataReportColumn;
import kd.bos.entity.report.ReportBatchQueryInfo;
import kd.bos.entity.report.ReportByBatchTaskResult;
import kd.bos.entity.report.ReportCacheManager;
import kd.bos.entity.report.ReportColumn;
import kd.bos.entity.report.ReportColumnGroup;
import kd.bos.entity.report.ReportQueryBuilder;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.entity.report.ReportTaskParam;
import kd.bos.entity.report.ReportTaskResult;
import kd.bos.entity.report.TreeModel;
import kd.bos.entity.report.ds.DataSource;
import kd.bos.entity.report.queryds.ReportFilterField;
import kd.bos.entity.report.queryds.ReportFilterFieldConfig;
import kd.bos.entity.tree.TreeNode;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.exception.KDException;
import kd.bos.lang.Lang;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.report.ReportQuery;
import kd.bos.utils.LogPrintUtil;

/**
 * 报表查询服务实现类
 */
public class ReportServiceImpl implements ReportService {

    private static final Log log = LogFactory.getLog(ReportServiceImpl.class);

    /**
     * One shared LocaleString instance is used as the width of the sequence column and of the
     * three hidden tree-report columns.
     */
    private final static LocaleString width = new LocaleString("60px");

    /**
     * Resource project name passed to every ResManager.loadKDString call in this class.
     */
    private static final String BOS_MSERVICE_REPORT = "bos-mservice-report";
    /**
     * Key of the row id, used both to read tree rows and as the field key of the hidden row-id
     * column.
     */
    private static final String ROWID = "rowid";

    /**
     * Filled on first use by getReportCache; every cache read and write in this class goes through
     * that method.
     */
    private IReportCache reportCache;

    /**
     * 报表查询服务入口
     *
     * @param pageId 页面id
     * @param ctrlId 控件id
     */
    @Override
    public void doQuery(String pageId, String ctrlId) {
        // Both lookups are keyed by page; the task parameter is also keyed by control, so one page
        // can hold several report controls.
        ReportTaskParam param = getReportCache().getReportTaskParam(pageId, ctrlId);
        ReportQueryParam queryParam = getReportCache().getReportQueryParam(pageId);
        // Sets the request language to the one stored with the query parameter before any work
        // runs.
        RequestContext.get().setLang(queryParam.getMulLang());
        // A missing task parameter means the cached entry is gone, so the user is asked to refresh
        // or query again.
        if (param == null) {
            log.error("通过pageId和ctrId获取报表缓存对象 param 为空，请重新获取!pageId={}, ctrId={}", pageId, ctrlId);
            throw new KDBizException(ResManager.loadKDString("缓存失效导致无法展示数据，请刷新或重新查询。",
                    "ReportServiceImpl_10", BOS_MSERVICE_REPORT, new Object[0]));
        }

        // Opens a thread-level read context and a sync context named "report" for the whole query;
        // try-with-resources closes both on success and on exception.
        try (ThreadReadWriteContext ctx = DB.beginThreadRead("report");
             BDSyncThreadContext btc = BDSyncThreadContext.create("report")) {

            // The tree check comes first because checkLargeData has side effects: it caches the
            // batch-by dataset, flags the page as large data and saves the query parameter. A tree
            // report would reach neither that nor the list paths.
            if (param.isReportTree()) {
                queryTree(pageId, param);
            } else if (checkLargeData(pageId, param, queryParam)){
                queryLargeDataList(pageId, ctrlId, param, queryParam);
            } else {
                queryList(pageId, ctrlId, param, queryParam);
            }

            // 缓存查询参数
            getReportCache().setReportQueryParam(pageId, queryParam);
        } catch (Exception e) {
            // Keeps the first message recorded for the page. queryList stores a full stack trace
            // for some failures and that text is not overwritten. Only when no message exists yet
            // is progress forced to 100 and this exception's message stored, so the page stops
            // waiting. The original exception is then rethrown.
            String msg = ReportCacheManager.getInstance().getCache().getExcptionMsg(pageId);
            if (StringUtils.isBlank(msg)) {
                ReportCacheManager.getInstance().getCache().setProgress(pageId, 100);
                ReportCacheManager.getInstance().getCache().setExceptionMsg(pageId, e.getMessage());
            }
            throw e;
        }
    }

    /**
     * Creates an instance with the class's no-argument constructor. The result is cast without a
     * check to whatever type the caller assigns it to, so a class of the wrong kind fails at the
     * call site with a ClassCastException. Instantiation and access errors are wrapped in a
     * KDException with reportPluginInitError.
     */
    private <T> T initReportListDataPlugin(Class<?> reportPluginClass) {
        T reportPlugin = null;
        try {
            reportPlugin = (T) ((Class) reportPluginClass).newInstance();
        } catch (InstantiationException | IllegalAccessException e) {
            throw new KDException(e, BosErrorCode.reportPluginInitError, ResManager.loadKDString("报表查询插件初始化异常：{0}。", "ReportServiceImpl_5", BOS_MSERVICE_REPORT, new Object[]{reportPluginClass}));
        }
        return reportPlugin;
    }

    private <T> T getReportPlugin(ReportTaskParam param){
        // Resolves the plugin class from its configured name and builds a new instance on each
        // call. checkLargeData, doPluginQuery, queryTree and doQueryByBatch therefore each work
        // with their own plugin object.
        Class<?> reportPluginClass = TypesContainer.getOrRegister(param.getPluginClassName());
        return initReportListDataPlugin(reportPluginClass);
    }

    /**
     * Walks the column tree depth first. Each ReportColumn whose field key names a BasedataProp of
     * the entity gets that property's base entity id as its entity id. Groups are descended
     * recursively, and columns with an empty key or a non-basedata property are left unchanged.
     */
    private void setReportColumnProp(List<AbstractReportColumn> acols, MainEntityType entityType) {
        for (AbstractReportColumn acol : acols) {
            if (acol instanceof ReportColumn) {
                ReportColumn col = (ReportColumn) acol;
                String fieldName = col.getFieldKey();
                if (StringUtils.isNotEmpty(fieldName)) {
                    DynamicProperty prop = entityType.getProperty(fieldName);
                    if (prop instanceof BasedataProp) {
                        BasedataProp basedataProp = (BasedataProp) prop;
                        col.setEntityId(basedataProp.getBaseEntityId());
                    }
                }
            } else if (acol instanceof ReportColumnGroup) {
                setReportColumnProp(((ReportColumnGroup) acol).getChildren(), entityType);
            }
        }
    }

    /**
     * Linear search for the first config entry whose key equals fieldKey and whose data source id
     * equals entityId; returns null when none matches. Both arguments must be non-null because
     * equals is called on them.
     */
    private ReportFilterField findDataSourceField(String fieldKey ,String entityId, ReportFilterFieldConfig reportFilterFieldConfig) {
        for (ReportFilterField reportFilterField : reportFilterFieldConfig.getReportFilterFields()) {
            if(fieldKey.equals(reportFilterField.getKey()) &&
               entityId.equals(reportFilterField.getDataSourceId())){
                return reportFilterField;
            }
        }
        return null;
    }

    /**
     * Turns raw filter values into strings suited to the field type. Date-time fields use the full
     * timestamp pattern. The second branch is reached only by a DateTimeProp that is also a
     * DateProp and gets the date-only pattern. Multi-select combo values are split on commas, so
     * "a,b" becomes ["a", "b"]; String.split keeps a leading empty part and drops trailing ones,
     * so ",a," becomes ["", "a"]. Any other value becomes its toString.
     */
    private List<Object> getFilterValueList(FilterField filterField,List<Object> valueList){
        List<Object> newValueList = new ArrayList<>();
        //范围日期比较 转换字符串
        if (filterField.getFieldProp() instanceof DateTimeProp && !(filterField.getFieldProp() instanceof DateProp)) {
            SimpleDateFormat longTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            for (Object val : valueList) {
                // DateFormat.format(Object) accepts only a Date or a Number and throws
                // IllegalArgumentException for anything else, such as a String.
                newValueList.add(longTimeFormat.format(val));
            }
        } else if (filterField.getFieldProp() instanceof DateTimeProp) {
            SimpleDateFormat shortTimeFormat = new SimpleDateFormat("yyyy-MM-dd");
            for (Object val : valueList) {
                newValueList.add(shortTimeFormat.format(val));
            }
        } else if (filterField.getFieldProp() instanceof MulComboProp) {
            //多选下拉框 取值转换
            for (Object item : valueList) {
                String[] strArray = item.toString().split(",");
                newValueList.addAll(Arrays.asList(strArray));
            }
        } else {
            //其它类型转换为字符串
            for (Object item : valueList) {
                newValueList.add(item.toString());
            }
        }
        return newValueList;
    }

    /**
     * Adds one condition for a header filter item to the builder. The compare type configured on
     * the data-source field takes precedence over the one on the item. A null value adds nothing.
     */
    private void setFilterField(FilterItemInfo filterItemInfo,FilterBuilder filterBuilder, MainEntityType entityType,ReportFilterField reportFilterField){
        String fieldName = reportFilterField.getFieldName();
        FilterField filterField = FilterField.create(entityType, fieldName);
        if(filterField == null) {
            // The configured field name must exist on the entity, otherwise the query stops with
            // fieldNotExist.
            throw new KDBizException(BosErrorCode.fieldNotExist, fieldName);
        }
        String compareTypeId = StringUtils.isNotEmpty(reportFilterField.getCompareTypeId()) ? reportFilterField.getCompareTypeId() :
                filterItemInfo.getCompareType();
        //处理范围值、多选基础资料
        Object filterVal = filterItemInfo.getValue();
        //进行判空处理
        if (filterVal == null) {
            return;
        }
        //单选基础资料,值类型为DynamicObject
        if (filterVal instanceof DynamicObject) {
            DynamicObject value = (DynamicObject) filterVal;
            //ItemClassProp且值为基础资料时用编码作为条件，否则用主键
            if (filterField.getSrcFieldProp() instanceof ItemClassProp && value.getDataEntityType() instanceof BasedataEntityType) {
                BasedataEntityType dataEntityType = (BasedataEntityType) value.getDataEntityType();
                if (StringUtils.isNotBlank(dataEntityType.getNumberProperty())) {
                    filterVal = value.getString(dataEntityType.getNumberProperty());
                }
            } else {
                filterVal = value.getPkValue();
            }
            List<Object> valueList = new ArrayList<>();
            valueList.add(filterVal.toString());
            filterBuilder.addFilterField(fieldName, compareTypeId, "", "", valueList, "");
        } else if (filterVal instanceof DynamicObjectCollection) {
            //多选基础资料,值类型为DynamicObjectCollection
            List<Object> pkValues = new ArrayList<>();
            // Each selected object contributes its primary key as a string. The compare type is
            // forced to IN, ignoring both the configured and the item compare types.
            for (DynamicObject dynamicObject : (DynamicObjectCollection) filterVal) {
                pkValues.add(dynamicObject.getPkValue().toString());
            }
            //比较类型默认设置为IN
            filterBuilder.addFilterField(fieldName, CompareTypeEnum.IN.getId(), "", "", pkValues, "");
        } else if ((filterVal instanceof String && !StringUtils.isEmpty((String) filterVal)) || !(filterVal instanceof String)) {
            //范围值上下文 值类型可能为String，boolean，int，Long
            List<Object> valueList = new ArrayList<>();
            valueList.add(filterVal);
            List<Object> filterValueList = getFilterValueList(filterField, valueList);
            filterBuilder.addFilterField(fieldName, compareTypeId, "", "", filterValueList, "");
        }
    }


    /**
     * 获取查询过滤条件
     *
     * @param queryParam 参数
     * @param entityType 实体类型
     * @param entityId   实体ID
     * @return 过滤条件
     */
    private List<QFilter> getQFilter(ReportQueryParam queryParam,MainEntityType entityType,String entityId){
        // Returns an empty list when there are no filter items. Each item is matched to a
        // configured data-source field by property name and entity id, and unmatched items or
        // items with no field name are skipped. buildFilter must run before getQFilters for the
        // collected conditions to appear.
        List<QFilter> qfilter = new ArrayList<>();
        FilterInfo filter = queryParam.getFilter();
        if(filter.getFilterItems().isEmpty()){
            return qfilter;
        }
        FilterBuilder filterBuilder = new FilterBuilder(entityType);
        for (FilterItemInfo f : filter.getFilterItems()) {
            ReportFilterField reportFilterField = findDataSourceField(f.getPropName(),entityId,queryParam.getReportFilterFieldConfig());
            //没有找到对应字段或字段名为空时跳过
            if(reportFilterField!=null && !StringUtils.isEmpty(reportFilterField.getFieldName())){
               setFilterField(f,filterBuilder,entityType,reportFilterField);
            }
        }
        filterBuilder.buildFilter();
        qfilter = filterBuilder.getQFilters();
        return qfilter;
    }

    /**
     * Combines three sources in this order: the mapped item filters, then the common filter for
     * this entity when there is one, then any custom filters from the query parameter.
     */
    private List<QFilter> getQueryDataSourceFilter(ReportQueryParam queryParam,String entityId,MainEntityType entityType){
        List<QFilter> qfilters = getQFilter(queryParam,entityType,entityId);
        QFilter commFilter = queryParam.getFilter().getCommFilter(entityId);

        List<QFilter> customFilter = queryParam.getCustomFilter();
        if (commFilter != null) {
            qfilters.add(commFilter);
        }
        if(!CollectionUtils.isEmpty(customFilter)){
            qfilters.addAll(customFilter);
        }
        return qfilters;
    }

    /**
     * Runs a list query through a newly created plugin. The three private fields are injected
     * first, because the plugin reads them during query. The resulting columns are appended to the
     * caller's list, after any columns the caller already added. Row-limit errors become a
     * business message asking for a narrower query. A KDBizException is wrapped with
     * reportQueryError, and any other Throwable is wrapped in a KDException.
     */
    private DataSet doPluginQuery(String pageId, ReportTaskParam param, List<AbstractReportColumn> columns, ReportQueryParam queryParam) {
        DataSet dataSet;
        Object selectedObj = null;
        //进行初始化插件
        AbstractReportListDataPlugin reportPlugin = getReportPlugin(param);
        //注入进度条，参数对象，近期搜索对象
        try {
            setProgerssRecorder(pageId, reportPlugin, AbstractReportListDataPlugin.class);
            setQueryParam(queryParam, reportPlugin);
            selectedObj = getSelectObject(pageId, param, reportPlugin);
        } catch (NoSuchFieldException | IllegalAccessException  e) {
            // Thrown when reflection finds any of the three injected fields missing or
            // inaccessible; the message names the base class and all three field names.
            throw new KDException(String.format(ResManager.loadKDString("%1$s类不存在属性%2$s或%3$s或%4$s", "ReportServiceImpl_1", BOS_MSERVICE_REPORT, new Object[0]),
                    "AbstractReportListDataPlugin", "progerssRecorder", "queryParam", "selectedObj"));
        }
        try {
            // On the large-data path the first query must return batch 0, so the index is set and
            // saved before the plugin runs.
            if (getReportCache().isLargeData(pageId)) {
                prepareCurrentBatch(pageId, queryParam, 0);
            }
            // Validates numeric header filter values against the column types before the plugin
            // sees them.
            checkValueScope(param.getColumns(), queryParam);
            dataSet = reportPlugin.query(queryParam, selectedObj);
            columns.addAll(reportPlugin.getColumns(param.getColumns()));
        } catch (AlgoExceedAllowMaxRowsToDiskException e) {
            log.error("数据写入磁盘超过5000w行", e);
            String message = ResManager.loadKDString("所查询的数据量过大，请修改查询条件缩小查询范围。",
                    "ReportServiceImpl_8", BOS_MSERVICE_REPORT, new Object[0]);
            throw new KDBizException(message);
        } catch (AlgoExceedAllowMaxRows4SortException e) {
            log.error("排序数据超过1000万", e);
            String message = ResManager.loadKDString("所查询的数据量过大，请修改查询条件缩小查询范围。",
                    "ReportServiceImpl_8", BOS_MSERVICE_REPORT, new Object[0]);
            throw new KDBizException(message);
        }catch (KDBizException e){
            log.error("报表查询错误", e);
            throw new KDBizException(e, BosErrorCode.reportQueryError, ResManager.loadKDString("报表查询错误：{0}。", "ReportServiceImpl_4", BOS_MSERVICE_REPORT, new Object[]{e.getMessage()}));
        }catch (Throwable e) {
            log.error("报表查询错误", e);
            throw new KDException(e, BosErrorCode.reportQueryError, ResManager.loadKDString("报表查询错误：{0}。", "ReportServiceImpl_4", BOS_MSERVICE_REPORT, new Object[]{e.getMessage()}));
        }
        return dataSet;
    }

    /**
     * Sets the batch index on the parameter's batch info and writes the parameter back to the
     * cache. The plugin receives the same object directly, and the saved copy records the batch
     * being served.
     */
    private void prepareCurrentBatch(String pageId, ReportQueryParam queryParam, int batchIndex) {
        getByBatchInfo(queryParam).setCurrentBatchIndex(batchIndex);
        getReportCache().setReportQueryParam(pageId, queryParam);

    }

    private ReportBatchQueryInfo getByBatchInfo(ReportQueryParam queryParam) {
        return queryParam.byBatchInfo();
    }

    /**
     * Queries a configured entity without a plugin. The query parameter is read again from the
     * cache by page id. Select fields come from the configured columns, and the query fails if
     * none yields a field. The same configured columns are returned to the caller, with basedata
     * columns given their base entity id.
     */
    private DataSet doQueryDataSourceQuery(String pageId, ReportTaskParam param, List<AbstractReportColumn> columns) {
        DataSet dataSet;
        ReportQuery reportQuery = new ReportQuery();
        ReportQueryBuilder reportQueryBuilder = new ReportQueryBuilder();
        ReportQueryParam queryParam = getReportCache().getReportQueryParam(pageId);
        MainEntityType entityType = EntityMetadataCache.getDataEntityTypeById(param.getQueryDataSource());
        // 获取过滤条件
        List<QFilter> queryDataSourceFilter = getQueryDataSourceFilter(queryParam,param.getQueryDataSource(),entityType);
        // 设置过滤条件
        reportQueryBuilder.setFilters(queryDataSourceFilter.toArray(new QFilter[0]));
        reportQueryBuilder.setEntityType(entityType);
        List<String> selectFieldsList = new ArrayList<>();
        for (AbstractReportColumn abstractReportColumn : param.getColumns()) {
            addSelectField(abstractReportColumn, selectFieldsList);
        }
        if (selectFieldsList.isEmpty()) {
            throw new KDBizException(ResManager.loadKDString("没有配置查询数据源字段", "ReportServiceImpl_2", BOS_MSERVICE_REPORT, new Object[0]));
        }
        reportQueryBuilder.setSelectFields(String.join(",", selectFieldsList));
        columns.addAll(param.getColumns());

        setReportColumnProp(columns, entityType);
        dataSet = reportQuery.queryData(reportQueryBuilder);
        return dataSet;
    }

    /**
     * Adds the data index of each leaf column once, recursing into groups. A multi-basedata column
     * selects its id sub-field, so a data index "tags" becomes "tags.fbasedataid". The duplicate
     * check is made on the raw data index.
     */
    private void addSelectField(AbstractReportColumn abstractReportColumn, List<String> selectFieldsList) {
        if (abstractReportColumn instanceof ReportColumn) {
            ReportColumn reportColumn = (ReportColumn)abstractReportColumn;
            if (StringUtils.isNotEmpty(reportColumn.getDateIndex()) &&
                    !selectFieldsList.contains(reportColumn.getDateIndex())) {
                String selectField = reportColumn.getDateIndex();
                if (reportColumn instanceof MulBasedataReportColumn) {
                    selectField = selectField + ".fbasedataid";
                }
                selectFieldsList.add(selectField);
            }
        } else if (abstractReportColumn instanceof ReportColumnGroup) {
            ReportColumnGroup group = (ReportColumnGroup)abstractReportColumn;
            for (AbstractReportColumn column : group.getChildren()) {
                addSelectField(column, selectFieldsList);
            }
        }
    }

    /**
     * Builds a non-batched list result. The data source is chosen in priority order: plugin class,
     * then query data source, then configured DataSource; with none set the query fails. The data
     * is then cached and a ReportTaskResult with the cache id, the columns and the summary values
     * is stored, with progress moving through 70, 80, 90 and 100.
     */
    private void queryList(String pageId, String ctrId, ReportTaskParam param, ReportQueryParam queryParam) {
        ReportCacheManager.getInstance().getCache().setProgress(pageId, 70);
        DataSet dataSet = null;
        DataSet ds = null;
        DataSet orderDs = null;
        DataSet sumDataSet = null;
        try {
            List<AbstractReportColumn> columns = new ArrayList<>();

            if (!StringUtils.isEmpty(param.getPluginClassName())) {
                // 设置数据源-查询插件
                dataSet = doPluginQuery(pageId, param, columns, queryParam);
            } else if (StringUtils.isNotEmpty(param.getQueryDataSource())) {
                // 获取dataset 配置反写字段
                dataSet = doQueryDataSourceQuery(pageId, param, columns);
            } else if(!StringUtils.isEmpty(param.getDataSource())) {
                // For the DataSource path, the selected object comes from the cache and is passed
                // straight to the data source instead of being injected into a plugin.
                Object selectedObj = getReportCache().getOtherQueryParam(param,pageId);
                // 设置数据源-设置参数
                DataSource dataSource = param.getDataSource(queryParam, selectedObj);
                dataSet = dataSource.getDataSet();
                columns = dataSource.getColumns(param.getColumns());
            } else{
                throw new KDBizException(ResManager.loadKDString("没有设置报表数据源插件或没有设置报表数据源。", "ReportServiceImpl_3", BOS_MSERVICE_REPORT, new Object[0]));
            }

            // The sequence column is put first, before any tree columns, because
            // addTreeReportColumn inserts at indices 1 to 3.
            addSeqColumn(columns);

            // 判断是否是树形报表
            if (queryParam.isTreeReportList()) {


                // 增加树形报表的隐藏字段
                addTreeReportColumn(columns);

                // 重新排序
                DataSet copyDs = dataSet.copy();

                // 将以父id为键，含有的子id为值的数据重组
                Map<String,List<String>> parentData = new LinkedHashMap<>();
                // Groups row ids by parent id, keeping first-seen order. For example, rows (A,pid
                // 0), (B,pid A), (C,pid 0), (D,pid B) give {0:[A,C], A:[B], B:[D]}.
                for (Row row : copyDs) {
                    String pid = row.getString("pid");
                    String rid = row.getString(ROWID);

                    if (parentData.containsKey(pid)) {
                        parentData.get(pid).add(rid);
                    } else {
                        List<String> rowidList = new ArrayList<>();
                        rowidList.add(rid);
                        parentData.put(pid, rowidList);
                    }
                }

                if (copyDs != null) {
                    copyDs.close();
                }

                Map<String, Integer> seqMap = new HashMap<>();
                // The counter is shared by all recursive calls and starts at 1, so sequence
                // numbers run 1, 2, 3 in depth-first order.
                AtomicInteger seqIndex = new AtomicInteger();
                seqIndex.set(1);
                if (!parentData.isEmpty()) {
                    // Rows with parent id "0" are the roots. With the example above, A=1, B=2,
                    // D=3, C=4, so each child follows its parent. If no row has pid "0" the list
                    // is null and no row gets a sequence number.
                    List<String> pList = parentData.get("0");
                    reSetRowData(parentData, seqMap, pList, seqIndex);
                }

                // The new meta appends fseq as the last field, matching rowAddField, which appends
                // the value at the end of each row.
                RowMeta seqRowMeta = rowMetaAddField(dataSet.getRowMeta(), "fseq", DataType.IntegerType);

                List<Object[]> seqRows = new ArrayList<>();
                for (Row row : dataSet) {
                    Row perRow = RowUtil.persist(row);
                    // A row whose id was never reached from the roots gets a null fseq value.
                    Object[] newRows = rowAddField(perRow, seqMap.get(row.getString(ROWID)));
                    seqRows.add(newRows);

                }

                // Builds an in-memory dataset from the collected rows and sorts it by fseq, so
                // each parent is followed by its subtree.
                ds = Algo.create(this.getClass().getName()).createDataSet(seqRows.iterator(), seqRowMeta);
                orderDs = ds.orderBy(new String[]{"fseq"});
            }

            ReportCacheManager.getInstance().getCache().setProgress(pageId, 80);
            List<ReportColumn> cols = new ArrayList();
            setReportColumns(columns, cols);
            // Only leaf columns can be summary columns, so the column tree is flattened first.
            List<AbstractReportColumn> summaryColumns = getSummaryColumns(cols, param);
            // 缓存报表数据
            CachedDataSet cachedDataSet;
            // 级联报表需要使用排序后的数据集
            if (queryParam.isTreeReportList() && orderDs != null) {
                // A copy for totals is taken only when totals are computed synchronously and at
                // least one summary column exists; otherwise sumDataSet stays null. The copy is
                // taken before caching.
                if (!param.isAsyncTotal() && !CollectionUtils.isEmpty(summaryColumns)) {
                    sumDataSet = orderDs.copy();
                }
                cachedDataSet = orderDs.cache(CacheHint.getDefault());
            } else {
                if (!param.isAsyncTotal() && !CollectionUtils.isEmpty(summaryColumns)) {
                    sumDataSet = dataSet.copy();
                }
                cachedDataSet = dataSet.cache(CacheHint.getDefault());
            }
            // The cache id, not the data itself, is what the stored result carries.
            String cacheId = cachedDataSet.getCacheId();
            ReportTaskResult rs = new ReportTaskResult(cacheId, columns);
            ReportCacheManager.getInstance().getCache().setProgress(pageId, 90);
            if (CollectionUtils.isEmpty(summaryColumns)) {
                rs.setSummaryValueMap(new HashMap<>(16));
            } else {
                // With asynchronous totals sumDataSet is null here, and getSummary returns each
                // summary key mapped to null.
                rs.setSummaryValueMap(getSummary(summaryColumns, sumDataSet));
            }
            getReportCache().setReportTaskResult(pageId, ctrId, rs);
            ReportCacheManager.getInstance().getCache().setProgress(pageId, 100);
        } catch (AlgoExceedAllowMaxRowsToDiskException e) {
            log.error("数据写入磁盘超过5000w行", e);
            String message = ResManager.loadKDString("所查询的数据量过大，请修改查询条件缩小查询范围。",
                    "ReportServiceImpl_8", BOS_MSERVICE_REPORT, new Object[0]);
            throw new KDBizException(message);
        } catch (AlgoExceedAllowMaxRows4SortException e) {
            log.error("排序数据超过1000万", e);
            String message = ResManager.loadKDString("所查询的数据量过大，请修改查询条件缩小查询范围。",
                    "ReportServiceImpl_8", BOS_MSERVICE_REPORT, new Object[0]);
            throw new KDBizException(message);
        } catch (KDBizException e) {
            log.error("报表查询错误", e);
            // A business error ends progress and stores the full stack trace text as the page's
            // exception message; doQuery then keeps that text. The message alone is rethrown in a
            // new KDBizException.
            ReportCacheManager.getInstance().getCache().setProgress(pageId, 100);
            ByteArrayOutputStream baos=new ByteArrayOutputStream();
            e.printStackTrace(new PrintStream(baos));
            String exception=baos.toString();
            ReportCacheManager.getInstance().getCache().setExceptionMsg(pageId, exception);
            LogPrintUtil.printExceptionMessage(e, e.getMessage());
            throw new KDBizException(e.getMessage());

        } catch (Exception e) {
            log.error("报表查询错误", e);
            String message = e.getMessage();
            // Messages are classified by their fixed prefixes. A dataset cache timeout becomes a
            // "please query again" message, and an over-limit cache becomes the "data too large"
            // message. Neither case stores an exception message here, so doQuery records one.
            if (message != null && message.startsWith("Cache dataset not found or timed out: ")) {
                message = ResManager.loadKDString("界面访问超时，请重新查询或刷新。",
                        "ReportServiceImpl_9", BOS_MSERVICE_REPORT, new Object[0]);
                throw new KDBizException(message);
            } else if (message != null && message.startsWith("DataSetCache exceed allow max rows:")) {
                message = ResManager.loadKDString("所查询的数据量过大，请修改查询条件缩小查询范围。",
                        "ReportServiceImpl_8", BOS_MSERVICE_REPORT, new Object[0]);
                throw new KDBizException(message);
            } else {
                ReportCacheManager.getInstance().getCache().setProgress(pageId, 100);
                ByteArrayOutputStream baos=new ByteArrayOutputStream();
                e.printStackTrace(new PrintStream(baos));
                String exception=baos.toString();
                ReportCacheManager.getInstance().getCache().setExceptionMsg(pageId, exception);
                LogPrintUtil.printExceptionMessage(e, e.getMessage());
                throw new KDException(e, BosErrorCode.reportQueryError, ResManager.loadKDString("报表查询错误：{0}。", "ReportServiceImpl_4", BOS_MSERVICE_REPORT, new Object[]{e.getMessage()}));
            }
        } finally {
            // Closes every dataset created on this path, whether the query succeeded or failed;
            // the cached dataset stays reachable through its id.
            if (dataSet != null) {
                dataSet.close();
            }
            if (ds != null) {
                ds.close();
            }
            if (orderDs != null) {
                orderDs.close();
            }
            if (sumDataSet != null) {
                sumDataSet.close();
            }
        }
    }

    /**
     * Flattens the column tree into leaf ReportColumns in depth-first order, dropping group nodes.
     */
    private void setReportColumns(List<AbstractReportColumn> acols, List<ReportColumn> cols) {
        for (AbstractReportColumn acol : acols) {
            if (acol instanceof ReportColumn) {
                cols.add((ReportColumn) acol);
            } else if (acol instanceof ReportColumnGroup) {
                setReportColumns(((ReportColumnGroup) acol).getChildren(), cols);
            }
        }
    }

    /**
     * Maps field key to field type for top-level ReportColumns only; columns inside groups are not
     * included. For each header filter item on a numeric column, the value is parsed only as a
     * check, and the parsed result is discarded. The item's value must be non-null, since toString
     * is called on it.
     */
    private void checkValueScope(List<AbstractReportColumn> columns, ReportQueryParam queryParam) {
        Map<String,String> map = new HashMap<>();
        for (AbstractReportColumn column : columns) {
            if (column instanceof ReportColumn) {
                String fieldType = ((ReportColumn)column).getFieldType();
                String fieldKey = ((ReportColumn) column).getFieldKey();
                map.put(fieldKey,fieldType);
            }
        }
        List<FilterItemInfo> tableHeadFilterItems = queryParam.getFilter().getTableHeadFilterItems();
        for (FilterItemInfo itemInfo : tableHeadFilterItems) {
            String val = map.get(itemInfo.getPropName());
            if (StringUtils.isNotBlank(val)) {
                switch (val) {
                    case "price":
                    case "amount":
                    case "qty":
                    case "decimal":
                    case "baseunitqty":
                        // The money and quantity types share decimal parsing; integer and bigint
                        // are parsed as int and long respectively.
                        JavaTypeParseChecker.parseBigDecimal(itemInfo.getValue().toString());
                        break;
                    case "integer":
                        JavaTypeParseChecker.parseInt(itemInfo.getValue().toString());
                        break;
                    case "bigint":
                        JavaTypeParseChecker.parseLong(itemInfo.getValue().toString());
                        break;
                    default: //其它不作处理
                }
            }
        }

    }

    /**
     * Decides whether the list query runs in batches, based on the plugin's queryBatchBy. The
     * plugin created here has none of its fields injected and receives the query parameter only as
     * an argument. When batch-by data exists, it is cached, the page and the batch info are
     * flagged as large data, the batch-by cache id is stored, and the parameter is saved.
     */
    private boolean checkLargeData(String pageId, ReportTaskParam param, ReportQueryParam queryParam) {
        DataSet batchBy = null;
        try {
            if (StringUtils.isEmpty(param.getPluginClassName())) {
                return false;
            }
            AbstractReportListDataPlugin reportPlugin = getReportPlugin(param);
            batchBy = reportPlugin.queryBatchBy(queryParam);
            if (batchBy == null) {
                return false;
            } else {
                // Batched loading cannot serve tree-style lists, so a plugin that returns batch-by
                // data for one is rejected.
                if (queryParam.isTreeReportList()) {
                    throw new KDBizException(ResManager.loadKDString("树形报表目前不支持分批取数，插件中queryBatchBy不需要实现",
                            "ReportServiceImpl_7", BOS_MSERVICE_REPORT, new Object[0]));
                }
                CachedDataSet cachedBatchBy = batchBy.cache(CacheHint.getDefault());
                ReportBatchQueryInfo queryByBatchInfo = getByBatchInfo(queryParam);
                getReportCache().setLargeData(pageId,true);
                queryByBatchInfo.setLargeData(true);
                queryByBatchInfo.setBatchByDataSetCacheId(cachedBatchBy.getCacheId());
                // -1 means the batch size is not set, and it is then derived from the batch-by row
                // count. Above 100000 rows the size is 10000, above 10000 it is 1000, above 1000
                // it is 100, and otherwise 10. For example, 25000 rows give 1000 per batch, or 25
                // batches; exactly 100000 rows give 1000.
                if (queryByBatchInfo.getCountPerBatch() == -1) {
                    int rowCount = cachedBatchBy.getRowCount();
                    int countPerBatch = 10;
                    if (rowCount > 100000) {
                        countPerBatch = 10000;
                    } else if (rowCount > 10000) {
                        countPerBatch = 1000;
                    } else if (rowCount > 1000) {
                        countPerBatch = 100;
                    }
                    queryByBatchInfo.setCountPerBatch(countPerBatch);
                }
                getReportCache().setReportQueryParam(pageId, queryParam);
                return true;
            }
        } finally {
            // Closes the uncached dataset; the cached copy stays reachable through the stored
            // cache id.
            if (batchBy != null) {
                batchBy.close();
            }
        }
    }

    /**
     * Serves batch 0 of a batched list: doPluginQuery sets the index to 0 because the page is
     * flagged as large data. The stored ReportByBatchTaskResult carries the batch info so that
     * later batches can be fetched through doQueryByBatch. Summary values are always empty on this
     * path.
     */
    private void queryLargeDataList(String pageId, String ctrId, ReportTaskParam param, ReportQueryParam queryParam) {
        ReportCacheManager.getInstance().getCache().setProgress(pageId, 70);
        DataSet dataSet = null;
        try {
            List<AbstractReportColumn> columns = new ArrayList<>();

            if (StringUtils.isEmpty(param.getPluginClassName())) {
                throw new KDBizException(ResManager.loadKDString("没有设置报表数据源插件或没有设置报表数据源。",
                        "ReportServiceImpl_3", BOS_MSERVICE_REPORT, new Object[0]));
            } else {

                // 设置数据源-查询插件
                dataSet = doPluginQuery(pageId, param, columns, queryParam);
            }

            addSeqColumn(columns);

            ReportCacheManager.getInstance().getCache().setProgress(pageId, 80);

            CachedDataSet cachedDataSet = dataSet.cache(CacheHint.getDefault());
            String cacheId = cachedDataSet.getCacheId();

            ReportCacheManager.getInstance().getCache().setProgress(pageId, 90);

            ReportBatchQueryInfo byBatchInfo = getByBatchInfo(queryParam);
            ReportTaskResult rs = new ReportByBatchTaskResult(pageId, cacheId, columns, byBatchInfo);
            rs.setSummaryValueMap(new HashMap<>(16));
            getReportCache().setReportTaskResult(pageId, ctrId, rs);
            ReportCacheManager.getInstance().getCache().setProgress(pageId, 100);
        } catch (AlgoExceedAllowMaxRowsToDiskException e) {
            log.error("数据写入磁盘超过5000w行", e);
            String message = ResManager.loadKDString("所查询的数据量过大，请修改查询条件缩小查询范围。",
                    "ReportServiceImpl_8", BOS_MSERVICE_REPORT, new Object[0]);
            throw new KDBizException(message);
        } catch (AlgoExceedAllowMaxRows4SortException e) {
            log.error("排序数据超过1000万", e);
            String message = ResManager.loadKDString("所查询的数据量过大，请修改查询条件缩小查询范围。",
                    "ReportServiceImpl_8", BOS_MSERVICE_REPORT, new Object[0]);
            throw new KDBizException(message);
        } catch (AlgoException e) {
            log.error("报表查询错误", e);
            String message = e.getMessage();
            // A timeout message is replaced by the "please query again" text. Any other message is
            // passed as the default text of the resource lookup.
            if (message.startsWith("Cache dataset not found or timed out: ")) {
                message = "界面访问超时，请重新查询或刷新。";
            }
            throw new KDBizException(ResManager.loadKDString(message,
                    "ReportServiceImpl_9", BOS_MSERVICE_REPORT, new Object[0]));
        } catch (KDBizException e) {
            log.error("报表查询错误", e);
            throw new KDBizException(e.getMessage());
        }  catch (KDException e) {
            log.error("报表查询错误", e);
            String message = e.getMessage();
            if (message.startsWith("DataSetCache exceed allow max rows:")) {
                message = ResManager.loadKDString("所查询的数据量过大，请修改查询条件缩小查询范围。",
                        "ReportServiceImpl_8", BOS_MSERVICE_REPORT, new Object[0]);
                throw new KDBizException(message);
            } else {
                throw new KDException(e, BosErrorCode.reportQueryError, ResManager.loadKDString("报表查询错误：{0}。", "ReportServiceImpl_4", BOS_MSERVICE_REPORT, new Object[]{e.getMessage()}));
            }
        } finally {
            if (dataSet != null) {
                dataSet.close();
            }
        }
    }

    /**
     * Computes totals in one pass: groupBy with no key aggregates the whole dataset into a single
     * row. Each column sums its data index when set, otherwise its field key, and columns whose
     * field is missing from the data are skipped. Results are stored under the field key; for
     * example, a column with key "amt" and data index "famount" stores sum(famount) under "amt".
     * An empty dataset yields no row and leaves the map empty.
     */
    private Map<String, Object> getSummary(List<AbstractReportColumn> summaryColumns, DataSet sumDataSet) {
        Map<String, Object> summaryValueMap = new HashMap<>(summaryColumns.size());
        if (sumDataSet == null) {
            for (AbstractReportColumn summaryColumn : summaryColumns) {
                // Casting to DecimalReportColumn holds because getSummaryColumns only returns
                // DecimalReportColumn instances.
                summaryValueMap.put(((DecimalReportColumn)summaryColumn).getFieldKey(), null);
            }
        } else {
            Map<String, String> fieldKeyMap = new HashMap<>(16);
            GroupbyDataSet gDataSet = sumDataSet.groupBy(null);
            Field field;
            for (AbstractReportColumn summaryColumn : summaryColumns) {
                String sumKey = ((DecimalReportColumn)summaryColumn).getDateIndex() == null ? ((DecimalReportColumn)summaryColumn).getFieldKey() : ((DecimalReportColumn)summaryColumn).getDateIndex();
                field = sumDataSet.getRowMeta().getField(sumKey, false);
                if (field != null) {
                    fieldKeyMap.put(sumKey, ((DecimalReportColumn)summaryColumn).getFieldKey());
                    gDataSet = gDataSet.sum(sumKey);
                }
            }
            sumDataSet = gDataSet.finish();
            if (sumDataSet.hasNext()) {
                int count = sumDataSet.getRowMeta().getFieldCount();
                Field[] fields = sumDataSet.getRowMeta().getFields();
                Row next = sumDataSet.next();
                for (int i = 0; i < count; i++) {
                    // Each aggregated field is mapped back from its alias, the summed key, to the
                    // column's field key.
                    summaryValueMap.put(fieldKeyMap.get(fields[i].getAlias()), next.get(i));
                }
            }
        }
        return summaryValueMap;
    }

    private List<AbstractReportColumn> getSummaryColumns(List<ReportColumn> columns, ReportTaskParam param) {
        // Looks up the report's entity to check field privacy; when there is no such entity, the
        // privacy check is skipped.
        MainEntityType entityType = EntityMetadataCache.getDataEntityType(param.getReportName());
        List<AbstractReportColumn> summaryColumns = new ArrayList<>(16);
        for (AbstractReportColumn column : columns) {
            int summary = 0;
            // Only decimal columns with a nonzero summary setting take part. Encrypted fields, and
            // fields desensitized for the current language in the "FORM" scene, are left out of
            // the totals.
            if (column instanceof DecimalReportColumn) {
                summary = ((DecimalReportColumn) column).getSummary();
                if (summary == 0) {
                    continue;
                }
                if (entityType != null) {
                    DynamicProperty prop = entityType.getProperty(((DecimalReportColumn) column).getFieldKey());
                    if (PrivacyCenterUtils.isDesensitizeField(prop, Lang.get().toString(), "FORM", null) || PrivacyCenterUtils.isEncryptField(prop)) {
                        log.info("加密和脱敏字段不参与合计，prop is {}", prop.getName());
                        continue;
                    }
                }
                summaryColumns.add(column);
            }
        }
        return summaryColumns;
    }

    /**
     * Writes the private queryParam field declared on AbstractReportListDataPlugin, which the
     * plugin's query reads. Returns the same parameter object.
     */
    private ReportQueryParam setQueryParam(ReportQueryParam queryParam, AbstractReportListDataPlugin reportPlugin) throws NoSuchFieldException, IllegalAccessException {
        java.lang.reflect.Field queryParamField = AbstractReportListDataPlugin.class.getDeclaredField("queryParam");
        queryParamField.setAccessible(true);
        queryParamField.set(reportPlugin, queryParam);
        return queryParam;
    }

    /**
     * The field name must match its declaration exactly, including its spelling. The class
     * argument names the base class that declares it, the list or tree plugin base. A new recorder
     * bound to the page id lets the plugin report progress for that page.
     */
    private <T> void setProgerssRecorder(String pageId, T instancePlugin, Class<?> reportPlugin) throws NoSuchFieldException, IllegalAccessException {
        java.lang.reflect.Field recorderField = reportPlugin.getDeclaredField("progerssRecorder");
        recorderField.setAccessible(true);
        IProgressRecorder progressRecorder = new ReportProgressRecorder(pageId);
        recorderField.set(instancePlugin, progressRecorder);
    }

    /**
     * The selected object comes from the cache. The plugin's field is written only when the value
     * is non-null, so a null leaves the field as it was. The value is returned so that it can also
     * be passed to query.
     */
    private Object getSelectObject(String pageId, ReportTaskParam param, AbstractReportListDataPlugin reportPlugin) throws NoSuchFieldException, IllegalAccessException {
        java.lang.reflect.Field selectedObjField = AbstractReportListDataPlugin.class.getDeclaredField("selectedObj");
        selectedObjField.setAccessible(true);
        Object selectedObj = getReportCache().getOtherQueryParam(param,pageId);
        if (selectedObj != null) {
            selectedObjField.set(reportPlugin, selectedObj);
        }
        return selectedObj;
    }

    /**
     * Its key fseq is the same field that the tree path fills with sequence numbers.
     */
    private void addSeqColumn(List<AbstractReportColumn> columns) {
        // 增加序号字段
        ReportColumn seqCol = new ReportColumn();
        seqCol.setCaption(new LocaleString(ResManager.loadKDString("序号", "ReportServiceImpl_0", BOS_MSERVICE_REPORT, new Object[0])));
        seqCol.setWidth(width);
        seqCol.setFieldKey("fseq");
        seqCol.setFreeze(true);
        seqCol.setFieldType("integer");
        //序号列放在第一列
        columns.add(0, seqCol);
    }

    /**
     * Runs a tree report through its plugin and stores the returned nodes as a TreeModel for the
     * page. A plugin class is required, and only the progress recorder is injected. The other
     * parameter must be a String; anything else fails the cast and is reported through the
     * Throwable handler as a query error.
     */
    private void queryTree(String pageId, ReportTaskParam param) {
        if (StringUtils.isEmpty(param.getPluginClassName())) {
            throw new KDException(BosErrorCode.reportPluginNotFound, ResManager.loadKDString("未发现报表查询插件。", "ReportServiceImpl_6", BOS_MSERVICE_REPORT, new Object[0]));
        } else {
            try {
                ReportCacheManager.getInstance().getCache().setProgress(pageId, 50);
                AbstractReportTreeDataPlugin reportPlugin = getReportPlugin(param);
                setProgerssRecorder(pageId, reportPlugin, AbstractReportTreeDataPlugin.class);
                List<TreeNode> treeNodes = reportPlugin.query(getReportCache().getReportQueryParam(pageId), (String) param.getOtherParam());
                getReportCache().setReportTreeModel(pageId, new TreeModel(treeNodes));
                ReportCacheManager.getInstance().getCache().setProgress(pageId, 100);
            } catch (AlgoExceedAllowMaxRowsToDiskException e) {
                log.error("数据写入磁盘超过5000w行", e);
                String message = ResManager.loadKDString("所查询的数据量过大，请修改查询条件缩小查询范围。",
                        "ReportServiceImpl_8", BOS_MSERVICE_REPORT, new Object[0]);
                throw new KDBizException(message);
            } catch (AlgoExceedAllowMaxRows4SortException e) {
                log.error("排序数据超过1000万", e);
                String message = ResManager.loadKDString("所查询的数据量过大，请修改查询条件缩小查询范围。",
                        "ReportServiceImpl_8", BOS_MSERVICE_REPORT, new Object[0]);
                throw new KDBizException(message);
            } catch (AlgoException e) {
                log.error("报表查询错误", e);
                String message = e.getMessage();
                if (message.startsWith("Cache dataset not found or timed out: ")) {
                    message = "界面访问超时，请重新查询或刷新。";
                }
                throw new KDBizException(ResManager.loadKDString(message,
                        "ReportServiceImpl_9", BOS_MSERVICE_REPORT, new Object[0]));
            } catch (Throwable e) {
                log.error("报表查询错误", e);
                String message = e.getMessage();
                if (message != null && message.startsWith("DataSetCache exceed allow max rows:")) {
                    message = ResManager.loadKDString("所查询的数据量过大，请修改查询条件缩小查询范围。",
                            "ReportServiceImpl_8", BOS_MSERVICE_REPORT, new Object[0]);
                    throw new KDBizException(message);
                } else {
                    throw new KDBizException(e, BosErrorCode.reportQueryError, ResManager.loadKDString("报表查询错误：{0}。", "ReportServiceImpl_4", BOS_MSERVICE_REPORT, new Object[]{e.getMessage()}));
                }
            }


        }
    }

    /**
     * Resolves the cache once per service instance and reuses it afterwards.
     */
    protected IReportCache getReportCache() {
        if (reportCache == null) {
            reportCache = ReportCacheManager.getInstance().getCache();
        }
        return reportCache;
    }

    /**
     * Adds three hidden columns that a tree-style list needs: parent id, group flag and row id.
     * They go at indices 1, 2 and 3 after the sequence column, so the list must already hold at
     * least one column, which addSeqColumn guarantees.
     */
    private void addTreeReportColumn(List<AbstractReportColumn> columns) {
        //添加父节点字段
        ReportColumn parentColumn = new ReportColumn();
        parentColumn.setCaption(new LocaleString("pid"));
        parentColumn.setWidth(width);
        parentColumn.setFieldKey("pid");
        parentColumn.setHide(true);
        parentColumn.setFieldType("text");
        //跳过第一个节点。
        columns.add(1, parentColumn);

        //是否为分组节点
        ReportColumn groupColumn = new ReportColumn();
        groupColumn.setCaption(new LocaleString("isgroupnode"));
        groupColumn.setWidth(width);
        groupColumn.setFieldKey("isgroupnode");
        groupColumn.setHide(true);
        groupColumn.setFieldType("boolean");
        columns.add(2, groupColumn);

        //主键字段
        ReportColumn currentColumn = new ReportColumn();
        currentColumn.setCaption(new LocaleString(ROWID));
        currentColumn.setWidth(width);
        currentColumn.setFieldKey(ROWID);
        currentColumn.setHide(true);
        currentColumn.setFieldType("text");
        columns.add(3, currentColumn);
    }

    /**
     * Assigns sequence numbers in pre-order: each id gets the next number, then its children are
     * numbered recursively before its next sibling. A null list ends the branch. An id listed
     * under more than one parent keeps the number from its last visit.
     */
    private void reSetRowData(Map<String, List<String>> parentData, Map<String, Integer> seqMap, List<String> plist, AtomicInteger seqIndex) {
        if (plist == null) {
            return;

        }

        for (String rowId : plist) {
            seqMap.put(rowId, seqIndex.getAndIncrement());
            if (parentData.containsKey(rowId)) {
                List<String> childList = parentData.get(rowId);
                reSetRowData(parentData, seqMap, childList, seqIndex);
            }
        }
    }

    /**
     * Copies the row's values into an array one slot longer and puts the value in the new last
     * slot, so [a, b] with v becomes [a, b, v].
     */
    private Object[] rowAddField(Row row, Object fieldValue) {
        Object[] rowValues = RowUtil.toArray(row);
        int len = rowValues.length;
        Object[] newValues = new Object[len + 1];
        System.arraycopy(rowValues, 0, newValues, 0, len);

        newValues[len] = fieldValue;
        return newValues;
    }

    /**
     * Builds a new meta with the original fields and types in the same order, plus the given field
     * at the end. rowAddField puts the matching value in the same last position.
     */
    private RowMeta rowMetaAddField(RowMeta rowMeta, String fieldName, DataType fieldType) {
        int count = rowMeta.getFieldCount();

        String[] fieldNames = new String[count + 1];
        DataType[] dataTypes = new DataType[count + 1];

        List<DataType> dsDataType = rowMeta.getTypes();

        for (int i = 0; i < count; i++) {
            fieldNames[i] = rowMeta.getFieldName(i);

            dataTypes[i] = dsDataType.get(i);
        }


        fieldNames[count] = fieldName;
        dataTypes[count] = fieldType;
        return RowMetaFactory.createRowMeta(fieldNames, dataTypes);
    }

    /**
     * Fetches one batch of a large-data query. The query parameter's batch index is set and saved,
     * and the plugin is run with no selected object. Returns the cache id of that batch, or null
     * when the task parameter is missing or the batch has no rows, which tells the caller there is
     * nothing more to read.
     */
    @Override
    public String doQueryByBatch(String pageId, String ctrId, int batchIndex) {
        ReportTaskParam param = getReportCache().getReportTaskParam(pageId, ctrId);
        ReportQueryParam queryParam = getReportCache().getReportQueryParam(pageId);

        try (ThreadReadWriteContext ctx = DB.beginThreadRead("report");
             BDSyncThreadContext btc = BDSyncThreadContext.create("report")) {

            // The thread contexts are opened before this check, and try-with-resources closes them
            // on this early return too.
            if (param == null) {
                return null;
            }

            DataSet dataSet = null;
            try {
                // This plugin instance has no fields injected; it receives only the query
                // parameter and a null selected object.
                AbstractReportListDataPlugin reportPlugin = getReportPlugin(param);
                prepareCurrentBatch(pageId, queryParam, batchIndex);
                dataSet = reportPlugin.query(queryParam, null);
                CachedDataSet cachedDataSet = dataSet.cache(CacheHint.getDefault());
                // An empty batch is reported as null rather than as the id of an empty cached
                // dataset.
                if (cachedDataSet.getRowCount() == 0) {
                    return null;
                }
                String cacheId = cachedDataSet.getCacheId();
                return cacheId;
            } catch (AlgoExceedAllowMaxRowsToDiskException e) {
                log.error("数据写入磁盘超过5000w行", e);
                String message = ResManager.loadKDString("所查询的数据量过大，请修改查询条件缩小查询范围。",
                        "ReportServiceImpl_8", BOS_MSERVICE_REPORT, new Object[0]);
                throw new KDBizException(message);
            } catch (AlgoExceedAllowMaxRows4SortException e) {
                log.error("排序数据超过1000万", e);
                String message = ResManager.loadKDString("所查询的数据量过大，请修改查询条件缩小查询范围。",
                        "ReportServiceImpl_8", BOS_MSERVICE_REPORT, new Object[0]);
                throw new KDBizException(message);
            } catch (AlgoException e) {
                log.error("报表查询错误", e);
                String message = e.getMessage();
                if (message.startsWith("Cache dataset not found or timed out: ")) {
                    message = "界面访问超时，请重新查询或刷新。";
                }
                throw new KDBizException(ResManager.loadKDString(message,
                        "ReportServiceImpl_9", BOS_MSERVICE_REPORT, new Object[0]));
            } catch (KDBizException e) {
                log.error("报表查询错误", e);
                throw new KDBizException(e.getMessage());
            }
            catch (KDException e) {
                log.error("报表查询错误", e);
                String message = e.getMessage();
                if (message.startsWith("DataSetCache exceed allow max rows:")) {
                    message = ResManager.loadKDString("所查询的数据量过大，请修改查询条件缩小查询范围。",
                            "ReportServiceImpl_8", BOS_MSERVICE_REPORT, new Object[0]);
                    throw new KDBizException(message);
                } else {
                    throw new KDException(e, BosErrorCode.reportQueryError, ResManager.loadKDString("报表查询错误：{0}。", "ReportServiceImpl_4", BOS_MSERVICE_REPORT, new Object[]{e.getMessage()}));
                }
            } catch (Throwable e) {
                log.error("报表查询错误", e);
                throw new KDBizException(e.getMessage());
            } finally {
                // Only the source dataset is closed; the cached batch stays available through the
                // returned id.
                if (dataSet != null) {
                    dataSet.close();
                }
            }

        }
    }
}
