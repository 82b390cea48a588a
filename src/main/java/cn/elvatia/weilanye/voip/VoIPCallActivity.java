/*
 * Base for the call screens. On creation it registers itself as the VoIP listener of the single
 * Device held statically by VoIPHelper. Subclasses read the device and its current call id through
 * two helpers and override only the callbacks they need. Most callbacks are empty. The screen
 * closes when the call is released, and when placing a call fails for any reason other than
 * decline or busy.
 */
package cn.elvatia.weilanye.voip;

import android.app.Activity;
import android.os.Bundle;

import com.hisun.phone.core.voice.Device;
import com.hisun.phone.core.voice.DeviceListener;
import com.hisun.phone.core.voice.listener.OnVoIPListener;

public class VoIPCallActivity extends Activity implements OnVoIPListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The device is the static one from VoIPHelper, which stays null until its onInitialized
		// has created it.
		getDevice().setOnVoIPListener(this);
	}

	protected Device getDevice() {
		// One device serves every call screen; there is no per-activity instance.
		return VoIPHelper.getDevice();
	}

	protected String getCallId() {
		// CallInActivity treats a null result as no call in progress.
		return getDevice().getCurrentCall();
	}

	/**
	 * 拨打成功
	 * 
	 * @param callId
	 */
	public void onCallProceeding(String callId) {
	}

	/**
	 * 拨打成功响铃 当前用户作为主叫方
	 * 
	 * @param callId
	 */
	public void onCallAlerting(String callId) {
	}

	/***
	 * 响应对方挂断通话
	 * 
	 * @param callId
	 */
	public void onCallReleased(String callId) {
		// The hang-up buttons in both subclasses rely on this callback to close the screen.
		finish();
	}

	/***
	 * 主叫端在收到被叫端接听消息时的回调，表示被叫已接听 被叫端无此回调
	 * 
	 * @param callId
	 */
	public void onCallAnswered(String callId) {
	}

	/***
	 * 主叫端在呼出时，触发该方法（如未给定主叫号码、网络异常等情况下） 并返回失败原因 直接挂断即可
	 * 
	 * @param callId
	 * @param reason
	 */
	public void onMakeCallFailed(String callId, DeviceListener.Reason reason) {
		// DECLINED and BUSY keep the screen open; every other reason closes it.
		if (reason != DeviceListener.Reason.DECLINED && reason != DeviceListener.Reason.BUSY) {
			finish();
		}
	}

	/***
	 * 音视频初始化失败回调
	 * 
	 * @param callId
	 * @param callType
	 */
	public void onCallMediaInitFailed(String callId, Device.CallType callType) {
	}

	public void onCallPaused(String callId) {
	}

	public void onCallPausedByRemote(String callId) {
	}

	public void onCallTransfered(String callId, String destination) {
	}

	/***
	 * API版本回调，用于传递一些音视频事件
	 * 
	 * @param callId
	 * @param what
	 *            CallBacks定义的常量
	 * @param object
	 *            what的值不同时，意义不同
	 */
	public void onCallback(int callId, String what, String object) {
	}

	@Deprecated
	public void onCallMediaUpdateRequest(String callId, int status) {
	}

	/***
	 * 音视频请求改变请求 收到此回调后需调用acceptSwitchCallMediaType或rejectSwitchCallMediaType
	 * 
	 * @param callId
	 * @param callType
	 *            需要改变的媒体类型
	 */
	public void onSwitchCallMediaTypeRequest(String callId, Device.CallType callType) {
	}

	/***
	 * 请求改变视频时长
	 */
	@Deprecated
	public void onCallMediaUpdateResponse(String callId, int times) {
	}

	/***
	 * 切换媒体类型回调
	 */
	public void onSwitchCallMediaTypeResponse(String callId, Device.CallType callType) {
	}

	@Deprecated
	public void onCallVideoRatioChanged(String callId, String resolution) {
	}

	/***
	 * 视频分辨率发生变化回调
	 */
	public void onCallVideoRatioChanged(String callId, int width, int height) {
	}

	/***
	 * 视频初始化失败返回
	 */
	@Deprecated
	public void onCallMediaInitFailed(String callId, int reason) {
	}

	/***
	 * 呼叫转移接口反馈
	 */
	public void onTransferStateSucceed(String callId, boolean transfer) {
	}
}
