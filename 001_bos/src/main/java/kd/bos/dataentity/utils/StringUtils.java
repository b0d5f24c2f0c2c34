/*
 * Null-tolerant string helpers for emptiness, blankness, equality and joining.
 */
package kd.bos.dataentity.utils;

import java.util.Objects;

public class StringUtils {

	public static boolean isEmpty(String s) {
		return s == null || s.isEmpty();
	}

	public static boolean isNotEmpty(String s) {
		return !isEmpty(s);
	}

	/**
	 * Takes any object and tests its trimmed toString, so null, "" and "  " are all blank.
	 */
	public static boolean isBlank(Object s) {
		return s == null || s.toString() == null || s.toString().trim().isEmpty();
	}

	public static boolean isNotBlank(Object s) {
		return !isBlank(s);
	}

	public static boolean equals(String a, String b) {
		return Objects.equals(a, b);
	}

	public static boolean equalsIgnoreCase(String a, String b) {
		// Two nulls are equal, while null against a non-null is not.
		return a == null ? b == null : a.equalsIgnoreCase(b);
	}

	/**
	 * Null items become empty text, so {"a", null, "b"} joined with "," gives "a,,b"; the array
	 * itself must not be null.
	 */
	public static String join(Object[] items, String separator) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < items.length; i++) {
			if (i > 0) {
				sb.append(separator);
			}
			sb.append(items[i] == null ? "" : items[i]);
		}
		return sb.toString();
	}
}
