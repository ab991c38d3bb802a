package net.lorronix.android.irplus.userinterface;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Input filter that only accepts integer input within a range
 */
public class RangeInputFilter implements InputFilter {

	private int min, max;

	public RangeInputFilter(String min, String max) {
		this.min = Integer.parseInt(min);
		this.max = Integer.parseInt(max);
	}

	private boolean isInRange(int a, int b, int c) {

		if (b > a) {
			return c >= a && c <= b;
		} else {
			return c >= b && c <= a;
		}

	}

	@Override
	public CharSequence filter(CharSequence source, int start, int end,
			Spanned dest, int dstart, int dend) {
		try {
			int input = Integer.parseInt(dest.toString() + source.toString());
			if (isInRange(min, max, input))
				return null;
		} catch (NumberFormatException nfe) {
		}
		return "";
	}
}
