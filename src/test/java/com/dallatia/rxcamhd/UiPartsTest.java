/*
 * Robolectric tests of single screen parts: the calendar's month buttons and day marks, the
 * channel-sync adapter, picture thumbnails, the device list adapter, the settings head bar, the
 * delete prompt, QR decoding in CaptureActivity, and the push bind and unbind broadcasts. Before
 * each test, TestSupport.resetApp clears the app's singletons and static flags, so a DBhelper or
 * DevicesManager filled by one test is never seen by the next. The helpers openSettings and
 * deviceList build the settings screen over two stored devices, marked reads day marks back from a
 * drawing, and push runs one PushRegisterIntentService call and lists the broadcasts it sent.
 */
package com.dallatia.rxcamhd;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;

import com.dallatia.rxcam.calview.CalendarLayout;
import com.dallatia.rxcam.calview.CalendarView;
import com.dallatia.rxcam.customwidget.DataUpdater;
import com.dallatia.rxcam.customwidget.Intents;
import com.dallatia.rxcam.db.ApplicationAttr;
import com.dallatia.rxcam.db.DBhelper;
import com.dallatia.rxcam.db.DevicesManager;
import com.dallatia.rxcam.db.EyeHomeDevice;
import com.dallatia.rxcam.decode.CaptureActivity;
import com.dallatia.rxcam.network.SCDevice;
import com.dallatia.rxcam.pushmanager.SmartPushManager;
import com.dallatia.rxcam.service.NotificationService;
import com.dallatia.rxcam.service.PushRegisterIntentService;
import com.dallatia.rxcam.viewdata.ChildInfo;
import com.dallatia.rxcam.viewdata.GroupInfo;
import com.dallatia.rxcamhd.activity.MainFragmentActivity;
import com.dallatia.rxcamhd.customadapter.CustomExpandableAdapter;
import com.dallatia.rxcamhd.customadapter.DeviceDataAdapter;
import com.dallatia.rxcamhd.customadapter.ExpandableListAdapter;
import com.dallatia.rxcamhd.customwigdet.SettingHeadLayout;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.quavavel.R;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;

