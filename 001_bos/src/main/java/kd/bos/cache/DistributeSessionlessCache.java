package kd.bos.cache;

/**
 * A cache shared by every node, not bound to a session. Keys may be grouped under a type, and a
 * key may hold a set of strings.
 */
public interface DistributeSessionlessCache {

	<T> void put(String key, T value);

	<T> void put(String key, T value, int timeoutSeconds);

	<T> T get(String key);

	void remove(String key);

	void put(String type, String key, String value);

	void put(String type, String key, String value, int timeoutSeconds);

	String get(String type, String key);

	void remove(String type, String key);

	void removeType(String type);

	String[] getSetValues(String key);

	void addToSet(String key, String[] values);
}
