package com.dallatia.rxcam.util;

import java.util.TimerTask;

/**
 * A timer task that stops the relay play of a P2P device; it remembers which device (DDNS id) it
 * is for. The caller supplies {@code run()}.
 */
public abstract class RalayStopTimerTask extends TimerTask {

	private String mDdnsid;

	public RalayStopTimerTask(String ddnsid) {
		mDdnsid = ddnsid;
	}

	public String getDdnsid() {
		return mDdnsid;
	}
}
