/*
 * Pushes list summary rows to the browser page as a JSON message of nested maps and lists. Both
 * send methods build a row list and pass it to invokeMethod, which makes an InvokeControlMethod
 * action calling "setFieldSumData" on the given control. wrapPageId then wraps that action in a
 * sendDynamicFormAction aimed at pageId. The result is serialized and sent to rootPageId. All
 * state is set once in the constructor and only read afterwards.
 */
package kd.bos.mvc.list;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.list.SummaryResult;
import kd.bos.list.ListPermissionService;
import kd.bos.list.SumDataViewHelper;
import kd.bos.msgjet.MsgSendFactory;

import org.jetbrains.annotations.NotNull;

/**
 * 单据列表异步返回汇总行
 **/
class BillListAsyncSumCommander {

    private String rootPageId;
    private String pageId;
    private List<String> groupBySumFields;
    private String appId;
    private MainEntityType mainEntityType;

    BillListAsyncSumCommander(String rootPageId, String pageId, List<String> groupBySumFields, String appId, MainEntityType mainEntityType){
        this.rootPageId = rootPageId;
        this.pageId = pageId;
        this.groupBySumFields = groupBySumFields;
        this.appId = appId;
        this.mainEntityType = mainEntityType;
    }

    /**
     * Returns a one-element list whose sendDynamicFormAction carries pageId and the given actions
     * as its single parameter, so a message sent to rootPageId is directed at the inner page.
     */
    private List<Map<String, Object>> wrapPageId(List<?> acts){
        List<Map<String,Object>> dyactions = new ArrayList<>();

        Map<String,Object> dyaction = new HashMap<>();
        dyaction.put("a","sendDynamicFormAction");
        Map<String,Object> arg = new HashMap<>();
        arg.put("pageId",pageId);
        arg.put("actions",acts);

        List<Object> paras = new ArrayList<>();
        paras.add(arg);

        dyaction.put("p",paras);

        dyactions.add(dyaction);

        return dyactions;
    }
    /**
     * The whole params list becomes the single entry of "args", so the client method receives
     * every row as one argument rather than one argument per row.
     */
    private List<?> invokeMethod(String key,String methodName,List<Map<String,Object>> params){
        List<Map<String,Object>> dyactions = new ArrayList<>();

        Map<String,Object> dyaction = new HashMap<>();
        dyaction.put("key",key);
        dyaction.put("methodname",methodName);

        List<List<Map<String,Object>>> paras = new ArrayList<>(10);
        paras.add(params);

        dyaction.put("args",paras);
        dyactions.add(createAction("InvokeControlMethod",createListParams(dyaction)));
        return dyactions;
    }

    /**
     * Wraps one action built from actionName and param in a new one-element list.
     */
    private List<Map<String,Object>> createActionList(String actionName, Map<String, Object> param){
        List<Map<String,Object>> dyactions = new ArrayList<>();
        dyactions.add(createAction(actionName, param));
        return dyactions;
    }

    @NotNull
    private static Map<String, Object> createAction(String actionName, Map<String, Object> param) {
        Map<String,Object> dyaction = new HashMap<>();
        dyaction.put("a",actionName);
        dyaction.put("p",createListParams(param));
        return dyaction;
    }

    /**
     * Unlike the Map overload, this one stores the given list as "p" directly instead of wrapping
     * it in another list.
     */
    private static Map<String, Object> createAction(String actionName, List<Map<String,Object>> param) {
        Map<String,Object> dyaction = new HashMap<>();
        dyaction.put("a",actionName);
        dyaction.put("p",param);
        return dyaction;
    }

    @NotNull
    private static List<Map<String, Object>> createListParams(Map<String, Object> param) {
        List<Map<String,Object>> actionList = new ArrayList<>();
        actionList.add(param);
        return actionList;
    }

    /**
     * Rows are built by SumDataViewHelper from both the overall and the current-page results,
     * together with the fields that ListPermissionService reports as unreadable for this app and
     * entity name.
     */
    void sendNormal(List<SummaryResult> summaryResults, List<SummaryResult> pageSummaryResults, String controlKey){
        MsgSendFactory.getSender().send(rootPageId, SerializationUtils.toJsonString(wrapPageId(invokeMethod(controlKey,"setFieldSumData",
                SumDataViewHelper.assembleSumResults(summaryResults, pageSummaryResults, groupBySumFields,
                        ListPermissionService.getCanNotReadFields(appId, mainEntityType.getName()), mainEntityType)))));
    }

    /**
     * Builds one row in which each group-by sum field maps to a map created from the first summary
     * result. For example, fields [qty, amount] give {qty: map, amount: map}. An empty
     * summaryResults throws IndexOutOfBoundsException when there is at least one field.
     */
    void sendTimeOut(List<SummaryResult> summaryResults, String controlKey){

        List<Map<String,Object>> summaryResultListMap = new ArrayList<>(1);
        Map<String,Object> rowMap = new HashMap<>(groupBySumFields.size());
        summaryResultListMap.add(rowMap);
        for (String groupBySumField : groupBySumFields) {
            rowMap.put(groupBySumField, summaryResults.get(0).createSummaryResultMap());
        }
        MsgSendFactory.getSender().send(rootPageId, SerializationUtils.toJsonString(wrapPageId(invokeMethod(controlKey
                ,"setFieldSumData",summaryResultListMap))));
    }





}
