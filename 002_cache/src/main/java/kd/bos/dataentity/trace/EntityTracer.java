package kd.bos.dataentity.trace;

/**
 * Traces entity and cache work when the system property "trace.realtime" is true.
 */
public class EntityTracer {

	public static boolean isRealtime() {
		return Boolean.getBoolean("trace.realtime");
	}

	public static EntityTraceSpan create(String type, String name) {
		return new EntityTraceSpan(type, name);
	}
}
