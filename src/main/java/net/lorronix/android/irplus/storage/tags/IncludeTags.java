package net.lorronix.android.irplus.storage.tags;

/**
 * The include element: the device is read from another file under the ircodes assets.
 */
public enum IncludeTags implements SettingKey {
	ASSET;

	public static String getTag() {
		return "include";
	}

	@Override
	public Object getDefault() {
		return null;
	}

	@Override
	public Class<?> getType() {
		return String.class;
	}

	@Override
	public String toString() {
		return "asset";
	}
}
