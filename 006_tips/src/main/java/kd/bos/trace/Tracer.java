/*
 * Opens a span by handing out an entity tracer's close method as the TraceSpan.
 */
package kd.bos.trace;

import kd.bos.dataentity.trace.EntityTracer;

public class Tracer {

	public static TraceSpan create(String type, String name) {
		return EntityTracer.create(type, name)::close;
	}
}
