package com.ldf.lamosel.version;

import android.app.Activity;
import android.content.Context;

import com.melvivan.feature.Feature;

/**
 * Offers the update when the version server holds a newer version code than the installed one.
 */
public class VersionApplication {

	/**
	 * The version server: the loopback stand-in of the README's start.
	 */
	public static String versionURL = "http://localhost:18080/version.json";

	private static VersionApplication instance = null;

	public static VersionApplication getInstance() {

		if (instance == null)
			instance = new VersionApplication();

		return (instance);
	}

	public void checkVersion(Activity activity, Context context) {

		Feature.showVersioning(activity, versionURL, context.getApplicationInfo().loadLabel(context.getPackageManager()).toString(),
				context.getPackageName(), context.getApplicationInfo().icon);
	}
}
