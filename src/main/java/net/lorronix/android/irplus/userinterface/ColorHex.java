package net.lorronix.android.irplus.userinterface;

/**
 * very light utility for dealing with alpha values on colors, formats a color
 * as an uppercase ARGB hex string
 */
public class ColorHex {

	public static String toArgbHex(int color) {
		return (padHex(extractAlpha(color)) + padHex(extractRed(color))
				+ padHex(extractGreen(color)) + padHex(extractBlue(color)))
				.toUpperCase();
	}

	private static int extractAlpha(int color) {
		return (color >> 24) & 0xff;
	}

	private static int extractRed(int color) {
		return (color >> 16) & 0xff;
	}

	private static int extractGreen(int color) {
		return (color >> 8) & 0xff;
	}

	private static int extractBlue(int color) {
		return (color) & 0xff;
	}

	private static String padHex(int c) {
		String p = "";
		String s = Integer.toHexString(c);
		if (s.length() == 1) {
			p = "0" + s;
		} else {
			p = s;
		}
		return p;
	}
}
