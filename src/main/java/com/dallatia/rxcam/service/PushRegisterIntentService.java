package com.dallatia.rxcam.service;

import android.app.IntentService;
import android.content.Intent;

import com.dallatia.rxcam.customwidget.Intents;
import com.dallatia.rxcam.db.DevicesManager;
import com.dallatia.rxcam.db.EyeHomeDevice;
import com.dallatia.rxcam.pushmanager.SmartPushManager;

/**
 * Turns alarm push on or off for one device, one request at a time off the UI thread. Enable binds
 * the device MAC ({@code pushid}) at the push server, disable unbinds it; on success the device
 * named {@code devicename} gets its push flag set. Around the request it broadcasts
 * DEVICE_(UN)BIND_START, then _SUCCESSFUL or _FAIL, then _END (AlarmManagerLayout shows its wait
 * dialog in between and then sets each switch from the device's push flag).
 * The stand-in server needs neither {@code channelnum} nor {@code pushtype}.
 */
public class PushRegisterIntentService extends IntentService {

	public PushRegisterIntentService() {
		super("PushRegisterIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String mac = intent.getStringExtra("pushid");
		String deviceName = intent.getStringExtra("devicename");
		SmartPushManager smartPushManager = SmartPushManager.getInstance(this);
		if (Intents.ACTION_ENABLE_DEVICE_PUSH.equals(intent.getAction())) {
			sendAction(Intents.ACTION_PUSH_DEVICE_BIND_START);
			if (smartPushManager.bind(mac)) {
				setUsedPush(deviceName, true);
				sendAction(Intents.ACTION_PUSH_DEVICE_BIND_SUCCESSFUL);
			} else {
				sendAction(Intents.ACTION_PUSH_DEVICE_BIND_FAIL);
			}
			sendAction(Intents.ACTION_PUSH_DEVICE_BIND_END);
		} else if (Intents.ACTION_DISABLE_DEVICE_PUSH.equals(intent.getAction())) {
			sendAction(Intents.ACTION_PUSH_DEVICE_UNBIND_START);
			if (smartPushManager.unbind(mac)) {
				setUsedPush(deviceName, false);
				sendAction(Intents.ACTION_PUSH_DEVICE_UNBIND_SUCCESSFUL);
			} else {
				sendAction(Intents.ACTION_PUSH_DEVICE_UNBIND_FAIL);
			}
			sendAction(Intents.ACTION_PUSH_DEVICE_UNBIND_END);
		}
	}

	private void setUsedPush(String deviceName, boolean isUsedPush) {
		EyeHomeDevice eyeDevice = DevicesManager.getInstance(this).getEyeHomeDeviceByDevName(deviceName);
		if (eyeDevice != null) {
			eyeDevice.setUsedPush(isUsedPush);
		}
	}

	private void sendAction(String action) {
		Intent intent = new Intent(action);
		intent.setPackage(getPackageName());
		sendBroadcast(intent);
	}
}
