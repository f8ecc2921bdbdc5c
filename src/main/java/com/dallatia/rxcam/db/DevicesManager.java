package com.dallatia.rxcam.db;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.dallatia.rxcam.customwidget.Intents;
import com.dallatia.rxcam.network.LoginRsp;
import com.dallatia.rxcam.network.PlayInfo;
import com.dallatia.rxcam.network.SCDevice;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The devices in use, kept in memory by dvrId in the order they were added, and their login and
 * logout. Login progress goes to the add-device handler (601 success, 602 status/failure) and to
 * everyone as the LOGIN_DATA_CHANGE broadcast.
 */
public class DevicesManager {

	private static DevicesManager mDevicesManager;

	public SCDevice scDevice;

	private Context mContext;
	private final Map<Integer, EyeHomeDevice> mDeviceMap = new LinkedHashMap<Integer, EyeHomeDevice>();
	private volatile Handler mAddDevHandler;
	private volatile Handler mPlayHandler;

	private DevicesManager(Context context) {
		mContext = context;
		scDevice = SCDevice.getInstance();
	}

	public static synchronized DevicesManager getInstance(Context context) {
		if (mDevicesManager == null) {
			mDevicesManager = new DevicesManager(context.getApplicationContext());
		}
		return mDevicesManager;
	}

	/** The handler of the screen that shows login progress (601/602), or null. */
	public void setAddDevHandler(Handler handler) {
		mAddDevHandler = handler;
	}

	public void setPlayHandler(Handler handler) {
		mPlayHandler = handler;
	}

	// ---- cache

	/** All devices in the order they were added, null when there are none. */
	public synchronized EyeHomeDevice[] getAllDevices() {
		if (mDeviceMap.isEmpty()) {
			return null;
		}
		return mDeviceMap.values().toArray(new EyeHomeDevice[mDeviceMap.size()]);
	}

	public synchronized EyeHomeDevice getEyeHomeDeviceByDvrID(int dvrId) {
		return mDeviceMap.get(dvrId);
	}

	/** The device with this name, null when there is none (e.g. it was deleted). */
	public synchronized EyeHomeDevice getEyeHomeDeviceByDevName(String deviceName) {
		for (EyeHomeDevice device : mDeviceMap.values()) {
			if (device.getDeviceName().equals(deviceName)) {
				return device;
			}
		}
		return null;
	}

	/** The position of the device in getAllDevices(), -1 when absent. */
	public synchronized int getEyeHomeDeviceInPos(int dvrId) {
		int pos = 0;
		for (Integer id : mDeviceMap.keySet()) {
			if (id == dvrId) {
				return pos;
			}
			pos++;
		}
		return -1;
	}

	public synchronized void insertDevice(EyeHomeDevice device) {
		mDeviceMap.put(device.getDvrId(), device);
	}

	public synchronized void insertDevices(EyeHomeDevice[] devices) {
		for (EyeHomeDevice device : devices) {
			mDeviceMap.put(device.getDvrId(), device);
		}
	}

	public synchronized void deleteDevices(EyeHomeDevice device) {
		mDeviceMap.remove(device.getDvrId());
	}

	/** Logs every device out and forgets them all. */
	public void deleteAllDevices() {
		EyeHomeDevice[] devices = getAllDevices();
		if (devices != null) {
			for (EyeHomeDevice device : devices) {
				deviceLogout(device);
			}
		}
		synchronized (this) {
			mDeviceMap.clear();
		}
	}

	// ---- login

	/**
	 * Logs the device in; blocking, so it runs on a background thread. Returns 0 once the result
	 * is reported (601 on success; on failure the status is in the device's connect status and in
	 * the 602 message) or when a newer login asked this one to stop. Never -1: the caller reports
	 * -1 as NetMsgLoginFail, which would replace the reported status (e.g. a wrong password).
	 */
	public int deviceLogin(EyeHomeDevice device) {
		int dvrId = device.getDvrId();
		device.setLoginThreadStop(false);
		device.setLoginThreadRunning(true);
		try {
			sendAddDevMessage(Intents.ADD_DEV_CON_FAIL, PlayInfo.NetMsgConnectStart.getValue(), dvrId, null);

			LoginRsp rsp = new LoginRsp();
			String address = device.isUseDDNSid() ? device.getDdnsid() : device.getDeviceIP();
			int status = scDevice.loginDevice(dvrId, address, device.getDevicePort(), device.getUsrName(),
					device.getUsrPassword(), rsp);

			// A newer login of this device asked this one to end: its result is dropped unreported.
			if (device.isLoginThreadStop()) {
				if (status == PlayInfo.NetMsgLoginSuccess.getValue()) {
					scDevice.logoutDevice(dvrId);
				}
				return 0;
			}

			if (status == PlayInfo.NetMsgLoginSuccess.getValue()) {
				device.setLogined(true);
				device.setLoginRsp(rsp);
				device.setChannelNum(rsp.channelNum);
				device.setConnectStatus(status);
				Bundle data = new Bundle();
				data.putInt("res", 1);
				sendAddDevMessage(Intents.ADD_DEV_CON_SUCCESSFUL, status, dvrId, data);
				sendLoginDataChange(dvrId, status);
				return 0;
			}

			device.setLogined(false);
			device.setConnectStatus(status);
			Bundle data = new Bundle();
			data.putBoolean("close", true);
			sendAddDevMessage(Intents.ADD_DEV_CON_FAIL, status, dvrId, data);
			sendLoginDataChange(dvrId, status);
			return 0;
		} finally {
			device.setLoginThreadRunning(false);
		}
	}

	public void deviceLogout(EyeHomeDevice device) {
		scDevice.logoutDevice(device.getDvrId());
		device.setLogined(false);
	}

	/** Logs the device out by its id; the other arguments describe how it was reached. */
	public void deviceLogout(int dvrId, boolean useDDNSid, int p2pType, String ddnsid, boolean flag) {
		scDevice.logoutDevice(dvrId);
		EyeHomeDevice device = getEyeHomeDeviceByDvrID(dvrId);
		if (device != null) {
			device.setLogined(false);
		}
	}

	private void sendAddDevMessage(int what, int arg1, int dvrId, Bundle data) {
		Handler handler = mAddDevHandler;
		if (handler != null) {
			Message msg = handler.obtainMessage();
			msg.what = what;
			msg.arg1 = arg1;
			msg.arg2 = dvrId;
			if (data != null) {
				msg.setData(data);
			}
			handler.sendMessage(msg);
		}
	}

	private void sendLoginDataChange(int dvrId, int status) {
		Intent intent = new Intent(Intents.ACTION_LOGIN_DATA_CHANGE_REFRESH_VIEW);
		intent.putExtra("dvrId", dvrId);
		intent.putExtra("status", status);
		mContext.sendBroadcast(intent);
	}
}
