/*
 * A span for try-with-resources whose close throws no checked exception.
 */
package kd.bos.trace;

public interface TraceSpan extends AutoCloseable {

	@Override
	void close();
}
