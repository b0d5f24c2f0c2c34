package kd.bos.cache;

import java.util.HashMap;
import java.util.Map;

/**
 * Values kept for the work of the current thread.
 */
public class ThreadCache {

	private static final ThreadLocal<Map<String, Object>> values = ThreadLocal.withInitial(HashMap::new);

	public static void put(String key, Object value) {
		values.get().put(key, value);
	}

	public static Object get(String key) {
		return values.get().get(key);
	}
}
