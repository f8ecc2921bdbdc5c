package com.dallatia.rxcam.pushmanager;

import android.content.Context;

import java.util.List;

/**
 * The app's client of the alarm push server: registers once (init, started through
 * NotificationService), then binds and unbinds device MACs so alarms of bound devices are pushed
 * to this app.
 */
public class SmartPushManager {
	/** True once this app is registered with the push server. */
	public static boolean isInit = false;

	private static SmartPushManager mSmartPushManager;

	private Context mContext;
	private String mToken;

	private SmartPushManager(Context context) {
		mContext = context.getApplicationContext();
	}

	public static synchronized SmartPushManager getInstance(Context context) {
		if (mSmartPushManager == null) {
			mSmartPushManager = new SmartPushManager(context);
		}
		return mSmartPushManager;
	}

	/**
	 * Registers with the push server; a second call keeps the first registration.
	 */
	public synchronized void init() {
		if (mToken == null) {
			mToken = PushServer.getInstance().register(mContext);
		}
		isInit = true;
	}

	/**
	 * False when not registered yet or the server refuses the MAC.
	 */
	public synchronized boolean bind(String mac) {
		return mToken != null && PushServer.getInstance().bind(mToken, mac);
	}

	public synchronized boolean unbind(String mac) {
		return mToken != null && PushServer.getInstance().unbind(mToken, mac);
	}

	public synchronized boolean isBound(String mac) {
		return mToken != null && PushServer.getInstance().getBindings(mToken).contains(mac);
	}

	/**
	 * Compares the server's bindings with the MACs of the devices kept (AppUtil.getAllDevMacList)
	 * and unbinds every bound MAC no kept device has any more (deleted, or a device edited to
	 * another DVR).
	 */
	public synchronized void AlarmConstrast(List<String> macList) {
		if (mToken == null) {
			return;
		}
		PushServer pushServer = PushServer.getInstance();
		for (String mac : pushServer.getBindings(mToken)) {
			if (!macList.contains(mac)) {
				pushServer.unbind(mToken, mac);
			}
		}
	}
}
