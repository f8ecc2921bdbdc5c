package com.dallatia.rxcam.util;

/**
 * Receives the callbacks of the DVR library (through {@code DataUpdater}), off the UI thread.
 */
public interface DataObserver {

	/** A new frame of the given device channel is ready to draw. */
	void viewUpdate(int dvrId, int channel, long flag);

	/**
	 * An event: type 1 = live event, type 2 = playback event (infoType = the PlayInfo value), or
	 * a search result (type = NetMsgSearchDayDone / NetMsgSearchMonthDone, param = status).
	 */
	void viewInfoUpdate(int type, int infoType, int param, int dvrId, int channel, long flag);
}
