/*
 * Fans each DataObserver callback out, unchanged, to every registered observer, in registration
 * order. The instance is a lazily created synchronized singleton.
 */
package com.dallatia.rxcam.customwidget;

import com.dallatia.rxcam.util.DataObserver;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The hub the DVR library reports to: every callback is passed on to all registered observers.
 */
public class DataUpdater implements DataObserver {

	private static DataUpdater mDataUpdater;

	/**
	 * A copy-on-write list lets observers register or unregister from other threads, or from
	 * inside a callback, while a dispatch loop iterates a snapshot.
	 */
	private final CopyOnWriteArrayList<DataObserver> mObservers = new CopyOnWriteArrayList<DataObserver>();

	private DataUpdater() {
	}

	public static synchronized DataUpdater getInstance() {
		if (mDataUpdater == null) {
			mDataUpdater = new DataUpdater();
		}
		return mDataUpdater;
	}

	public void registerObserver(DataObserver observer) {
		// addIfAbsent keeps an observer from being called twice for one event.
		mObservers.addIfAbsent(observer);
	}

	public void unRegisterObserver(DataObserver observer) {
		mObservers.remove(observer);
	}

	@Override
	public void viewUpdate(int dvrId, int channel, long flag) {
		for (DataObserver observer : mObservers) {
			observer.viewUpdate(dvrId, channel, flag);
		}
	}

	@Override
	public void viewInfoUpdate(int type, int infoType, int param, int dvrId, int channel, long flag) {
		for (DataObserver observer : mObservers) {
			observer.viewInfoUpdate(type, infoType, param, dvrId, channel, flag);
		}
	}
}
