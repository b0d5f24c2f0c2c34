/*
 * Error codes shared across the report module, each a constant pairing a code string with a
 * message pattern.
 */
package kd.bos.exception;

import kd.bos.dataentity.resource.ResManager;

public class BosErrorCode {

	private static final String BOS_EXCEPTION = "bos-exception";

	/**
	 * These two messages are loaded as localized text once, when the class is initialized;
	 * fieldNotExist expects the field name as {0}.
	 */
	public static final ErrorCode systemError = new ErrorCode("bos.systemError",
			ResManager.loadKDString("系统错误。", "BosErrorCode_0", BOS_EXCEPTION));
	public static final ErrorCode fieldNotExist = new ErrorCode("bos.fieldNotExist",
			ResManager.loadKDString("字段{0}不存在。", "BosErrorCode_1", BOS_EXCEPTION));
	/**
	 * A pattern of only {0} makes the whole message the single argument given to the exception.
	 */
	public static final ErrorCode reportPluginInitError = new ErrorCode("bos.reportPluginInitError", "{0}");
	public static final ErrorCode reportPluginNotFound = new ErrorCode("bos.reportPluginNotFound", "{0}");
	public static final ErrorCode reportQueryError = new ErrorCode("bos.reportQueryError", "{0}");
	public static final ErrorCode sQL = new ErrorCode("bos.sQL", "{0}");
}
