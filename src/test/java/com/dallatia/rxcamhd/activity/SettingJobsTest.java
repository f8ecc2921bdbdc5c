/*
 * Drives the settings tab of the main screen under Robolectric on a landscape tablet screen. Each
 * test stores devices straight into the database, builds the app through start(), then works the
 * device list, add and edit form, favourites and about panels by clicks, touches and typed text.
 * It checks screen text, toasts, database rows and shared preferences. The view helpers all read
 * mMain, so start() must run before them. Login results come back from another thread, so checks
 * on them wait with TestSupport.waitFor for up to ten seconds.
 */
package com.dallatia.rxcamhd.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;

import com.dallatia.rxcam.customwidget.DataUpdater;
import com.dallatia.rxcam.customwidget.Intents;
import com.dallatia.rxcam.db.DBhelper;
import com.dallatia.rxcam.db.DevicesManager;
import com.dallatia.rxcam.network.SCDevice;
import com.dallatia.rxcam.util.AppUtil;
import com.dallatia.rxcamhd.TestSupport;
import com.dallatia.rxcamhd.customwigdet.SettingHeadLayout;
import com.dallatia.rxcamhd.mediamanager.PlayVideoViewerManager;
import com.quavavel.R;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The settings jobs (devices, favourites, about) driven through the settings tab. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h600dp-land-mdpi")
public class SettingJobsTest {

	private Context mApp;
	private DBhelper mDb;
	/**
	 * Set by start(); null until then.
	 */
	private MainFragmentActivity mMain;

	@Before
	public void setUp() {
		TestSupport.resetApp();
		// The device library sends login, stream and search callbacks only when a DataUpdater is
		// set, so without this no login would ever be reported.
		SCDevice.getInstance().setDataUpdater(DataUpdater.getInstance());
		mApp = RuntimeEnvironment.getApplication();
		mDb = DBhelper.getInstance(mApp);
	}

	/** Stores a device, as an earlier run of the app would have. */
	private void store(String name, String address, int port, boolean ddns, String pwd) {
		// An IP device keeps its address in the IP field and empty id fields, with mode 0; a DDNS
		// device keeps it in both id fields, an empty IP and mode 1. For example, Gate with
		// AB12CD34EF gets IP "" and mode 1. The user is always admin and the channel count 4.
		mDb.insertEyeHomeDevice(name, ddns ? "" : address, port, ddns ? address : "", "admin", pwd, 4,
				ddns ? 1 : 0, ddns ? address : "");
	}

	/** Does what the splash does, then opens the main screen on the settings tab. */
	private void start() {
		// Runs the splash's start-up steps by hand so the main screen can be built directly.
		AppUtil.init(mApp);
		AppUtil.loadAllDevicesFromDB(mApp);
		Intents.isInitLib = true;
		// setup() takes the activity through create, start and resume.
		mMain = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
		((TabHost) mMain.findViewById(android.R.id.tabhost)).setCurrentTabByTag("setting");
		// Lets the work posted by the tab switch run before panel() reads the content.
		idle();
	}

	private void idle() {
		// Runs every task already due on the main looper, without moving the clock.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void waitLogin(String name) {
		// Waits until the device manager reports the named device as logged in.
		TestSupport.waitFor(() -> DevicesManager.getInstance(mApp).getEyeHomeDeviceByDevName(name).isLogined(), 10000);
	}

	private View v(int id) {
		return mMain.findViewById(id);
	}

	private String text(View view) {
		return ((TextView) view).getText().toString();
	}

	private void type(int id, String text) {
		((EditText) v(id)).setText(text);
	}

	private void action() {
		((SettingHeadLayout) v(R.id.setting_head_bar)).actionBtn.performClick();
		idle();
	}

	/** Saves the form and runs the looper until its check or save has been done. */
	private void save() {
		action();
		// The wait ends on the first toast, which a rejected field gives, or once the status
		// leaves "disconnect", meaning a login has begun. Callers reset toasts first so an old
		// toast can't end it at once.
		TestSupport.waitFor(() -> ShadowToast.shownToastCount() > 0 || !text(v(R.id.dev_connect_status_text))
				.equals(mApp.getString(R.string.disconnect)), 10000);
	}

	/** Taps the settings menu row whose view id is the row's icon. */
	private void menu(int rowId) {
		// Only rows on screen are children, so a row scrolled out of view ends in fail.
		ListView items = (ListView) v(R.id.setting_itemlist);
		for (int i = 0; i < items.getChildCount(); i++) {
			if (items.getChildAt(i).getId() == rowId) {
				tap(items, i);
				return;
			}
		}
		fail("no menu row");
	}

