/*
 * Shows an incoming voice call: it reads the caller's number and nickname from the launching
 * intent, lets the user accept, refuse or hang up, and toggles mute and loudspeaker on the shared
 * Device. Call events reach it through the listener registered by the base class. When the call is
 * answered, layout1 is hidden, layout2 is shown and a timer starts. The call button drops the
 * current call and starts a new outgoing one to the displayed number.
 */
package cn.elvatia.weilanye.voip;

import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.Chronometer;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.elvatia.weilanye.R;
import cn.elvatia.weilanye.base.MyApplication;

import com.hisun.phone.core.voice.util.VoiceUtil;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_callin)
public class CallInActivity extends VoIPCallActivity {
	@App
	MyApplication app;
	@ViewById
	ImageButton call, mute, handfree;
	@ViewById
	TextView callNumber, callName;
	@ViewById
	Chronometer chronometer;
	@ViewById
	RelativeLayout layout1, layout2;

	@AfterViews
	void init() {
		// With no current call on the Device there is nothing to show, so the screen is closed.
		if (getCallId() == null) {
			finish();
		}

		Bundle bundle = getIntent().getExtras();
		// The extras carry an array of key=value strings; entries starting with "tel" fill the
		// number and "nickname" the name, each split by VoiceUtil.getLastwords on "=".
		String[] paramArray = bundle.getStringArray("com.ccp.phone.remote");
		// A missing or empty array leaves both text views with their layout text.
		if (paramArray != null && paramArray.length > 0) {
			for (String param : paramArray) {
				if (param.startsWith("tel")) {
					callNumber.setText(VoiceUtil.getLastwords(param, "="));
				} else if(param.startsWith("nickname")) {
					callName.setText(VoiceUtil.getLastwords(param, "="));
				}
			}
		}
	}

	@Click({ R.id.accept, R.id.refuse, R.id.hangup, R.id.call, R.id.mute, R.id.handfree })
	void myClick(View view) {
		switch (view.getId()) {
		case R.id.refuse:
			// Rejects with reason code 6 and closes at once, without waiting for a release
			// callback.
			getDevice().rejectCall(getCallId(), 6);
			finish();
			break;
		case R.id.accept:
			// Accepting only tells the device; the layout switch and timer start come later in
			// onCallAnswered.
			getDevice().acceptCall(getCallId());
			break;
		case R.id.hangup:
			// The screen is not closed here; the base class's onCallReleased closes it when the
			// release arrives.
			getDevice().releaseCall(getCallId());
			break;
		case R.id.call:
			// The current call is released first, then the application dials the number shown on
			// screen.
			getDevice().releaseCall(getCallId());
			app.startCall(callNumber.getText().toString());
			break;
		case R.id.mute:
			// The state is read from the Device, not a local flag, so the drawable follows the
			// device's real mute state; the pressed image means muted.
			if (getDevice().getMuteStatus()) {
				mute.setBackgroundResource(R.drawable.btn_mute_normal);
				getDevice().setMute(false);
			} else {
				mute.setBackgroundResource(R.drawable.btn_mute_pressed);
				getDevice().setMute(true);
			}
			break;
		case R.id.handfree:
			if (getDevice().getLoudsSpeakerStatus()) {
				handfree.setBackgroundResource(R.drawable.btn_handfree_normal);
				getDevice().enableLoudsSpeaker(false);
			} else {
				handfree.setBackgroundResource(R.drawable.btn_handfree_pressed);
				getDevice().enableLoudsSpeaker(true);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onCallAnswered(String callId) {
		// The base is reset to now so the timer counts from the moment of answer.
		chronometer.setVisibility(View.VISIBLE);
		chronometer.setBase(SystemClock.elapsedRealtime());
		chronometer.start();
		call.setVisibility(View.VISIBLE);
		layout1.setVisibility(View.GONE);
		layout2.setVisibility(View.VISIBLE);
	}
}
