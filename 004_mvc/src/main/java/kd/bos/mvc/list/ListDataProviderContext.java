/*
 * Holds, in plain mutable fields with package-private accessors, what a list data provider queries
 * with: the query builder, order expression, filters, list, primary key and key fields, entity
 * type and three flags. Nothing is computed or checked here. Each setter replaces the value, and
 * each getter returns the held reference, so a list it hands out is the same object the caller can
 * change.
 */
package kd.bos.mvc.list;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.EntityType;
import kd.bos.entity.datamodel.ListField;
import kd.bos.entity.list.QueryBuilder;
import kd.bos.orm.query.QFilter;

/**
 * What a list data provider queries with.
 */
class ListDataProviderContext {

    private BillListContext billListContext;
    private QueryBuilder queryBuilder;
    private String orderByExpr;
    /**
     * Starts as an empty list, so getQFilters gives a list that can be added to at once, until
     * setQFilters replaces it, possibly with null.
     */
    private List<QFilter> qFilters = new ArrayList<>();
    /**
     * Unlike qFilters, these field lists start null until their setters are called.
     */
    private List<ListField> listFields;
    private List<ListField> pkFields;
    private List<ListField> keyFields;
    private EntityType entityType;
    /**
     * The three flags are false until set.
     */
    private boolean customListDataProvider;
    private boolean forceSqlQuery;
    private boolean forExport;

    void setBillListContext(BillListContext billListContext) {
        this.billListContext = billListContext;
    }

    QueryBuilder getQueryBuilder() {
        return queryBuilder;
    }

    void setQueryBuilder(QueryBuilder queryBuilder) {
        this.queryBuilder = queryBuilder;
    }

    String getOrderByExpr() {
        return orderByExpr;
    }

    void setOrderByExpr(String orderByExpr) {
        this.orderByExpr = orderByExpr;
    }

    List<QFilter> getQFilters() {
        return qFilters;
    }

    void setQFilters(List<QFilter> qFilters) {
        this.qFilters = qFilters;
    }

    List<ListField> getListFields() {
        return listFields;
    }

    void setListFields(List<ListField> listFields) {
        this.listFields = listFields;
    }

    List<ListField> getPkFields() {
        return pkFields;
    }

    void setPkFields(List<ListField> pkFields) {
        this.pkFields = pkFields;
    }

    List<ListField> getKeyFields() {
        return keyFields;
    }

    void setKeyFields(List<ListField> keyFields) {
        this.keyFields = keyFields;
    }

    EntityType getEntityType() {
        return entityType;
    }

    void setEntityType(EntityType entityType) {
        this.entityType = entityType;
    }

    boolean isCustomListDataProvider() {
        return customListDataProvider;
    }

    void setCustomListDataProvider(boolean customListDataProvider) {
        this.customListDataProvider = customListDataProvider;
    }

    boolean isForceSqlQuery() {
        return forceSqlQuery;
    }

    void setForceSqlQuery(boolean forceSqlQuery) {
        this.forceSqlQuery = forceSqlQuery;
    }

    boolean isForExport() {
        return forExport;
    }

    void setForExport(boolean forExport) {
        this.forExport = forExport;
    }
}
