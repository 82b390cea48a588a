// Stand-in for the xUtils LogUtils: not the real library; writes to android.util.Log.
package com.lidroid.xutils.util;

import android.util.Log;

public class LogUtils {

	public static void e(String msg, Throwable tr) {
		Log.e("LogUtils", String.valueOf(msg), tr);
	}
}
