/*
 * Mutable holder for the settings of one bill list query: routing keys, selected fields, ordering,
 * user options, field permission rules, return limit, group-by sum fields, timeout, page ids,
 * lookup data and entity. It has no logic beyond accessors and field defaults. Getters return the
 * stored references, not copies, so callers share and can change the same lists and option
 * objects.
 */
package kd.bos.mvc.list;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.EntityType;
import kd.bos.entity.datamodel.ListField;
import kd.bos.entity.filter.FilterParameter;
import kd.bos.entity.list.option.ListUserOption;
import kd.bos.permission.api.FieldControlRules;

/**
 * @description 单据列表上下文
 */
class BillListContext {
    /**
     * Both routing keys start as empty strings rather than null.
     */
    private String routeKey = "";//列表路径
    private String achiveKey = ""; //列表归档区域数据库路由key

    //查询字段
    private List<String> selectFields;

    /**
     * Starts as an empty list, so its getter is non-null unless the setter is given null.
     */
    private List<String> selectFieldsWithNotCompare = new ArrayList<>(10);

    //默认排序
    private boolean defaultOrder = true;

    //列表用户选项
    private ListUserOption listUserOption = new ListUserOption();

    //字段权限
    private FieldControlRules fieldControlRules;
    //最大返回数量
    private int maxReturnData = 100000;

    //分组汇总fields
    private List<String> groupBySumFields = new ArrayList<>(10);
    //查询超时时长
    private int timeOutSecends = Integer.getInteger("listQuery.timeOutSecends", 30);
    //是否全选当前列表
    private boolean isSelectedAllRows;
    //是否需要重新汇总
    private boolean isNeedResum;
    //是否需要键值
    private boolean isNeedKeyFields;

    //查询列
    private List<ListField> listFields;
    //页面id
    private String pageId;

    //真实appId
    private String appId;
    /**
     * appId and rootPageId have public accessors, while the other accessors are package-private.
     */
    private String rootPageId;

    //是否lookup
    boolean lookup = false;
    //lookup 传送的参数
    private FilterParameter filterParameter;
    //实体类型
    private EntityType entityType;
    //实体id
    private String entityId;

    List<ListField> getListFields() {
        return listFields;
    }

    void setListFields(List<ListField> listFields) {
        this.listFields = listFields;
    }

    String getPageId() {
        return pageId;
    }

    void setPageId(String pageId) {
        this.pageId = pageId;
    }

    /**
     * Returns the stored value unchanged; the class applies no default to it.
     */
    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getRootPageId() {
        return rootPageId;
    }

    public void setRootPageId(String rootPageId) {
        this.rootPageId = rootPageId;
    }

    /**
     * The lookup field is package-visible, so code in this package can also read or write it
     * directly.
     */
    boolean isLookup() {
        return lookup;
    }

    void setLookup(boolean lookup) {
        this.lookup = lookup;
    }

    FilterParameter getFilterParameter() {
        return filterParameter;
    }

    void setFilterParameter(FilterParameter filterParameter) {
        this.filterParameter = filterParameter;
    }

    EntityType getEntityType() {
        return entityType;
    }

    void setEntityType(EntityType entityType) {
        this.entityType = entityType;
    }

    String getEntityId() {
        return entityId;
    }

    void setEntityId(String entityId) {
        this.entityId = entityId;
    }

    FieldControlRules getFieldControlRules() {
        return fieldControlRules;
    }

    void setFieldControlRules(FieldControlRules fieldControlRules) {
        this.fieldControlRules = fieldControlRules;
    }

    List<String> getSelectFields() {
        return selectFields;
    }

    void setSelectFields(List<String> selectFields) {
        this.selectFields = selectFields;
    }

    List<String> getSelectFieldsWithNotCompare() {
        return selectFieldsWithNotCompare;
    }

    void setSelectFieldsWithNotCompare(List<String> selectFieldsWithNotCompare) {
        this.selectFieldsWithNotCompare = selectFieldsWithNotCompare;
    }

    /**
     * Starts as a fresh ListUserOption instance, so the getter is non-null until the setter
     * replaces it.
     */
    ListUserOption getListUserOption() {
        return listUserOption;
    }

    void setListUserOption(ListUserOption listUserOption) {
        this.listUserOption = listUserOption;
    }

    boolean isNeedResum() {
        return isNeedResum;
    }

    void setNeedResum(boolean needResum) {
        isNeedResum = needResum;
    }

    boolean isNeedKeyFields() {
        return isNeedKeyFields;
    }

    void setNeedKeyFields(boolean needKeyFields) {
        isNeedKeyFields = needKeyFields;
    }

    boolean isSelectedAllRows() {
        return isSelectedAllRows;
    }

    void setSelectedAllRows(boolean selectedAllRows) {
        isSelectedAllRows = selectedAllRows;
    }

    boolean isDefaultOrder() {
        return defaultOrder;
    }

    void setDefaultOrder(boolean defaultOrder) {
        this.defaultOrder = defaultOrder;
    }

    /**
     * Defaults to 100000; this class only stores the limit and does not enforce it.
     */
    int getMaxReturnData() {
        return maxReturnData;
    }

    void setMaxReturnData(int maxReturnData) {
        this.maxReturnData = maxReturnData;
    }

    String getRouteKey() {
        return routeKey;
    }

    void setRouteKey(String routeKey) {
        this.routeKey = routeKey;
    }

    String getAchiveKey() {
        return achiveKey;
    }

    void setAchiveKey(String achiveKey) {
        this.achiveKey = achiveKey;
    }

    /**
     * Starts as an empty list; the setter stores the caller's list itself.
     */
    List<String> getGroupBySumFields() {
        return groupBySumFields;
    }

    void setGroupBySumFields(List<String> groupBySumFields) {
        this.groupBySumFields = groupBySumFields;
    }

    /**
     * The default is read once, when the object is constructed, from the system property
     * listQuery.timeOutSecends, or 30 if that property is absent. Later changes to the property do
     * not affect existing contexts.
     */
    int getTimeOutSecends() {
        return timeOutSecends;
    }

    void setTimeOutSecends(int timeOutSecends) {
        this.timeOutSecends = timeOutSecends;
    }
}
