/*
 * Builds the profile menu as four fixed rows and routes taps by position: business center or
 * login, feedback page, about page, and a manual update check. The order of the maps in init must
 * match the case numbers in list. Exit clears stored preferences except the phone number, shuts
 * down the calling SDK and finishes the activity.
 */
package cn.elvatia.weilanye.tab;

import android.app.Fragment;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import cn.elvatia.weilanye.LoginActivity_;
import cn.elvatia.weilanye.R;
import cn.elvatia.weilanye.WebActivity_;
import cn.elvatia.weilanye.base.MyApplication;
import cn.elvatia.weilanye.base.MyPrefs_;
import cn.elvatia.weilanye.base.UpdateManager;
import cn.elvatia.weilanye.contact.BusinessCenterActivity_;

import com.hisun.phone.core.voice.CCPCall;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EFragment(R.layout.fragment_me)
public class MeFragment extends Fragment {

	@App
	MyApplication app;
	@Pref
	MyPrefs_ myPrefs;
	@ViewById(android.R.id.list)
	ListView listView;
	@Bean
	UpdateManager updateManager;

	@AfterViews
	void init() {
		List<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("pic", R.drawable.me_hdtg);
		map.put("name", getString(R.string.me_hdtg));
		data.add(map);

		HashMap<String, Object> map1 = new HashMap<String, Object>();
		map1.put("pic", R.drawable.me_feedback);
		map1.put("name", getString(R.string.me_feedback));
		data.add(map1);

		HashMap<String, Object> map2 = new HashMap<String, Object>();
		map2.put("pic", R.drawable.me_about);
		map2.put("name", getString(R.string.me_about));
		data.add(map2);

		HashMap<String, Object> map3 = new HashMap<String, Object>();
		map3.put("pic", R.drawable.me_update);
		map3.put("name", getString(R.string.me_update));
		data.add(map3);

		// SimpleAdapter binds each map's pic to the ImageView and its name to the TextView by
		// matching the two arrays index for index.
		listView.setAdapter(new SimpleAdapter(getActivity(), data,
				R.layout.fragment_me_item, new String[] { "pic", "name" },
				new int[] { R.id.me_item_pic, R.id.me_item_name }));
	}

	@ItemClick
	void list(int position) {
		switch (position) {
		case 0:
			// A positive linkId marks a user already bound to a business; zero or less sends them
			// to log in first.
			if (myPrefs.linkId().get() > 0) {
				BusinessCenterActivity_.intent(this).start();
			} else {
				LoginActivity_.intent(this).start();
			}
			break;
		case 1:
			WebActivity_
					.intent(this)
					.url("http://m.vendor.example/ZLH/direct/d/feedback?userId="
							+ myPrefs.uid().get()).start();
			break;
		case 2:
			WebActivity_
					.intent(this)
					.url("http://m.vendor.example/ZLH/direct/d/aboutUs").start();
			break;
		case 3:
			// Passes true for the toast flag; start itself runs on a background thread.
			updateManager.start(true);
			break;
		default:
			break;
		}
	}

	@Click
	public void btnExit() {// 退出登录
		String phone = myPrefs.phone().get();
		myPrefs.clear();
		// The phone is read before clear and written back, so it survives logout.
		myPrefs.phone().put(phone);
		CCPCall.shutdown();
		getActivity().finish();
	}

}
