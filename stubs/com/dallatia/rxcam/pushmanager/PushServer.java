package com.dallatia.rxcam.pushmanager;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in for the alarm push server and Google's messaging (GCM), which can't be had here: an
 * in-memory server living as long as the process. A client app registers and gets a token, then
 * binds and unbinds device MACs under that token. {@link #raiseAlarm} plays a device raising an
 * alarm: every registration bound to the device's MAC gets the GCM broadcast
 * {@code com.google.android.c2dm.intent.RECEIVE} with String extras {@code uid},
 * {@code event_type} and {@code event_time}, sent to the registered app's package.
 */
public class PushServer {
	private static PushServer mPushServer;

	/** token -> registration */
	private final Map<String, Registration> mRegistrations = new HashMap<String, Registration>();

	private static class Registration {
		String packageName;
		Set<String> macs = new LinkedHashSet<String>();
	}

	public static synchronized PushServer getInstance() {
		if (mPushServer == null) {
			mPushServer = new PushServer();
		}
		return mPushServer;
	}

	/**
	 * Registers the calling app (its package receives the alarms) and returns its new token.
	 */
	public synchronized String register(Context context) {
		Registration registration = new Registration();
		registration.packageName = context.getPackageName();
		String token = UUID.randomUUID().toString();
		mRegistrations.put(token, registration);
		return token;
	}

	/**
	 * Binds a device MAC to the registration. False for an unknown token or an empty MAC.
	 */
	public synchronized boolean bind(String token, String mac) {
		Registration registration = mRegistrations.get(token);
		if (registration == null || mac == null || mac.equals("")) {
			return false;
		}
		registration.macs.add(mac);
		return true;
	}

	/**
	 * Removes a device MAC from the registration. False for an unknown token; unbinding a MAC that
	 * is not bound succeeds.
	 */
	public synchronized boolean unbind(String token, String mac) {
		Registration registration = mRegistrations.get(token);
		if (registration == null) {
			return false;
		}
		registration.macs.remove(mac);
		return true;
	}

	/**
	 * The MACs bound to the registration, in binding order; empty for an unknown token.
	 */
	public synchronized List<String> getBindings(String token) {
		Registration registration = mRegistrations.get(token);
		if (registration == null) {
			return new ArrayList<String>();
		}
		return new ArrayList<String>(registration.macs);
	}

	/**
	 * The device with MAC {@code uid} raises alarm {@code eventType} (attribute 0 of an
	 * {@code alarm_name} in res/xml/alarm_type.xml) at {@code eventTimeSeconds} (seconds since
	 * 1970). Sends one broadcast per registration bound to that MAC.
	 */
	public void raiseAlarm(Context context, String uid, int eventType, long eventTimeSeconds) {
		List<String> packageNames = new ArrayList<String>();
		synchronized (this) {
			for (Registration registration : mRegistrations.values()) {
				if (registration.macs.contains(uid)) {
					packageNames.add(registration.packageName);
				}
			}
		}
		for (String packageName : packageNames) {
			Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE");
			intent.setPackage(packageName);
			intent.putExtra("uid", uid);
			intent.putExtra("event_type", String.valueOf(eventType));
			intent.putExtra("event_time", String.valueOf(eventTimeSeconds));
			context.sendBroadcast(intent);
		}
	}
}
