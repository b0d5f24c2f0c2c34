/*
 * Drives a report page: it finds the report's tree, left list, main list and filter panels by
 * fixed control keys and runs queries through plugin hooks and a report cache keyed by page id. A
 * query runs fireQuery, then plugin verification, then a check for another running task, then
 * query, which stores the parameter in the cache before ReportQueryManager runs. The main list
 * later reads the parameter from that cache. The page-cache flags "isReportSearching" and
 * "isReportExporting" stop a query and an export from overlapping, and confirmCallBack restarts a
 * query once the user accepts stopping the running task.
 */
package kd.bos.mvc.report;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntryType;
import kd.bos.entity.filter.ControlFilters;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.print.PaperSetting;
import kd.bos.entity.report.IReportCache;
import kd.bos.entity.report.ReportCacheManager;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.export.IExportExcelOperate;
import kd.bos.filter.FilterContainer;
import kd.bos.filter.FilterContainerFilterValues;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IConfirmCallBack;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.container.FormRoot;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.RowClickEvent;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.control.events.TreeNodeClickListener;
import kd.bos.form.control.events.TreeNodeEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.FormViewPluginProxy;
import kd.bos.list.ControlContext;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.export.ExportProgress;
import kd.bos.mvc.form.FormController;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.form.IFormController;
import kd.bos.mvc.report.click.ReportTreeNodeClick;
import kd.bos.mvc.report.export.ReportExportManager;
import kd.bos.mvc.report.listener.ReportListenerManager;
import kd.bos.mvc.report.operation.IReportOperation;
import kd.bos.mvc.report.operation.ReportOperationFactory;
import kd.bos.mvc.report.permission.ReportFieldPermission;
import kd.bos.mvc.report.query.ReportQueryManager;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.report.IReportView;
import kd.bos.report.ReportForm;
import kd.bos.report.ReportList;
import kd.bos.report.ReportSelectedRow;
import kd.bos.report.ReportShowParameter;
import kd.bos.report.ReportTree;
import kd.bos.report.events.QueryEvent;
import kd.bos.report.filter.ReportFilter;
import kd.bos.report.flex.FlexColumnSplitService;
import kd.bos.report.plugin.ReportViewPluginProxy;
import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;
import kd.bos.servicehelper.user.UserConfigServiceHelper;

