package kd.bos.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CacheFactory {

	private static final CacheFactory common = new CacheFactory();

	private final Map<String, DistributeSessionlessCache> regions = new ConcurrentHashMap<>();
	private final Map<String, LocalMemoryCache> localCaches = new ConcurrentHashMap<>();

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

	/**
	 * The local cache of that region and type, made with the config the first time it is asked for.
	 */
	public LocalMemoryCache $getOrCreateLocalMemoryCache(String region, String type, CacheConfigInfo info) {
		return localCaches.computeIfAbsent(region + "." + type, k -> new LocalMemoryCache(info));
	}
}
