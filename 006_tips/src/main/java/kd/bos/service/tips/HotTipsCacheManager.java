/*
 * Stores built tips as JSON strings in the distributed cache region "hottips". The type is the
 * current account id plus ".hottips", and the key is the form id and page type joined by a dot, so
 * form "abc" with page type 2 gives "abc.2".
 */
package kd.bos.service.tips;

import java.util.List;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.cache.CacheKeyUtil;

/**
 * The tips built for each form and page type of the account, in the distributed cache.
 */
public class HotTipsCacheManager {

	private static DistributeSessionlessCache cache() {
		return CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache("hottips");
	}

	private static String type() {
		return CacheKeyUtil.getAcctId() + ".hottips";
	}

	public static List<Object> getFromCache(String formId, int pageType) {
		String tips = cache().get(type(), formId + "." + pageType);
		// Null means nothing is cached, which lets callers tell a miss apart from a cached empty
		// list.
		return tips == null ? null : SerializationUtils.fromJsonStringToList(tips, Object.class);
	}

	public static void putToCache(String formId, int pageType, List<Object> tips) {
		cache().put(type(), formId + "." + pageType, SerializationUtils.toJsonString(tips));
	}

	public static void clearCache(List<Tuple<String, Integer>> forms) {
		for (Tuple<String, Integer> form : forms) {
			// Removes only the listed form and page type pairs.
			cache().remove(type(), form.item1 + "." + form.item2);
		}
	}

	public static void clearCache() {
		// Drops every key of the current account's type.
		cache().removeType(type());
	}
}
