/*
 * Connects the report page's filter container to the report query. addFilterContainerListener
 * configures the container with shared schemes, entity id, a cloned entity type, filter model
 * class and title. It then registers listeners for init, search click, after-bind-data and F7
 * selection. Init creates a default query parameter once and copies its values into column
 * defaults. Search click rebuilds the parameter from the filter, notifies plugins and queries.
 * After-bind-data builds a parameter if none exists and queries. buildReportQueryParam and
 * forQFilter turn QFilters into the FilterInfo that the query reads.
 */
package kd.bos.mvc.report.listener;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.filter.FilterParameter;
import kd.bos.entity.report.DateEnum;
import kd.bos.entity.report.FastFilter;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.FilterItemInfo;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.entity.report.ReportTaskParam;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.filter.FilterColumn;
import kd.bos.filter.FilterContainer;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.control.events.FilterContainerInitEvent;
import kd.bos.form.control.events.FilterContainerInitListener;
import kd.bos.form.control.events.SearchClickEvent;
import kd.bos.form.control.events.SearchClickListener;
import kd.bos.form.events.FilterContainerSearchClickArgs;
import kd.bos.mvc.report.ReportView;
import kd.bos.orm.query.QFilter;
import kd.bos.report.ReportList;
import kd.bos.report.plugin.ReportViewPluginProxy;

/**
 * 报表筛选条监听
 *
 */
public class ReportFilterContainerListener {
    /**
     * Class name set on the container as its filter model.
     */
    private static final String FILTER_MODEL_NAME = "kd.bos.filter.FilterModel";

    private ReportView view;

    public ReportFilterContainerListener(ReportView view) {
        this.view = view;
    }

    /**
     * 添加筛选条FilterContainer的事件监听
     */
    public void addFilterContainerListener() {
        FilterContainer commCont = view.getFilterContainer();
        // Without a filter container, no listeners are registered.
        if (commCont != null) {
            /*
             * 共享方案
             */
            commCont.setNeedShareScheme(true);
            commCont.setEntityId(view.getEntityId());

            try {
                ReportList reportList = (ReportList) view.getControl("reportlistap");
                // The data source's entity type is used only when the list has a data source id
                // and no plugin class; otherwise the container's own type is used. In both cases a
                // clone is set.
                if (reportList != null && StringUtils.isEmpty(reportList.getReportPluginClassName())
                        && StringUtils.isNotEmpty(reportList.getDataSourceId())) {
                    String dataSourceId = reportList.getDataSourceId();
                    // 设置页面里面的报表的数据源id
                    commCont.setEntityType(
                            (MainEntityType) EntityMetadataCache.getDataEntityTypeById(dataSourceId).clone());
                } else {
                    // 从页面模型克隆一份报表的模型
                    commCont.setEntityType((MainEntityType) commCont.getEntityType().clone());
                }
            } catch (CloneNotSupportedException e) {
                // A failed clone is rethrown as a KDException with the system error code.
                throw new KDException(e, BosErrorCode.systemError, new Object[] {e});
            }
            
            commCont.setFilterModelClassName(FILTER_MODEL_NAME);
            //设置筛选条控件抬头
            setFilterContainerTitle(commCont);

            addFilterContainerInitListener(commCont);

            addSearchClickListener(commCont);

            // Builds a query parameter from the client's filter only when none exists yet. The
            // query then fires on every bind.
            commCont.addAfterBindDataListener(afterBindDataEvent -> {
                if (!view.hasQueryParam()) {
                    FilterParameter filterParam = commCont.getContext().getClientQueryFilterParameter();
                    ReportQueryParam queryParam = buildReportQueryParam(filterParam);
                    view.setQueryParam(queryParam);
                }
                view.fireQuery();
            });

            // 筛选条F7选择前事件
            commCont.addBeforeF7SelectListener(view.getReportViewPluginProxy()::fireFilterContainerBeforeF7Select);
        }
    }

