package kd.bos.entity.cache;

/**
 * The cache of one application, kept per account.
 */
public interface IAppCache {

	void put(String key, Object value);

	@Deprecated
	void put(String key, Object value, int timeout);

	<T> T get(String key, Class<T> clazz);

	void remove(String key);

	void clear();
}
