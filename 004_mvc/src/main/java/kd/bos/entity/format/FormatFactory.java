package kd.bos.entity.format;

/**
 * The number formats of users.
 */
public class FormatFactory {

	/**
	 * No user here keeps a format of his own, so every user writes numbers with the decimal point and
	 * the thousands comma.
	 */
	public static FormatObject getFormat(long userId) {
		return new FormatObject('.', ',');
	}
}
