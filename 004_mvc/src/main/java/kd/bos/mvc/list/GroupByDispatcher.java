/*
 * Splits the configured sum fields into groups with SumFieldsGrouper. For each group that has a
 * group-by field, it schedules one realtime job that runs SumGroupTask. Each job gets a
 * QueryBuilder, the serialized entity type and filters, and page routing data. It returns the task
 * ids paired with their groups.
 */
package kd.bos.mvc.list;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.entity.EntityItemTypes;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.filter.FilterField;
import kd.bos.entity.list.GroupByField;
import kd.bos.entity.list.QueryBuilder;
import kd.bos.list.query.PageRowCacheUtils;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.api.JobInfo;
import kd.bos.schedule.api.JobType;
import kd.bos.servicehelper.schedule.ScheduleServiceHelper;

class GroupByDispatcher {
    private GroupByDispatcherContext groupByDispatcherContext;

    GroupByDispatcher(GroupByDispatcherContext groupByDispatcherContext){
        this.groupByDispatcherContext = groupByDispatcherContext;
    }

    List<DispatchResult> dispatch(){

        MainEntityType entityType = groupByDispatcherContext.getEntityType();
        // Serialized once before the loop, so every job gets the same entity type string and
        // filter string list.
        String entityTypeStr = EntityItemTypes.toJsonString(entityType);

        // Relies on getFilters returning non-null; the context defaults it to an empty array.
        List<String> qfiltersStrList = new ArrayList<>(groupByDispatcherContext.getFilters().length);
        for (QFilter filter : groupByDispatcherContext.getFilters()){
            qfiltersStrList.add(filter.toSerializedString());
        }

        List<GroupByField> groupByFields = new SumFieldsGrouper(groupByDispatcherContext.getEntityType(), groupByDispatcherContext.getGroupBySumFields()).groupBy();

        List<DispatchResult> dispatchResults = new ArrayList<>(groupByFields.size());

        for (GroupByField groupByField : groupByFields){
            // Groups without a group-by field are skipped, so the result may hold fewer entries
            // than groupByFields.
            if (groupByField.getGroupBy() == null){
                continue;
            }
            JobInfo job = new JobInfo();
            job.setJobType(JobType.REALTIME);
            // For example, entity name "sal_order" and group-by "org" give the job name
            // "ListGroupBySumAmountsal_order_org".
            job.setName("ListGroupBySumAmount" + groupByDispatcherContext.getEntityName() + "_" + groupByField.getGroupBy());
            job.setTaskClassname("kd.bos.mvc.list.SumGroupTask");
            // The job runs as the user and org of the current request.
            job.setRunByUserId(RequestContext.get().getCurrUserId());
            job.setRunByOrgId(RequestContext.get().getOrgId());
            job.setAppId(groupByDispatcherContext.getAppId());

            QueryBuilder sumQueryBuilder = createSumQueryBuilder(groupByField);
            Map<String,Object> params = new HashMap<>();
            params.put("queryBuilder",sumQueryBuilder);

            params.put("entityType",entityTypeStr);
            params.put("qfilters",qfiltersStrList);

            params.put("rootPageId", groupByDispatcherContext.getRootPageId());
            params.put("pageId", groupByDispatcherContext.getPageId());
            // The control key comes from PageRowCacheUtils at dispatch time, not from the context.
            params.put("controlKey", PageRowCacheUtils.getControlKey());
            params.put("appId", groupByDispatcherContext.getAppId());
            job.setParams(params);
            dispatchResults.add(new DispatchResult(ScheduleServiceHelper.dispatch(job),groupByField));
        }
        return dispatchResults;
    }

    /**
     * Sets entity name, timeout and this group's sum fields; if FilterField.create returns null,
     * the group-by column stays unset.
     */
    private QueryBuilder createSumQueryBuilder(GroupByField groupByField) {
        QueryBuilder sumQueryBuilder = new QueryBuilder();
        sumQueryBuilder.setEntityName(groupByDispatcherContext.getEntityName());
        sumQueryBuilder.setTimeOutSecends(groupByDispatcherContext.getTimeOutSecends());
        sumQueryBuilder.setGroupBySumFields(groupByField.getSums());
        FilterField filterField = FilterField.create(groupByDispatcherContext.getEntityType(),groupByField.getGroupBy());
        if (filterField != null){
            sumQueryBuilder.setGroupBy(filterField.getFullFieldName());
        }
        return sumQueryBuilder;
    }
}
