package com.dallatia.rxcamhd.customwigdet;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TabWidget;

/**
 * The main screen's tab bar (@android:id/tabs of the TabHost), laid out as a vertical column.
 */
public class VerticalTabWigdet extends TabWidget {

	public VerticalTabWigdet(Context context) {
		super(context);
		setOrientation(VERTICAL);
	}

	public VerticalTabWigdet(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public VerticalTabWigdet(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setOrientation(VERTICAL);
	}
}
