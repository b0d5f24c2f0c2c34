/*
 * Supplies list rows, counts and summary totals for a bill list by handing a QueryBuilder to query
 * objects. Configuration is split between two objects. A ListDataProviderContext, created by every
 * constructor, holds the builder, filters, fields, entity type and flags. A BillListContext,
 * created on first use, holds page and user-option state. initContext builds the QueryBuilder (for
 * custom providers) and chooses the query implementation, so getData or setQueryBuilder must run
 * before the count and summary methods, which read that same builder. getData, getRealCount and
 * getMaxCount each run inside a tracing span that is closed even when the query throws.
 */
package kd.bos.mvc.list;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.SqlParameter;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.trace.EntityTraceSpan;
import kd.bos.dataentity.trace.EntityTracer;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.ListField;
import kd.bos.entity.list.IListDataProvider;
import kd.bos.entity.list.IQuery;
import kd.bos.entity.list.QueryBuilder;
import kd.bos.entity.list.QueryResult;
import kd.bos.entity.list.SummaryResult;
import kd.bos.entity.list.option.ListUserOption;
import kd.bos.list.query.PageRowCacheUtils;
import kd.bos.list.query.QueryFactory;
import kd.bos.list.query.impl.CountQuery;
import kd.bos.list.query.impl.IdQuery;
import kd.bos.list.query.impl.SumQuery;
import kd.bos.mvc.cache.PageCache;
import kd.bos.orm.query.QFilter;
import kd.bos.script.annotations.KSObject;

//TODO 这个类负责QueryBuilder的组装，初始化需要的对象
@KSObject
public class ListDataProvider implements IListDataProvider {

    private static final String SPAN_TYPE_NAME = "list";
    /**
     * Starts as the factory's default query; initContext may replace it with a SQL query, and that
     * replacement is kept for later calls on this instance because nothing resets it.
     */
    IQuery query = QueryFactory.createQuery();
    List<IDataEntityType> dataEntityTypes;
    List<SqlParameter> param = new ArrayList<>();
    private boolean isRegisterProperty;
    private ListDataProviderContext context;
    private BillListContext billListContext;

    /**
     * Stores the same object in the context and in the field, so both paths see one
     * BillListContext; this relies on context being set already, which both constructors do.
     */
    void setBillListContext(BillListContext billListContext){
        context.setBillListContext(billListContext);
        this.billListContext = billListContext;
    }

    /**
     * Lazily creates the BillListContext so the delegating getters and deprecated setters work
     * before setBillListContext is called; a later setBillListContext call replaces this instance.
     */
    BillListContext getOrCreateBillListContext(){
        if(null == billListContext){
            billListContext = new BillListContext();
        }
        return billListContext;
    }

    protected boolean isRegisterProperty() {
        return this.isRegisterProperty;
    }

    void setForExport(boolean forExport){
        context.setForExport(forExport);
    }

    IQuery getQuery() {
        return this.query;
    }

    /**
     * Hook read by initContext; because the base returns false, the fields are narrowed to primary
     * keys for selected-all rows only in a subclass that overrides it.
     */
    protected boolean isOnlyPK4SelectedAllRows() {
        return false;
    }

    @Deprecated
    public void setDefaultOrder(boolean defaultOrder) {
        getOrCreateBillListContext().setDefaultOrder(defaultOrder);
    }

    public QueryBuilder getQueryBuilder() {
        return context.getQueryBuilder();
    }

    @Override
    public void setQueryBuilder(QueryBuilder queryBuilder) {
        context.setQueryBuilder(queryBuilder);
    }

    @Deprecated
    protected void setNeedResum(boolean isNeedResum) {
        getOrCreateBillListContext().setNeedResum(isNeedResum);
    }

    @Deprecated
    protected void setSelectedAllRows(boolean isSelectedAllRows) {
        getOrCreateBillListContext().setSelectedAllRows(isSelectedAllRows);
    }

    @Deprecated
    public void setListUserOption(ListUserOption listUserOption) {
        getOrCreateBillListContext().setListUserOption(listUserOption);
    }

    public List<IDataEntityType> getDataEntityTypes() {
        return this.dataEntityTypes;
    }

    @Deprecated
    public void setDataEntityTypes(List<IDataEntityType> dataEntityTypes) {
        this.dataEntityTypes = dataEntityTypes;
    }

    public void setParam(List<SqlParameter> param) {
        this.param = param;
    }

    @Override
    public String getOrderByExpr() {
        return context.getOrderByExpr();
    }

    @Override
    public void setOrderByExpr(String orderByExpr) {
        context.setOrderByExpr(orderByExpr);
    }

    @Override
    public void addQFilters(QFilter qFilter) {
        context.getQFilters().add(qFilter);
    }

    @Override
    public List<QFilter> getQFilters() {
        return context.getQFilters();
    }

    public void setQFilters(List<QFilter> qFilters) {
        context.setQFilters(qFilters);
    }

    @Override
    public List<ListField> getListFields() {
        return context.getListFields();
    }

    @Override
    public void setListFields(List<ListField> listFields) {
        context.setListFields(listFields);
    }

