/*
 * Wraps android.util.Log's debug, info and error calls, each gated by its own private static flag;
 * all three start false, so nothing is logged unless a flag is set true.
 */
package com.jalrinor.utils;

import android.util.Log;

public class AppLog {

	// Flag that helps us on enabling and disable application logging
	private static boolean sFlagDebug = false;
	private static boolean sFlagInfo = false;
	private static boolean sFlagErr = false;

	public static void d(String tag, String message) {
		if (sFlagDebug)
			Log.d(tag, message);
	}

	public static void i(String tag, String message) {
		if (sFlagInfo)
			Log.i(tag, message);
	}

	public static void e(String tag, String message) {
		if (sFlagErr)
			Log.e(tag, message);
	}
}
