// Stand-in for the cloud VoIP SDK's device: not the real SDK; it keeps the call state and calls
// its listener back on the main thread. incomingCall plays a remote caller.

package com.hisun.phone.core.voice;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.hisun.phone.core.voice.listener.OnVoIPListener;

import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;

public class Device {
	public enum CallType {
		VOICE
	}

	public enum State {
		ONLINE, OFFLINE
	}

	private final Context context;
	private final Map<String, String> params;
	private String currentCall, selfPhoneNumber, selfName;
	private boolean mute, loudSpeaker;
	private PendingIntent incomingIntent;
	private OnVoIPListener listener;

	Device(Context context, Map<String, String> params) {
		this.context = context;
		this.params = params;
	}

	public State checkUserOnline(String account) {
		// Any non-empty account counts as online here; no server is asked, as the real SDK would.
		return TextUtils.isEmpty(account) ? State.OFFLINE : State.ONLINE;
	}

	/** A new call id, or null when there is no account to call. */
	public String makeCall(CallType type, String account) {
		if (TextUtils.isEmpty(account)) {
			return null;
		}
		// No OnVoIPListener event follows here, unlike the real SDK, which reports the call's
		// progress.
		return currentCall = UUID.randomUUID().toString();
	}

	/** The remote side calls: a new current call, and the incoming intent is sent with its extras. */
	public String incomingCall(String tel, String nickname) {
		currentCall = UUID.randomUUID().toString();
		Intent extras = new Intent().putExtra("com.ccp.phone.remote",
				new String[] { "tel=" + tel, "nickname=" + nickname });
		try {
			incomingIntent.send(context, 0, extras);
		} catch (PendingIntent.CanceledException e) {
			throw new IllegalStateException(e);
		}
		return currentCall;
	}

	public void acceptCall(String callId) {
		if (callId != null && callId.equals(currentCall)) {
			tell(l -> l.onCallAnswered(callId));
		}
	}

	public void releaseCall(String callId) {
		if (callId != null && callId.equals(currentCall)) {
			currentCall = null;
			tell(l -> l.onCallReleased(callId));
		}
	}

	public void rejectCall(String callId, int reason) {
		// The reason is ignored; the call just ends as with releaseCall.
		releaseCall(callId);
	}

	private void tell(Consumer<OnVoIPListener> event) {
		OnVoIPListener l = listener;
		if (l != null) {
			CCPCall.post(() -> event.accept(l));
		}
	}

	public String getCurrentCall() {
		return currentCall;
	}

	public boolean getMuteStatus() {
		return mute;
	}
	public void setMute(boolean mute) {
		// Only stored; no microphone is muted, as the real SDK would do.
		this.mute = mute;
	}

	public boolean getLoudsSpeakerStatus() {
		return loudSpeaker;
	}
	public void enableLoudsSpeaker(boolean enable) {
		loudSpeaker = enable;
	}

	public void setSelfPhoneNumber(String number) {
		selfPhoneNumber = number;
	}
	public String getSelfPhoneNumber() {
		return selfPhoneNumber;
	}

	public void setSelfName(String name) {
		selfName = name;
	}
	public String getSelfName() {
		return selfName;
	}

	public void setIncomingIntent(PendingIntent intent) {
		incomingIntent = intent;
	}
	public PendingIntent getIncomingIntent() {
		return incomingIntent;
	}

	public void setOnVoIPListener(OnVoIPListener listener) {
		this.listener = listener;
	}

	public Map<String, String> getParams() {
		return params;
	}
}
