/*
 * Tests the outgoing and incoming call screens on the VoIP device. connect() initialises CCPCall
 * with the VoIPHelper_ singleton and waits for the device. callOut() builds CallOutActivity_ from
 * an intent carrying a Business, and that must already have placed a call. The tests cover the
 * alerting and answered states, the mute and speaker toggles with their icons, and hang-up closing
 * the screen only after the looper runs. They also cover switching to a phone call, which failures
 * close the screen, and an incoming call being answered, hung up or refused.
 */
package cn.elvatia.weilanye.voip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageButton;

import cn.elvatia.weilanye.AppTest;
import cn.elvatia.weilanye.R;
import cn.elvatia.weilanye.contact.Business;

import com.hisun.phone.core.voice.CCPCall;
import com.hisun.phone.core.voice.Device;
import com.hisun.phone.core.voice.DeviceListener;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

/** Jobs 8 and 9: the outgoing and incoming call screens on the VoIP device. */
public class CallTest extends AppTest {

	Device device;

	@Before
	public void connect() {
		// AppTest cleared the helper and the device, so each test initialises its own and waits
		// for the device.
		CCPCall.init(app, VoIPHelper_.getInstance_(app));
		waitFor(() -> VoIPHelper.getDevice() != null);
		device = VoIPHelper.getDevice();
	}

	CallOutActivity_ callOut(String voip) {
		Business b = new Business();
		b.setName("蓝夜茶社");
		b.setPhone("13800000001");
		b.setVoip(voip);
		// The generated intent builder stores b where the screen reads it; setup() runs the screen
		// up to resumed, and by then the call must exist.
		return Robolectric.buildActivity(CallOutActivity_.class, CallOutActivity_.intent(app).b(b).get()).setup().get();
	}

	static int icon(ImageButton button) {
		// Tells pressed from normal icons by the drawable resource the button's background was
		// made from.
		return shadowOf(button.getBackground()).getCreatedFromResId();
	}

	@Test
	public void outgoingCallDialsTogglesAndClosesOnRelease() {
		CallOutActivity_ call = callOut("80000000000001");
		assertEquals("蓝夜茶社", call.callName.getText().toString());
		assertEquals("13800000001", call.callNumber.getText().toString());
		String id = device.getCurrentCall();
		assertNotNull(id);

		// The listener callbacks are called directly with the current call id, as the device would
		// call them on its events.
		call.onCallAlerting(id);
		assertEquals("等待接听...", call.callDesc.getText().toString());
		call.onCallAnswered(id);
		assertEquals(View.VISIBLE, call.chronometer.getVisibility());

		call.mute.performClick();
		assertTrue(device.getMuteStatus());
		assertEquals(R.drawable.btn_mute_pressed, icon(call.mute));
		call.mute.performClick();
		assertFalse(device.getMuteStatus());
		assertEquals(R.drawable.btn_mute_normal, icon(call.mute));
		call.handfree.performClick();
		assertTrue(device.getLoudsSpeakerStatus());
		assertEquals(R.drawable.btn_handfree_pressed, icon(call.handfree));

		call.findViewById(R.id.hangup).performClick();
		// Hang-up does not finish the screen at once; the screen closes only after the looper has
		// run, by which time the call is gone.
		assertFalse(call.isFinishing());
		waitFor(() -> true);
		assertNull(device.getCurrentCall());
		assertTrue(call.isFinishing());
	}

	@Test
	public void callButtonEndsTheVoipCallAndDialsThePhone() {
		CallOutActivity_ call = callOut("80000000000001");
		// The call button must end the VoIP call and then start a phone call from the Application.
		call.findViewById(R.id.call).performClick();
		assertNull(device.getCurrentCall());
		Intent dial = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, dial.getAction());
		assertEquals("tel://13800000001", dial.getDataString());
	}

	@Test
	public void outgoingScreenClosesWithoutACallAndOnFailuresButDeclinedAndBusy() {
		// An empty VoIP account must close the screen during setup.
		assertTrue(callOut("").isFinishing());

		CallOutActivity_ call = callOut("80000000000001");
		// Declined and busy leave the screen open; any other reason, here UNKNOWN, closes it.
		call.onMakeCallFailed(device.getCurrentCall(), DeviceListener.Reason.DECLINED);
		call.onMakeCallFailed(device.getCurrentCall(), DeviceListener.Reason.BUSY);
		assertFalse(call.isFinishing());
		call.onMakeCallFailed(device.getCurrentCall(), DeviceListener.Reason.UNKNOWN);
		assertTrue(call.isFinishing());
	}

	CallInActivity_ ring() {
		// The incoming intent must be set on the device before incomingCall can start the screen
		// with the caller's number and name.
		waitFor(() -> device.getIncomingIntent() != null);
		device.incomingCall("13900000009", "张三");
		Intent incoming = shadowOf(app).getNextStartedActivity();
		return Robolectric.buildActivity(CallInActivity_.class, incoming).setup().get();
	}

	@Test
	public void incomingCallShowsTheCallerAnswersAndHangsUp() {
		CallInActivity_ call = ring();
		assertEquals("13900000009", call.callNumber.getText().toString());
		assertEquals("张三", call.callName.getText().toString());

		// Accepting must swap layout1 for layout2 and show the chronometer once the looper has
		// run.
		call.findViewById(R.id.accept).performClick();
		waitFor(() -> true);
		assertEquals(View.VISIBLE, call.chronometer.getVisibility());
		assertEquals(View.GONE, call.layout1.getVisibility());
		assertEquals(View.VISIBLE, call.layout2.getVisibility());

		call.mute.performClick();
		call.handfree.performClick();
		assertTrue(device.getMuteStatus() && device.getLoudsSpeakerStatus());
		assertEquals(R.drawable.btn_mute_pressed, icon(call.mute));
		assertFalse(call.isFinishing());
		call.findViewById(R.id.hangup).performClick();
		waitFor(() -> true);
		assertTrue(call.isFinishing());
	}

	@Test
	public void refuseRejectsAndCloses() {
		CallInActivity_ call = ring();
		call.findViewById(R.id.refuse).performClick();
		// Refusing must clear the call and finish the screen at once, without waiting for the
		// looper.
		assertNull(device.getCurrentCall());
		assertTrue(call.isFinishing());
	}
}
