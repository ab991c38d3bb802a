/*
 * Lists the attributes a device element can carry, each with a conversion type and a default. The
 * attribute name is the constant's name in lower case, e.g. PRE_BITS gives "pre_bits".
 */
package net.lorronix.android.irplus.storage.tags;

import java.util.Locale;

import net.lorronix.android.irplus.entities.IRCodeFormat;

/**
 * Attributes of the device element, with a new Device's values as defaults.
 */
public enum DeviceFieldKey implements SettingKey {
	MANUFACTURER(String.class, ""),
	MODEL(String.class, ""),
	/**
	 * With no format attribute the value read is null.
	 */
	FORMAT(IRCodeFormat.class, null),
	COLUMNS(Integer.class, 0),
	FREQUENCY(Integer.class, 38000),
	PRE_BITS(Integer.class, 0),
	BITS(Integer.class, 0),
	ONE_PULSE(Integer.class, 0),
	ONE_SPACE(Integer.class, 0),
	ZERO_PULSE(Integer.class, 0),
	ZERO_SPACE(Integer.class, 0),
	HEADER_PULSE(Integer.class, 0),
	HEADER_SPACE(Integer.class, 0),
	GAP_PULSE(Integer.class, 0),
	GAP_SPACE(Integer.class, 0),
	REPEAT(Integer.class, 1),
	REPEATGAP(Integer.class, 40000),
	REPEATHEADER(Boolean.class, false),
	ROW_SPLIT(Integer.class, -1),
	/**
	 * Defaults to 1f when the attribute is absent.
	 */
	SCALE_RATIO(Float.class, 1f),
	TOGGLE_BIT_MASK(String.class, null),
	TOGGLE_BIT_POSITION(Integer.class, -1),
	TOGGLE_BIT_TYPE(String.class, "");

	private final Class<?> type;
	private final Object defaultValue;

	DeviceFieldKey(Class<?> type, Object defaultValue) {
		this.type = type;
		this.defaultValue = defaultValue;
	}

	public static String getTag() {
		return "device";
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
		// The English locale keeps attribute names the same under any device language.
		return name().toLowerCase(Locale.ENGLISH);
	}
}
