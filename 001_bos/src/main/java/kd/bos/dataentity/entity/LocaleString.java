package kd.bos.dataentity.entity;

import java.util.HashMap;

/**
 * A text in several languages, keyed by language code; the default one stands under "zh_CN".
 */
public class LocaleString extends HashMap<String, String> {

	private static final long serialVersionUID = 1L;
	private static final String DEFAULT_LANG = "zh_CN";

	public LocaleString() {
	}

	public LocaleString(String value) {
		setLocaleValue(value);
	}

	public String getLocaleValue() {
		return get(DEFAULT_LANG);
	}

	public String getDefaultItem() {
		return get(DEFAULT_LANG);
	}

	public void setLocaleValue(String value) {
		put(DEFAULT_LANG, value);
	}

	@Override
	public String toString() {
		return getLocaleValue();
	}
}
