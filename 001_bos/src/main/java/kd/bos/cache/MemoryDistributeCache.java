/*
 * Holds the session-less cache in four concurrent maps: plain values, typed string values (by
 * type, then key), string sets, and expiry times. Expiry is checked only when a value is read, and
 * an expired entry is dropped at that point; nothing else sweeps the maps. Typed entries record
 * their expiry under the type, a NUL character and the key, apart from plain keys.
 */
package kd.bos.cache;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The distributed session-less cache held in this process: values, typed values and sets, each
 * with an optional expiry time.
 */
class MemoryDistributeCache implements DistributeSessionlessCache {

	private final Map<String, Object> values = new ConcurrentHashMap<>();
	private final Map<String, Map<String, String>> types = new ConcurrentHashMap<>();
	private final Map<String, Set<String>> sets = new ConcurrentHashMap<>();
	private final Map<String, Long> expiries = new ConcurrentHashMap<>();

	/**
	 * Returns true and drops the value when the key has a time set that has passed; a key without
	 * a time never expires.
	 */
	private boolean expired(String key) {
		Long at = expiries.get(key);
		if (at != null && at < System.currentTimeMillis()) {
			expiries.remove(key);
			values.remove(key);
			return true;
		}
		return false;
	}

	@Override
	public <T> void put(String key, T value) {
		// Clears a timeout left by an earlier timed put, so the value is kept until it is removed.
		expiries.remove(key);
		values.put(key, value);
	}

	@Override
	public <T> void put(String key, T value, int timeoutSeconds) {
		values.put(key, value);
		// 1000L keeps the product in long; e.g. a 60-second put at time t expires at t + 60000 ms.
		expiries.put(key, System.currentTimeMillis() + timeoutSeconds * 1000L);
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T> T get(String key) {
		return expired(key) ? null : (T) values.get(key);
	}

	@Override
	public void remove(String key) {
		values.remove(key);
		sets.remove(key);
		expiries.remove(key);
	}

	@Override
	public void put(String type, String key, String value) {
		types.computeIfAbsent(type, t -> new ConcurrentHashMap<>()).put(key, value);
		expiries.remove(type + "\0" + key);
	}

	@Override
	public void put(String type, String key, String value, int timeoutSeconds) {
		put(type, key, value);
		expiries.put(type + "\0" + key, System.currentTimeMillis() + timeoutSeconds * 1000L);
	}

	@Override
	public String get(String type, String key) {
		Map<String, String> map = types.get(type);
		if (map == null) {
			return null;
		}
		// Drops the expired entry from its type map too, since expired only cleans the values and
		// expiries maps.
		if (expired(type + "\0" + key)) {
			map.remove(key);
			return null;
		}
		return map.get(key);
	}

	@Override
	public void remove(String type, String key) {
		Map<String, String> map = types.get(type);
		if (map != null) {
			map.remove(key);
		}
	}

	@Override
	public void removeType(String type) {
		types.remove(type);
	}

	@Override
	public String[] getSetValues(String key) {
		Set<String> set = sets.get(key);
		// Returns a copy as an array, empty when the key holds no set.
		return set == null ? new String[0] : set.toArray(new String[0]);
	}

	@Override
	public void addToSet(String key, String[] items) {
		Set<String> set = sets.computeIfAbsent(key, k -> ConcurrentHashMap.newKeySet());
		for (String item : items) {
			set.add(item);
		}
	}
}
