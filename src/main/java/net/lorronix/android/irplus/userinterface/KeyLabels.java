/*
 * Makes readable descriptions of button labels by replacing each symbol key in a static map with
 * its word.
 */
package net.lorronix.android.irplus.userinterface;

import java.util.HashMap;
import java.util.Map;

/**
 * Maps symbol characters in button labels to readable names, used for the
 * content descriptions of the buttons
 */
public class KeyLabels {

	private static Map<String, String> labels = new HashMap<String, String>();

	static {
		 labels.put("", "POWER");

		// navigation
		 labels.put("", "LEFT");
		 labels.put("", "");
		 labels.put("", "DOWN");
		 labels.put("", "RIGHT");

		// media
		 labels.put("", "EJECT");
		 labels.put("", "REWIND");
		 labels.put("", "FORWARD");
		 labels.put("", "PREVIOUS");
		 labels.put("", "NEXT");
		 labels.put("", "PLAY");
		 labels.put("", "PAUSE");
		 labels.put("", "STOP");
		 labels.put("", "RECORD");

		// other
		 labels.put("", "BRIGHTNESS");
		 labels.put("", "FIND");
		 labels.put("", "FOLDER");
		 labels.put("", "WINDOWS");
		 labels.put("", "LAST");

		// math
		labels.put("", "PLUS");
		labels.put("", "MINUS");

		labels.put("", "LIST");
	}

	public static String normalizeLabel(String label) {

		// A label without symbols is returned unchanged. Otherwise each map key is replaced in
		// turn, in HashMap iteration order, which is unspecified, so keys that overlap could
		// resolve differently.
		if (ViewUtils.hasSymbols(label)) {

			for (Map.Entry<String, String> entry : labels.entrySet()) {
				label = label.replace(entry.getKey(), entry.getValue());
			}
		}

		return label;
	}
}
