package kd.bos.lang;

import kd.bos.context.RequestContext;

public enum Lang {
	zh_CN, en_US, zh_TW;

	/**
	 * The language of the current request; zh_CN when none is set.
	 */
	public static Lang get() {
		RequestContext rc = RequestContext.get();
		return rc == null || rc.getLang() == null ? zh_CN : rc.getLang();
	}
}
