/*
 * Writes debug and error lines to the Android log under one fixed tag; String.valueOf turns a null
 * message into the text "null".
 */
package org.obvazo.utils;

import android.util.Log;

public class DebugUtils {
	private static final String TAG = "obvazo";

	public static void d(Object msg) {
		Log.d(TAG, String.valueOf(msg));
	}

	public static void e(String msg) {
		Log.e(TAG, String.valueOf(msg));
	}

	public static void PrintStackTrace(Exception e) {
		Log.e(TAG, String.valueOf(e.getMessage()), e);
	}
}
