package net.lorronix.android.irplus.storage.tags;

/**
 * An XML attribute of a device file. toString() gives the attribute's name.
 */
public interface SettingKey {

	/**
	 * The value a new Device or DButton holds when the attribute is absent.
	 */
	Object getDefault();

	/**
	 * The type AttributeReader converts the attribute to; ColorHex stands for an ARGB hex colour.
	 */
	Class<?> getType();
}
