package com.dallatia.rxcam.customadapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dallatia.rxcam.customwidget.VideoViewer;
import com.dallatia.rxcam.customwidget.VideoViewerLayout;

/**
 * Holds the video cells of all pages, created once: position p (global across pages) is always
 * the same VideoViewerLayout, so a page rebuilt for another window count reuses the cells and
 * their playing viewers.
 */
public class DragGridViewAdapter extends BaseAdapter {

	private static final int MAX_VIEWS = 36;

	private VideoViewerLayout[] mVideoViewerLayouts = new VideoViewerLayout[MAX_VIEWS];

	public DragGridViewAdapter(Context context) {
		for (int i = 0; i < MAX_VIEWS; i++) {
			mVideoViewerLayouts[i] = new VideoViewerLayout(context);
		}
	}

	@Override
	public int getCount() {
		return MAX_VIEWS;
	}

	@Override
	public Object getItem(int position) {
		return mVideoViewerLayouts[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return mVideoViewerLayouts[position];
	}

	/** 拖动开始: 取出该位置的VideoViewer */
	public void layoutPopVideoViewer(int position) {
		mVideoViewerLayouts[position].popVideoViewer();
	}

	/**
	 * Puts the viewer back into its own cell after a drag that ended there.
	 * 
	 * @param isUsed whether the cell plays a stream: it is drawn again, otherwise left cleared
	 */
	public void layoutPushVideoViewer(int position, boolean isUsed) {
		VideoViewerLayout layout = mVideoViewerLayouts[position];
		VideoViewer videoViewer = layout.getVideoViewer();
		videoViewer.setBgWidthHeight(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
		layout.pushVideoViewer();
		videoViewer.setClearFlag(!isUsed);
	}
}
