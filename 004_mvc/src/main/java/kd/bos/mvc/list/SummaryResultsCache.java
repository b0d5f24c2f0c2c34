/*
 * Keeps list summary (total) results in a page cache as JSON strings, under keys built from
 * preKey. Synchronous totals are stored under one key. Before they are saved, they take their
 * precision settings from the results stored under a second, page key. When read back, each result
 * gets the current user's format object. Group-by totals are stored per field.
 * getGroupBySummaryResults reads the fields that already have an entry and sends the rest to
 * GroupByDispatcher, at most once every two seconds, using a timestamp kept in the cache. Fields
 * that still have no total are cached as placeholder results through cacheAsyncResult.
 */
package kd.bos.mvc.list;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.AmountPrecision;
import kd.bos.entity.datamodel.DecimalPrecision;
import kd.bos.entity.datamodel.IntegerPrecision;
import kd.bos.entity.datamodel.NumberPrecision;
import kd.bos.entity.format.FormatFactory;
import kd.bos.entity.format.FormatObject;
import kd.bos.entity.list.GroupBySummaryResult;
import kd.bos.entity.list.SummaryResult;
import kd.bos.entity.list.SummaryType;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.form.IPageCache;

import org.jetbrains.annotations.NotNull;

class SummaryResultsCache {

    private static final String TWO_PLACEHOLDER = "%s_%s";

    private static final String BOS_FORM_MVC = "bos-form-mvc";

    private IPageCache pageCache;

    /**
     * Prefix of every cache key written here, so instances with different prefixes on the same
     * page cache keep separate entries.
     */
    private String preKey;

    /**
     * Fields that cacheAsyncResult and cacheAsyncTimeoutResult write entries for; the constructor
     * replaces this initial list with its argument.
     */
    private List<String> groupBySumFields = new ArrayList<>(10);

    SummaryResultsCache(IPageCache pageCache, String preKey, List<String> groupBySumFields) {
        this.pageCache = pageCache;
        this.preKey = preKey;
        this.groupBySumFields = groupBySumFields;
    }

    /**
     * Each incoming result whose field name has a page-cached result gets a new precision object
     * of the same subtype. It copies precision, sign, showSign and format from the cached one but
     * keeps the incoming result value. Fields with no page entry keep their own precision.
     */
    void cacheSyncSummaryResults(List<SummaryResult> summaryResults) {
        if (!summaryResults.isEmpty()) {
            Map<String, NumberPrecision> numberPrecisionMap = new HashMap<>(16);
            // 已缓存的金额合计则获取精度对象
            List<SummaryResult> pageSummaryResults = getPageSyncSummaryResults();
            for (SummaryResult summaryResult : pageSummaryResults) {
                // If two page results share a field name, the later one wins.
                numberPrecisionMap.put(summaryResult.getFieldName(), summaryResult.getNumberPrecision());
            }
            for (SummaryResult summaryResult : summaryResults) {
                NumberPrecision numberPrecision;
                numberPrecision = numberPrecisionMap.get(summaryResult.getFieldName());
                if (numberPrecision != null) {
                    BigDecimal result = summaryResult.getNumberPrecision().getResult();
                    if (numberPrecision instanceof AmountPrecision) {
                        summaryResult.setNumberPrecision(new AmountPrecision(numberPrecision.getPrecision(),
                                numberPrecision.getSign(), numberPrecision.isShowSign(), result,
                                numberPrecision.getFormatObject()));
                    } else if (numberPrecision instanceof DecimalPrecision) {
                        summaryResult.setNumberPrecision(new DecimalPrecision(numberPrecision.getPrecision(),
                                numberPrecision.getSign(), numberPrecision.isShowSign(), result,
                                numberPrecision.getFormatObject()));
                    } else if (numberPrecision instanceof IntegerPrecision) {
                        summaryResult.setNumberPrecision(new IntegerPrecision(numberPrecision.getPrecision(),
                                numberPrecision.getSign(), numberPrecision.isShowSign(), result,
                                numberPrecision.getFormatObject()));
                    } else {
                        // The base NumberPrecision constructor here takes no format object, so
                        // none is copied for this case.
                        summaryResult.setNumberPrecision(new NumberPrecision(numberPrecision.getPrecision(),
                                numberPrecision.getSign(), numberPrecision.isShowSign(), result));
                    }
                }
            }
        }
        // Runs even for an empty list, storing an empty JSON array under the sync key.
        putSyncSummaryResults(summaryResults);
    }

