/*
 * Adapts a list of Business entries to a ListView, with one MyView row per entry. setBusinessList
 * replaces the whole list, and callers then notify the adapter. getView reuses a recycled row when
 * it gets one and otherwise builds a new row. It then binds the name, the phone and, when a URL is
 * present, an image loaded by Picasso.
 */
package cn.elvatia.weilanye.contact;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.elvatia.weilanye.R;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.ViewById;

@EBean
public class BusinessAdapter extends BaseAdapter {

	@RootContext
	Context context;
	private List<Business> businessList = new ArrayList<Business>();

	public void setBusinessList(List<Business> businessList) {
		// Keeps the caller's list instance itself, so later edits to that list show after
		// notifyDataSetChanged.
		this.businessList = businessList;
	}

	@Override
	public int getCount() {
		return businessList.size();
	}

	@Override
	public Object getItem(int position) {
		return businessList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MyView myView = (MyView) convertView;
		if (myView == null) {
			// A row is built only when no recycled view is given; the cast above expects every
			// convert view to come from this adapter.
			myView = BusinessAdapter_.MyView_.build(context);
		}
		myView.bind(businessList.get(position));
		return myView;
	}

	@EViewGroup(R.layout.business_contact_item)
	static class MyView extends LinearLayout {
		@ViewById
		ImageView image;
		@ViewById
		TextView name, phone;

		public MyView(Context context) {
			super(context);
		}

		public void bind(Business b) {
			if (!TextUtils.isEmpty(b.getUrl()))
				Picasso.with(getContext()).load(b.getUrl()).into(image);
			name.setText(b.getName());
			phone.setText(b.getPhone());
		}
	}
}
