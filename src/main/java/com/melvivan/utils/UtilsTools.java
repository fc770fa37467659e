package com.melvivan.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * String preferences kept in the named preference file.
 */
public class UtilsTools {

	/**
	 * Returns "" when nothing is stored under key.
	 */
	public static String getPrefs(Context context, String file, String key) {
		return context.getSharedPreferences(file, Context.MODE_PRIVATE).getString(key, "");
	}

	public static void addPrefs(Context context, String file, String key, String value) {
		SharedPreferences.Editor editor = context.getSharedPreferences(file, Context.MODE_PRIVATE).edit();
		editor.putString(key, value);
		editor.commit();
	}
}
