package com.dallatia.rxcamhd.customwigdet;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import java.util.List;

/**
 * Pager of the multi-window pages (one MultiViewLayout per page; the adapter is
 * PlayVideoViewerManager's). While a window of the current page is being dragged after a long
 * press, the pager leaves the moves to that page instead of turning the page.
 */
public class VideoViewPager extends ViewPager {

	private List<MultiViewLayout> mPageViews;

	public VideoViewPager(Context context) {
		super(context);
	}

	public VideoViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void initVideoPageView(List<MultiViewLayout> pages) {
		mPageViews = pages;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		int current = getCurrentItem();
		if (mPageViews != null && current < mPageViews.size() && mPageViews.get(current).isOnTouch) {
			return false;
		}
		return super.onInterceptTouchEvent(ev);
	}
}
