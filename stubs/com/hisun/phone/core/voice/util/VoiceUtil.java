// Stand-in for the VoIP SDK's text helper: not the real SDK.

package com.hisun.phone.core.voice.util;

public class VoiceUtil {
	/** The text after the last separator, or the whole text when it has none. */
	public static String getLastwords(String text, String separator) {
		int i = text.lastIndexOf(separator);
		return i < 0 ? text : text.substring(i + separator.length());
	}
}