    /**
     * Example: fields a, b and c, with only a cached. The results cached for a are returned, and b
     * and c go to the dispatcher. If the dispatch results name only b among their sums, c gets a
     * placeholder result, which is returned and cached.
     */
    List<SummaryResult> getGroupBySummaryResults(GroupByDispatcherContext groupByDispatcherContext) {
        // Uses the context's field list, not this instance's groupBySumFields.
        List<String> groupBySumFields = groupByDispatcherContext.getGroupBySumFields();
        int size = groupBySumFields.size();
        List<SummaryResult> summaryResults = new ArrayList<>(size);
        if (!groupBySumFields.isEmpty()) {
            // 异步获取合计字段结果, 已获取到结果合计字段hasSumFields，否则异步合计
            List<String> finalGroupBySumFields = new ArrayList<>(size);
            List<String> hasSumFields = new ArrayList<>(size);
            for (String groupBySumField : groupBySumFields) {
                List<SummaryResult> asyncResults = getAsyncResults(groupBySumField);
                if (asyncResults != null) {
                    hasSumFields.add(groupBySumField);
                    summaryResults.addAll(asyncResults);
                } else {
                    finalGroupBySumFields.add(groupBySumField);
                }
            }
            List<SummaryResult> asyncSummaryResults = new ArrayList<>(finalGroupBySumFields.size());
            if (!finalGroupBySumFields.isEmpty()) {
                String lasttime = getLasttime();
                if (lasttime != null) {
                    // Example: stored stamp 10000 and now 11500 gives a gap of 1500 ms, which is
                    // at most 2000, so the call throws and the stamp stays unchanged. A
                    // non-numeric stamp makes parseLong throw.
                    long gap = System.currentTimeMillis() - Long.parseLong(lasttime);
                    if (gap <= 2000) {
                        throw new KDBizException(new ErrorCode("GroupBySummaryLimited", ResManager
                                .loadKDString("系统因操作频繁关闭合计，可手动点击【计算合计】按钮触发列表合计。", "SummaryResultsCache_0",
                                        BOS_FORM_MVC, new Object[0])));
                    }
                }
                // The stamp is written before dispatching, so a second call within two seconds
                // throws even if this dispatch fails.
                putLastTime();

                GroupByDispatcher groupByDispatcher = new GroupByDispatcher(groupByDispatcherContext);
                List<DispatchResult> dispatchResults = groupByDispatcher.dispatch();
                // 已获取到合计结果的合计字段
                for (DispatchResult dispatchResult : dispatchResults) {
                    // Only the sum fields named by the dispatch results are marked as covered
                    // here.
                    for (String sum : dispatchResult.getGroupByField().getSums()) {
                        hasSumFields.add(sum);
                    }
                }
            }
            // 把没有合计,设置0的合计字段empty
            for (String groupBySumField : groupBySumFields) {
                if (!hasSumFields.contains(groupBySumField)) {
                    // Placeholder result with a null value and summary code 1.
                    GroupBySummaryResult emptySummaryResult = new GroupBySummaryResult(groupBySumField, null, 1);
                    asyncSummaryResults.add(emptySummaryResult);
                    summaryResults.add(emptySummaryResult);
                }
            }
            if (!asyncSummaryResults.isEmpty()) {
                // cacheAsyncResult stores only results whose summary equals the SUM value. It also
                // writes placeholders for this instance's fields that have none.
                cacheAsyncResult(asyncSummaryResults);
            }
        }
        return summaryResults;
    }

    @NotNull
    private String getLasttime_4_setFieldSumDataKey() {
        // Per-prefix key holding the last dispatch time in milliseconds, as a decimal string.
        return preKey + "_lasttime_4_setFieldSumData";
    }

    private void putLastTime() {
        pageCache.put(getLasttime_4_setFieldSumDataKey(), String.valueOf(System.currentTimeMillis()));
    }

    private String getLasttime() {
        return pageCache.get(getLasttime_4_setFieldSumDataKey());
    }

    String getSyncSummaryResultsKey() {
        // For preKey "list1" this yields "list1_tfbd"; the page key below yields "list1_fbd".
        return String.format(TWO_PLACEHOLDER, preKey, "tfbd");
    }

    void putSyncSummaryResults(List<SummaryResult> summaryResults) {
        String cacheKey = getSyncSummaryResultsKey();
        // A null list leaves any earlier entry in place.
        if (summaryResults != null) {
            pageCache.put(cacheKey, SerializationUtils.toJsonString(summaryResults));
        }
    }

