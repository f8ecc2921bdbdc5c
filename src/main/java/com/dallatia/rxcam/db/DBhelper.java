package com.dallatia.rxcam.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dallatia.rxcam.viewdata.ChildInfo;
import com.dallatia.rxcam.viewdata.GroupInfo;
import com.quavavel.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The app's database (equipment.db): the devices (table dvr_usr), the snapshots and recordings
 * saved per device channel, and the favourite channels. Media and favourites refer to a device by
 * its name; channels are 0-based.
 */
public class DBhelper extends SQLiteOpenHelper {

	private static final String DB_NAME = "equipment.db";
	private static final int DB_VERSION = 1;

	private static DBhelper mDBhelper;

	private Context mContext;

	private DBhelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
		mContext = context;
	}

	public static synchronized DBhelper getInstance(Context context) {
		if (mDBhelper == null) {
			mDBhelper = new DBhelper(context.getApplicationContext());
		}
		return mDBhelper;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table dvr_usr (id INTEGER PRIMARY KEY AUTOINCREMENT, devicename TEXT, ip TEXT, "
				+ "port INTEGER, ddnsid TEXT, usrname TEXT, usrpwd TEXT, chnum INTEGER, p2p INTEGER, pushid TEXT)");
		db.execSQL("create table pictures (id INTEGER PRIMARY KEY AUTOINCREMENT, devicename TEXT, "
				+ "channel INTEGER, filename TEXT)");
		db.execSQL("create table records (id INTEGER PRIMARY KEY AUTOINCREMENT, devicename TEXT, "
				+ "channel INTEGER, filename TEXT, imagename TEXT)");
		db.execSQL("create table favorites (id INTEGER PRIMARY KEY AUTOINCREMENT, devicename TEXT, "
				+ "channel INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public SQLiteDatabase getSqlDB() {
		return getWritableDatabase();
	}

	/** Closes the database; a later getInstance opens it again. */
	public void destroy() {
		synchronized (DBhelper.class) {
			close();
			if (mDBhelper == this) {
				mDBhelper = null;
			}
		}
	}

	// ---- devices

	public void insertEyeHomeDevice(String name, String ip, int port, String ddnsid, String usrName,
			String usrPwd, int chNum, int p2p, String pushId) {
		getSqlDB().insert("dvr_usr", null,
				deviceValues(name, ip, port, ddnsid, usrName, usrPwd, chNum, p2p, pushId));
	}

	public void updateEyeHomeDevice(String name, String ip, int port, String ddnsid, String usrName,
			String usrPwd, int chNum, int p2p, String pushId, int dvrId) {
		getSqlDB().update("dvr_usr", deviceValues(name, ip, port, ddnsid, usrName, usrPwd, chNum, p2p, pushId),
				"id=?", new String[] { String.valueOf(dvrId) });
	}

	private ContentValues deviceValues(String name, String ip, int port, String ddnsid, String usrName,
			String usrPwd, int chNum, int p2p, String pushId) {
		ContentValues values = new ContentValues();
		values.put("devicename", name);
		values.put("ip", ip);
		values.put("port", port);
		values.put("ddnsid", ddnsid);
		values.put("usrname", usrName);
		values.put("usrpwd", usrPwd);
		values.put("chnum", chNum);
		values.put("p2p", p2p);
		values.put("pushid", pushId);
		return values;
	}

	/** The row id of the device with this name, -1 when there is none. */
	public int getDBid(String deviceName) {
		Cursor cursor = getSqlDB().rawQuery("select id from dvr_usr where devicename=?",
				new String[] { deviceName });
		int id = -1;
		if (cursor.moveToFirst()) {
			id = cursor.getInt(0);
		}
		cursor.close();
		return id;
	}

	public boolean isDeviceNameDuplicate(String deviceName) {
		return getDBid(deviceName) != -1;
	}

	/** Deletes the device and its favourite channels. */
	public void delDevice(String deviceName) {
		getSqlDB().delete("dvr_usr", "devicename=?", new String[] { deviceName });
		deleteAllFavorites(deviceName);
	}

	public void updataPasswd(String passwd, int dvrId) {
		ContentValues values = new ContentValues();
		values.put("usrpwd", passwd);
		getSqlDB().update("dvr_usr", values, "id=?", new String[] { String.valueOf(dvrId) });
	}

	/** Every stored device, in the order they were added; dvrId is the row id. */
	public EyeHomeDevice[] getAllDevices() {
		Cursor cursor = getSqlDB().rawQuery("select id, devicename, ip, port, ddnsid, usrname, usrpwd, "
				+ "chnum, p2p, pushid from dvr_usr order by id", null);
		List<EyeHomeDevice> devices = new ArrayList<EyeHomeDevice>();
		while (cursor.moveToNext()) {
			EyeHomeDevice device = new EyeHomeDevice();
			device.setDvrId(cursor.getInt(0));
			device.setDeviceName(cursor.getString(1));
			device.setDeviceIP(cursor.getString(2));
			device.setDevicePort(cursor.getInt(3));
			device.setDdnsid(cursor.getString(4));
			device.setUsrName(cursor.getString(5));
			device.setUsrPassword(cursor.getString(6));
			device.setChannelNum(cursor.getInt(7));
			device.setUseDDNSid(cursor.getInt(8) == 1);
			device.setPushId(cursor.getString(9));
			devices.add(device);
		}
		cursor.close();
		return devices.toArray(new EyeHomeDevice[devices.size()]);
	}

	// ---- pictures and records

	public void savePicture(String deviceName, int channel, String imageFileName) {
		ContentValues values = new ContentValues();
		values.put("devicename", deviceName);
		values.put("channel", channel);
		values.put("filename", imageFileName);
		getSqlDB().insert("pictures", null, values);
	}

	public void saveRecord(String deviceName, int channel, String videoFileName, String imageFileName) {
		ContentValues values = new ContentValues();
		values.put("devicename", deviceName);
		values.put("channel", channel);
		values.put("filename", videoFileName);
		values.put("imagename", imageFileName);
		getSqlDB().insert("records", null, values);
	}

	/** Moves the stored pictures of a device to a new device name. */
	public void updataPictureName(String newName, String oldName) {
		rename("pictures", newName, oldName);
	}

	/** Moves the stored recordings of a device to a new device name. */
	public void updataVideoName(String newName, String oldName) {
		rename("records", newName, oldName);
	}

	private void rename(String table, String newName, String oldName) {
		ContentValues values = new ContentValues();
		values.put("devicename", newName);
		getSqlDB().update(table, values, "devicename=?", new String[] { oldName });
	}

	/**
	 * The snapshots, one group per device name and one child per channel; a child's media list
	 * holds the file names, newest first, and its image is the newest one.
	 */
	public List<GroupInfo> loadAllPictures() {
		return loadMedia("select devicename, channel, filename, filename from pictures "
				+ "order by devicename, channel, id desc");
	}

	/**
	 * The recordings, grouped like {@link #loadAllPictures()}; a child's image is the thumbnail
	 * saved with its newest recording.
	 */
	public List<GroupInfo> loadAllVideos() {
		return loadMedia("select devicename, channel, filename, imagename from records "
				+ "order by devicename, channel, id desc");
	}

	private List<GroupInfo> loadMedia(String sql) {
		List<GroupInfo> groups = new ArrayList<GroupInfo>();
		Cursor cursor = getSqlDB().rawQuery(sql, null);
		GroupInfo group = null;
		ChildInfo child = null;
		while (cursor.moveToNext()) {
			String deviceName = cursor.getString(0);
			int channel = cursor.getInt(1);
			if (group == null || !group.getDeviceName().equals(deviceName)) {
				group = new GroupInfo(deviceName);
				groups.add(group);
				child = null;
			}
			if (child == null || child.getChannel() != channel) {
				child = newChannel(deviceName, channel);
				child.setImageName(cursor.getString(3));
				group.getListChilds().add(child);
			}
			child.getMediaInfoList().add(cursor.getString(2));
		}
		cursor.close();
		return groups;
	}

	private ChildInfo newChannel(String deviceName, int channel) {
		ChildInfo child = new ChildInfo(deviceName, channel);
		child.setName(mContext.getString(R.string.channel) + " " + (channel + 1));
		return child;
	}

	// ---- favourites

	public boolean isFavorite(String deviceName, int channel) {
		Cursor cursor = getSqlDB().rawQuery("select id from favorites where devicename=? and channel=?",
				new String[] { deviceName, String.valueOf(channel) });
		boolean isFavorite = cursor.moveToFirst();
		cursor.close();
		return isFavorite;
	}

	public void saveFavorite(String deviceName, int channel) {
		if (isFavorite(deviceName, channel)) {
			return;
		}
		ContentValues values = new ContentValues();
		values.put("devicename", deviceName);
		values.put("channel", channel);
		getSqlDB().insert("favorites", null, values);
	}

	public void deleteFavorite(String deviceName, int channel) {
		getSqlDB().delete("favorites", "devicename=? and channel=?",
				new String[] { deviceName, String.valueOf(channel) });
	}

	/** Moves the favourite channels of a device to a new device name. */
	public void updateFavorite(String newName, String oldName) {
		rename("favorites", newName, oldName);
	}

	public void deleteAllFavorites(String deviceName) {
		getSqlDB().delete("favorites", "devicename=?", new String[] { deviceName });
	}

	/**
	 * One group per device with all its channels; a channel's favourite flag is 1 when it is a
	 * stored favourite, else 0. No devices (null) gives an empty list.
	 */
	public List<GroupInfo> loadAllChannelInFavorite(EyeHomeDevice[] devices) {
		List<GroupInfo> groups = new ArrayList<GroupInfo>();
		if (devices == null) {
			return groups;
		}
		for (EyeHomeDevice device : devices) {
			String deviceName = device.getDeviceName();
			Set<Integer> favorites = new HashSet<Integer>();
			Cursor cursor = getSqlDB().rawQuery("select channel from favorites where devicename=?",
					new String[] { deviceName });
			while (cursor.moveToNext()) {
				favorites.add(cursor.getInt(0));
			}
			cursor.close();

			GroupInfo group = new GroupInfo(deviceName);
			int channelNum = device.getChannelNum();
			for (int i = 0; i < channelNum; i++) {
				ChildInfo child = newChannel(deviceName, i);
				child.setFavoriteFlag(favorites.contains(i) ? 1 : 0);
				group.getListChilds().add(child);
			}
			groups.add(group);
		}
		return groups;
	}

	/** The channel rows 0..channelCount-1 of a device. */
	public List<ChildInfo> loadChannelInfo(String deviceName, int channelCount) {
		List<ChildInfo> childs = new ArrayList<ChildInfo>();
		for (int i = 0; i < channelCount; i++) {
			childs.add(newChannel(deviceName, i));
		}
		return childs;
	}
}
