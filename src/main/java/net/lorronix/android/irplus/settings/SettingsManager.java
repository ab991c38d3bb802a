/*
 * Keeps one process-wide map of user settings, loaded from DeviceStore the first time getInstance
 * runs. If the store returns nothing, the defaults are put into the map and saved at once;
 * otherwise the loaded map becomes the settings as it is. Callers read with getValue and write
 * with putValue. The boolean flags are only stored and returned here, and nothing in this class
 * saves the map again after that first call.
 */
package net.lorronix.android.irplus.settings;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import net.lorronix.android.irplus.storage.DeviceStore;

/**
 * Holds settings that can be configured by the user Handles initialization and
 * persistence of these settings
 */
public class SettingsManager {

	/**
	 * Created on the first getInstance call and reused after that, so later calls ignore their
	 * context argument.
	 */
	private static SettingsManager instance = null;
	@SuppressWarnings("unused")
	private Context context;
	private DeviceStore storage = null;
	private boolean initialized = false;
	private boolean dirty = false;
	private boolean saveRequested = false;
	private boolean autoSave = false;
	private boolean ready = false;
	private boolean locked = false;
	private Map<String, Object> values = new HashMap<String, Object>();

	private SettingsManager() {
	}

	public static SettingsManager getInstance(Context context) {
		if (instance == null) {
			instance = new SettingsManager();
			instance.context = context;
			instance.storage = new DeviceStore(context);

			// The cast does not check element types, so a stored map of another shape fails only
			// when a value is used.
			@SuppressWarnings("unchecked")
			Map<String, Object> load = (Map<String, Object>) instance.storage
					.loadSettings();

			// A null load means nothing is stored yet; saving the defaults right away means the
			// next start takes the else branch.
			if (load == null) {
				// init defaults
				setDefaults();
				instance.storage.saveSettings(instance.getValues());
			} else {
				instance.setValues(load);
			}
		}
		return instance;
	}

	private static void setDefaults() {
		instance.putValue("AUDIO_FEEDBACK_ONSEND", false);
		// Callers that cast must match these boxed types: VIBRATION_LENGTH is an Integer,
		// BUTTON_REPEAT_FREQUENCY a Long (500L), and the flags are Booleans.
		instance.putValue("VIBRATION_LENGTH", 50);
		instance.putValue("FULLSCREEN_MODE", false);
		instance.putValue("ENABLE_WAKEONMOVE", false);
		// Stored as null, so getValue for this key falls back to the caller's default until a real
		// value is put.
		instance.putValue("LANGUAGE_SETTING", null);
		instance.putValue("USE_HARDWARE_BUTTONS", false);
		instance.putValue("DEBUG_DISPLAY_IR_CODE", false);
		instance.putValue("FORCE_PULSE_IR_MODE", false);
		instance.putValue("BUTTON_REPEAT_FREQUENCY", 500L);
		instance.putValue("SCREEN_ORIENTATION_SETTING", -1);
		instance.putValue("SPLIT_LANDSCAPE_LAYOUT", true);

		instance.putValue("EXPORT_NATIVE_CODES", false);
		instance.putValue("WORKAROUND_IR_MEMLEAK", false);
	}

	/**
	 * A missing key and a key mapped to null both give defaultValue, e.g.
	 * getValue("LANGUAGE_SETTING", "en") returns "en" after setDefaults; this also covers keys
	 * absent from a loaded map.
	 */
	public Object getValue(String key, Object defaultValue) {
		return values.get(key) != null ? values.get(key) : defaultValue;
	}

	public Map<String, Object> getValues() {
		return values;
	}

	public void setValues(Map<String, Object> values) {
		this.values = values;
	}

	public void setInitialized(boolean initialized) {
		this.initialized = initialized;
	}

	public void putValue(String key, Object value) {
		this.values.put(key, value);
	}

	public void setDirty(boolean dirty) {
		this.dirty = dirty;
	}

	public boolean isInitialized() {
		return initialized;
	}

	public void setSaveRequested(boolean saveRequested) {
		this.saveRequested = saveRequested;
	}

	public boolean isDirty() {
		return dirty;
	}

	public void setAutoSave(boolean autoSave) {
		this.autoSave = autoSave;
	}

	public boolean isSaveRequested() {
		return saveRequested;
	}

	public void setLocked(boolean locked) {
		this.locked = locked;
	}

	public boolean isAutoSave() {
		return autoSave;
	}

	public void setReady(boolean ready) {
		this.ready = ready;
	}

	public boolean isLocked() {
		return locked;
	}

	public boolean isReady() {
		return ready;
	}

}
