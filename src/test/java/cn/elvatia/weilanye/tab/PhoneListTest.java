/*
 * Tests the business tab's list against the server's list endpoint. open() records the size of the
 * server's request log so that listRequests counts only this test's requests for a page. It then
 * waits until seven businesses are loaded and all work has settled. The tests cover paging that
 * stops after the last page, filtering by name with the clear button, the refresh spinner, and
 * calling by VoIP or by phone.
 */
package cn.elvatia.weilanye.tab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import cn.elvatia.weilanye.AppTest;
import cn.elvatia.weilanye.contact.Business;
import cn.elvatia.weilanye.voip.CallOutActivity_;

import java.time.Duration;

import org.junit.Test;

/** Jobs 6 and 7: the business list, its paging, filter and refresh; calling a business. */
public class PhoneListTest extends AppTest {

	/** Page 1 fits the screen, so its end shows at once and page 2 follows; a reply handled late would end the next load early and drop its page. */
	BusinessFragment_ open() {
		// The mark must be taken before the tab opens, because opening it already requests pages.
		mark = server.requests().size();
		BusinessFragment_ list = (BusinessFragment_) tab(openTab(1), 1);
		// quiet also waits for background and looper work to end, so no page reply is still
		// pending when the test starts.
		quiet(() -> list.businessAdapter.getCount() == 7);
		return list;
	}

	int mark;

	int listRequests(String page) {
		// The trailing & keeps page 1 from also matching curPage=10, 11 and so on.
		return (int) server.requests().stream().skip(mark).filter(r -> r.startsWith("/ZLH/direct/d/list?curPage=" + page + "&")).count();
	}

	@Test
	public void loadsTheNextPageAtTheEndAndStopsPastTheLast() {
		BusinessFragment_ list = open();
		assertEquals("蓝夜茶社", ((Business) list.businessAdapter.getItem(0)).getName());
		assertEquals(1, listRequests("2"));
		int before = listRequests("3");
		// The second scroll to the end comes after page 3 has been requested; it must trigger no
		// page-4 request, and the list must keep 7 rows.
		for (int i = 0; i < 2; i++) {
			list.listView.setSelection(6);
			waitFor(() -> listRequests("3") > before);
		}
		assertEquals(7, list.businessAdapter.getCount());
		assertEquals(0, listRequests("4"));
	}

	@Test
	public void typingFiltersByNameAndClearReloads() {
		BusinessFragment_ list = open();
		list.search.setText("ktv");
		quiet(() -> list.businessAdapter.getCount() == 1);
		assertEquals("城东KTV", ((Business) list.businessAdapter.getItem(0)).getName());
		assertEquals(View.VISIBLE, list.btnDel.getVisibility());
		// an edited term filters all loaded businesses again, not what the last term left
		list.search.setText("茶");
		quiet(() -> list.businessAdapter.getCount() == 1);
		assertEquals("蓝夜茶社", ((Business) list.businessAdapter.getItem(0)).getName());

		list.btnDel.performClick();
		// Clearing the box must reload all seven rows, empty the search box and hide the clear
		// button.
		waitFor(() -> list.businessAdapter.getCount() == 7);
		assertEquals("", list.search.getText().toString());
		assertEquals(View.INVISIBLE, list.btnDel.getVisibility());
	}

	@Test
	public void pullToRefreshEndsItsSpinner() {
		BusinessFragment_ list = open();
		// The spinner is switched on by hand and onRefresh called directly, as a pull would do;
		// the spinner must be off after 1600 ms of looper time.
		list.swipeLayout.setRefreshing(true);
		list.onRefresh();
		shadowOf(list.getActivity().getMainLooper()).idleFor(Duration.ofMillis(1600));
		assertFalse(list.swipeLayout.isRefreshing());
	}

	@Test
	public void tapCallsByVoipWhenOnlineElseByPhone() {
		BusinessFragment_ list = open();
		// Row 0 has a VoIP account, so the tap must open CallOutActivity_ with the Business in
		// extra b.
		list.listView.performItemClick(null, 0, 0);
		Intent call = shadowOf(list.getActivity()).getNextStartedActivity();
		assertEquals(CallOutActivity_.class.getName(), call.getComponent().getClassName());
		assertEquals("80000000000001", ((Business) call.getSerializableExtra("b")).getVoip());

		list.listView.performItemClick(null, 3, 3); // 小李洗车 has no VoIP account
		// The phone call is started from the Application, so its intent is read from app, not from
		// the activity.
		call = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel://13800000004", call.getDataString());
	}
}
