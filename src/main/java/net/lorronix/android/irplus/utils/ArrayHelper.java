/*
 * Builds new arrays by concatenating or by dropping leading entries, and none of the input arrays
 * is changed. Each result is sized before anything is copied into it.
 */
package net.lorronix.android.irplus.utils;

import java.util.Arrays;

public class ArrayHelper {

	public static char[] concatChars(char[] first, char[] second) {
		char[] result = Arrays.copyOf(first, first.length + second.length);
		System.arraycopy(second, 0, result, first.length, second.length);
		return result;
	}

	/**
	 * The array without its first count entries.
	 */
	public static String[] dropFirst(String[] array, int count) {
		// A count equal to the length gives an empty array. A count above the length makes
		// copyOfRange throw IllegalArgumentException, and a negative count makes it throw
		// ArrayIndexOutOfBoundsException.
		return Arrays.copyOfRange(array, count, array.length);
	}

	public static String[] concatAll(String[] first, String[]... rest) {
		int length = first.length;
		for (String[] array : rest) {
			length += array.length;
		}
		// Copying first at the full length leaves a null tail, and the loop fills it in order. For
		// example, {"a"} with {"b","c"} gives {"a","b","c"}.
		String[] result = Arrays.copyOf(first, length);
		int offset = first.length;
		for (String[] array : rest) {
			System.arraycopy(array, 0, result, offset, array.length);
			offset += array.length;
		}
		return result;
	}
}
