/*
 * Wraps the "pms_pref" SharedPreferences file with string, int and boolean getters and setters.
 */
package com.drataro.sdk.common.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's own SharedPreferences. An unset string reads as "", an unset int as 0 and an unset
 * boolean as false.
 */
public class Prefs {
	public static final String PREF_NAME = "pms_pref";

	private final SharedPreferences mPrefs;

	public Prefs(Context context) {
		// MODE_PRIVATE makes the file readable only by this app.
		mPrefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	public String getString(String key) {
		return mPrefs.getString(key, "");
	}

	public void putString(String key, String value) {
		// commit writes synchronously, so each setter has stored its value by the time it returns,
		// at the cost of one disk write per call.
		mPrefs.edit().putString(key, value).commit();
	}

	public int getInt(String key) {
		return mPrefs.getInt(key, 0);
	}

	public void putInt(String key, int value) {
		mPrefs.edit().putInt(key, value).commit();
	}

	public boolean getBoolean(String key) {
		return mPrefs.getBoolean(key, false);
	}

	public void putBoolean(String key, boolean value) {
		mPrefs.edit().putBoolean(key, value).commit();
	}
}
