// Stand-in for the author's common LogUtils: not the real library; writes to android.util.Log under one tag.
package com.github.fly2013.common;

import android.util.Log;

public class LogUtils {

	private static final String TAG = "LogUtils";

	public static void e(String msg) {
		Log.e(TAG, String.valueOf(msg));
	}

	public static void d(String msg) {
		Log.d(TAG, String.valueOf(msg));
	}

	public static void i(String msg) {
		Log.i(TAG, String.valueOf(msg));
	}

	public static void w(String msg) {
		Log.w(TAG, String.valueOf(msg));
	}
}
