/*
 * Times one named piece of work: the clock starts when the span is built, tags gather as added,
 * and close logs the name, tags and elapsed milliseconds at info level. Opening it in
 * try-with-resources makes close run.
 */
package kd.bos.dataentity.trace;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

/**
 * One traced piece of work; its tags and time are logged when it closes.
 */
public class EntityTraceSpan implements AutoCloseable {

	private static final Log log = LogFactory.getLog(EntityTraceSpan.class);
	private final String name;
	private final long start = System.currentTimeMillis();
	/**
	 * LinkedHashMap keeps tags in the order added, which the logged text shows; a repeated key
	 * overwrites its value.
	 */
	private final Map<String, Object> tags = new LinkedHashMap<>();

	EntityTraceSpan(String type, String name) {
		// For example, type "cache" and name "get" give "cache.get".
		this.name = type + "." + name;
	}

	public boolean isRealtime() {
		return EntityTracer.isRealtime();
	}

	public void addTag(String key, String value) {
		tags.put(key, value);
	}

	public void addLocaleTag(String key, Object value) {
		tags.put(key, value);
	}

	@Override
	public void close() {
		log.info("trace " + name + " " + tags + " " + (System.currentTimeMillis() - start) + "ms");
	}
}
