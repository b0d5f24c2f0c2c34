/*
 * Returns the cache of an application by key, delegating to AppCacheImpl.
 */
package kd.bos.entity.cache;

public class AppCache {

	public static IAppCache get(String appKey) {
		return AppCacheImpl.get(appKey);
	}
}
