/*
 * Shows a paged, searchable list of businesses and calls the chosen one. initBusiness fetches one
 * page on a background thread and appends its entries to businessList (what is shown) and to
 * allBusinessList (everything loaded). updateUI then hands businessList to the adapter on the UI
 * thread. Pull-up loading increments curPage and fetches the next page. Typing filters
 * allBusinessList into businessList by name, and emptying the box resets both lists and reloads
 * page 1. A tapped entry is called over VoIP when its account is online, and as a normal phone
 * call otherwise.
 */
package cn.elvatia.weilanye.tab;

import android.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import cn.elvatia.weilanye.R;
import cn.elvatia.weilanye.base.MyApplication;
import cn.elvatia.weilanye.contact.Business;
import cn.elvatia.weilanye.contact.BusinessAdapter;
import cn.elvatia.weilanye.voip.CallOutActivity_;
import cn.elvatia.weilanye.voip.VoIPHelper;

import com.github.fly2013.common.LogUtils;
import com.github.fly2013.ui.LoadSwipeLayout;
import com.hisun.phone.core.voice.Device;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.TextChange;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.json.JSONArray;
import org.json.JSONObject;

@EFragment(R.layout.business_contact)
public class BusinessFragment extends Fragment implements
		SwipeRefreshLayout.OnRefreshListener, LoadSwipeLayout.OnLoadListener {

	@App
	MyApplication app;
	@ViewById
	EditText search;
	@ViewById
	ImageView btnDel;
	@ViewById(android.R.id.list)
	ListView listView;
	@ViewById
	LoadSwipeLayout swipeLayout;

	@Bean
	BusinessAdapter businessAdapter;

	/**
	 * This same list instance is handed to the adapter, so clearing or refilling it changes what
	 * the adapter holds.
	 */
	private List<Business> businessList = new ArrayList<Business>();
	private List<Business> allBusinessList = new ArrayList<Business>();
	int curPage = 1;

	@AfterViews
	void init() {
		initBusiness("1");
		listView.setAdapter(businessAdapter);

		swipeLayout.setColorSchemeResources(android.R.color.holo_green_light,
				android.R.color.holo_blue_bright,
				android.R.color.holo_orange_light,
				android.R.color.holo_red_light);
		swipeLayout.setOnRefreshListener(this);
		swipeLayout.setOnLoadListener(this);
	}

	@TextChange(R.id.search)
	void onTextChange(CharSequence s, int before) {
		if (!TextUtils.isEmpty(s)) {
			btnDel.setVisibility(View.VISIBLE);
			queryByName(s);
		} else if (before > 0) {
			btnDel.setVisibility(View.INVISIBLE);
			businessList.clear();
			allBusinessList.clear();
			curPage = 1;
			initBusiness("1");
		}
	}

	@ItemClick
	void list(int position) {
		Business b = businessList.get(position);
		if (VoIPHelper.getDevice().checkUserOnline(b.getVoip()) == Device.State.ONLINE) {
			CallOutActivity_.intent(this).b(b).start();
		} else {
			app.startCall(b.getPhone());
		}
	}

	@Click
	void btnDel() {
		search.setText("");
	}

	@Background
	void queryByName(CharSequence name) {
		List<Business> list = new ArrayList<Business>();
		for (Business b : allBusinessList) {
			// Matching is a case-insensitive substring test; for example "ab" matches "Cab Co".
			CharSequence k = name.toString().toLowerCase(Locale.getDefault());
			if (b.getName().toLowerCase(Locale.getDefault()).contains(k))
				list.add(b);
		}
		businessList.clear();
		businessList.addAll(list);
		updateUI();
	}

	@Background
	void initBusiness(final String page) {
		try {
			JSONObject obj = app.api.list(page, "");
			if (!"00".equals(obj.optString("statusCode"))) {
				stopLoading();
				return;
			}
			// Past the last page, curPage is pulled back to totalPage, so the next pull-up asks
			// for totalPage+1 and ends here again; for example, with totalPage 3 and curPage 4,
			// curPage becomes 3.
			if (curPage > obj.optInt("totalPage")) {
				stopLoading();
				curPage = obj.optInt("totalPage");
				return;
			}
			JSONArray results = obj.optJSONArray("statusResult");
			for (int i = 0; i < results.length(); i++) {
				JSONObject o = results.optJSONObject(i);
				Business b = new Business();
				b.setName(o.optString("link_name"));
				b.setUrl(o.optString("link_image"));
				JSONArray ns = o.optJSONArray("link_num");
				// Only the first link_num entry supplies the phone and the VoIP account; without
				// one, both stay unset.
				if (ns != null && ns.length() > 0) {
					JSONObject no = ns.optJSONObject(0);
					b.setPhone(no.optString("mobile"));
					b.setVoip(no.optString("voipAccount"));
				}
				businessList.add(b);
				allBusinessList.add(b);
			}
			updateUI();
		} catch (Exception e) {
			stopLoading();
			LogUtils.e(e.getMessage());
		}
	}

	@UiThread
	void stopLoading() {
		swipeLayout.setLoading(false);
	}

	@UiThread
	void updateUI() {
		swipeLayout.setLoading(false);
		businessAdapter.setBusinessList(businessList);
		businessAdapter.notifyDataSetChanged();
	}

	@Override
	public void onLoad() {
		curPage++;
		initBusiness(String.valueOf(curPage));
	}

	@Override
	public void onRefresh() {
		// Refresh does not refetch anything; it only hides the spinner after 1.5 seconds.
		swipeLayout.postDelayed(new Runnable() {
			@Override
			public void run() {
				swipeLayout.setRefreshing(false);
			}
		}, 1500);
	}

}
