// Stand-in for the author's LoadSwipeLayout: not the real library; a SwipeRefreshLayout that asks for the next
// page when its ListView child shows its last item.
package com.github.fly2013.ui;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

public class LoadSwipeLayout extends SwipeRefreshLayout implements AbsListView.OnScrollListener {

	public interface OnLoadListener {
		void onLoad();
	}

	private OnLoadListener onLoadListener;
	// set from background threads too, read on the main thread
	private volatile boolean loading;

	public LoadSwipeLayout(Context context) {
		super(context);
	}

	public LoadSwipeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		super.addView(child, index, params);
		if (child instanceof ListView)
			((ListView) child).setOnScrollListener(this);
	}

	public void setOnLoadListener(OnLoadListener listener) {
		onLoadListener = listener;
	}

	public void setLoading(boolean loading) {
		this.loading = loading;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (onLoadListener != null && !loading && totalItemCount > 0
				&& firstVisibleItem + visibleItemCount >= totalItemCount) {
			loading = true;
			onLoadListener.onLoad();
		}
	}
}
