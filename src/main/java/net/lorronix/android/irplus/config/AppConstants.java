package net.lorronix.android.irplus.config;

public class AppConstants {

	/**
	 * The root element of a device file; a file whose first line holds it is read as XML.
	 */
	public static final String DEVICE_TAG = "irplus";

	public static final String ROOT_TAG = DEVICE_TAG;

	/**
	 * Where the online index and its codesets are fetched from.
	 */
	public static String BASE_URL = "http://127.0.0.1:8080/";

	/**
	 * Stands for the model of a manufacturer's hidden index entries.
	 */
	public static final String HIDDEN_SUFFIX = "(hidden)";
}
