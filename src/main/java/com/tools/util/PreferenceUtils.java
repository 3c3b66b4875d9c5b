/*
 * Stores and reads single boolean, int and String values in a named private SharedPreferences
 * file, fetching the file again on each call, so the file itself is the only shared state.
 */
package com.tools.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads and writes single values of a named SharedPreferences file (private mode).
 */
public class PreferenceUtils {

	private static SharedPreferences prefs(Context context, String file) {
		return context.getSharedPreferences(file, Context.MODE_PRIVATE);
	}

	public static void put(Context context, String file, String key, boolean value) {
		// commit writes to disk before put returns, so the value is already stored when the caller
		// goes on.
		prefs(context, file).edit().putBoolean(key, value).commit();
	}

	public static void put(Context context, String file, String key, int value) {
		prefs(context, file).edit().putInt(key, value).commit();
	}

	public static void put(Context context, String file, String key, String value) {
		prefs(context, file).edit().putString(key, value).commit();
	}

	/**
	 * Each getter returns defValue when the key is absent.
	 */
	public static boolean getBoolean(Context context, String file, String key, boolean defValue) {
		return prefs(context, file).getBoolean(key, defValue);
	}

	public static int getInt(Context context, String file, String key, int defValue) {
		return prefs(context, file).getInt(key, defValue);
	}

	public static String getString(Context context, String file, String key, String defValue) {
		return prefs(context, file).getString(key, defValue);
	}
}
