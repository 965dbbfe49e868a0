/*
 * Static getters and setters over a single private SharedPreferences file, held in a static field.
 */
package org.obvazo.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's one SharedPreferences file; initPreferences must run (Application.onCreate) before any read or write.
 */
public class PreferencesUtils {
	private static final String NAME = "parent_client_preferences";
	private static SharedPreferences preferences;

	public static void initPreferences(Context context) {
		preferences = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	public static String getStringValue(String key) {
		// A missing key reads as null here and as false in getBooleanValue.
		return preferences.getString(key, null);
	}

	public static void setStringValue(String key, String value) {
		// commit writes to storage synchronously on the calling thread before returning.
		preferences.edit().putString(key, value).commit();
	}

	public static boolean getBooleanValue(String key) {
		return preferences.getBoolean(key, false);
	}

	public static void setBooleanValue(String key, boolean value) {
		preferences.edit().putBoolean(key, value).commit();
	}
}
