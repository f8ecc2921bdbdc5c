package com.dallatia.rxcamhd.activity;

/**
 * Local videos tab: the recordings saved in live view and playback, one group per device and one
 * row per channel with the thumbnail of its newest recording and the video count.
 */
public class LocalPlayFragment extends PictureFragment {

	public LocalPlayFragment() {
		mType = 1;
	}
}