	/** Taps the list's shown row i on the screen as a finger would. */
	private void tap(ListView list, int i) {
		View row = list.getChildAt(i);
		int[] at = new int[2];
		row.getLocationInWindow(at);
		// Centre of the row in window coordinates, which is where the activity's touch events are
		// measured.
		float x = at[0] + row.getWidth() / 2f, y = at[1] + row.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		// Down then up at the same point 50 ms apart, so it counts as a tap rather than a long
		// press.
		mMain.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		mMain.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		// Moves the looper clock on a second so the delayed click handling and any panel change
		// finish.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/** The shown panel (device list, form, favourites, about). */
	private View panel() {
		return ((ViewGroup) v(R.id.setting_items_content)).getChildAt(0);
	}

	private int icon(View row) {
		// The drawable resource the row's icon was made from, for comparison with R.drawable ids.
		return shadowOf(((ImageView) row.findViewById(R.id.item_img)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void deviceListShowsEveryDeviceOnOrOffLine() {
		store("Hall", "127.0.0.1", 8000, false, "123456");
		store("Gate", "AB12CD34EF", 0, true, "bad");
		start();
		ListView list = (ListView) panel();
		// the row turns on line when the login is reported
		TestSupport.waitFor(() -> icon(list.getChildAt(0)) == R.drawable.list_device, 10000);
		// Each stored device has a row, logged in or not.
		assertEquals(2, list.getChildCount());
		View hall = list.getChildAt(0), gate = list.getChildAt(1);
		assertEquals("Hall", text(hall.findViewById(R.id.item_device_name)));
		// IP devices show "IP:address:port,Channels:n"; DDNS devices show "P2P ID:id,Channels:n".
		assertEquals("IP:127.0.0.1:8000,Channels:4", text(hall.findViewById(R.id.item_info)));
		assertEquals("P2P ID:AB12CD34EF,Channels:4", text(gate.findViewById(R.id.item_info)));
		// Gate is expected to stay off line and keep the off icon.
		assertEquals(R.drawable.list_device_off, icon(gate));
	}

	@Test
	public void addedDeviceLogsInAndPlaysLive() {
		start();
		// A new form proposes the default name numbered 1 and port 6001.
		action();
		assertEquals(mApp.getString(R.string.dvr_def_name) + "1", text(v(R.id.dev_name_text)));
		assertEquals("6001", text(v(R.id.dev_port_text)));
		type(R.id.dev_ip_text, "127.0.0.1");
		type(R.id.dev_port_text, "8000");
		type(R.id.dev_username_text, "admin");
		type(R.id.dev_passwd_text, "123456");
		TextView status = (TextView) v(R.id.dev_connect_status_text);
		TextView chnum = (TextView) v(R.id.dev_chnum_text);
		action();
		TestSupport.waitFor(() -> mApp.getString(R.string.connect_success).equals(text(status)), 10000);
		assertEquals("4", text(chnum));
		// The first save stores the device before the login result is checked.
		assertEquals("127.0.0.1", mDb.getAllDevices()[0].getDeviceIP());
		// the login sends the app to the live tab, which plays all four channels
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		TestSupport.waitFor(() -> PlayVideoViewerManager.getInstance().getAllVideoViewPlayedCount() == 4, 10000);
		// the default name was used, so the next one counts on
		((TabHost) v(android.R.id.tabhost)).setCurrentTabByTag("setting");
		idle();
		// In the default locale the default name reads DVR.
		assertEquals("DVR1", text(((ListView) panel()).getChildAt(0).findViewById(R.id.item_device_name)));
		action();
		assertEquals(mApp.getString(R.string.dvr_def_name) + "2", text(v(R.id.dev_name_text)));
	}

	@Test
	public void addFormRejectsMistakesAndReportsWrongPassword() {
		store("Hall", "127.0.0.2", 8000, false, "888888");
		start();
		action();
		type(R.id.dev_ip_text, "127.0.0.1");
		type(R.id.dev_port_text, "8000");
		type(R.id.dev_username_text, "admin");
		// Each row holds a field, a wrong value for it, and the toast expected when saving.
		Object[][] mistakes = { { R.id.dev_name_text, " ", R.string.device_name_incorrect },
				{ R.id.dev_name_text, "Hall", R.string.duplicate_name },
				{ R.id.dev_ip_text, "", R.string.device_ip_incorrect },
				{ R.id.dev_port_text, "", R.string.device_port_incorrect },
				{ R.id.dev_username_text, "", R.string.device_username_incorrect } };
		for (Object[] m : mistakes) {
			// The good value is kept and put back afterwards, so each save has exactly one
			// mistake.
			String good = text(v((Integer) m[0]));
			type((Integer) m[0], (String) m[1]);
			// Clears earlier toasts so the latest one belongs to this save and save() can't stop
			// early.
			ShadowToast.reset();
			save();
			assertEquals(mApp.getString((Integer) m[2]), ShadowToast.getTextOfLatestToast());
			type((Integer) m[0], good);
		}
		((Spinner) v(R.id.dev_login_mode_spinner)).setSelection(1);
		idle();
		// A dash makes the id invalid.
		type(R.id.dev_ddns_id_text, "AB-12");
		ShadowToast.reset();
		save();
		assertEquals(mApp.getString(R.string.device_ddnsid_incorrect), ShadowToast.getTextOfLatestToast());
		// Only Hall is stored: no rejected form was saved.
		assertEquals(1, mDb.getAllDevices().length);

		// a good P2P id with a wrong password, then the right one
		type(R.id.dev_ddns_id_text, "AB12CD34EF");
		type(R.id.dev_passwd_text, "bad");
		TextView status = (TextView) v(R.id.dev_connect_status_text);
		action();
		TestSupport.waitFor(() -> mApp.getString(R.string.connect_password_err).equals(text(status)), 10000);
		// Two more seconds pass without the status changing, so the error stays shown until the
		// user acts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(mApp.getString(R.string.connect_password_err), text(status));
		// Saving again with a corrected password retries the login.
		type(R.id.dev_passwd_text, "abc123");
		action();
		TestSupport.waitFor(() -> mApp.getString(R.string.connect_success).equals(text(status)), 10000);
	}

	@Test
	public void editRenamesMediaAndLogsInAgain() {
		store("Hall", "127.0.0.1", 8000, false, "123456");
		store("Gate", "AB12CD34EF", 0, true, "bad");
		// Hall gets a picture, a recording and a favourite so the rename can be checked on each.
		mDb.savePicture("Hall", 0, "p.jpg");
		mDb.saveRecord("Hall", 1, "r.264", "r.jpg");
		mDb.saveFavorite("Hall", 2);
		start();
		waitLogin("Hall");
		// The live tab's saved layout names Hall; the last check expects the same entry under the
		// new name.
		mApp.getSharedPreferences("live", Context.MODE_PRIVATE).edit().putString("datalist", "2:Hall:true:0;").commit();
		idle();
		// Tapping a device row opens its edit form, filled from the stored device.
		tap((ListView) panel(), 0);
		assertEquals("Hall", text(v(R.id.dev_name_text)));
		assertEquals("127.0.0.1", text(v(R.id.dev_ip_text)));
		type(R.id.dev_name_text, "Gate");
		save();
		// Renaming onto another stored name is rejected like a new duplicate.
		assertEquals(mApp.getString(R.string.duplicate_name), ShadowToast.getTextOfLatestToast());
		type(R.id.dev_name_text, "Lobby");
		type(R.id.dev_passwd_text, "000000");
		action();
		// the new password is tried at once
		TestSupport.waitFor(() -> mApp.getString(R.string.connect_password_err)
				.equals(text(v(R.id.dev_connect_status_text))), 10000);
		// The failed login leaves Lobby logged out, so the library reports no channels for it.
		assertEquals(0, SCDevice.getInstance().getChannelNum(mDb.getDBid("Lobby")));
		// Pictures, recordings, favourites and the live layout all follow the rename.
		assertEquals("Lobby", mDb.loadAllPictures().get(0).getDeviceName());
		assertEquals("Lobby", mDb.loadAllVideos().get(0).getDeviceName());
		assertTrue(mDb.isFavorite("Lobby", 2));
		assertEquals("2:Lobby:true:0;", mApp.getSharedPreferences("live", Context.MODE_PRIVATE).getString("datalist", ""));
	}

	@Test
	public void deleteAsksThenRemovesAndLogsOut() {
		store("Hall", "127.0.0.1", 8000, false, "123456");
		mDb.savePicture("Hall", 0, "p.jpg");
		mDb.saveRecord("Hall", 1, "r.264", "r.jpg");
		start();
		waitLogin("Hall");
		// The layout names two devices; only Gate's entry should survive Hall's deletion.
		mApp.getSharedPreferences("live", Context.MODE_PRIVATE).edit().putString("datalist", "0:Hall:true:0;1:Gate:true:1").commit();
		// Read before deleting, since the database row goes with the device.
		int dvrId = mDb.getDBid("Hall");
		ListView list = (ListView) panel();
		// The delete button only asks; the confirm dialog's OK does the delete.
		list.getChildAt(0).findViewById(R.id.item_del).performClick();
		Dialog prompt = ShadowDialog.getLatestDialog();
		assertTrue(prompt.isShowing());
		prompt.findViewById(R.id.dialog_prompt_ok).performClick();
		// Both the database and the device manager must be empty; the manager then gives null
		// rather than an empty list.
		TestSupport.waitFor(() -> mDb.getAllDevices().length == 0
				&& DevicesManager.getInstance(mApp).getAllDevices() == null, 10000);
		idle();
		assertEquals(0, list.getChildCount());
		// Deleting also logged Hall out of the library.
		assertEquals(0, SCDevice.getInstance().getChannelNum(dvrId));
		// The media stay, renamed to the deleted-device label followed by 00000001.
		assertEquals(mApp.getString(R.string.device_del_name) + "00000001", mDb.loadAllPictures().get(0).getDeviceName());
		assertEquals(mApp.getString(R.string.device_del_name) + "00000001", mDb.loadAllVideos().get(0).getDeviceName());
		assertEquals("1:Gate:true:1;", mApp.getSharedPreferences("live", Context.MODE_PRIVATE).getString("datalist", null));
	}

	@Test
	public void favouritesTickAndUntickAndStay() {
		store("Hall", "127.0.0.1", 8000, false, "123456");
		store("Gate", "AB12CD34EF", 0, true, "bad");
		start();
		waitLogin("Hall");
		menu(R.drawable.setting_myfavorites);
		ExpandableListView fav = (ExpandableListView) v(R.id.favorite_channel_listview);
		assertEquals("Hall", text(fav.getChildAt(0).findViewById(R.id.favorite_channel_group_name_text)));
		assertEquals("AB12CD34EF", text(fav.getChildAt(1).findViewById(R.id.favorite_channel_group_info)));
		tap(fav, 1);
		assertFalse(fav.isGroupExpanded(1)); // off line: its channels are not offered
		tap(fav, 0);
		// Two group rows plus Hall's four channel rows: 0 is Hall, 1 to 4 are channels 0 to 3, 5
		// is Gate. So row 2 is channel 1 and row 3 channel 2.
		assertEquals(6, fav.getChildCount());
		tap(fav, 2);
		tap(fav, 3);
		assertTrue(mDb.isFavorite("Hall", 1));
		// A second tap on the same row unticks it, and only that channel is removed.
		tap(fav, 2);
		assertFalse(mDb.isFavorite("Hall", 1));
		assertTrue(mDb.isFavorite("Hall", 2));
		assertFalse(checked(fav, 2));
		assertTrue(checked(fav, 3));

		// Leaving the tab and coming back rebuilds the panel, so the ticks must come from the
		// database.
		TabHost tabs = (TabHost) v(android.R.id.tabhost);
		tabs.setCurrentTabByTag("live");
		idle();
		tabs.setCurrentTabByTag("setting");
		idle();
		menu(R.drawable.setting_myfavorites);
		fav = (ExpandableListView) v(R.id.favorite_channel_listview);
		tap(fav, 0);
		assertFalse(checked(fav, 2));
		assertTrue(checked(fav, 3));
	}

	/** The favourites view is kept between visits while each visit gives it a new adapter. */
	@Test
	public void favouritesIgnoreOffLineDeviceAfterTheDevicesChange() {
		store("Hall", "127.0.0.1", 8000, false, "123456");
		store("Gate", "AB12CD34EF", 0, true, "bad");
		start();
		waitLogin("Hall");
		menu(R.drawable.setting_myfavorites);
		// Taps Gate, which is off line, before Hall is deleted.
		tap((ListView) v(R.id.favorite_channel_listview), 1);
		menu(R.drawable.setting_devicemanage);
		((ListView) panel()).getChildAt(0).findViewById(R.id.item_del).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_prompt_ok).performClick();
		TestSupport.waitFor(() -> mDb.getAllDevices().length == 1, 10000);
		menu(R.drawable.setting_myfavorites);
		ExpandableListView fav = (ExpandableListView) v(R.id.favorite_channel_listview);
		// With Hall gone, Gate becomes group 0.
		assertEquals("Gate", text(fav.getChildAt(0).findViewById(R.id.favorite_channel_group_name_text)));
		tap(fav, 0);
		// The new group 0 must not expand just because the earlier group 0 was online.
		assertFalse(fav.isGroupExpanded(0));
	}

	/**
	 * Row i must be a channel row, since only those have the check box.
	 */
	private boolean checked(ListView list, int i) {
		return ((CheckBox) list.getChildAt(i).findViewById(R.id.favorite_channel_check)).isChecked();
	}

	@Test
	public void aboutShowsTheHelpPage() {
		start();
		menu(R.drawable.setting_help);
		WebView about = (WebView) v(R.id.aboutdesc);
		// The about panel loads the English user guide from the app's assets.
		assertEquals("file:///android_asset/help-en/userguide.html", shadowOf(about).getLastLoadedUrl());
	}
}
