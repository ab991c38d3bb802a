/*
 * Lists the attributes a button element can carry, each with the type AttributeReader converts it
 * to and the value used when it is absent.
 */
package net.lorronix.android.irplus.storage.tags;

import java.util.Locale;

import net.lorronix.android.irplus.userinterface.ColorHex;

/**
 * Attributes of a button element. A label size of -1 is unset and is derived from the label.
 */
public enum ButtonTag implements SettingKey {
	LABEL(String.class, null),
	LABEL_COLOR(ColorHex.class, 0xFFFFFFFF),
	BG_COLOR(ColorHex.class, 0xFF444444),
	FILL_COLOR(ColorHex.class, 0),
	LABEL_SIZE(Float.class, -1f),
	SPAN(Integer.class, 1),
	MACRO(Boolean.class, false),
	PADDING(int[].class, null),
	BITMAP(String.class, null),
	BITMAP_HEIGHT(Integer.class, 0);

	private final Class<?> type;
	private final Object defaultValue;

	ButtonTag(Class<?> type, Object defaultValue) {
		this.type = type;
		this.defaultValue = defaultValue;
	}

	public static String getTag() {
		return "button";
	}

	@Override
	public Object getDefault() {
		return defaultValue;
	}

	@Override
	public Class<?> getType() {
		return type;
	}

	@Override
	public String toString() {
		// The attribute name is the constant's lower-cased name, e.g. LABEL_COLOR gives
		// "label_color"; the English locale keeps this independent of the device language.
		return name().toLowerCase(Locale.ENGLISH);
	}
}