    @Override
    public List<ListField> getPKFields() {
        return context.getPkFields();
    }

    @Override
    public void setPKFields(List<ListField> pkFields) {
        context.setPkFields(pkFields);
    }

    @Override
    public List<ListField> getKeyFields() {
        return context.getKeyFields();
    }

    @Override
    public void setKeyFields(List<ListField> keyFields) {
        context.setKeyFields(keyFields);
    }

    @Override
    public EntityType getEntityType() {
        return context.getEntityType();
    }

    @Override
    public void setEntityType(EntityType entityType) {
        context.setEntityType(entityType);
    }

    @Override
    public QueryResult getQueryResult() {
        return this.query.getQueryResult();
    }

    private List<ListField> visibleSelectFieldList = new ArrayList<>();

    @Override
    public List<ListField> getVisibleSelectFieldList() {
        return ListDataProvider.this.visibleSelectFieldList;
    }

    @Override
    public void setVisibleSelectFieldList(List<ListField> visibleSelectFieldList) {
        ListDataProvider.this.visibleSelectFieldList = visibleSelectFieldList;
    }

    @Override
    public ListUserOption getListUserOption() {
        return getOrCreateBillListContext().getListUserOption();
    }

    @Override
    public boolean isNeedResum() {
        return getOrCreateBillListContext().isNeedResum();
    }

    public boolean isCustomListDataProvider() {
        return context.isCustomListDataProvider();
    }

    @Override
    public void setCustomListDataProvider(boolean isCustomListDataProvider) {
        context.setCustomListDataProvider(isCustomListDataProvider);
    }

    public ListDataProvider() {
        this.context = new ListDataProviderContext();
    }

    public ListDataProvider(EntityType entityType, List<ListField> listFields, List<ListField> pkFields, List<ListField> keyFields) {
        this();
        setEntityType(entityType);
        setListFields(listFields);
        setPKFields(pkFields);
        setKeyFields(keyFields);
    }

    @Override
    @ListDataProviderMask.Native
    public DynamicObjectCollection getData(int start, int limit) {
        // The try/catch/finally closes the span on every exit; when the query failed, an exception
        // thrown by close is attached as suppressed, so the original error is the one rethrown.
        EntityTraceSpan span = EntityTracer.create(SPAN_TYPE_NAME, "ListDataProvider.getData");
        Throwable error = null;
        try {
            initContext(start, limit);
            QueryBuilder qBuilder = context.getQueryBuilder();
            // Tags are collected only for realtime spans, so their values are not gathered
            // otherwise.
            if (span.isRealtime()) {
                span.addLocaleTag("queryBuilder", qBuilder);
                span.addLocaleTag("listFields", getListFields());
                span.addLocaleTag("pkFields", getPKFields());
                span.addLocaleTag("isCustomListDataProvider", context.isCustomListDataProvider());
                span.addLocaleTag("isDefaultOrder", getOrCreateBillListContext().isDefaultOrder());
                span.addLocaleTag("maxReturnData", getMaxReturnData());
                span.addLocaleTag("queryType", this.query instanceof IdQuery ? "idquery" : "sqlquery");
            }

            // Uses the query chosen by initContext with whatever builder the context holds: one
            // built just now for custom providers, or one supplied earlier through
            // setQueryBuilder.
            return this.query.getData(qBuilder);
        } catch (Throwable t) {
            error = t;
            throw t;
        } finally {
            if (span != null) {
                if (error != null) {
                    try {
                        span.close();
                    } catch (Throwable x2) {
                        error.addSuppressed(x2);
                    }
                } else {
                    span.close();
                }
            }
        }
    }

    /**
     * Example: a custom provider with all rows selected and the PK-only hook true first builds a
     * builder with flag true only to capture its ORDER BY. It then permanently replaces the list
     * and key fields with the PK fields, builds the real builder with flag false from those
     * narrowed fields, and puts the captured ORDER BY back on it, so the PK-only page keeps the
     * full list's ordering.
     */
    protected void initContext(int start, int limit){
        // Non-custom providers and registered-property providers build nothing here and keep the
        // builder supplied through setQueryBuilder.
        if (context.isCustomListDataProvider() && !isRegisterProperty()) {
            String orderBy = null;
            boolean isSelectedAllRows = getOrCreateBillListContext().isSelectedAllRows();
            if (isSelectedAllRows && isOnlyPK4SelectedAllRows()) {
                QueryBuilder thisQueryBuilder = QueryBuilderFactory.createQueryBuilder(this, start, limit,
                        new QueryBuilderContext(true, getOrCreateBillListContext()));
                orderBy = thisQueryBuilder.getOrderBys();
                this.setListFields(this.getPKFields());
                this.setKeyFields(this.getPKFields());
            }
            QueryBuilder thisQueryBuilder = QueryBuilderFactory.createQueryBuilder(this, start, limit,
                    new QueryBuilderContext(false, getOrCreateBillListContext()));
            // orderBy stays null unless the PK-only branch ran; otherwise the second builder keeps
            // its own ordering.
            if (orderBy != null) {
                thisQueryBuilder.setOrderBys(orderBy);
            }
            setQueryBuilder(thisQueryBuilder);
        }
        if(context.isForExport()){
            // Export lifts the row cap by setting -1, and this needs a builder to exist at this
            // point.
            context.getQueryBuilder().setMaxReturnData(-1);
        }
        // A forced flag or an empty ORDER BY switches to the SQL query; the current query is kept
        // only when the builder has an ordering and SQL is not forced.
        if (context.isForceSqlQuery()
                || StringUtils.isEmpty(getQueryBuilder().getOrderBys())) {
            this.query = QueryFactory.createSqlQuery();
        }
        // The entity types are passed on every call because the query object may have just been
        // replaced.
        this.query.setDataEntityTypes(dataEntityTypes);
    }