    /**
     * 绑定筛选条控件搜索点击事件
     *
     * @param filterContainer
     */
    private void addSearchClickListener(FilterContainer filterContainer) {
        filterContainer.addSearchClickListener(new SearchClickListener() {
            @Override
            public void click(final SearchClickEvent searchClickEvent) {
                FilterParameter filterParam = searchClickEvent.getFilterParameter();
                // Keeps the current header filters, so a search does not drop them. This requires
                // the view to already hold a query parameter with a filter.
                List<FilterItemInfo> tableHeadFilterItems =
                        view.getQueryParam().getFilter().getTableHeadFilterItems();
                ReportQueryParam queryParam = buildReportQueryParam(filterParam);
                queryParam.getFilter().setTableHeadFilterItems(tableHeadFilterItems);

                // Fast filter built from the "fastfilter" value list plus the event's fast
                // QFilters.
                FastFilter fastFilter = new FastFilter((List) searchClickEvent.getFilterValues()
                        .get("fastfilter"), searchClickEvent.getFastQFilters());

                queryParam.getFilter().setFastFilter(fastFilter);

                ReportTaskParam param =
                        view.getReportCache().getReportTaskParam(view.getPageId(), "reportlistap");
                // When the task parameter names a query data source and there are QFilters, they
                // are and-combined into the first one. For example, filters a, b and c give
                // a.and(b).and(c), which is set as the common filter keyed by that source.
                if (param != null && StringUtils.isNotBlank(param.getQueryDataSource())
                        && filterParam != null && filterParam.getQFilters() != null
                        && filterParam.getQFilters().size() > 0) {
                    Map<String, QFilter> map = new HashMap<>();
                    QFilter qfilter = filterParam.getQFilters().get(0);
                    for (int i = 1; i < filterParam.getQFilters().size(); i++) {
                        qfilter.and(filterParam.getQFilters().get(i));
                    }
                    map.put(param.getQueryDataSource(), qfilter);
                    queryParam.getFilter().setCommFilter(map);
                }

                // 设置这次的查询参数
                view.setQueryParam(queryParam);

                // Plugins are notified after the new parameter is set on the view and before the
                // query fires.
                ReportViewPluginProxy viewPluginProxy = view.getReportViewPluginProxy();
                // 触发筛选条搜索点击事件
                FilterContainerSearchClickArgs filterContainerSearchClickArgs =
                        new FilterContainerSearchClickArgs(searchClickEvent);
                viewPluginProxy.fireFilterContainerSearchClick(filterContainerSearchClickArgs);
                // 发起查询
                view.fireQuery();
            }
        });
    }

    /**
     * 绑定筛选条初始化完成事件
     *
     * @param filterContainer
     */
    private void addFilterContainerInitListener(FilterContainer filterContainer) {
        filterContainer.addFilterContainerInitListener(new FilterContainerInitListener() {
            @Override
            public void filterContainerInit(FilterContainerInitEvent evt) {
                // Only the first init with no parameter builds a default: plugins fill it first,
                // then its values become column defaults.
                ReportViewPluginProxy viewPluginProxy = view.getReportViewPluginProxy();

                // 设置默认的查询参数
                if (!view.hasQueryParam()) {
                    ReportQueryParam queryParam = new ReportQueryParam();
                    viewPluginProxy.fireInitDefaultQueryParam(queryParam);
                    setDefaultQueryParam(evt.getCommonFilterColumns(), queryParam);
                    view.setQueryParam(queryParam);
                }

                // 触发筛选条加载完成事件
                viewPluginProxy.fireFilterContainerInit(evt, view.getQueryParam());
            }
        });
    }