    List<SummaryResult> getSyncSummaryResults() {
        String cacheKey = getSyncSummaryResultsKey();
        if (pageCache.get(cacheKey) == null) {
            // No entry yields an empty list rather than null.
            return new ArrayList<>(0);
        }
        List<SummaryResult> summaryResults =
                SerializationUtils.fromJsonStringToList(pageCache.get(cacheKey), SummaryResult.class);
        if (summaryResults != null) {
            // Each deserialized precision gets the current user's format object. Every stored
            // result must have a non-null precision, or this loop throws.
            FormatObject formatObject = FormatFactory.getFormat(RequestContext.get().getCurrUserId());
            for (SummaryResult summaryResult : summaryResults) {
                summaryResult.getNumberPrecision().setFormatObject(formatObject);
            }
        }
        return summaryResults;
    }

    String getPageSyncSummaryResultsKey() {
        return String.format(TWO_PLACEHOLDER, preKey, "fbd");
    }

    List<SummaryResult> getPageSyncSummaryResults() {
        // Read by cacheSyncSummaryResults to supply precision settings for the sync totals.
        String cacheKey = getPageSyncSummaryResultsKey();
        if (pageCache.get(cacheKey) == null) {
            return new ArrayList<>();
        }
        List<SummaryResult> summaryResults =
                SerializationUtils.fromJsonStringToList(pageCache.get(cacheKey), SummaryResult.class);
        if (summaryResults != null) {
            FormatObject formatObject = FormatFactory.getFormat(RequestContext.get().getCurrUserId());
            for (SummaryResult summaryResult : summaryResults) {
                summaryResult.getNumberPrecision().setFormatObject(formatObject);
            }
        }
        return summaryResults;
    }

    private String getFieldSumDataKey() {
        // The field name is appended, e.g. "list1_FieldSumData_amount".
        return preKey + "_FieldSumData_";
    }

    /**
     * Returns null when the entry is missing or blank, which getGroupBySummaryResults treats as
     * not yet computed. A cached placeholder list counts as computed.
     */
    List<SummaryResult> getAsyncResults(String groupBySumField) {
        List<SummaryResult> summaryResults = null;
        String sumDataStr = pageCache.get(getFieldSumDataKey() + groupBySumField);
        if (StringUtils.isNotBlank(sumDataStr)) {
            summaryResults = SerializationUtils.fromJsonStringToList(sumDataStr, GroupBySummaryResult.class);
        }
        return summaryResults;
    }


    /**
     * Groups SUM results by field name and writes each group as one JSON list, overwriting that
     * field's entry. Example: SUM results for amount and qty, with instance fields amount, qty and
     * tax, give two grouped entries plus a placeholder list for tax.
     */
    void cacheAsyncResult(List<SummaryResult> summaryResults) {
        Map<String, List<SummaryResult>> cachedSummaryResultMap = new HashMap<>(16);
        for (SummaryResult summaryResult : summaryResults) {
            if (summaryResult.getSummary() == SummaryType.SUM.getValue()) {
                List<SummaryResult> summaryResultList = cachedSummaryResultMap.get(summaryResult.getFieldName());
                if (summaryResultList == null) {
                    summaryResultList = new ArrayList<>(10);
                    cachedSummaryResultMap.put(summaryResult.getFieldName(), summaryResultList);
                }
                summaryResultList.add(summaryResult);
            }
        }
        for (Map.Entry<String, List<SummaryResult>> cachedSummaryResultsEntry : cachedSummaryResultMap.entrySet()) {
            pageCache.put(getFieldSumDataKey() + cachedSummaryResultsEntry.getKey(),
                    SerializationUtils.toJsonString(cachedSummaryResultsEntry.getValue()));
        }

        for (String groupBySumField : groupBySumFields) {
            List<SummaryResult> summaryResultsList = cachedSummaryResultMap.get(groupBySumField);
            if (summaryResultsList == null) {
                List<SummaryResult> wrapSumResultList = new ArrayList<>(1);
                wrapSumResultList.add(new GroupBySummaryResult(groupBySumField, null, 1));
                pageCache.put(getFieldSumDataKey() + groupBySumField,
                        SerializationUtils.toJsonString(wrapSumResultList));
            }
        }
    }

    /**
     * Every field's key gets the same whole list, so each field's entry holds all passed results,
     * not only its own.
     */
    void cacheAsyncTimeoutResult(List<SummaryResult> summaryResults) {
        for (String groupBySumField : groupBySumFields) {
            pageCache.put(getFieldSumDataKey() + groupBySumField, SerializationUtils.toJsonString(summaryResults));
        }
    }
}
