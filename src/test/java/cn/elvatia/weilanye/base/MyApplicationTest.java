/*
 * Tests the Application. The first-start sign-in uses the telephony device id and must store a
 * uid, the name and all four VoIP values. Further checks cover the md5 helper's output format, the
 * call, SMS and launch helpers, network state read from ConnectivityManager, and event delivery to
 * registered subscribers.
 */
package cn.elvatia.weilanye.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;

import cn.elvatia.weilanye.AppTest;

import org.junit.Test;

/** Job 2, the first-run sign-in, and job 16, the Application's helpers. */
public class MyApplicationTest extends AppTest {

	@Test
	public void firstStartSignsInWithTheDeviceId() {
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");
		// onCreate is called again so that start-up runs with the device id just set; the sign-in
		// runs in the background, hence the wait on uid.
		app.onCreate();
		waitFor(() -> !prefs.uid().get().isEmpty());
		assertEquals("微蓝页", prefs.name().get());
		assertFalse(prefs.voipAccount().get().isEmpty() || prefs.voipPwd().get().isEmpty()
				|| prefs.subAccountSid().get().isEmpty() || prefs.subToken().get().isEmpty());
	}

	@Test
	public void md5IsLowerCaseHexWithLeadingZeros() {
		// Expects 32 lower-case hex digits for the three-character input.
		assertEquals("900150983cd24fb0d6963f7d28e17f72", app.md5("abc"));
	}

	@Test
	public void callSmsAndLaunchStartTheirActivities() {
		app.startCall("13800000001");
		Intent call = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel://13800000001", call.getDataString());
		app.startSMS("13800000001");
		Intent sms = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:13800000001", sms.getDataString());
		// For a package that is not installed, both the launch helper and the existence check
		// return false rather than throw.
		assertFalse(app.startActivity("com.example.absent"));
		assertFalse(app.checkApkExist("com.example.absent"));
	}

	@Test
	public void networkStateFollowsTheActiveNetwork() {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		assertTrue(app.isAvailable());
		assertEquals(cm.getActiveNetworkInfo().getType(), app.getType());
		// With no active network, isAvailable is false and getType returns -1.
		shadowOf(cm).setActiveNetworkInfo(null);
		assertFalse(app.isAvailable());
		assertEquals(-1, app.getType());
	}

	/**
	 * A posted String reaches a registered subscriber through its public onEvent(String).
	 */
	public static class Subscriber {
		String got;

		public void onEvent(String event) {
			got = event;
		}
	}

	@Test
	public void postedEventsReachRegisteredSubscribers() {
		Subscriber subscriber = new Subscriber();
		app.register(subscriber);
		app.register(subscriber); // a second register is harmless
		app.post("hello");
		assertEquals("hello", subscriber.got);
	}
}
