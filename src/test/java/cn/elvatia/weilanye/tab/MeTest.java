/*
 * Tests the me tab's list and its exit button. open() taps list item entry and returns the next
 * started intent. Item 0 leads to login, or to the business centre once linkId is 5; items 1 and 2
 * open WebActivity_ on the feedback page, which carries the uid, and on the about page. Exit must
 * clear the account except the phone, remove the VoIP device and finish the screen.
 */
package cn.elvatia.weilanye.tab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import cn.elvatia.weilanye.AppTest;
import cn.elvatia.weilanye.LoginActivity_;
import cn.elvatia.weilanye.MainActivity_;
import cn.elvatia.weilanye.WebActivity_;
import cn.elvatia.weilanye.contact.BusinessCenterActivity_;

import com.hisun.phone.core.voice.CCPCall;

import org.junit.Test;

/** Job 11: the me tab's entries and exit. */
public class MeTest extends AppTest {

	/**
	 * performItemClick with a null view fires the list's item listener for that position and id.
	 */
	Intent open(MainActivity_ main, int entry) {
		((MeFragment_) tab(main, 3)).listView.performItemClick(null, entry, entry);
		return shadowOf(main).getNextStartedActivity();
	}

	@Test
	public void promotionOpensLoginOrTheCentreForABusinessAccount() {
		MainActivity_ main = openTab(3);
		assertEquals(LoginActivity_.class.getName(), open(main, 0).getComponent().getClassName());
		// linkId is written after the tab opens, so the second tap must read it at click time.
		prefs.linkId().put(5);
		assertEquals(BusinessCenterActivity_.class.getName(), open(main, 0).getComponent().getClassName());
	}

	@Test
	public void feedbackAndAboutOpenTheirPages() {
		// The uid must appear in the feedback address as userId.
		prefs.uid().put("91234");
		MainActivity_ main = openTab(3);
		Intent feedback = open(main, 1);
		assertEquals(WebActivity_.class.getName(), feedback.getComponent().getClassName());
		assertEquals("http://m.vendor.example/ZLH/direct/d/feedback?userId=91234", feedback.getStringExtra("url"));
		assertEquals("http://m.vendor.example/ZLH/direct/d/aboutUs", open(main, 2).getStringExtra("url"));
	}

	@Test
	public void exitKeepsOnlyThePhoneAndShutsVoipDown() {
		prefs.edit().uid().put("91234").phone().put("13800000001").name().put("蓝夜茶社").linkId().put(1)
				.voipAccount().put("8001").apply();
		MainActivity_ main = openTab(3);
		// Checking that the device exists before exit shows that the null after exit comes from
		// the exit itself.
		assertNotNull(CCPCall.getDevice());
		tab(main, 3).getView().findViewById(cn.elvatia.weilanye.R.id.btnExit).performClick();
		assertEquals("13800000001", prefs.phone().get());
		assertEquals("", prefs.uid().get());
		assertEquals("", prefs.name().get());
		assertEquals("", prefs.voipAccount().get());
		assertEquals(0, (int) prefs.linkId().get());
		assertNull(CCPCall.getDevice());
		assertTrue(main.isFinishing());
	}
}
