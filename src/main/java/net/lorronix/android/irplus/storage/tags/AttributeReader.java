package net.lorronix.android.irplus.storage.tags;

import org.xmlpull.v1.XmlPullParser;

import net.lorronix.android.irplus.entities.IRCodeFormat;
import net.lorronix.android.irplus.userinterface.ColorHex;

public class AttributeReader {

	/**
	 * The key's attribute converted to the key's type, or the key's default when it is absent.
	 * Colours are ARGB hex without "0x" and arrays are comma-separated. A malformed value throws.
	 */
	public static Object read(XmlPullParser parser, SettingKey key) {
		String value = parser.getAttributeValue(null, key.toString());
		if (value == null) {
			return key.getDefault();
		}
		value = value.trim();
		Class<?> type = key.getType();
		if (type == Integer.class) {
			return Integer.valueOf(value);
		} else if (type == Float.class) {
			return Float.valueOf(value);
		} else if (type == Boolean.class) {
			return Boolean.valueOf(value);
		} else if (type == ColorHex.class) {
			return (int) Long.parseLong(value, 16);
		} else if (type == IRCodeFormat.class) {
			return IRCodeFormat.valueOf(value);
		} else if (type == int[].class) {
			String[] parts = value.split(",");
			int[] numbers = new int[parts.length];
			for (int i = 0; i < parts.length; i++) {
				numbers[i] = Integer.parseInt(parts[i].trim());
			}
			return numbers;
		}
		return value;
	}
}