/**
 * The qualifiers fix a 1024x600 landscape mdpi screen, so layouts that pick resources by screen
 * size resolve the same way on every run.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h600dp-land-mdpi")
public class UiPartsTest {

	private Application mApp;

	@Before
	public void setUp() {
		// This runs before the application is fetched, so no static state left by an earlier test
		// survives into this one.
		TestSupport.resetApp();
		mApp = RuntimeEnvironment.getApplication();
	}

	private static void idle() {
		// Runs only the main-looper tasks due at the current clock time, without moving the clock
		// on.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void calendarButtonsChangeMonthAndMaskMarksDays() throws Exception {
		CalendarLayout layout = new CalendarLayout(mApp, null);
		CalendarView cal = layout.getMainView();
		// A one-element array gives the lambda a counter it can change, since a captured local
		// must be effectively final.
		int[] changes = { 0 };
		cal.setMonthChangeListener(() -> changes[0]++);
		Calendar day = Calendar.getInstance();
		// Clearing the calendar zeroes seconds and milliseconds, so the time set below is the same
		// on every run.
		day.clear();
		day.set(2027, Calendar.JANUARY, 15, 10, 0);
		// Touching 15 January 2027 moves the view to that month and fires the month listener once.
		cal.setmTouchedCell(day.getTimeInMillis());
		assertEquals(1, changes[0]);
		ViewGroup titleRow = (ViewGroup) layout.getChildAt(0);
		// The title row's first child is the previous-month button: January 2027 becomes December
		// 2026, and the touched day stays on the 15th.
		titleRow.getChildAt(0).performClick();
		assertEquals(2, changes[0]);
		assertEquals(2026, cal.getYear());
		// getMonth is 1-based here, so December reads as 12, not Calendar.DECEMBER (11).
		assertEquals(12, cal.getMonth());
		assertEquals(15, cal.getmTouchedCell().getDayOfMonth());

		// The view must be measured and laid out before drawing, or its cells have no size;
		// 700x560 matches the bitmap that marked draws into.
		cal.measure(View.MeasureSpec.makeMeasureSpec(700, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(560, View.MeasureSpec.EXACTLY));
		cal.layout(0, 0, 700, 560);
		// Bit i of the mask marks day i+1: bits 0, 2 and 9 give days 1, 3 and 10.
		cal.setMonthData(1 | 1 << 2 | 1 << 9);
		assertEquals("[1, 3, 10]", marked(cal).toString());
		// The third child is the next-month button: two clicks go from December 2026 through
		// January to February 2027, making four listener calls in all.
		titleRow.getChildAt(2).performClick();
		titleRow.getChildAt(2).performClick();
		assertEquals(4, changes[0]);
		assertEquals(2027, cal.getYear());
		assertEquals(2, cal.getMonth());
		// A zero mask leaves no day drawn with the mark colour.
		cal.setMonthData(0);
		assertTrue(marked(cal).isEmpty());
	}

	/** The days drawn on the marked (recorded) circle. */
	private List<String> marked(CalendarView cal) {
		final int markColour = mApp.getResources().getColor(R.color.calendar_marked_bg);
		final List<String> days = new ArrayList<String>();
		// The canvas keeps a day's number only when the circle drawn just before it used the mark
		// colour, so the test relies on the view drawing each day's circle right before its text.
		cal.draw(new Canvas(Bitmap.createBitmap(700, 560, Bitmap.Config.ARGB_8888)) {
			boolean mMark;

			@Override
			public void drawCircle(float cx, float cy, float radius, Paint paint) {
				mMark = paint.getColor() == markColour;
			}

			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				if (mMark) {
					days.add(text);
				}
				// The flag is reset after every text, so one marked circle can vouch only for the
				// text that directly follows it.
				mMark = false;
			}
		});
		return days;
	}

	@Test
	public void syncListTakesAtMostFourChannelsAndTogglesThem() {
		List<GroupInfo> groups = new ArrayList<GroupInfo>();
		groups.add(new GroupInfo("DVR1"));
		for (int i = 0; i < 6; i++) {
			groups.get(0).getListChilds().add(new ChildInfo("DVR1", i));
		}
		ExpandableListAdapter adapter = new ExpandableListAdapter(mApp, groups);
		// While sync is off, a channel tap adds nothing to the sync list.
		adapter.progressSyncListChild(0, 0);
		assertTrue(adapter.getmSyncListChildList().isEmpty());

		adapter.setSync(true);
		// Five channels (0 to 4) are tapped, but the list stops at four, so channel 4 is refused
		// and the last entry is channel 3.
		for (int i = 0; i < 5; i++) {
			adapter.progressSyncListChild(0, i);
		}
		assertEquals(4, adapter.getmSyncListChildList().size());
		// The play-channel status is true once the list holds four entries, and false again when
		// one is removed.
		assertTrue(adapter.getPlayChannelStatus());
		assertEquals(3, adapter.getmSyncListChildList().get(3).getChannel());
		// Tapping a channel that is already in the list removes it, leaving 3.
		adapter.progressSyncListChild(0, 1);
		assertEquals(3, adapter.getmSyncListChildList().size());
		assertFalse(adapter.getPlayChannelStatus());
		// The tick follows the list: channel 0 is still selected and channel 1 was just removed.
		assertEquals(View.VISIBLE, adapter.getChildView(0, 0, false, null, null)
				.findViewById(R.id.device_list_child_tick).getVisibility());
		assertEquals(View.INVISIBLE, adapter.getChildView(0, 1, false, null, null)
				.findViewById(R.id.device_list_child_tick).getVisibility());
		// Channel 5 fills the free place, bringing the list back to four.
		adapter.progressSyncListChild(0, 5);
		assertEquals(4, adapter.getmSyncListChildList().size());
		// Calling setSync(true) again empties the list even though sync was already on.
		adapter.setSync(true);
		assertTrue(adapter.getmSyncListChildList().isEmpty());
	}

	/** A recycled row showing a thumbnail, bound to a picture whose file is gone, shows no thumbnail. */
	@Test
	public void pictureRowWithoutItsFileDropsTheRecycledThumbnail() throws Exception {
		// With invalid image data refused, decoding a file that does not exist gives no bitmap,
		// rather than a placeholder one.
		ShadowBitmapFactory.setAllowInvalidImageData(false); // no bitmap from a missing file
		// A real 8x8 PNG is written, so only the first row has a file to decode.
		try (FileOutputStream out = new FileOutputStream(ApplicationAttr.getSnapshotImageDir() + "a.png")) {
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		GroupInfo group = new GroupInfo("DVR1");
		for (String image : new String[] { "a.png", "gone.png" }) {
			ChildInfo child = new ChildInfo("DVR1", 0);
			child.setImageName(image);
			group.getListChilds().add(child);
		}
		CustomExpandableAdapter adapter = new CustomExpandableAdapter(mApp, Arrays.asList(group), 0);
		View row = adapter.getChildView(0, 0, false, null, null);
		ImageView thumb = (ImageView) row.findViewById(R.id.picture_image);
		assertNotNull(thumb.getDrawable());
		// The first row is passed back as convertView, so the same ImageView is rebound to the
		// missing file and must lose its old drawable.
		adapter.getChildView(0, 1, true, row, null);
		assertNull(thumb.getDrawable());
	}

	/** The device list's adapter takes a device when the manager had none. */
	@Test
	public void deviceAdapterAddsToAnEmptyList() {
		DeviceDataAdapter adapter = new DeviceDataAdapter(mApp);
		adapter.addDeviceInfo(new EyeHomeDevice());
		assertEquals(1, adapter.getCount());
	}

	private MainFragmentActivity openSettings() {
		// Each device is stored both in the database and in DevicesManager under its database id,
		// as the app does when it loads devices at start.
		DBhelper db = DBhelper.getInstance(mApp);
		for (String name : new String[] { "Gate", "Hall" }) {
			db.insertEyeHomeDevice(name, "127.0.0.1", 8000, "", "admin", "123456", 4, 0, "");
			EyeHomeDevice dvr = new EyeHomeDevice();
			dvr.setDeviceName(name);
			dvr.setDvrId(db.getDBid(name));
			DevicesManager.getInstance(mApp).insertDevice(dvr);
		}
		// The data updater is attached before the activity starts, so its setup finds it in place.
		SCDevice.getInstance().setDataUpdater(DataUpdater.getInstance());
		MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
		((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTabByTag("setting");
		// Idling lets the tab change's fragment work run before the caller looks up views.
		idle();
		return main;
	}

	private static ListView deviceList(Activity main) {
		// The device list is the first child of the settings content container.
		return (ListView) ((ViewGroup) main.findViewById(R.id.setting_items_content)).getChildAt(0);
	}

	@Test
	public void headBarButtonFollowsTheTitle() {
		MainFragmentActivity main = openSettings();
		SettingHeadLayout head = (SettingHeadLayout) main.findViewById(R.id.setting_head_bar);
		String add = main.getString(R.string.login_add);
		String save = main.getString(R.string.save);
		assertEquals(add, head.actionBtn.getText().toString());
		assertEquals(View.VISIBLE, head.actionBtn.getVisibility());

		// On the device list, the action button opens the add form: the title becomes the login
		// title, the button reads save and the back button shows.
		head.actionBtn.performClick();
		assertEquals(R.string.login_headTitle, head.getHeadTitleId());
		assertEquals(save, head.actionBtn.getText().toString());
		assertEquals(View.VISIBLE, head.gobackDeviceBtn.getVisibility());
		head.gobackDeviceBtn.performClick();
		assertEquals(add, head.actionBtn.getText().toString());

		ListView list = deviceList(main);
		// Clicking a stored device's row opens the edit form, where the button also reads save.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, -1);
		assertEquals(R.string.edit_device, head.getHeadTitleId());
		assertEquals(save, head.actionBtn.getText().toString());

		ListView menu = (ListView) main.findViewById(R.id.setting_itemlist);
		for (int i = 0; i < menu.getAdapter().getCount(); i++) {
			View row = menu.getAdapter().getView(i, null, menu);
			// The test expects the menu adapter to set each row's view id to its icon's drawable
			// id, which is how the help row is found here.
			if (row.getId() == R.drawable.setting_help) {
				menu.performItemClick(row, i, i);
			}
		}
		assertEquals(R.string.menu_about_title, head.getHeadTitleId());
		// The about page hides the action button completely.
		assertEquals(View.GONE, head.actionBtn.getVisibility());
	}

	/** A device row's delete button opens a PromptDialog whose OK deletes that row's device. */
	@Test
	public void promptDialogOkDeletesTheRowsDevice() {
		MainFragmentActivity main = openSettings();
		DBhelper db = DBhelper.getInstance(mApp);
		// A picture saved under Hall shows what happens to a deleted device's pictures.
		db.savePicture("Hall", 0, "a.jpg");
		ListView list = deviceList(main);
		// Row 1 is Hall, because rows follow insertion order.
		list.getAdapter().getView(1, null, list).findViewById(R.id.item_del).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.dialog_prompt_ok).performClick();
		idle();
		assertFalse(dialog.isShowing());
		// The deletion finishes off the main thread, so the test polls both DevicesManager and the
		// database until each holds one device.
		TestSupport.waitFor(() -> DevicesManager.getInstance(mApp).getAllDevices().length == 1, 20000);
		TestSupport.waitFor(() -> db.getAllDevices().length == 1, 20000);
		assertEquals("Gate", db.getAllDevices()[0].getDeviceName());
		// The picture itself is kept, but its device name is replaced by a "Deleted-" name.
		assertEquals("Deleted-00000001", db.loadAllPictures().get(0).getDeviceName());
		assertEquals(1, list.getAdapter().getCount());
	}

	@Test
	public void qrFrameIsDecodedIntoTheResult() throws Exception {
		// The scan_id extra is expected back, unchanged, in the result intent.
		Intent start = new Intent(mApp, CaptureActivity.class).putExtra("scan_id", Intents.SCAN_DEVICE_ID_REQ);
		CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, start).create().get();
		BitMatrix matrix = new QRCodeWriter().encode("AB12CD34EF", BarcodeFormat.QR_CODE, 240, 240);
		int w = matrix.getWidth();
		int h = matrix.getHeight();
		// The frame has the YUV 4:2:0 size: w*h luminance bytes followed by w*h/2 chroma bytes
		// (240x240 gives 86400 bytes).
		byte[] frame = new byte[w * h * 3 / 2];
		// A uniformly grey frame holds no code, so decoding fails and the activity stays open.
		Arrays.fill(frame, (byte) 128);
		capture.handleDecode(frame, w, h);
		assertFalse(capture.isFinishing());

		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				// Only the luminance plane is written, with dark modules as 0 and light ones as
				// 255; the chroma bytes stay 128.
				frame[y * w + x] = matrix.get(x, y) ? 0 : (byte) 255;
			}
		}
		capture.handleDecode(frame, w, h);
		assertTrue(capture.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());
		Intent result = shadowOf(capture).getResultIntent();
		assertEquals("AB12CD34EF", result.getStringExtra("decode_content"));
		assertEquals(Intents.SCAN_DEVICE_ID_REQ, result.getIntExtra("scan_id", 0));
	}

	private List<String> push(String action) {
		// Broadcasts already sent are counted first, so only those sent by this call are returned.
		int before = shadowOf(mApp).getBroadcastIntents().size();
		Intent in = new Intent(mApp, PushRegisterIntentService.class).setAction(action);
		in.putExtra("pushid", "02:00:00:00:00:01");
		in.putExtra("channelnum", 4);
		in.putExtra("pushtype", 1);
		in.putExtra("devicename", "DVR1");
		// handleIntent runs the service's intent handling right away, on the test thread.
		Robolectric.buildIntentService(PushRegisterIntentService.class, in).handleIntent();
		List<String> actions = new ArrayList<String>();
		for (Intent sent : shadowOf(mApp).getBroadcastIntents().subList(before,
				shadowOf(mApp).getBroadcastIntents().size())) {
			// The common action prefix is stripped, so the results compare as short names such as
			// DEVICE_BIND_START.
			actions.add(sent.getAction().replace("com.dallatia.intent.action.", ""));
		}
		return actions;
	}

	@Test
	public void pushBindAndUnbindSetTheDeviceFlag() {
		EyeHomeDevice dvr = new EyeHomeDevice();
		dvr.setDvrId(1);
		dvr.setDeviceName("DVR1");
		DevicesManager.getInstance(mApp).insertDevice(dvr);
		String enable = "com.dallatia.intent.action.ENABLE_DEVICE_PUSH";
		// Before SmartPushManager is initialised, enabling push sends the fail broadcast between
		// start and end, and the device's push flag stays off.
		assertEquals("[DEVICE_BIND_START, DEVICE_BIND_FAIL, DEVICE_BIND_END]", push(enable).toString());
		assertFalse(dvr.isUsedPush());

		Intent init = new Intent(mApp, NotificationService.class).setAction("com.dallatia.intent.action.smart.INIT");
		// Starting NotificationService with the smart INIT action is what sets
		// SmartPushManager.isInit.
		Robolectric.buildService(NotificationService.class, init).create().startCommand(0, 1);
		assertTrue(SmartPushManager.isInit);
		assertEquals("[DEVICE_BIND_START, DEVICE_BIND_SUCCESSFUL, DEVICE_BIND_END]", push(enable).toString());
		assertTrue(dvr.isUsedPush());
		assertTrue(SmartPushManager.getInstance(mApp).isBound("02:00:00:00:00:01"));

		// Disabling push unbinds the push id and clears the device's flag again.
		assertEquals("[DEVICE_UNBIND_START, DEVICE_UNBIND_SUCCESSFUL, DEVICE_UNBIND_END]",
				push("com.dallatia.intent.action.DISABLE_DEVICE_PUSH").toString());
		assertFalse(dvr.isUsedPush());
		assertFalse(SmartPushManager.getInstance(mApp).isBound("02:00:00:00:00:01"));
	}
}
