/*
 * Works out which business rules are set up for an entity's operation, and keeps a per-account set
 * in a distributed cache in step with the rule set records. getOpBizRuleSet first builds the rule
 * list from the business-data cache and compares it with the set stored under the
 * account/entity/operation key. Only when they differ does it rebuild the list from a database
 * query and add that result to the distributed set. Both paths go through loadOpBizRuleSetByOpKey,
 * which filters rule set records by entity and keeps the rules whose entry rows name the
 * operation. The cache key reads the current RequestContext, so calls need an active request.
 */
package kd.bos.entity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeCacheHAPolicy;
import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.context.RequestContext;
import kd.bos.data.BusinessDataReader;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.property.EntryProp;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;

/**
 * 业务规则设置 loader
 *
 */

public class OpBizRuleSetReader {

    private final static Log log = LogFactory.getLog(OpBizRuleSetReader.class);
    /**
     * Distributed set store holding, per key from buildCacheKey, the rule names last written by
     * the database path of loadOpBizRuleSetByOpKey.
     */
    private final static DistributeSessionlessCache cache = CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache("opBizRuleService", new DistributeCacheHAPolicy(true, false));

    /**
     * Form id of the rule set records; the keys below are its properties: the header rule, the
     * entity type used as filter, and the entry collection whose rows carry the operation key.
     */
    public final static String FORMID_OPBIZRULESET = "bos_opbizruleset";
    public final static String KEY_ENTRYENTITY = "entryentity";
    public final static String KEY_OPBIZRULE = "opbizrule";// 业务规则

    public final static String KEY_OBJECTTYPE = "objecttype";// 实体标识
    public final static String KEY_OBJECTTYPE_ID = "objecttype_id";

    public final static String KEY_OPERATIONKEY = "operationkey";// 操作

    /**
     *
     * @param entityNumber 实体标识
     * @param opKey 操作
     * @return
     */
    public static List<String> getOpBizRuleSet(String entityNumber, String opKey) {

        // The first pass reads through BusinessDataReader's cache and never writes the distributed
        // set, so a steady state costs no database query.
        List<String> cacheOpBizRuleSet = loadOpBizRuleSetByOpKey(entityNumber, opKey, true);// 命中缓存

        // 从缓存服务读取上次记录的该实体、操作对应的业务规则
        String[] lastBizOpServiceArray = cache.getSetValues(buildCacheKey(entityNumber,opKey));
        List<String> lastBizOpBizRules = new ArrayList<>();
        // A missing or empty set leaves an empty list, which still counts as equal when the first
        // pass also found no rules.
        if (lastBizOpServiceArray != null && lastBizOpServiceArray.length > 0) {
            lastBizOpBizRules = Arrays.asList(lastBizOpServiceArray);
        }

        // 比较两个数组是否有变化
        boolean isEqual = isEquals(cacheOpBizRuleSet, lastBizOpBizRules);
        // On a mismatch the list is rebuilt from the database, since equals is false here, and
        // that write also adds it to the distributed set; the database result replaces the
        // first-pass one as the return value.
        if(!isEqual){//两个数组之间存在变化，重新从数据库维护，并维护缓存
            cacheOpBizRuleSet = loadOpBizRuleSetByOpKey(entityNumber, opKey, isEqual);
        }

        return cacheOpBizRuleSet;
    }

    /**
     * Returns the rule set records matching the filters as held by BusinessDataReader's cache,
     * copied into a fresh list in the map's value order.
     */
    public static List<DynamicObject> loadFromCache(QFilter[] qFilters) {

        Map<Object, DynamicObject> objs = BusinessDataReader.loadFromCache(FORMID_OPBIZRULESET, qFilters);
        List<DynamicObject> list = new ArrayList<>(objs.size());

        if (objs != null && !objs.isEmpty()) {
            list.addAll(objs.values());
        }

        return list;
    }

    /**
     * Reads from the database in two steps: first query only the ids matching the filters, then
     * load the full objects by those primary keys.
     */
    public static List<DynamicObject> load(QFilter[] qFilters) {

        List<Object> listIds = new ArrayList<>();

        DataSet ds = null;
        try {
            ds = ORM.create().queryDataSet("OpBizRuleSetReader.getOpBizRuleSet", FORMID_OPBIZRULESET, "id", qFilters);

            ds.forEach(row -> {
                listIds.add(row.get(0));
            });
        } finally {
            // Closed in finally so the dataset is released even if iteration throws.
            if (ds != null) {
                ds.close();
            }
        }

        // No match returns an empty list without fetching entity metadata or calling the loader.
        if (listIds.isEmpty()) {
            return new ArrayList<>(0);
        }

        Object[] pks = listIds.toArray(new Object[listIds.size()]);

        MainEntityType mainType = EntityMetadataCache.getDataEntityType(FORMID_OPBIZRULESET);

        DynamicObject[] objs = BusinessDataReader.load(pks, mainType, Boolean.TRUE);

        List<DynamicObject> list = new ArrayList<DynamicObject>(listIds.size());

        if (objs != null && objs.length > 0) {

            list.addAll(Arrays.asList(objs));
        }

        return list;

    }

