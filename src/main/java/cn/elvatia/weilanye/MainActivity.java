/*
 * Builds the four-tab main screen and, once the views exist, starts the VoIP core with VoIPHelper
 * as its listener and runs a silent update check. The fragments, icons and titles arrays are
 * parallel: index i gives one tab's fragment class, indicator icon and label, so they must keep
 * the same length and order.
 */
package cn.elvatia.weilanye;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.elvatia.weilanye.base.UpdateManager;
import cn.elvatia.weilanye.tab.BusinessFragment_;
import cn.elvatia.weilanye.tab.HomeFragment_;
import cn.elvatia.weilanye.tab.MeFragment_;
import cn.elvatia.weilanye.tab.RebateFragment_;
import cn.elvatia.weilanye.voip.VoIPHelper;

import com.github.fly2013.ui.FragmentTabHost;
import com.hisun.phone.core.voice.CCPCall;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_main)
public class MainActivity extends Activity {

	@ViewById(android.R.id.tabhost)
	FragmentTabHost tabHost;

	@Bean
	UpdateManager updateManager;

	@Bean
	VoIPHelper voIPHelper;

	Class[] fragments = { HomeFragment_.class, BusinessFragment_.class,
			RebateFragment_.class, MeFragment_.class };
	int[] icons = { R.drawable.tab_btn_home, R.drawable.tab_btn_phone,
			R.drawable.tab_btn_rebate, R.drawable.tab_btn_me };
	int[] titles = { R.string.tab_home, R.string.tab_phone, R.string.tab_rebate,
			R.string.tab_me };

	@AfterViews
	void init() {
		// setup must run before addTab; tabcontent is the container the tab fragments are swapped
		// into.
		tabHost.setup(this, getFragmentManager(), android.R.id.tabcontent);
		for (int i = 0, count = fragments.length; i < count; i++) {
			// Each tab's tag is its localized title, and no arguments bundle is passed to the
			// fragment.
			tabHost.addTab(
					tabHost.newTabSpec(getString(titles[i])).setIndicator(
							getTabView(i)), fragments[i], null);
		}

		CCPCall.init(this, voIPHelper);
		// false keeps the check quiet when the app is already current or the check fails.
		updateManager.start(false);
	}

	View getTabView(int idx) {
		// Built through TabView_ so textView is bound before bind sets it.
		return MainActivity_.TabView_.build(this).bind(titles[idx], icons[idx]);
	}

	@EViewGroup(R.layout.tab_item)
	static class TabView extends LinearLayout {

		@ViewById
		TextView textView;

		public TabView(Context context) {
			super(context);
		}

		public TabView bind(int text, int icon) {
			textView.setText(text);
			// Only the top slot gets the icon, which places it above the label.
			textView.setCompoundDrawablesWithIntrinsicBounds(0, icon, 0, 0);
			return this;
		}
	}
}
