package kd.bos.utils;

import kd.bos.log.api.AppLogInfo;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

public class LogPrintUtil {

	private static final Log log = LogFactory.getLog(LogPrintUtil.class);

	public static void printExceptionMessage(Throwable e, String message) {
		log.error(message, e);
	}

	/**
	 * Writes a security record (an operation tried without permission) to the log.
	 */
	public static void writeLog(SecurityTypeEnum type, AppLogInfo logInfo) {
		log.warn(type + ": " + logInfo);
	}
}
