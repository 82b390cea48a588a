/*
 * Places an outgoing voice call to the Business passed in the launching intent and shows its name,
 * phone and photo. The call starts as soon as the views are bound; an empty call id means the
 * device did not place it, and the screen closes. Alerting and answered callbacks from the base
 * listener update a status line and start a call timer. The buttons hang up, redial through the
 * application, or toggle mute and loudspeaker on the shared Device.
 */
package cn.elvatia.weilanye.voip;

import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.widget.Chronometer;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import cn.elvatia.weilanye.R;
import cn.elvatia.weilanye.base.MyApplication;
import cn.elvatia.weilanye.contact.Business;

import com.hisun.phone.core.voice.Device;
import com.squareup.picasso.Picasso;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_callout)
public class CallOutActivity extends VoIPCallActivity {
	@App
	MyApplication app;
	@ViewById
	TextView callName, callNumber, callDesc;
	@ViewById
	ImageButton mute, handfree;
	@ViewById
	ImageView callPhoto;
	@ViewById
	Chronometer chronometer;
	@Extra
	Business b;

	@AfterViews
	void init() {
		callName.setText(b.getName());
		callNumber.setText(b.getPhone());
		// Picasso loads the photo URL in the background and sets it on callPhoto when ready.
		Picasso.with(this).load(b.getUrl()).into(callPhoto);

		String callId = getDevice().makeCall(Device.CallType.VOICE, b.getVoip());
		// Null or empty both count as failure here.
		if (TextUtils.isEmpty(callId)) {
			finish();
		}
	}

	@Override
	public void onCallAlerting(String callId) {
		// Shown once the callee's side is ringing.
		callDesc.setText("等待接听...");
	}

	@Override
	public void onCallAnswered(String callId) {
		// The status line gives way to a timer whose base is the moment of answer.
		callDesc.setVisibility(View.GONE);
		chronometer.setVisibility(View.VISIBLE);
		chronometer.setBase(SystemClock.elapsedRealtime());
		chronometer.start();
	}

	@Click({ R.id.call, R.id.hangup, R.id.mute, R.id.handfree })
	void myClick(View view) {
		switch (view.getId()) {
		case R.id.call:
			// The current call is dropped before the application dials the phone number shown on
			// screen.
			getDevice().releaseCall(getCallId());
			app.startCall(callNumber.getText().toString());
			break;
		case R.id.hangup:
			// The screen stays open until the base class's onCallReleased closes it.
			getDevice().releaseCall(getCallId());
			break;
		case R.id.mute:
			// The state is read from the Device, so the button image follows the real mute state.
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
}
