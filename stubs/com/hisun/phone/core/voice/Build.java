// Stand-in for the VoIP SDK's version info: not the real SDK.

package com.hisun.phone.core.voice;

public class Build {
	public static class LIBVERSION {
		/**
		 * Fixed text in this stub, not the real SDK's version string.
		 */
		public static final String FULL_VERSION = "stand-in-1.0";
	}
}
