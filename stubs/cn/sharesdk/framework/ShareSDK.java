// Stand-in for the social-sharing SDK: not the real SDK; it only keeps its settings and shares nothing.

package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {
	static Context context;
	static int connTimeout, readTimeout;

	public static void initSDK(Context c) {
		context = c.getApplicationContext();
	}

	public static void setConnTimeout(int ms) {
		connTimeout = ms;
	}

	public static void setReadTimeout(int ms) {
		readTimeout = ms;
	}
}
