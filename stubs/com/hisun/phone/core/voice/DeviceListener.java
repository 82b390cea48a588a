// Stand-in for the VoIP SDK's connection listener: not the real SDK.

package com.hisun.phone.core.voice;

public interface DeviceListener {
	enum Reason {
		UNKNOWN(-1), BUSY(486), DECLINED(603);

		private final int value;

		Reason(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}
	}

	enum CCPEvents {
		NETWORK_CHANGED, CALL_INTERRUPTED
	}

	void onConnected();
	void onDisconnect(Reason reason);
	void onReceiveEvents(CCPEvents event);
	void onFirewallPolicyEnabled();
}
