/*
 * Provides an application-scoped cache over a distributed sessionless cache, with one instance per
 * application key held in a static map. Every operation builds a type string from the current
 * account id and the application key, and stores values under it as JSON strings. When realtime
 * entity tracing is on, each operation afterwards records a trace span with the type, the key and,
 * where present, the JSON value.
 */
package kd.bos.entity.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeCacheHAPolicy;
import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.trace.EntityTraceSpan;
import kd.bos.dataentity.trace.EntityTracer;

final class AppCacheImpl implements IAppCache {

	private final DistributeSessionlessCache cache;
	private final String appKey;
	private static final String SPAN_TYPE_APPCACHE = "appcache";
	private static final String SPAN_PARAM_TYPE = "type";
	private static final String SPAN_PARAM_KEY = "key";
	private static final String SPAN_PARAM_VAL = "val";

	/**
	 * 应用缓存实现类。分布式无会话缓存实现。
	 * 
	 * @param appKey 应用标识。
	 */
	private AppCacheImpl(final String appKey) {
		this.appKey = appKey;
		// All instances take their backing cache from the common factory, so entries for different
		// applications are kept apart only by the type string from getParentKey.
		this.cache = CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache(null, new DistributeCacheHAPolicy(true, true));
	}

	private static final Map<String, AppCacheImpl> caches = new ConcurrentHashMap<>();

	/**
	 * 获取应用缓存。
	 * 
	 * @param appKey 应用标识。
	 * @return 当前应用缓存。
	 */
	public static AppCacheImpl get(final String appKey) {
		AppCacheImpl cache = caches.get(appKey);
		if (cache == null) {
			// The plain get avoids computeIfAbsent on the common path, and computeIfAbsent keeps
			// racing callers to a single instance per appKey.
			cache = caches.computeIfAbsent(appKey, k -> new AppCacheImpl(k));
		}
		return cache;
	}

	/**
	 * 封装缓存类型，账套标识+应用标识+固定后缀。
	 * 
	 * @return 封装完成后的缓存类型。
	 */
	private String getParentKey() {
		// The account id is read on every call, so the same instance targets a different type per
		// account; for example account "100" and app "fi" give "100.fi_appcache_".
		return CacheKeyUtil.getAcctId() + '.' + this.appKey + "_appcache_";
	}

	@Override
	public void put(final String key, final Object value) {
		final String type = this.getParentKey();
		// The value is stored as JSON, so callers must read it back with a class that this JSON
		// can be deserialized into.
		final String valJson = SerializationUtils.toJsonString(value);
		this.cache.put(type, key, valJson);
		if (EntityTracer.isRealtime()) {
			try (EntityTraceSpan span = EntityTracer.create(SPAN_TYPE_APPCACHE, "put")) {
				span.addTag(SPAN_PARAM_TYPE, type);
				span.addTag(SPAN_PARAM_KEY, key);
				span.addLocaleTag(SPAN_PARAM_VAL, valJson);
			}
		}
	}

	@Override
	@Deprecated
	public void put(final String key, final Object value, final int timeout) {
		final String type = this.getParentKey();
		final String valJson = SerializationUtils.toJsonString(value);
		this.cache.put(type, key, valJson, timeout);
		if (EntityTracer.isRealtime()) {
			try (EntityTraceSpan span = EntityTracer.create(SPAN_TYPE_APPCACHE, "put")) {
				span.addTag(SPAN_PARAM_TYPE, type);
				span.addTag(SPAN_PARAM_KEY, key);
				span.addLocaleTag(SPAN_PARAM_VAL, valJson);
				span.addLocaleTag("timeout", timeout);
			}
		}
	}

	@Override
	public <T> T get(final String key, final Class<T> clazz) {
		final String type = this.getParentKey();
		final String json = this.cache.get(type, key);
		if (EntityTracer.isRealtime()) {
			try (EntityTraceSpan span = EntityTracer.create(SPAN_TYPE_APPCACHE, "get")) {
				span.addTag(SPAN_PARAM_TYPE, type);
				span.addTag(SPAN_PARAM_KEY, key);
				span.addLocaleTag(SPAN_PARAM_VAL, json);
			}
		}
		// A missing entry and an empty stored string both come back as null.
		if (json == null || json.isEmpty()) {
			return null;
		}
		return SerializationUtils.fromJsonString(json, clazz);
	}

	@Override
	public void remove(final String key) {
		final String type = this.getParentKey();
		this.cache.remove(type, key);
		if (EntityTracer.isRealtime()) {
			try (EntityTraceSpan span = EntityTracer.create(SPAN_TYPE_APPCACHE, "remove")) {
				span.addTag(SPAN_PARAM_TYPE, type);
				span.addTag(SPAN_PARAM_KEY, key);
			}
		}
	}

	@Override
	public void clear() {
		final String type = this.getParentKey();
		// Removes the whole type, which drops only the entries of the current account and this
		// application.
		this.cache.removeType(type);
		if (EntityTracer.isRealtime()) {
			try (EntityTraceSpan span = EntityTracer.create(SPAN_TYPE_APPCACHE, "clear")) {
				span.addTag(SPAN_PARAM_TYPE, type);
			}
		}
	}

}