@KSObject
public class ReportView extends FormView implements IReportView, IExportExcelOperate, TreeNodeClickListener,
    RowClickEventListener, IConfirmCallBack {

  /**
   * Used only in release, to log failures while closing report controls.
   */
  private static final Log log = LogFactory.getLog("ReportView");

  /**
   * When true, isAsynQuery returns false whatever the form setting; subclasses set it through
   * setjoinQuery.
   */
  private boolean isjoinQuery = false;

  /**
   * This and the next control fields start null and are filled by their getters on first use; if
   * the control is absent the field stays null and each later call looks it up again.
   */
  private ReportTree reportTree;

  private ReportList reportLeftList;

  private ReportList reportList;

  private ReportForm reportForm;

  private ReportFilter custFilterCont;

  private FilterContainer commFilterCont;

  /**
   * Read from the report cache by page id on first access; query writes the parameter back to the
   * cache, which queryReportList and showQueryMessage read.
   */
  private ReportQueryParam queryParam;

  /**
   * Taken from the ReportCacheManager singleton on first use; it holds per-page progress, query
   * parameters, large-data state and exception messages.
   */
  private IReportCache reportCache;

  private boolean hasQueryParam;

  /**
   * Built once by getControlFilters from the filter container's cached values, then returned as
   * is.
   */
  protected ControlFilters controlFilters;

  /**
   * Set by export code; while null, setProgress reports nothing.
   */
  private ExportProgress exportProgress;

  public void setHasQueryParam(boolean hasQueryParam) {
    this.hasQueryParam = hasQueryParam;
  }

  public boolean hasQueryParam() {
    return hasQueryParam;
  }

  @Override
  protected void fireInitialize() {
    super.fireInitialize();
    // Report listeners are attached only after base initialization has finished.
    addListener();
  }

  @Override
  protected void initiService() {
    super.initiService();
    addService(FlexColumnSplitService.class, new FlexColumnSplitService());
  }

  @Override
  @KSMethod
  public void updateView() {
    super.updateView();
    // Field permission is applied after the base view update so it acts on the refreshed controls.
    initFieldsWithPermission();
  }

  private void initFieldsWithPermission() {
    ReportFieldPermission reportFieldPermission = new ReportFieldPermission(this);
    reportFieldPermission.setFieldsControlWithPerm();
  }

  /**
   * Combines the cached controls with the root's direct items without removing duplicates, so a
   * control in both appears twice.
   */
  public List<Control> getControls() {
    List<Control> allControls = new ArrayList<>();
    if (cacheControls != null && !cacheControls.isEmpty()) {
      allControls.addAll(cacheControls.values());
    }
    FormRoot root = getRootControl();
    List<Control> rootControls = root.getItems();
    if (rootControls != null) {
      allControls.addAll(rootControls);
    }
    return allControls;
  }

  /**
   * A field whose property's parent is an EntryType is hidden through the field itself with an
   * empty key; every other key goes into one "setVisible" client action. For keys "a" (entry
   * field) and "b", only "b" is sent in "keys".
   */
  public void setVisible(String policy, Boolean value, String... ctlKeys) {
    List<String> list = new ArrayList<>();
    for (String ctlKey : ctlKeys) {
      Control ctl = getControl(ctlKey);
      if (ctl instanceof FieldEdit) {
        if (((FieldEdit) ctl).getProperty().getParent() instanceof EntryType) {
          ((FieldEdit) ctl).setVisible("", value);
        } else {
          list.add(ctlKey);
        }
        ctl.getView().getRootControl();

      } else {
        list.add(ctlKey);
      }
    }
    Map<String, Object> visableMap = new HashMap<>();
    visableMap.put("policy", policy);
    visableMap.put("visible", value);
    visableMap.put("keys", list.toArray());
    getClientProxy().addAction("setVisible", visableMap);
  }

  /**
   * Unlike setVisible, every key is sent unchanged in one client action.
   */
  public void setEnable(String policy, Boolean value, String... ctlKeys) {
    Map<String, Object> enableMap = new HashMap<>();
    enableMap.put("policy", policy);
    enableMap.put("enable", value);
    enableMap.put("keys", ctlKeys);
    getClientProxy().addAction("setEnable", enableMap);
  }

  @KSMethod
  public void refresh() {
    fireQuery();
  }

  public int getProgress() {
    // Progress comes from the shared cache for this page id, not from this view.
    return getReportCache().getProgress(getPageId());
  }


  public void treeNodeClick(TreeNodeEvent evt) {
    ReportTreeNodeClick.treeNodeClick(evt, this);
  }

  public void entryRowClick(RowClickEvent evt) {
    // Row -1 carries no row, so nothing is queried; otherwise the event row minus one is passed,
    // so row 1 becomes index 0.
    if (evt.getRow() == -1) {
      return;
    }
    queryRightList(((ReportList) evt.getSource()).getKey(), evt.getRow() - 1);
  }

  public void entryRowDoubleClick(RowClickEvent evt) {}

  public boolean isAsynQuery() {
    return getReportForm().isAsynQuery() && !isjoinQuery;
  }

  protected void setjoinQuery(boolean isjoinQuery) {
    this.isjoinQuery = isjoinQuery;
  }

  public ReportQueryParam getQueryParam() {
    if (queryParam == null) {
      // Loaded lazily so a view rebuilt for a later request picks up the parameter stored by an
      // earlier query.
      queryParam = getReportCache().getReportQueryParam(getPageId());
    }
    return queryParam;
  }

  public void exportExcel() {
    // Returns when a query or export is already running; the check itself shows the error
    // notification.
    if (isHasOtherTaskWithExport()) {
      return;
    }
    ReportList list = getReportList();
    if (list == null) {
      return;
    }
    ReportExportManager.export(this);
  }

  public FormOperate getFormOperate() {
    return formOperate;
  }

  public String exportPdf(PaperSetting info) {
    String result = "";
    ReportList list = getReportList();
    if (list != null) {
      // Column settings are the part of the user's saved setting stored under the main list's key;
      // with a blank setting an empty map is used, and the value can be null when the saved
      // setting has no entry for that key.
      String setting = UserConfigServiceHelper.getSetting(RequestContext.get().getCurrUserId(),
          getFormShowParameter().getSettingKey());
      Map<String, Object> columnSetting = new HashMap<>();
      if (StringUtils.isNotBlank(setting)) {
        Map<String, Object> settingMap =
            (Map<String, Object>) SerializationUtils.fromJsonString(setting, Map.class);
        columnSetting = (Map<String, Object>) settingMap.get(list.getKey());
      }
      result = list.exportPdf(info, columnSetting);
    }
    // Returns an empty string when the report has no main list.
    return result;
  }

  public void requestGridInfo() {
    IClientViewProxy proxy = this.getService(IClientViewProxy.class);
    Map<String, Object> map = new HashMap<>();
    map.put("types", new String[] {"cw", "cv", "ca", "cs", "cwg"});
    // Uses the reportList field directly, so the main list must already have been resolved through
    // getReportList.
    proxy.invokeControlMethod(reportList.getKey(), "getGridInfo", map);
  }

  public void showData() {
    // Progress is reset to 0 before any data is shown.
    getReportCache().setProgress(this.getPageId(), 0);
    // Only one layout is handled, in this order: tree, then left list, then main list alone. With
    // a tree, the main list is queried for the focused node id; with a left list, its first row is
    // selected by default and the main list is queried for row 0.
    if (getReportTree() != null) {
      reportTree.showData();
      String nodeId = reportTree.getTreeState().getFocusNodeId();
      queryReportList(nodeId);
    } else if (getLeftList() != null) {
      ReportList leftList = getLeftList();
      leftList.setDefaultSelectRow(true);
      leftList.initGrid();
      queryRightList(leftList.getKey(), 0);
    } else if (getReportList() != null) {
      reportList.initGrid();
    }
  }

  public void setQueryParam(ReportQueryParam queryParam) {
    this.queryParam = queryParam;
  }

  public void fireQuery() {
    ReportList reportList = getReportList();
    if (reportList != null) {
      // Clears the main list's entry state so state from the previous query is not carried over.
      reportList.clearEntryState();
    }
    this.getPageCache().remove("lastGetVirtualDataStartIndex"); // 重新查询前清除缓存
    this.getPageCache().remove("lastGetVirtualDataLength"); // 重新查询前清除缓存
    ReportQueryParam param = getQueryParam();
    // A plugin can cancel in verifyScheme; the query is then skipped, but the cached message and
    // list metadata are still pushed.
    if (verifyScheme(param)) {
      // When another task is running a confirm dialog is shown, and the method returns before the
      // message and metadata steps.
      if (isHasOtherTaskWithQuery()) {
        return;
      }
      this.getPageCache().put("isReportSearching", "true");
      initialVisible();
      // The searching flag is reset in finally, so an exception from the query cannot leave the
      // page marked as searching.
      try {
        query(param);
      } finally {
        this.getPageCache().put("isReportSearching", "false");
      }
    }
    showQueryMessage();
    if (reportList != null) {
      // Only non-default options are added: selected-all, a hidden row count, async total or a
      // non-blank total type. Metadata is updated only when at least one was added.
      Map<String, Object> ctl = new HashMap<>(3);
      if (reportList.isSelectedAll()) {
        ctl.put("selallrow", reportList.isSelectedAll());
      }
      if (!reportList.isShowCount()) {
        ctl.put("showRowCount", reportList.isShowCount());
      }
      if (reportList.isAsyncTotal()) {
        ctl.put("asyncTotal", reportList.isAsyncTotal());
      }
      if (StringUtils.isNotBlank(reportList.getTotalType())) {
        ctl.put("totalType", reportList.getTotalType());
      }
      if (!CollectionUtils.isEmpty(ctl)) {
        this.updateControlMetadata(reportList.getKey(), ctl);
      }
    }
  }

  // 初始化控件可见性
  private void initialVisible() {
    // 自定义条件面板初始化为收起状态
    ReportFilter custCont = this.getCustomFilterContainer();
    // Collapses the custom filter panel before the query.
    if (custCont != null) {
      IClientViewProxy clientViewProxy = this.getService(IClientViewProxy.class);
      clientViewProxy.preInvokeControlMethod(custCont.getKey(), "setCollapse", new Object[] {true});
    }
    // The toolbar, split container and main list are made visible only if they are direct items of
    // the root form.
    Set<String> ctrKey = new HashSet<>();
    for (Control control : this.getReportForm().getItems()) {
      if ("toolbarap".equals(control.getKey()) || "splitcontainerap".equals(control.getKey())
          || "reportlistap".equals(control.getKey())) {
        ctrKey.add(control.getKey());
      }
    }
    if (!ctrKey.isEmpty()) {
      this.setVisible(true, ctrKey.toArray(new String[] {}));
    }
  }

  /**
   * 查询数据
   * 
   * @param queryParam 查询参数
   */
  private void query(ReportQueryParam queryParam) {
    ReportViewPluginProxy viewPluginProxy = this.getReportViewPluginProxy();
    // Plugins may change the parameter before the language is set and before it is cached.
    viewPluginProxy.fireBeforeQuery(queryParam);
    queryParam.setMulLang(RequestContext.get().getLang());
    // The parameter must be cached before ReportQueryManager runs, because the main list's task
    // reads it from the cache by page id.
    getReportCache().setReportQueryParam(getPageId(), queryParam);
    new ReportQueryManager(this, queryParam).query();
    viewPluginProxy.fireAfterQuery(queryParam);
  }

  private void addListener() {
    ReportListenerManager reportListenerManager = new ReportListenerManager(this);
    reportListenerManager.addReportListener();
  }

  /**
   * Gives the common filter container a context whose column-init listener adds a property to any
   * column missing a filter field or field property, and copies the org-isolation setting from the
   * show parameter. The form show parameter must be a ReportShowParameter.
   */
  private FilterContainer initFilterContainer() {
    if (commFilterCont == null) {
      commFilterCont = (FilterContainer) getControl("filtercontainerap");
    }
    if (commFilterCont != null) {
      ControlContext context = new ControlContext();
      ReportShowParameter reportShowParameter = (ReportShowParameter) getFormShowParameter();
      context.addFilterColumnInitListener(filterColumn -> {
          if (filterColumn.getFilterField() == null
              || filterColumn.getFilterField().getFieldProp() == null) {
            filterColumn.addProp();
          }
      });
      context.setIsolationOrg(reportShowParameter.isIsolationOrg());
      commFilterCont.setContext(context);
    }
    return commFilterCont;
  }

  public FilterContainer getFilterContainer() {
    if (commFilterCont == null) {
      // The context is set only when the field is first filled; later calls return the cached
      // container.
      commFilterCont = initFilterContainer();
    }
    return commFilterCont;
  }

  public ReportFilter getCustomFilterContainer() {
    if (custFilterCont == null) {
      custFilterCont = (ReportFilter) getControl("reportfilterap");
    }
    return custFilterCont;
  }

  protected ReportController getReportController() {
    return (ReportController) getService(IFormController.class);
  }

  @Override
  protected FormController createFormController() {
    return new ReportController(this);
  }

  /**
   * 校验方案
   */
  private boolean verifyScheme(ReportQueryParam repotParam) {
    // Builds a QueryEvent around the parameter and returns false when any plugin marked it
    // cancelled.
    ReportViewPluginProxy pluginProxy = this.getReportViewPluginProxy();
    QueryEvent queryEvt = new QueryEvent();
    queryEvt.setQueryParam(repotParam);
    pluginProxy.fireVerifyQuery(queryEvt);
    return !queryEvt.isCancel();
  }

  @Override
  protected FormViewPluginProxy createPluginProxy() {
    return new ReportViewPluginProxy();
  }

  public ReportTree getReportTree() {
    if (reportTree == null) {
      reportTree = (ReportTree) this.getControl("reporttreeap");
    }
    return reportTree;
  }

  public IReportCache getReportCache() {
    if (reportCache == null) {
      reportCache = ReportCacheManager.getInstance().getCache();
    }
    return reportCache;
  }

  public ReportList getLeftList() {
    if (reportLeftList == null) {
      reportLeftList =
          (ReportList) this.getControl("reportllistap");
    }
    return reportLeftList;
  }

  public ReportList getReportList() {
    if (reportList == null) {
      reportList =
          (ReportList) this.getControl("reportlistap");
    }
    return reportList;
  }

  /**
   * Synchronized so the root control is cast and cached once.
   */
  protected synchronized ReportForm getReportForm() {
    if (reportForm == null) {
      reportForm = (ReportForm) this.getRootControl();
    }
    return reportForm;
  }

  public void queryRightList(String ctrlId, int rowIndex) {
    // Does nothing without a main list; otherwise it queries that list for the given source
    // control and row of this entity.
    if (getReportList() != null) {
      ReportSelectedRow selectedRow = new ReportSelectedRow();
      selectedRow.setCtrlId(ctrlId);
      selectedRow.setRowIndex(rowIndex);
      selectedRow.setEntityId(getEntityId());
      this.queryReportList(selectedRow);
    }
  }

  /**
   * 释放报表资源
   */
  @Override
  protected void release() {
    // The base release runs first; an exception while closing is only logged, but it skips closing
    // the remaining controls.
    super.release();
    try {
      if (getReportList() != null) {
        reportList.close();
      }
      ReportList leftList = getLeftList();
      if (leftList != null) {
        leftList.close();
      }
      if (getReportTree() != null) {
        reportTree.close();
      }
    } catch (Exception ex) {
      log.info(ex.getMessage(), ex);
    }
  }


  private void queryReportList(Object selectedObj) {
    if (getReportList() != null) {
      // Uses the parameter stored in the cache, not the queryParam field.
      reportList.submitTask(getReportCache().getReportQueryParam(getPageId()), selectedObj);
    }
  }

  public ReportViewPluginProxy getReportViewPluginProxy() {
    return (ReportViewPluginProxy) this.getService(FormViewPluginProxy.class);
  }

  @Override
  public OperationResult invokeOperation(String operationKey) {
    // The factory's operation runs with this view. A returned option is passed to the base
    // operation; null falls back to the base call without an option.
    IReportOperation reportOperation = ReportOperationFactory.getReportOperation(operationKey);
    reportOperation.setReportView(this);
    OperateOption operationOption = reportOperation.invokeOperation(operationKey);
    if (operationOption == null) {
      return super.invokeOperation(operationKey);
    } else {
      return super.invokeOperation(operationKey, operationOption);
    }
  }

  public ControlFilters getControlFilters() {
    // Built only once, and only when the container exists and has cached values; until then this
    // returns null.
    FilterContainer filterContainer = (FilterContainer) this.getControl("filtercontainerap");
    if (filterContainer != null && this.controlFilters == null) {
      FilterContainerFilterValues cachedFilterValues = filterContainer.getCachedFilterValues();
      if (!cachedFilterValues.isEmpty()) {
        this.controlFilters = new ControlFilters(cachedFilterValues.getFastFilterValues(),
            cachedFilterValues.getOtherFilterValues());
      }
    }
    return this.controlFilters;
  }

  public boolean isLargeData() {
    return getReportCache().isLargeData(getPageId());
  }

  public void setProgress(int percent) {
    if (exportProgress != null) {
      // Reports the percent together with the main list's total record count.
      exportProgress.feedbackProgress(getReportList().getTotalRecords(), percent);
    }
  }

  public void setExportProgress(ExportProgress exportProgress) {
    this.exportProgress = exportProgress;
  }


  private void showQueryMessage() {
    // The message is shown once: it is cleared and written back to the cache before display.
    ReportQueryParam param = getReportCache().getReportQueryParam(getPageId());
    String message = param.getMessage();
    if (StringUtils.isNotEmpty(message)) {
      param.setMessage(null);
      getReportCache().setReportQueryParam(this.getPageId(), param);
      this.showMessage(message);
    }
  }

  /**
   * Checked only when the cache holds no exception message for the page. A running query takes
   * precedence over an export; the confirm text gets that task name in both places, and true means
   * the dialog was shown.
   */
  private boolean isHasOtherTaskWithQuery() {
    String type = null;
    String callBackId = null;
    String msg = getReportCache().getExcptionMsg(getPageId());
    if (StringUtils.isBlank(msg)) {
      if ("true".equals(this.getPageCache().get("isReportSearching"))) {
        type =
            ResManager.loadKDString("查询", "ReportView_3", "bos-form-mvc", new Object[] {});
        callBackId = "ReportSearchCallBack";
      } else if ("true".equals(this.getPageCache().get("isReportExporting"))) {
        type =
            ResManager.loadKDString("导出", "ReportView_4", "bos-form-mvc", new Object[] {});
        callBackId = "ReportExportCallBack";
      }
      if (StringUtils.isNotBlank(type)) {
        this.showConfirm(String.format(ResManager.loadKDString(
            "已有正在进行的%1$s任务，开始查询会终止正在进行的%2$s任务，确认开始？", "ReportView_5", "bos-form-mvc", new Object[] {}),
            type, type), MessageBoxOptions.YesNo,
            new ConfirmCallBackListener(callBackId, this));
        return true;
      }
    }
    return false;
  }

  /**
   * Same checks as for a query, but shows an error notification instead of offering to stop the
   * running task.
   */
  private boolean isHasOtherTaskWithExport() {
    String msg = getReportCache().getExcptionMsg(getPageId());
    if (StringUtils.isBlank(msg)) {
      if ("true".equals(this.getPageCache().get("isReportSearching"))) {
        this.showErrorNotification(ResManager.loadKDString("已有正在进行的查询任务，请等待查询完成后再进行导出。",
            "ReportView_6", "bos-form-mvc", new Object[] {}));
        return true;
      } else if ("true".equals(this.getPageCache().get("isReportExporting"))) {
        this.showErrorNotification(ResManager.loadKDString("已有正在进行的导出任务，请等待导出完成后再进行新的导出。",
            "ReportView_7", "bos-form-mvc", new Object[] {}));
        return true;
      }
    }
    return false;
  }

  public void confirmCallBack(MessageBoxClosedEvent evt) {
    String callBackId = evt.getCallBackId();
    // On Yes for a running query, the flag is reset, the cached exception is cleared and the query
    // runs again.
    if ("ReportSearchCallBack".equals(callBackId) && evt.getResult() == MessageBoxResult.Yes) {
      ReportView currentView = (ReportView) evt.getSource();
      currentView.getPageCache().put("isReportSearching", "false");
      getReportCache().clearExceptionMsg(currentView.getPageId());
      currentView.fireQuery();
    } else if ("ReportExportCallBack".equals(callBackId)
        && evt.getResult() == MessageBoxResult.Yes) {
      // On Yes for a running export, the stop flag is set and the exporting flag cleared, and both
      // are saved to the page cache before the query starts. A No answer in either case does
      // nothing.
      ReportView currentView = (ReportView) evt.getSource();
      currentView.getPageCache().put("isStopExport", "true");
      currentView.getPageCache().put("isReportExporting", "false");
      currentView.getPageCache().saveChanges();
      getReportCache().clearExceptionMsg(currentView.getPageId());
      currentView.fireQuery();
    }
  }
}
