package kd.bos.dataentity.resource;

import java.text.MessageFormat;

public class ResManager {

	/**
	 * Returns the given text, with {0}-style arguments put in when there are any.
	 */
	public static String loadKDString(String text, String resId, String appId, Object... args) {
		if (args == null || args.length == 0) {
			return text;
		}
		return MessageFormat.format(text, args);
	}
}
