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

	private boolean isInRange(int a, int b, int value) {

		if (b > a) {
			return value >= a && value <= b;
		} else {
			return value >= b && value <= a;
		}

	}

	@Override
	public CharSequence filter(CharSequence source, int start, int end,
			Spanned dest, int dstart, int dend) {
		// A deletion is let through; an insertion or replacement is checked as the text it gives.
		if (start == end) return null;
		try {
			int input = Integer.parseInt(dest.subSequence(0, dstart).toString() + source.subSequence(start, end)
					+ dest.subSequence(dend, dest.length()));
			if (isInRange(min, max, input))
				return null;
		} catch (NumberFormatException nfe) {
		}
		return "";
	}
}
