package com.dallatia.rxcamhd.activity;

import android.content.Context;
import android.view.View;
import android.widget.TabHost;

/**
 * Tab content of the main TabHost: an empty view of no size, since each tab's screen is a
 * fragment shown in R.id.realtabcontent.
 */
public class DummyTabContent implements TabHost.TabContentFactory {
	private Context mContext;

	public DummyTabContent(Context context) {
		mContext = context;
	}

	@Override
	public View createTabContent(String tag) {
		View view = new View(mContext);
		view.setMinimumWidth(0);
		view.setMinimumHeight(0);
		return view;
	}
}
