/*
 * Builds Log adapters over slf4j loggers. A class is looked up by its fully qualified name, so
 * getLog(Foo.class) and getLog(Foo.class.getName()) reach the same slf4j logger.
 */
package kd.bos.logging;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Hands out logs that write through slf4j.
 */
public class LogFactory {

	public static Log getLog(Class<?> clazz) {
		return getLog(clazz.getName());
	}

	public static Log getLog(String name) {
		Logger logger = LoggerFactory.getLogger(name);
		// Each call returns a new adapter that captures the logger and keeps no other state.
		return new Log() {
			public void info(String msg) {
				logger.info(msg);
			}

			public void info(String format, Object... args) {
				logger.info(format, args);
			}

			public void warn(String msg) {
				logger.warn(msg);
			}

			public void warn(String msg, Throwable t) {
				logger.warn(msg, t);
			}

			public void error(String msg) {
				logger.error(msg);
			}

			public void error(String msg, Throwable t) {
				logger.error(msg, t);
			}

			public void error(Throwable t) {
				// The throwable's message becomes the log text and may be null. A null t fails on
				// getMessage before anything is logged.
				logger.error(t.getMessage(), t);
			}

			public void error(String format, Object... args) {
				logger.error(format, args);
			}

			public void debug(String msg) {
				logger.debug(msg);
			}

			public boolean isDebugEnabled() {
				return logger.isDebugEnabled();
			}
		};
	}
}