    /**
     * 读取实体在指定操作上配置的业务规则
     * @param entityNumber 实体标识
     * @param opKey 操作
     * @param equals 为 true 时从缓存读取，否则从数据库读取并写入缓存服务
     * @return
     */
    private static List<String> loadOpBizRuleSetByOpKey(String entityNumber, String opKey,boolean equals) {

        List<String> opBizRuleList;
        // A blank entity or operation returns an empty list at once and skips the
        // distributed-cache write even when equals is false.
        if (StringUtils.isBlank(entityNumber) || StringUtils.isBlank(opKey)) {
            log.info(String.format("OpBizRuleSetReader.getOpBizRuleSet(%s, %s), param is null, return empty", entityNumber, opKey));
            return new ArrayList<>(0);
        }

        MainEntityType mainType = EntityMetadataCache.getDataEntityType(FORMID_OPBIZRULESET);

        // equals picks the source: true reads the business-data cache, false queries the database;
        // both filter only on entity type, and the operation is matched below.
        List<DynamicObject> objs = equals?loadFromCache(new QFilter[] {new QFilter(KEY_OBJECTTYPE, "=", entityNumber)}):load(new QFilter[] {new QFilter(KEY_OBJECTTYPE, "=", entityNumber)});

        // A set, so a rule configured on several records for the same operation appears once.
        Set<String> opBizRuleSet = new HashSet<>(objs.size());

        if (objs.isEmpty()) {
            log.info(String.format("OpBizRuleSetReader.getOpBizRuleSet(%s, %s), loadFromCache is empty", entityNumber, opKey));
        } else {
            IDataEntityProperty opBizRuleProp = mainType.findProperty(KEY_OPBIZRULE);
            IDataEntityProperty opKeyProp = mainType.findProperty(KEY_OPERATIONKEY);
            EntryProp entryProp = (EntryProp) mainType.findProperty(KEY_ENTRYENTITY);

            for (DynamicObject obj : objs) {
                String opBizRule = (String) opBizRuleProp.getValueFast(obj);
                // Records without a rule value add nothing, whatever their rows hold.
                if (StringUtils.isBlank(opBizRule)) {
                    continue;
                }

                DynamicObjectCollection rows = (DynamicObjectCollection) entryProp.getValueFast(obj);
                // A record counts once any entry row names the operation, ignoring case: opKey
                // save matches a row holding SAVE, and break skips the remaining rows.
                for (DynamicObject row : rows) {
                    String op = (String) opKeyProp.getValue(row);

                    if (StringUtils.equalsIgnoreCase(op, opKey)) {
                        opBizRuleSet.add(opBizRule);
                        break;
                    }
                }
            }
        }

        // List order comes from the HashSet, so it is unspecified.
        opBizRuleList = new ArrayList<String>(opBizRuleSet);

        // Only the database path writes to the distributed set.
        if(!equals){//放入缓存
            cache.addToSet(buildCacheKey(entityNumber,opKey), opBizRuleList.toArray(opBizRuleList.toArray(new String[0])));
        }

        return opBizRuleList;
    }

    /**
     * 判断缓存和数据库的规则是否一致
     *
     * @param cacheOpBizRules
     * @param lastOpBizRules
     * @return
     */
    private static boolean isEquals(List<String> cacheOpBizRules, List<String> lastOpBizRules) {

        // Compares without regard to order, since the first list comes from a HashSet: equal sizes
        // plus every first-list element found in the second. For example [a, b] vs [b, a] is true,
        // and [a, b] vs [a, c] fails on b. Two nulls are equal; one null is not.
        if(cacheOpBizRules == null && lastOpBizRules == null){
            return true;
        }

        if (cacheOpBizRules == null || lastOpBizRules == null) {
            return false;
        }

        if (cacheOpBizRules.size() != lastOpBizRules.size()) {
            return false;
        }

        for (String opBizRule : cacheOpBizRules) {
            if (!lastOpBizRules.contains(opBizRule)) {
                return false;
            }
        }

        return true;
    }

    /**
     * 生成缓存键：账套 + 实体标识 + 操作
     *
     * @param entityName
     * @return
     */
    private static String buildCacheKey(String entityName, String opKey) {

        // Scoped by the current account, e.g. account 100, entity sal_order and opKey save give
        // 100_opservice_sal_order_save; RequestContext.get() must return a context.
        String accountId = RequestContext.get().getAccountId();
        return accountId + "_opservice_" + entityName + "_" + opKey;

    }
}
