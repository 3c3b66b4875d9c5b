package com.tools.util;

import android.util.Log;

/**
 * Short logging helper over android.util.Log. The one-argument forms log under the tag "Log2".
 */
public class Log2 {
	private static final String TAG = "Log2";

	public static void i(String msg) {
		Log.i(TAG, String.valueOf(msg));
	}

	public static void e(String msg) {
		Log.e(TAG, String.valueOf(msg));
	}

	public static void d(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}
}
