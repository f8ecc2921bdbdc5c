package com.google.android.gms.common;

import android.content.Context;

/**
 * Stand-in for Google Play services' GooglePlayServicesUtil, which is not available here. It always
 * answers that Play services are missing; alarm push goes through the in-memory
 * {@code com.dallatia.rxcam.pushmanager.PushServer} instead.
 */
public class GooglePlayServicesUtil {

	public static int isGooglePlayServicesAvailable(Context context) {
		return ConnectionResult.SERVICE_MISSING;
	}
}
