package kd.bos.list.query;

public class PageRowCacheUtils {

	private static final String CONTROL_KEY = "billlistap";

	/** The key of the bill list control, under which a list page caches its rows and totals. */
	public static String getControlKey() {
		return CONTROL_KEY;
	}
}