    @Deprecated
    public int getDataCount() {
        return 0;
    }

    @Override
    @ListDataProviderMask.Native
    public int getRealCount() {
        EntityTraceSpan span = EntityTracer.create(SPAN_TYPE_NAME, "ListDataProvider.getRealCount");
        Throwable error = null;
        try {
            // Counts with the builder as it stands, so getData or setQueryBuilder must have set it
            // first.
            return CountQuery.getCount(context.getQueryBuilder());
        } catch (Throwable t) {
            error = t;
            throw t;
        } finally {
            if (span != null) {
                if (error != null) {
                    try {
                        span.close();
                    } catch (Throwable x2) {
                        error.addSuppressed(x2);
                    }
                } else {
                    span.close();
                }
            }
        }
    }

    @Override
    @ListDataProviderMask.Native
    public int getMaxCount() {
        EntityTraceSpan span = EntityTracer.create(SPAN_TYPE_NAME, "ListDataProvider.getMaxCount");
        Throwable error = null;
        try {
            // The exceed flag is set on the shared builder, not a copy, so it stays set for later
            // calls that reuse this builder, such as getRealCount or getBillDataCount.
            context.getQueryBuilder().setExceedMaxCount(true);
            return CountQuery.getCount(context.getQueryBuilder());
        } catch (Throwable t) {
            error = t;
            throw t;
        } finally {
            if (span != null) {
                if (error != null) {
                    try {
                        span.close();
                    } catch (Throwable x2) {
                        error.addSuppressed(x2);
                    }
                } else {
                    span.close();
                }
            }
        }
    }

    @Override
    public boolean isExceedMaxCount() {
        return CountQuery.isExceedMaxCount(context.getQueryBuilder());
    }

    @Override
    public int getBillDataCount() {
        return CountQuery.getBillDataCount(context.getQueryBuilder());
    }

    @Override
    public List<SummaryResult> getSummaryResults() {

        // Calling getOrCreateBillListContext here also makes sure billListContext exists before
        // createGroupByDispatcherContext reads the field directly.
        PageCache pageCache = new PageCache(getOrCreateBillListContext().getPageId());

        SummaryResultsCache summaryResultsCache = new SummaryResultsCache(pageCache, PageRowCacheUtils.getControlKey(), getQueryBuilder().getGroupBySumFields());
        // Group-by totals are obtained through the cache, which is given a dispatcher context
        // describing the current entity, filters and pages.
        List<SummaryResult> summaryResults = summaryResultsCache.getGroupBySummaryResults(createGroupByDispatcherContext());
        //同步计算的合计字段一起请求
        List<SummaryResult> syncSummaryResults = summaryResultsCache.getSyncSummaryResults();
        // An empty cached list counts as not yet computed: the synchronous totals are then queried
        // from the builder and cached, so later calls for the same page and control key reuse
        // them.
        if (syncSummaryResults.isEmpty()) {
            syncSummaryResults = SumQuery.getSummaryResults(context.getQueryBuilder());
            summaryResultsCache.cacheSyncSummaryResults(syncSummaryResults);
        }
        // The returned list holds the group-by results first, with the synchronous totals appended
        // after them.
        summaryResults.addAll(syncSummaryResults);

        return summaryResults;
    }

    private GroupByDispatcherContext createGroupByDispatcherContext() {
        // The builder's entity type is cast to MainEntityType, so this path needs a list built on
        // a main entity; the app and page ids come from the bill list context.
        GroupByDispatcherContext groupByDispatcherContext = new GroupByDispatcherContext(getQueryBuilder().getGroupBySumFields(), billListContext.getAppId(), billListContext.getRootPageId(), billListContext.getPageId(), (MainEntityType) getQueryBuilder().getEntityType());
        groupByDispatcherContext.setEntityName(getQueryBuilder().getEntityName());
        groupByDispatcherContext.setFilters(getQueryBuilder().getFilters());
        return groupByDispatcherContext;
    }

    @Override
    public int getMaxReturnData() {
        return getOrCreateBillListContext().getMaxReturnData();
    }

    @Deprecated
    public void setMaxReturnData(int maxReturnData) {
        getOrCreateBillListContext().setMaxReturnData(maxReturnData);
    }

    @Override
    public void setForceSqlQuery(boolean forceSqlQuery){
        context.setForceSqlQuery(forceSqlQuery);
    }

    public boolean isForceSqlQuery() {
        return context.isForceSqlQuery();
    }
}
