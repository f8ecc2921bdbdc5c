package com.dallatia.rxcam.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the pending relay stop tasks, at most one per DDNS id.
 */
public class TimerTaskManager {

	private static TimerTaskManager mTimerTaskManager;

	private final Map<String, RalayStopTimerTask> mTaskMap = new HashMap<String, RalayStopTimerTask>();

	private TimerTaskManager() {
	}

	public static synchronized TimerTaskManager getInstance() {
		if (mTimerTaskManager == null) {
			mTimerTaskManager = new TimerTaskManager();
		}
		return mTimerTaskManager;
	}

	public synchronized void insertTimerTask(RalayStopTimerTask task) {
		mTaskMap.put(task.getDdnsid(), task);
	}

	public synchronized boolean isTimerTaskExist(String ddnsid) {
		return mTaskMap.containsKey(ddnsid);
	}

	/** Cancels and forgets the task of the given DDNS id. */
	public synchronized void removeTimerTask(String ddnsid) {
		RalayStopTimerTask task = mTaskMap.remove(ddnsid);
		if (task != null) {
			task.cancel();
		}
	}

	/** Cancels and forgets every task. */
	public synchronized void clearTimerTask() {
		for (RalayStopTimerTask task : mTaskMap.values()) {
			task.cancel();
		}
		mTaskMap.clear();
	}
}
