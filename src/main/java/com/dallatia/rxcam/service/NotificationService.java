package com.dallatia.rxcam.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.dallatia.rxcam.customwidget.Intents;
import com.dallatia.rxcam.db.DevicesManager;
import com.dallatia.rxcam.db.EyeHomeDevice;
import com.dallatia.rxcam.pushmanager.SmartPushManager;
import com.dallatia.rxcam.util.AppUtil;
import com.dallatia.rxcam.util.XmlUtil;
import com.dallatia.rxcam.viewdata.AlarmType;
import com.dallatia.rxcamhd.activity.MainFragmentActivity;
import com.quavavel.R;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Push side of the app. Action smart.INIT registers with the alarm push server
 * (SmartPushManager.init). An alarm handed on by PushRegisterBroadcastReceiver (extras {@code uid}
 * = device MAC, {@code event_type}, {@code event_time} in seconds) becomes a notification when its
 * device is kept and bound for push: tag = device name, id = a new alarm index, text = the alarm's
 * name from res/xml/alarm_type.xml. Opening it starts MainFragmentActivity, which plays the device
 * live and cancels the device's notifications listed in mNotificationInfoList.
 */
public class NotificationService extends Service {
	private static final String CHANNEL_ID = "alarm";

	/** Every notification posted, read by MainFragmentActivity to cancel them. */
	public static List<NotificationInfo> mNotificationInfoList = new CopyOnWriteArrayList<NotificationInfo>();

	private static int mAlarmIndex = 0;

	public static class NotificationInfo {
		public String deviceName;
		public int channel;
		public int alarmIndex;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (Intents.ACTION_START_SMART_INIT.equals(intent.getAction())) {
			SmartPushManager.getInstance(this).init();
		} else if (Intents.ACTION_PROGRESS_SMART_MSG.equals(intent.getAction())) {
			showAlarm(intent.getStringExtra("uid"), intent.getStringExtra("event_type"),
					Long.parseLong(intent.getStringExtra("event_time")));
		}
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	private void showAlarm(String uid, String eventType, long eventTime) {
		EyeHomeDevice eyeDevice = getDeviceByMac(uid);
		if (eyeDevice == null || !SmartPushManager.getInstance(this).isBound(uid)) {
			return;
		}
		String alarmName = getString(R.string.push_alarm);
		for (AlarmType alarmType : XmlUtil.readAlarmTypeXML(this)) {
			if (alarmType.getType().equals(eventType)) {
				alarmName = alarmType.getName();
				break;
			}
		}

		NotificationInfo notificationInfo = new NotificationInfo();
		notificationInfo.deviceName = eyeDevice.getDeviceName();
		notificationInfo.channel = 0;
		notificationInfo.alarmIndex = ++mAlarmIndex;

		Intent intent = new Intent(this, MainFragmentActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("push", true);
		intent.putExtra("devicename", notificationInfo.deviceName);
		intent.putExtra("channel", notificationInfo.channel);
		intent.putExtra("alarmindex", notificationInfo.alarmIndex);
		intent.putExtra("isPlayLive", true);
		// one request code per alarm, so each notification keeps its own extras
		PendingIntent pendingIntent = PendingIntent.getActivity(this, notificationInfo.alarmIndex, intent,
				PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
					getString(R.string.push_channel_name), NotificationManager.IMPORTANCE_HIGH));
		}
		NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
				.setSmallIcon(R.drawable.list_device)
				.setContentTitle(notificationInfo.deviceName)
				.setContentText(alarmName)
				.setWhen(eventTime * 1000L)
				.setContentIntent(pendingIntent);
		notificationManager.notify(notificationInfo.deviceName, notificationInfo.alarmIndex, builder.build());
		mNotificationInfoList.add(notificationInfo);
	}

	/**
	 * The kept device whose MAC (from its login reply, else its push id) is {@code mac}.
	 */
	private EyeHomeDevice getDeviceByMac(String mac) {
		EyeHomeDevice[] eyeDevices = DevicesManager.getInstance(this).getAllDevices();
		if (eyeDevices != null) {
			for (EyeHomeDevice eyeDevice : eyeDevices) {
				if (mac.equals(AppUtil.getDevMac(eyeDevice))) {
					return eyeDevice;
				}
			}
		}
		return null;
	}
}
