// Stand-in for the VoIP SDK's call listener: not the real SDK.

package com.hisun.phone.core.voice.listener;

import com.hisun.phone.core.voice.DeviceListener;

public interface OnVoIPListener {
	void onCallProceeding(String callId);
	void onCallAlerting(String callId);
	void onCallAnswered(String callId);
	void onCallReleased(String callId);
	void onMakeCallFailed(String callId, DeviceListener.Reason reason);
}
