/*
 * Caches classes by name in a concurrent map, so Class.forName runs once per name; a name that
 * cannot be loaded throws IllegalArgumentException and leaves no entry, so a later call tries
 * again.
 */
package kd.bos.dataentity;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Classes by name, each loaded once.
 */
public class TypesContainer {

	private static final Map<String, Class<?>> types = new ConcurrentHashMap<>();

	public static Class<?> getOrRegister(String className) {
		return types.computeIfAbsent(className, name -> {
			try {
				return Class.forName(name);
			} catch (ClassNotFoundException e) {
				throw new IllegalArgumentException("Class not found: " + name, e);
			}
		});
	}
}
