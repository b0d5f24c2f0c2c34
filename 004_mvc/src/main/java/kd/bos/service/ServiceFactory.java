/*
 * Maps a service's simple name to one shared instance. The names method loads every
 * kd-services.properties resource on the class path into one Properties object, once. getService
 * looks the class up there and creates it through its no-argument constructor on the first
 * request. It then caches the instance in services.
 */
package kd.bos.service;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Services by simple name, as the kd-services.properties resources on the class path name their
 * implementation classes (ServiceSimpleName=implementation.class.Name); one instance each.
 */
public class ServiceFactory {

	private static final Map<String, Object> services = new ConcurrentHashMap<>();
	private static Properties names;

	public static <T> T getService(Class<T> type) {
		return type.cast(getService(type.getSimpleName()));
	}

	public static Object getService(String name) {
		return services.computeIfAbsent(name, n -> {
			String className = names().getProperty(n);
			// The exception is thrown inside computeIfAbsent, so nothing is cached and a later
			// call tries again.
			if (className == null) {
				throw new IllegalArgumentException("No service " + n + " in kd-services.properties");
			}
			try {
				return Class.forName(className).getDeclaredConstructor().newInstance();
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException("Cannot create service " + n, e);
			}
		});
	}

	private static synchronized Properties names() {
		if (names == null) {
			Properties all = new Properties();
			try {
				Enumeration<URL> urls = ServiceFactory.class.getClassLoader().getResources("kd-services.properties");
				// When several resources name the same service, the one loaded last wins, because
				// load overwrites existing keys.
				while (urls.hasMoreElements()) {
					try (InputStream in = urls.nextElement().openStream()) {
						all.load(in);
					}
				}
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
			names = all;
		}
		return names;
	}
}
