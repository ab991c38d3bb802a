package net.lorronix.android.irplus.utils;

import java.util.List;

public class StringHelper {

	/**
	 * Replaces the one character at index with replacement, which may be longer.
	 */
	public static String replaceCharAt(String text, int index, String replacement) {
		return text.substring(0, index) + replacement + text.substring(index + 1);
	}

	public static String join(List<Integer> values, String separator) {
		StringBuilder sb = new StringBuilder();
		for (Integer value : values) {
			if (sb.length() > 0) {
				sb.append(separator);
			}
			sb.append(value);
		}
		return sb.toString();
	}
}
