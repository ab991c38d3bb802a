package net.lorronix.android.irplus.reflect;

import android.content.Context;
import android.content.pm.PackageManager;

public class AppInfo {

	/**
	 * "_" and the app's version code, e.g. "_269"; empty when the package cannot be read.
	 */
	public static String getVersionSuffix(Context context) {
		try {
			return "_" + context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}
}
