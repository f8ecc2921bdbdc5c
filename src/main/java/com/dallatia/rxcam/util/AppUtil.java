package com.dallatia.rxcam.util;

import android.content.Context;
import android.os.Environment;

import com.dallatia.rxcam.customwidget.Intents;
import com.dallatia.rxcam.db.ApplicationAttr;
import com.dallatia.rxcam.db.DBhelper;
import com.dallatia.rxcam.db.DevicesManager;
import com.dallatia.rxcam.db.EyeHomeDevice;
import com.dallatia.rxcam.network.SCDevice;

import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Start-up steps and small helpers shared by the screens.
 */
public class AppUtil {

	/** Start-up work that needs no device: marks the start and creates the media folders. */
	public static void startInit(Context context) {
		Intents.isStartInit = true;
		ApplicationAttr.getSnapshotImageDir();
		ApplicationAttr.getRecordVideoDir();
	}

	/** Initialises the DVR library. */
	public static void init(Context context) {
		SCDevice.getInstance().init();
	}

	/** Creates the database tables if they are not there yet. */
	public static void initTable(Context context) {
		DBhelper.getInstance(context).getSqlDB();
	}

	/** Puts the stored devices into the device cache and logs each in on its own thread. */
	public static void loadAllDevicesFromDB(Context context) {
		final DevicesManager devicesManager = DevicesManager.getInstance(context);
		EyeHomeDevice[] devices = DBhelper.getInstance(context).getAllDevices();
		devicesManager.insertDevices(devices);
		for (final EyeHomeDevice device : devices) {
			new Thread() {
				@Override
				public void run() {
					devicesManager.deviceLogin(device);
				}
			}.start();
		}
	}

	/** The language tag of the default locale, e.g. "zh-CN". */
	public static String getLocaleLanguage() {
		Locale locale = Locale.getDefault();
		return locale.getLanguage() + "-" + locale.getCountry();
	}

	/**
	 * The kind of a DDNS id, which tells whether the device is reached through it with a port:
	 * 0 = P2P UID (letters and digits mixed), no port; 2 = serial number (digits only), no port;
	 * 1 = DDNS name (anything else), reached with a port.
	 */
	public static int checkDDNSIDType(String id) {
		if (id.matches("[0-9]+")) {
			return 2;
		}
		if (id.matches("[A-Za-z0-9]*[A-Za-z][A-Za-z0-9]*") && id.matches(".*[0-9].*")) {
			return 0;
		}
		return 1;
	}

	/** True when the text holds only ASCII letters and digits (and at least one). */
	public static boolean checkStrIsNumChar(String str) {
		return str.matches("[A-Za-z0-9]+");
	}

	/** Makes text safe inside a quoted SQL string: each ' becomes ''. */
	public static String sqliteEscape(String str) {
		return str.replace("'", "''");
	}

	public static boolean existSDCard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * A new media file name: kind + "_" + yyyyMMddHHmmssSSS + suffix. An empty suffix takes the
	 * kind's file extension: ".jpg" for "IMAGE", ".264" (the stream as the DVR library records it)
	 * for "VIDEO".
	 */
	public static String getMediaFileName(String kind, String suffix) {
		if ("".equals(suffix)) {
			if ("IMAGE".equals(kind)) {
				suffix = ".jpg";
			} else if ("VIDEO".equals(kind)) {
				suffix = ".264";
			}
		}
		String time = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US).format(new Date());
		return kind + "_" + time + suffix;
	}

	/** The bytes as UTF-8 text, up to the first 0 byte. */
	public static String byteToUTF8Str(byte[] bytes) {
		int len = 0;
		while (len < bytes.length && bytes[len] != 0) {
			len++;
		}
		return new String(bytes, 0, len, Charset.forName("UTF-8"));
	}

	/** The device's MAC: from its login reply, or its stored push id when it has none. */
	public static String getDevMac(EyeHomeDevice device) {
		return device.getLoginRsp() != null ? byteToUTF8Str(device.getLoginRsp().getMacAddr()) : device.getPushId();
	}

	/**
	 * The MACs of the kept devices: from the login reply, or the push id of a device without one.
	 * Devices with neither are left out.
	 */
	public static List<String> getAllDevMacList(Context context) {
		List<String> macList = new ArrayList<String>();
		EyeHomeDevice[] devices = DevicesManager.getInstance(context).getAllDevices();
		if (devices != null) {
			for (EyeHomeDevice device : devices) {
				String mac = getDevMac(device);
				if (!"".equals(mac) && !"null".equals(mac)) {
					macList.add(mac);
				}
			}
		}
		return macList;
	}
}
