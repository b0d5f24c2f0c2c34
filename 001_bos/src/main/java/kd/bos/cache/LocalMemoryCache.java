package kd.bos.cache;

/**
 * A cache of this process alone, whose entries expire after the configured timeout.
 */
public class LocalMemoryCache {

	private final int timeout;
	private volatile MemoryDistributeCache entries = new MemoryDistributeCache();

	LocalMemoryCache(CacheConfigInfo info) {
		this.timeout = info.getTimeout();
	}

	public Object get(String key) {
		return entries.get(key);
	}

	public void put(String key, Object value) {
		if (timeout > 0) {
			entries.put(key, value, timeout);
		} else {
			entries.put(key, value);
		}
	}

	public void remove(String key) {
		entries.remove(key);
	}

	public void clear() {
		entries = new MemoryDistributeCache();
	}
}
