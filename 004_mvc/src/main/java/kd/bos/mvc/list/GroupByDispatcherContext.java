/*
 * Input bundle for GroupByDispatcher. The constructor fixes the sum fields, app, page ids and
 * entity type. Entity name, timeout and filters are set afterwards through setters.
 */
package kd.bos.mvc.list;

import java.util.List;

import kd.bos.entity.MainEntityType;
import kd.bos.orm.query.QFilter;

class GroupByDispatcherContext {

    private List<String> groupBySumFields;

    private String appId;

    private String rootPageId;

    private String pageId;

    private MainEntityType entityType;

    private String entityName;

    /**
     * Defaults to 600 seconds; this value is copied into each job's QueryBuilder.
     */
    private int timeOutSecends = 600;

    /**
     * Defaults to an empty array, so dispatch works and sends an empty filter list when no filters
     * are set.
     */
    private QFilter[] filters = new QFilter[0];

    List<String> getGroupBySumFields() {
        return groupBySumFields;
    }

    QFilter[] getFilters(){
        return filters;
    }

    void setFilters(QFilter[] filters){
        this.filters = filters;
    }

    String getAppId() {
        return appId;
    }

    String getRootPageId() {
        return rootPageId;
    }

    String getPageId() {
        return pageId;
    }

    MainEntityType getEntityType() {
        return entityType;
    }

    String getEntityName() {
        return entityName;
    }

    int getTimeOutSecends() {
        return timeOutSecends;
    }

    void setEntityName(String entityName) {
        this.entityName = entityName;
    }

    public void setTimeOutSecends(int timeOutSecends) {
        this.timeOutSecends = timeOutSecends;
    }

    /**
     * entityName is not set here; it must be set before dispatch, because the job name and the
     * query entity use it.
     */
    GroupByDispatcherContext(List<String> groupBySumFields,String appId,String rootPageId,String pageId,MainEntityType entityType){
        this.groupBySumFields = groupBySumFields;
        this.appId = appId;
        this.rootPageId = rootPageId;
        this.pageId = pageId;
        this.entityType = entityType;
    }




}
