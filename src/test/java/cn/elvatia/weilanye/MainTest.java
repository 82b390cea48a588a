/*
 * Tests the main screen's four tabs and the VoIP device it builds. Each tab click must show that
 * tab's fragment class and hide the earlier pages. Each tab must also carry the expected title and
 * top icon. The stored account preferences must reach the device's parameters, its own number and
 * name, and incoming calls must be set to open CallInActivity_.
 */
package cn.elvatia.weilanye;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.widget.TextView;

import cn.elvatia.weilanye.tab.BusinessFragment_;
import cn.elvatia.weilanye.tab.HomeFragment_;
import cn.elvatia.weilanye.tab.MeFragment_;
import cn.elvatia.weilanye.tab.RebateFragment_;
import cn.elvatia.weilanye.voip.CallInActivity_;
import cn.elvatia.weilanye.voip.VoIPHelper;

import com.hisun.phone.core.voice.Device;

import org.junit.Test;

/** Jobs 3 and 10: the four tabs and their pages; the VoIP device that the main screen starts. */
public class MainTest extends AppTest {

	@Test
	public void eachTabShowsItsPage() {
		Class<?>[] pages = { HomeFragment_.class, BusinessFragment_.class, RebateFragment_.class, MeFragment_.class };
		String[] titles = { "首页", "电话", "返利", "我的" };
		MainActivity_ main = openTab(0);
		// Tabs are clicked in order from 0 to 3, so for tab i only the earlier pages have been
		// created and can be checked as hidden; later pages may not exist yet.
		for (int i = 0; i < 4; i++) {
			main.tabHost.getTabWidget().getChildTabViewAt(i).performClick();
			waitFor(() -> true);
			Fragment page = tab(main, i);
			assertTrue(pages[i].isInstance(page));
			assertTrue(page.isVisible());
			for (int j = 0; j < i; j++)
				assertTrue(tab(main, j).isHidden());
			TextView title = main.tabHost.getTabWidget().getChildTabViewAt(i).findViewById(R.id.textView);
			assertEquals(titles[i], title.getText().toString());
			// Index 1 of getCompoundDrawables is the top drawable; it must have been made from the
			// resource in main.icons[i].
			assertEquals(main.icons[i], shadowOf(title.getCompoundDrawables()[1]).getCreatedFromResId());
		}
		// job 10: the rebate page is its own layout
		assertNotNull(tab(main, 2).getView().findViewById(R.id.rebateText));
	}

	@Test
	public void voipDeviceIsBuiltFromTheStoredAccount() {
		// The account is written before openTab because the device is built from the preferences
		// when the main screen starts.
		prefs.edit().voipAccount().put("8001").voipPwd().put("pw").subAccountSid().put("sid").subToken().put("tok")
				.phone().put("13800000001").name().put("蓝夜茶社").linkId().put(1).apply();
		openTab(0);
		Device device = VoIPHelper.getDevice();
		// The device holds the four account values under these ccp_key_ parameter names.
		assertEquals("8001", device.getParams().get("ccp_key_sid"));
		assertEquals("pw", device.getParams().get("ccp_key_pwd"));
		assertEquals("sid", device.getParams().get("ccp_key_subid"));
		assertEquals("tok", device.getParams().get("ccp_key_subpwd"));
		assertEquals("13800000001", device.getSelfPhoneNumber());
		assertEquals("蓝夜茶社", device.getSelfName());
		assertEquals(CallInActivity_.class.getName(),
				shadowOf(device.getIncomingIntent()).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void ownNumberIsHiddenWithoutABusinessAccount() {
		// With linkId 0 (no business account), the stored phone must not reach the device, whose
		// own number is then the empty string.
		prefs.edit().phone().put("13800000001").linkId().put(0).apply();
		openTab(0);
		assertEquals("", VoIPHelper.getDevice().getSelfPhoneNumber());
	}
}
