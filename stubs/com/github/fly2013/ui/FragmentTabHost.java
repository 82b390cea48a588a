// Stand-in for the author's FragmentTabHost: not the real library; a TabHost showing one android.app.Fragment
// per tab in a container (shown/hidden, each created once).
package com.github.fly2013.ui;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TabWidget;

import java.util.ArrayList;
import java.util.List;

public class FragmentTabHost extends TabHost implements TabHost.OnTabChangeListener {

	private final List<Tab> tabs = new ArrayList<Tab>();
	private Context context;
	private FragmentManager manager;
	private int containerId;
	private String current;
	private boolean adding;

	static class Tab {
		String tag;
		Class<?> clss;
		Bundle args;
		Fragment fragment;
	}

	public FragmentTabHost(Context context) {
		super(context);
	}

	public FragmentTabHost(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setup(Context context, FragmentManager manager, int containerId) {
		setup();
		this.context = context;
		this.manager = manager;
		this.containerId = containerId;
		setOnTabChangedListener(this);
	}

	public void addTab(TabSpec spec, Class<?> clss, Bundle args) {
		spec.setContent(new TabContentFactory() {
			@Override
			public View createTabContent(String tag) {
				return new View(context);
			}
		});
		Tab tab = new Tab();
		tab.tag = spec.getTag();
		tab.clss = clss;
		tab.args = args;
		tab.fragment = manager.findFragmentByTag(tab.tag); // kept by the manager across recreation
		tabs.add(tab);
		adding = true;
		super.addTab(spec); // the first tab becomes current here, which calls onTabChanged
		adding = false;
		if (current == null) // Robolectric's TabHost shadow selects no tab in addTab
			onTabChanged(getCurrentTabTag());
	}

	// Robolectric's TabHost shadow adds the indicator to the host itself: put it in the TabWidget, where it is clickable
	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		if (adding)
			((TabWidget) findViewById(android.R.id.tabs)).addView(child);
		else
			super.addView(child, index, params);
	}

	@Override
	public void onTabChanged(String tabId) {
		current = tabId;
		((TabWidget) findViewById(android.R.id.tabs)).setCurrentTab(getCurrentTab());
		FragmentTransaction ft = manager.beginTransaction();
		for (Tab tab : tabs) {
			if (tab.tag.equals(tabId)) {
				if (tab.fragment == null) {
					tab.fragment = Fragment.instantiate(context, tab.clss.getName(), tab.args);
					ft.add(containerId, tab.fragment, tab.tag);
				} else {
					ft.show(tab.fragment);
				}
			} else if (tab.fragment != null) {
				ft.hide(tab.fragment);
			}
		}
		ft.commit();
	}
}
