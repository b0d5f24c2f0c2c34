/*
 * Computes a bill list's summary totals as a scheduled task and delivers them to the page. execute
 * rebuilds the entity type, filters and QueryBuilder from the serialized task parameters and runs
 * the sum query. It then caches the results in the page cache and sends them through
 * BillListAsyncSumCommander. A separate timeout path is used when any group-by result reports
 * TIMEOUT.
 */
package kd.bos.mvc.list;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.EntityItemTypes;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.list.AsyncSummaryEnum;
import kd.bos.entity.list.GroupBySummaryResult;
import kd.bos.entity.list.QueryBuilder;
import kd.bos.entity.list.SummaryResult;
import kd.bos.entity.property.IBasedataField;
import kd.bos.entity.property.ItemClassTypeProp;
import kd.bos.exception.KDException;
import kd.bos.list.query.impl.SumQuery;
import kd.bos.mvc.cache.PageCache;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.executor.AbstractTask;

public class SumGroupTask extends AbstractTask {

    /**
     * Walks every field of the deserialized entity. Basedata fields whose complex type is still
     * null get it fixed, and item-class properties get their item types fixed.
     */
    private void fixComplexType(MainEntityType dataEntityType) {
        for (Map.Entry<String, IDataEntityProperty> fieldEntry : dataEntityType.getAllFields().entrySet()) {
            IDataEntityProperty value = fieldEntry.getValue();
            if (value instanceof IBasedataField && ((IBasedataField) value).getComplexType() == null) {
                ((IBasedataField) value).fixComplexType();
                continue;
            }
            if (value instanceof ItemClassTypeProp) {
                ((ItemClassTypeProp) value).fixItemTypes();
            }
        }
    }

    @SuppressWarnings("unchecked")
    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {

        // Expected keys: entityType holds a JSON string, qfilters holds a list of serialized
        // filters and must be present because its size is read, and queryBuilder holds either a
        // QueryBuilder or a JSONObject that is converted.
        String entityType = (String) map.get("entityType");
        List<String> qfilterStrs = (List<String>) map.get("qfilters");
        Object queryBuilderObject = map.get("queryBuilder");
        QueryBuilder queryBuilder;

        if (queryBuilderObject instanceof QueryBuilder) {
            queryBuilder = (QueryBuilder) queryBuilderObject;
        } else {
            queryBuilder = ((JSONObject) queryBuilderObject).toJavaObject(QueryBuilder.class);
        }

        List<QFilter> qFilters = new ArrayList<>(qfilterStrs.size());
        MainEntityType dataEntityType = EntityItemTypes.fromJsonString(entityType);
        // The fields are fixed before the builder receives the entity type, so the sum query sees
        // resolved field types.
        fixComplexType(dataEntityType);

        for (String qfilter : qfilterStrs) {
            qFilters.add(QFilter.fromSerializedString(qfilter));
        }
        queryBuilder.setEntityType(dataEntityType);
        // An empty qfilters list yields an empty filter array.
        queryBuilder.setFilters(qFilters.toArray(new QFilter[0]));
        List<SummaryResult> summaryResults = SumQuery.getSummaryResults(queryBuilder);

        String rootPageId = (String) map.get("rootPageId");
        String pageId = (String) map.get("pageId");
        String controlKey = (String) map.get("controlKey");
        boolean isTimeOut = false;
        // One TIMEOUT group-by result is enough to send the whole result list down the timeout
        // path, so the loop stops at the first one.
        for (SummaryResult summaryResult : summaryResults) {
            if (summaryResult instanceof GroupBySummaryResult
                    && ((GroupBySummaryResult) summaryResult).getAsyncSummaryEnum() == AsyncSummaryEnum.TIMEOUT) {
                isTimeOut = true;
                break;
            }
        }

        //需要通过总线通知前端
        BillListAsyncSumCommander billListAsyncSumCommander = new BillListAsyncSumCommander(rootPageId, pageId, queryBuilder.getGroupBySumFields(), (String) map.get("appId"), dataEntityType);

        SummaryResultsCache summaryResultsCache = new SummaryResultsCache(new PageCache(pageId), (String) map.get("controlKey"), queryBuilder.getGroupBySumFields());
        if (isTimeOut) {
            summaryResultsCache.cacheAsyncTimeoutResult(summaryResults);
            billListAsyncSumCommander.sendTimeOut(summaryResults, controlKey);
        } else {
            summaryResultsCache.cacheAsyncResult(summaryResults);
            billListAsyncSumCommander.sendNormal(summaryResults, summaryResultsCache.getPageSyncSummaryResults(), controlKey);
        }
    }

}