    /**
     * 设置筛选条的初始默认值
     *
     * @param filterColumnList 筛选条属性
     * @param queryParam       查询条件
     */
    private void setDefaultQueryParam(List<FilterColumn> filterColumnList, ReportQueryParam queryParam) {
        // A null parameter or filter leaves every column without defaults.
        if (queryParam == null || queryParam.getFilter() == null) {
            return;
        }

        // Columns are matched to filter items by field name; a missing item or a null value skips
        // the column.
        for (FilterColumn filterColumn : filterColumnList) {
            String propName = filterColumn.getFieldName();
            FilterItemInfo filterItem = queryParam.getFilter().getFilterItem(propName);
            if (filterItem == null) {
                continue;
            }

            Object val = filterItem.getValue();
            if (val == null) {
                continue;
            }

            // Object values give their primary key as text, and DateEnum values give their value.
            // A String[] is wrapped as one list element. Anything else uses toString, so 5 becomes
            // "5".
            if (val instanceof DynamicObject) {
                filterColumn.setDefaultValue(((DynamicObject) val).getPkValue().toString());
            } else if (val instanceof DateEnum) {
                filterColumn.setDefaultValue(((DateEnum) val).getValue());
            } else if (val instanceof String[]) {
                filterColumn.setDefaultValues(Collections.singletonList(val));
            } else {
                filterColumn.setDefaultValue(val.toString());
            }
        }
    }

    /**
     * 获取设置筛选条控件抬头
     *
     * @param filterContainer
     */
    private void setFilterContainerTitle(final FilterContainer filterContainer) {
        // The form config caption is used only when both the show caption and the container's
        // current title are blank. A blank result leaves the existing title unchanged.
        LocaleString title = new LocaleString(view.getFormShowParameter().getCaption());

        if (StringUtils.isBlank(title) && StringUtils.isBlank(filterContainer.getTitle())) {
            title = FormMetadataCache.getFormConfig(view.getEntityId()).getCaption();
        }
        if (StringUtils.isNotBlank(title)) {
            filterContainer.setTitle(title);
        }
    }

    /**
     * 根据筛选条控件参数，构建报表查询参数
     *
     * @param filterParam
     * @return
     */
    private ReportQueryParam buildReportQueryParam(FilterParameter filterParam) {
        // Each call makes a new parameter and attaches a new FilterInfo, so the filter is never
        // null.
        ReportQueryParam reportQueryParam = new ReportQueryParam();
        ReportList reportList = view.getReportList();

        FilterInfo commonFilter = new FilterInfo();
        reportQueryParam.setFilter(commonFilter);

        // A common filter keyed by the list's data source id is set only when that id is present
        // and there is at least one QFilter. The filters are and-combined into the first one.
        if (reportList != null && StringUtils.isNotBlank(reportList.getDataSourceId())) {
            QFilter qfilter = null;
            if (filterParam != null && filterParam.getQFilters() != null
                    && filterParam.getQFilters().size() > 0) {
                qfilter = filterParam.getQFilters().get(0);
                for (int i = 1; i < filterParam.getQFilters().size(); i++) {
                    qfilter.and(filterParam.getQFilters().get(i));
                }
            }

            if (qfilter != null) {
                Map<String, QFilter> map = new HashMap<>();
                map.put(reportList.getDataSourceId(), qfilter);
                commonFilter.setCommFilter(map);
            }
        }

        // A null QFilter list leaves the FilterInfo with no items.
        if (filterParam != null && filterParam.getQFilters() != null) {
            commonFilter.setQFilters(filterParam.getQFilters());
            forQFilter(filterParam.getQFilters(), commonFilter);
        }

        return reportQueryParam;
    }

    /**
     * 解析筛选条件到过滤信息
     *
     * @param qFilters
     * @param filterInfo
     */
    private void forQFilter(List<QFilter> qFilters, FilterInfo filterInfo) {
        for (QFilter qFilter : qFilters) {
            forQFilter(qFilter, filterInfo);
        }
    }

    /**
     * Adds an item for the filter's property, value and getCP(), then recurses into each nest from
     * getNests(false). For example, a filter with one nested filter b yields items for a, then for
     * b.
     */
    private void forQFilter(QFilter qFilter, FilterInfo filterInfo) {
        if (qFilter == null) {
            return;
        }

        filterInfo.addFilterItem(qFilter.getProperty(), qFilter.getValue(), qFilter.getCP());
        List<QFilter.QFilterNest> nests = qFilter.getNests(false);
        for (QFilter.QFilterNest nest : nests) {
            forQFilter(nest.getFilter(), filterInfo);
        }
    }
}
