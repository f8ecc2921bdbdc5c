/*
 * Exercises the data layer through DBhelper and DevicesManager: device rows are inserted, edited
 * by id, given new passwords and deleted; pictures, videos and favourites are grouped per device
 * and channel and follow renames; logins report their outcome through a handler message and a
 * broadcast; and the device form's string checks in AppUtil are pinned. setUp resets the app state
 * and takes the DBhelper singleton. The login tests register a device whose add-device handler
 * copies every message into mMessages, then read the newest after draining the main looper. One
 * test drives the settings screen end to end.
 */
package com.dallatia.rxcam.db;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;

import com.dallatia.rxcam.network.PlayInfo;
import com.dallatia.rxcam.network.SCDevice;
import com.dallatia.rxcam.util.AppUtil;
import com.dallatia.rxcam.viewdata.ChildInfo;
import com.dallatia.rxcam.viewdata.GroupInfo;
import com.dallatia.rxcam.customwidget.DataUpdater;
import com.dallatia.rxcam.customwidget.Intents;
import com.dallatia.rxcamhd.TestSupport;
import com.dallatia.rxcamhd.activity.MainFragmentActivity;
import com.dallatia.rxcamhd.customwigdet.SettingHeadLayout;
import com.quavavel.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {

	private Application mApp;
	private DBhelper mDb;
	/**
	 * Copies of the messages the add-device handler received, in arrival order; last() reads the
	 * newest.
	 */
	private final List<Message> mMessages = new ArrayList<Message>();

	@Before
	public void setUp() {
		// The assertions below count rows and read index 0, so each test relies on starting with
		// no devices, media or favourites left from an earlier one.
		TestSupport.resetApp();
		mApp = RuntimeEnvironment.getApplication();
		mDb = DBhelper.getInstance(mApp);
	}

	@Test
	public void devicesAreStoredEditedAndDeleted() {
		// One device by IP and port with 4 channels, one by ID with the ID also passed as its push
		// id; the eighth argument comes back as isUseDDNSid (0 for DVR1, 1 for Cam's).
		mDb.insertEyeHomeDevice("DVR1", "127.0.0.1", 8000, "", "admin", "123456", 4, 0, "");
		mDb.insertEyeHomeDevice("Cam's", "", 6001, "AB12CD34EF", "admin", "abc123", 0, 1, "AB12CD34EF");
		int id = mDb.getDBid("DVR1");
		assertTrue(id > 0);
		// A name holding a quote is still matched, so the form's duplicate check works for names
		// like "Cam's".
		assertTrue(mDb.isDeviceNameDuplicate("Cam's"));
		assertFalse(mDb.isDeviceNameDuplicate("DVR2"));

		// the form's edit: the row is found by id, so a rename keeps it
		mDb.updateEyeHomeDevice("Hall", "127.0.0.2", 8000, "", "admin", "888888", 8, 0, "", id);
		// The update finds the row by the id argument, so the old name now resolves to -1 and the
		// new one to the same id.
		assertEquals(-1, mDb.getDBid("DVR1"));
		assertEquals(id, mDb.getDBid("Hall"));
		// the form's password reset, with its own SQL on escaped values
		mDb.getSqlDB().execSQL("update dvr_usr set usrpwd='" + AppUtil.sqliteEscape("p'w")
				+ "' where devicename='" + AppUtil.sqliteEscape("Cam's") + "'");

		// Devices come back in insertion order, Hall then Cam's, which the indexes below rely on.
		EyeHomeDevice[] devices = mDb.getAllDevices();
		assertEquals(2, devices.length);
		EyeHomeDevice hall = devices[0];
		assertEquals(id, hall.getDvrId());
		assertEquals("Hall", hall.getDeviceName());
		assertEquals("127.0.0.2", hall.getDeviceIP());
		assertEquals("888888", hall.getUsrPassword());
		assertEquals(8, hall.getChannelNum());
		assertFalse(hall.isUseDDNSid());
		EyeHomeDevice cam = devices[1];
		assertTrue(cam.isUseDDNSid());
		assertEquals("AB12CD34EF", cam.getDdnsid());
		assertEquals("AB12CD34EF", cam.getPushId());
		// The doubled quote in the raw SQL is stored as one quote, so the password reads back as
		// p'w.
		assertEquals("p'w", cam.getUsrPassword());

		// updataPasswd goes by id, so index 0 (Hall) shows the new password.
		mDb.updataPasswd("000000", id);
		assertEquals("000000", mDb.getAllDevices()[0].getUsrPassword());

		// A favourite is saved first to show that delDevice removes the device's favourites along
		// with its row.
		mDb.saveFavorite("Cam's", 1);
		mDb.delDevice("Cam's");
		assertEquals(1, mDb.getAllDevices().length);
		assertFalse(mDb.isFavorite("Cam's", 1));
	}

	/** Settings > devices > Add: the form stores the device, logs it in and shows its channels. */
	@Test
	@Config(qualifiers = "w1024dp-h600dp-land-mdpi")
	public void deviceAddedInTheFormIsStoredAndLoggedIn() {
		// what the splash does first
		SCDevice.getInstance().setDataUpdater(DataUpdater.getInstance());
		AppUtil.loadAllDevicesFromDB(mApp);
		Intents.isInitLib = true;
		MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
		TabHost tabs = (TabHost) main.findViewById(android.R.id.tabhost);
		tabs.setCurrentTabByTag("setting");
		shadowOf(Looper.getMainLooper()).idle();
		SettingHeadLayout head = (SettingHeadLayout) main.findViewById(R.id.setting_head_bar);
		// The first click is "add" and opens the form; the form's title turns the same button into
		// "save", which the second click presses.
		head.actionBtn.performClick();
		((EditText) main.findViewById(R.id.dev_name_text)).setText("Hall");
		((EditText) main.findViewById(R.id.dev_ip_text)).setText("127.0.0.1");
		((EditText) main.findViewById(R.id.dev_port_text)).setText("8000");
		((EditText) main.findViewById(R.id.dev_username_text)).setText("admin");
		((EditText) main.findViewById(R.id.dev_passwd_text)).setText("123456");
		head.actionBtn.performClick();
		TextView status = (TextView) main.findViewById(R.id.dev_connect_status_text);
		TextView channels = (TextView) main.findViewById(R.id.dev_chnum_text);
		// Login runs after the save, so this waits, with 20000 as its limit, until the status text
		// reads connect_success.
		TestSupport.waitFor(() -> main.getString(R.string.connect_success).equals(status.getText().toString()), 20000);
		assertEquals("4", channels.getText().toString());
		int id = mDb.getDBid("Hall");
		// Index 0 holds because the table was empty before the form stored its device.
		assertEquals(8000, mDb.getAllDevices()[0].getDevicePort());
		EyeHomeDevice hall = DevicesManager.getInstance(mApp).getEyeHomeDeviceByDvrID(id);
		assertTrue(hall.isLogined());
		assertEquals(4, hall.getChannelNum());
		// After a successful add the app moves to the live tab on its own.
		TestSupport.waitFor(() -> "live".equals(tabs.getCurrentTabTag()), 20000);
	}

	@Test
	public void picturesAndVideosAreGroupedByDeviceAndChannelAndRenamed() {
		// Saved in mixed order to show that grouping does not follow insertion order.
		mDb.savePicture("Yard", 1, "d.jpg");
		mDb.savePicture("Hall", 0, "a.jpg");
		mDb.savePicture("Hall", 2, "c.jpg");
		mDb.savePicture("Hall", 0, "b.jpg");
		mDb.saveRecord("Hall", 0, "v1.264", "t1.jpg");
		mDb.saveRecord("Hall", 0, "v2.264", "t2.jpg");

		// Groups come sorted by device name (Hall before Yard), channels ascending within a device
		// (0 then 2), and each channel lists its newest item first, so b.jpg leads and is also the
		// channel's image; channel 0 is labelled "Channel 1".
		List<GroupInfo> pictures = mDb.loadAllPictures();
		assertEquals(2, pictures.size());
		GroupInfo hall = pictures.get(0);
		assertEquals("Hall", hall.getDeviceName());
		assertEquals(2, hall.getListChilds().size());
		ChildInfo ch1 = hall.getListChilds().get(0);
		assertEquals(0, ch1.getChannel());
		assertEquals("Channel 1", ch1.getName());
		assertEquals("[b.jpg, a.jpg]", ch1.getMediaInfoList().toString());
		assertEquals("b.jpg", ch1.getImageName());
		assertEquals(2, hall.getListChilds().get(1).getChannel());
		assertEquals("Yard", pictures.get(1).getDeviceName());

		// Videos follow the same rule: v2 first, with its thumbnail t2.jpg as the image.
		ChildInfo video = mDb.loadAllVideos().get(0).getListChilds().get(0);
		assertEquals("[v2.264, v1.264]", video.getMediaInfoList().toString());
		assertEquals("t2.jpg", video.getImageName());

		// New name first, old name second; after the rename Zoo sorts after Yard.
		mDb.updataPictureName("Zoo", "Hall");
		mDb.updataVideoName("Zoo", "Hall");
		pictures = mDb.loadAllPictures();
		assertEquals("Yard", pictures.get(0).getDeviceName());
		assertEquals("Zoo", pictures.get(1).getDeviceName());
		assertEquals("Zoo", mDb.loadAllVideos().get(0).getDeviceName());
	}

	@Test
	public void favouritesAreFlaggedPerChannelRenamedAndDeleted() {
		// Only the name and channel count matter here: the result has one flag per channel.
		EyeHomeDevice dvr = new EyeHomeDevice();
		dvr.setDeviceName("DVR1");
		dvr.setChannelNum(4);
		mDb.saveFavorite("DVR1", 2);
		// Saving channel 2 twice still yields one flag, and channel 0 is saved then deleted,
		// leaving [0, 0, 1, 0].
		mDb.saveFavorite("DVR1", 2);
		mDb.saveFavorite("DVR1", 0);
		mDb.deleteFavorite("DVR1", 0);
		assertEquals("[0, 0, 1, 0]", flags(mDb.loadAllChannelInFavorite(new EyeHomeDevice[] { dvr }).get(0)));

		// updateFavorite(new, old) moves the flags, so the old name has none and the renamed
		// device shows the same pattern.
		mDb.updateFavorite("Hall", "DVR1");
		assertFalse(mDb.isFavorite("DVR1", 2));
		dvr.setDeviceName("Hall");
		assertEquals("[0, 0, 1, 0]", flags(mDb.loadAllChannelInFavorite(new EyeHomeDevice[] { dvr }).get(0)));
		mDb.deleteAllFavorites("Hall");
		assertFalse(mDb.isFavorite("Hall", 2));
		// A null device array yields an empty list.
		assertTrue(mDb.loadAllChannelInFavorite(null).isEmpty());
	}

	private static String flags(GroupInfo group) {
		List<Integer> flags = new ArrayList<Integer>();
		for (ChildInfo child : group.getListChilds()) {
			flags.add(child.getFavoriteFlag());
		}
		return flags.toString();
	}

	/**
	 * Builds a device reached by ID or by IP depending on p2p, named "DVR" plus its id, and
	 * replaces the manager's add-device handler; Message.obtain copies each message because
	 * Android recycles the original once handleMessage returns.
	 */
	private EyeHomeDevice device(int dvrId, String address, boolean p2p, int port, String user, String pwd) {
		EyeHomeDevice device = new EyeHomeDevice();
		device.setDvrId(dvrId);
		device.setDeviceName("DVR" + dvrId);
		device.setUseDDNSid(p2p);
		if (p2p) {
			device.setDdnsid(address);
		} else {
			device.setDeviceIP(address);
		}
		device.setDevicePort(port);
		device.setUsrName(user);
		device.setUsrPassword(pwd);
		DevicesManager manager = DevicesManager.getInstance(mApp);
		manager.insertDevice(device);
		manager.setAddDevHandler(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				mMessages.add(Message.obtain(msg));
			}
		});
		return device;
	}

	private Message last() {
		// Runs the messages posted so far; with none received, get(-1) throws.
		shadowOf(Looper.getMainLooper()).idle();
		return mMessages.get(mMessages.size() - 1);
	}

	@Test
	public void loginOfAListedDvrReportsSuccessAndChannels() {
		EyeHomeDevice dvr = device(7, "127.0.0.1", false, 8000, "admin", "123456");
		// deviceLogin returns 0 whatever the outcome; success arrives as 601 with arg2 the dvr id
		// and "res" 1, failure as 602 with the reason in arg1.
		assertEquals(0, DevicesManager.getInstance(mApp).deviceLogin(dvr));
		assertTrue(dvr.isLogined());
		assertEquals(4, dvr.getChannelNum());
		assertEquals(4, SCDevice.getInstance().getChannelNum(7));
		assertEquals(1, dvr.getDeviceType());
		assertEquals("02:00:00:00:00:01", AppUtil.byteToUTF8Str(dvr.getLoginRsp().getMacAddr()));
		Message msg = last();
		assertEquals(601, msg.what);
		assertEquals(7, msg.arg2);
		assertEquals(1, msg.getData().getInt("res"));
		// Success is also broadcast as LOGIN_DATA_CHANGE carrying the dvr id and the success
		// status.
		List<Intent> sent = shadowOf(mApp).getBroadcastIntents();
		Intent change = sent.get(sent.size() - 1);
		assertEquals("com.dallatia.rxcamhd.LOGIN_DATA_CHANGE", change.getAction());
		assertEquals(7, change.getIntExtra("dvrId", -1));
		assertEquals(PlayInfo.NetMsgLoginSuccess.getValue(), change.getIntExtra("status", -1));

		// The ID path, with port 0, reaches the same 601.
		EyeHomeDevice p2p = device(8, "AB12CD34EF", true, 0, "admin", "abc123");
		assertEquals(0, DevicesManager.getInstance(mApp).deviceLogin(p2p));
		assertEquals(601, last().what);
	}

	@Test
	public void loginWithWrongPasswordOrUnknownAddressFails() {
		EyeHomeDevice dvr = device(7, "127.0.0.1", false, 8000, "admin", "654321");
		assertEquals(0, DevicesManager.getInstance(mApp).deviceLogin(dvr));
		assertFalse(dvr.isLogined());
		Message msg = last();
		assertEquals(602, msg.what);
		assertEquals(PlayInfo.NetMsgLoginPasswordError.getValue(), msg.arg1);
		assertEquals(7, msg.arg2);

		// An address the host does not know gives NetMsgConnectFail, both in the message and in
		// the device's connect status.
		EyeHomeDevice unknown = device(9, "127.0.0.9", false, 8000, "admin", "123456");
		assertEquals(0, DevicesManager.getInstance(mApp).deviceLogin(unknown));
		assertEquals(PlayInfo.NetMsgConnectFail.getValue(), last().arg1);
		assertEquals(PlayInfo.NetMsgConnectFail.getValue(), unknown.getConnectStatus());
	}

	/** The device form hides the port for id types 0 and 2 and takes only letters and digits. */
	@Test
	public void deviceFormRules() {
		// Mixed letters and digits give type 0, digits only give 2, letters only give 1.
		assertEquals(0, AppUtil.checkDDNSIDType("AB12CD34EF"));
		assertEquals(0, AppUtil.checkDDNSIDType("1a2b"));
		assertEquals(2, AppUtil.checkDDNSIDType("12345678"));
		assertEquals(1, AppUtil.checkDDNSIDType("mydvr"));
		assertTrue(AppUtil.checkStrIsNumChar("AB12cd"));
		// A dash fails, and so does an empty string.
		assertFalse(AppUtil.checkStrIsNumChar("AB-12"));
		assertFalse(AppUtil.checkStrIsNumChar(""));
		// Each single quote is doubled, as SQLite literals need.
		assertEquals("it''s ''x''", AppUtil.sqliteEscape("it's 'x'"));
	}
}
