/*
 * Connects the app to the cloud voice service and keeps the resulting Device in a static field for
 * the call screens. As the init listener, onInitialized builds the connection parameters from
 * stored preferences and creates the device. As the device listener, onConnected sets the user's
 * own number and name and registers the pending intent that opens CallInActivity for incoming
 * calls. An init error shuts the service down; other device events are only logged or ignored.
 */
package cn.elvatia.weilanye.voip;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import cn.elvatia.weilanye.base.MyApplication;
import cn.elvatia.weilanye.base.MyPrefs_;

import com.github.fly2013.common.LogUtils;
import com.hisun.phone.core.voice.CCPCall;
import com.hisun.phone.core.voice.Device;
import com.hisun.phone.core.voice.DeviceListener;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.annotations.App;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EBean(scope = EBean.Scope.Singleton)
public class VoIPHelper implements CCPCall.InitListener, DeviceListener {

	@App
	MyApplication app;
	@Pref
	MyPrefs_ myPrefs;

	@RootContext
	Context context;

	public static Device getDevice() {
		return device;
	}

	/**
	 * Static so the call screens can reach it without an instance; it is null until onInitialized
	 * runs and is replaced on each run.
	 */
	private static Device device;

	@Override
	public void onInitialized() {
		Map<String, String> params = new HashMap<String, String>();

		params.put("ccp_key_ip", "app.cloopen.com");
		params.put("ccp_key_port", "8883");
		params.put("ccp_key_sid", myPrefs.voipAccount().get());
		params.put("ccp_key_pwd", myPrefs.voipPwd().get());

		params.put("ccp_key_subid", myPrefs.subAccountSid().get());
		params.put("ccp_key_subpwd", myPrefs.subToken().get());

		params.put("ccp_key_useragent", app.getUserAgent());

		// This object is passed as the device listener, so connect and disconnect events come back
		// here.
		device = CCPCall.createDevice(this, params);
	}

	@Override
	public void onError(Exception exception) {
		LogUtils.e(exception.getMessage());

		// After an init error the SDK is shut down and no device is created.
		CCPCall.shutdown();
	}

	@Override
	public void onConnected() {
		LogUtils.i("客户端连接云通讯平台成功");

		// The own number is sent only when linkId is positive; otherwise an empty string is set.
		device.setSelfPhoneNumber(myPrefs.linkId().get() > 0 ? myPrefs.phone().get() : "");
		device.setSelfName(myPrefs.name().get());

		Intent intent = CallInActivity_.intent(context).get();

		// Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent and replaces its
		// extras on each connect.
		PendingIntent pi = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		device.setIncomingIntent(pi);
	}

	@Override
	public void onDisconnect(DeviceListener.Reason reason) {
		LogUtils.w("客户端连接云通讯平台失败: " + reason.getValue());
	}

	@Override
	public void onReceiveEvents(DeviceListener.CCPEvents event) {

	}

	@Override
	public void onFirewallPolicyEnabled() {
	}
}
