/*
 * The logging interface. LogFactory returns implementations that pass each method straight to an
 * slf4j logger.
 */
package kd.bos.logging;

public interface Log {

	void info(String msg);

	void info(String format, Object... args);

	void warn(String msg);

	void warn(String msg, Throwable t);

	void error(String msg);

	void error(String msg, Throwable t);

	void error(Throwable t);

	void error(String format, Object... args);

	void debug(String msg);

	boolean isDebugEnabled();
}
