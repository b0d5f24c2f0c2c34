/*
 * Parses user-typed text into BigDecimal, int or long after trimming surrounding whitespace; text
 * that is not a number becomes a KDBizException whose message, loaded through ResManager, quotes
 * the value.
 */
package kd.bos.entity.filter;

import java.math.BigDecimal;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;

/**
 * Parses numbers a user typed, failing with a message the user reads.
 */
public class JavaTypeParseChecker {

	public static BigDecimal parseBigDecimal(String value) {
		// A null value fails here with NullPointerException from trim, not with the business
		// exception.
		try {
			return new BigDecimal(value.trim());
		} catch (NumberFormatException e) {
			throw notNumber(value);
		}
	}

	public static int parseInt(String value) {
		try {
			return Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			throw notNumber(value);
		}
	}

	public static long parseLong(String value) {
		try {
			return Long.parseLong(value.trim());
		} catch (NumberFormatException e) {
			throw notNumber(value);
		}
	}

	/**
	 * The untrimmed value fills the {0} placeholder of the message.
	 */
	private static KDBizException notNumber(String value) {
		return new KDBizException(ResManager.loadKDString("“{0}”不是有效的数字。", "JavaTypeParseChecker_0",
				"bos-entity-core", value));
	}
}
