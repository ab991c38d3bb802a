package net.lorronix.android.irplus.reflect;

import java.util.Arrays;

public class SignalCodec {

	/**
	 * A null part counts as empty.
	 */
	public static byte[] concatBytes(byte[] first, byte[] second) {
		if (first == null) {
			first = new byte[0];
		}
		if (second == null) {
			second = new byte[0];
		}
		byte[] result = Arrays.copyOf(first, first.length + second.length);
		System.arraycopy(second, 0, result, first.length, second.length);
		return result;
	}

	public static double[] toDoubles(int[] values) {
		double[] result = new double[values.length];
		for (int i = 0; i < values.length; i++) {
			result[i] = values[i];
		}
		return result;
	}

	/**
	 * The timings as they go out, in their order and units: [100, 200] stays [100, 200]. A copy,
	 * so the caller's array is left alone.
	 */
	public static int[] encodeTimings(int[] timings) {
		return Arrays.copyOf(timings, timings.length);
	}
}
