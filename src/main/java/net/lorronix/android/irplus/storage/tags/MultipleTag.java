package net.lorronix.android.irplus.storage.tags;

/**
 * The spacer element: a blank placeholder spanning "multiple" columns.
 */
public enum MultipleTag implements SettingKey {
	MULTIPLE;

	public static String getTag() {
		return "spacer";
	}

	@Override
	public Object getDefault() {
		return 1;
	}

	@Override
	public Class<?> getType() {
		return Integer.class;
	}

	@Override
	public String toString() {
		return "multiple";
	}
}
