// Stand-in for the cloud VoIP SDK's entry point: not the real SDK; it never touches the network and
// reports init and connect at once, posted to the main thread.

package com.hisun.phone.core.voice;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Map;

public class CCPCall {
	public interface InitListener {
		void onInitialized();
		void onError(Exception e);
	}

	static Context context;
	private static Device device;

	public static void init(Context c, InitListener listener) {
		context = c.getApplicationContext();
		post(listener::onInitialized);
	}

	/** The new device keeps the params; the listener hears onConnected after this returns. */
	public static Device createDevice(DeviceListener listener, Map<String, String> params) {
		Device d = device = new Device(context, params);
		post(() -> {
			if (device == d) { // not after shutdown or a newer device
				listener.onConnected();
			}
		});
		return d;
	}

	/** The device of the running SDK: null before createDevice and after shutdown. */
	public static Device getDevice() {
		return device;
	}

	public static void shutdown() {
		device = null;
	}

	static void post(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}
}
