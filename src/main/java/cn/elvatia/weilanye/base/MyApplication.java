/*
 * Holds app-wide services that activities and beans reach through @App: the REST clients, toast
 * helpers, EventBus wrappers, MD5 hashing, dialer and SMS intents, and network checks. onCreate
 * hands initial to a background thread, which builds api and version and, when no uid is stored,
 * calls signIn to register the device id and store the returned account. api and version stay null
 * until that background step has run.
 */
package cn.elvatia.weilanye.base;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.github.fly2013.common.LogUtils;
import com.github.fly2013.rest.RestBuilder;

import de.greenrobot.event.EventBus;

import java.security.MessageDigest;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EApplication;
import org.androidannotations.annotations.SystemService;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.res.StringRes;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.json.JSONObject;

@EApplication
public class MyApplication extends Application {

	@StringRes
	String appName;

	@SystemService
	ConnectivityManager connManager;

	@SystemService
	TelephonyManager telManager;

	@Pref
	MyPrefs_ myPrefs;

	/**
	 * Assigned in initial on a background thread, not in onCreate.
	 */
	public ClientApi api;
	public VersionApi version;

	@Override
	public void onCreate() {
		super.onCreate();
		initial();
	}

	@Background
	void initial() {
		api = RestBuilder.create(ClientApi.class, ClientApi.baseUrl);
		version = RestBuilder.create(VersionApi.class, "http://static.app-service.example/app/client/android");
		// An empty uid means neither signIn nor a login has stored a mobile yet; once one has,
		// this sign-in is skipped.
		if (TextUtils.isEmpty(myPrefs.uid().get())) {
			signIn();
		}
	}

	@Background
	void signIn() {
		try {
			JSONObject json = api.signIn(getTelephonyDeviceId());
			// Unlike login, phone is left untouched and name gets the app name instead of a server
			// value.
			myPrefs.edit().uid().put(json.optString("mobile")).name()
					.put(appName).voipAccount()
					.put(json.optString("voipAccount")).voipPwd()
					.put(json.optString("voipPwd")).subAccountSid()
					.put(json.optString("subAccountSid")).subToken()
					.put(json.optString("subToken")).apply();
		} catch (Exception e) {
			// A failed signIn leaves uid empty, so the next start tries again.
			LogUtils.e(e.getMessage());
		}
	}

	@UiThread(propagation = UiThread.Propagation.REUSE)
	public void show(String text) {
		Toast.makeText(this, text, Toast.LENGTH_LONG).show();
	}

	@UiThread(propagation = UiThread.Propagation.REUSE)
	public void show(int resId) {
		Toast.makeText(this, resId, Toast.LENGTH_LONG).show();
	}

	/**
	 * Any exception from posting is logged instead of reaching the caller.
	 */
	public void post(Object event) {
		try {
			EventBus.getDefault().post(event);
		} catch (Exception e) {
			LogUtils.e(e.getMessage());
		}
	}

	public void register(Object subscriber) {
		try {
			// Skipping subscribers that are already registered lets callers register repeatedly
			// without a duplicate registration error.
			if (!EventBus.getDefault().isRegistered(subscriber))
				EventBus.getDefault().register(subscriber);
		} catch (Exception e) {
			LogUtils.e(e.getMessage());
		}
	}

	public String md5(String string) {
		StringBuilder hexString = new StringBuilder();
		try {
			MessageDigest mDigest = MessageDigest.getInstance("MD5");
			byte[] hash = mDigest.digest(string.getBytes("UTF-8"));
			for (byte b : hash) {
				// Each byte becomes two lowercase hex digits: 0x0A masks to 10, which is below
				// 0x10, so a 0 is added to give "0a", while the byte -1 masks to 255 and gives
				// "ff". A 16-byte digest therefore yields 32 characters.
				if ((0xFF & b) < 0x10)
					hexString.append("0");
				hexString.append(Integer.toHexString(0xFF & b));
			}
		} catch (Exception e) {
			// On failure the partial string, possibly empty, is returned.
			LogUtils.e(e.getMessage());
		}
		return hexString.toString();

	}

	public String getUserAgent() {
		StringBuilder userAgent = new StringBuilder();

		// Fields are joined with ";", including a trailing one: OS release, a fixed app version,
		// the VoIP library version, brand-model, device id and the current time in milliseconds.
		userAgent.append("Android;").append(Build.VERSION.RELEASE).append(";")
				.append("3.6.4").append(";")
				.append(com.hisun.phone.core.voice.Build.LIBVERSION.FULL_VERSION).append(";")
				.append(Build.BRAND).append("-").append(Build.MODEL)
				.append(";").append(getTelephonyDeviceId()).append(";")
				.append(System.currentTimeMillis()).append(";");

		return userAgent.toString();
	}

	public void startCall(String mobile) {
		Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel://" + mobile));
		// The call is started from the application context, which has no task of its own, so
		// NEW_TASK is needed.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		this.startActivity(intent);
	}

	public void startSMS(String mobile) {
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + mobile));
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Opens the SMS composer for the number with an empty body.
		intent.putExtra("sms_body", "");
		this.startActivity(intent);
	}

	public String getTelephonyDeviceId() {
		return telManager.getDeviceId();
	}

	public String getMobile() {
		return telManager.getLine1Number();
	}

	public int curVersion() throws Exception {
		// Throws when the package info cannot be found, so callers must catch.
		return getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
	}

	public boolean checkApkExist(String packageName) {
		// True only when the package has a launchable activity.
		return getPackageManager().getLaunchIntentForPackage(packageName) != null;
	}

	public boolean startActivity(String packageName) {
		try {
			Intent launch = getPackageManager().getLaunchIntentForPackage(packageName);
			// Any exception from the launch is swallowed and reported as false.
			startActivity(launch);
			return true;
		} catch (Exception e) {
		}
		return false;
	}

	public boolean isAvailable() {
		NetworkInfo info = connManager.getActiveNetworkInfo();
		return info != null && info.isAvailable();
	}

	public boolean isWIFI() {
		NetworkInfo info = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		return info != null && info.isAvailable();
	}

	public boolean isMobile() {
		NetworkInfo info = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		return info != null && info.isAvailable();
	}

	public int getType() {
		NetworkInfo info = connManager.getActiveNetworkInfo();
		// Returns -1 when there is no active network or it is unavailable, and otherwise the
		// ConnectivityManager type constant.
		return info == null || !info.isAvailable() ? -1 : info.getType();
	}

}
