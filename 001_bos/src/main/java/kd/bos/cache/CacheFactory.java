package kd.bos.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CacheFactory {

	private static final CacheFactory common = new CacheFactory();

	private final Map<String, DistributeSessionlessCache> regions = new ConcurrentHashMap<>();

	public static CacheFactory getCommonCacheFactory() {
		return common;
	}

	/**
	 * The region of the given name (the default region for null), kept in process.
	 */
	public DistributeSessionlessCache getDistributeSessionlessCache(String region, DistributeCacheHAPolicy policy) {
		return regions.computeIfAbsent(region == null ? "" : region, r -> new MemoryDistributeCache());
	}

	public DistributeSessionlessCache getDistributeSessionlessCache(String region) {
		return getDistributeSessionlessCache(region, null);
	}
}
