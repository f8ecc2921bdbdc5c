/*
 * Robolectric tests that drive MainFragmentActivity the way a user would. Pressing a QR scan
 * button in the device form starts CaptureActivity for a result. Each scan test then feeds that
 * activity NV21 frames encoded with ZXing, and hands its result back through the main activity's
 * pause, stop, restart and resume. Other tests check that a refused camera permission cancels the
 * scan. They also check that live snapshots and recordings are listed under their device in the
 * picture and local video tabs, even after the device is deleted. Each test first goes through
 * TestSupport.resetApp, and most reuse AlarmPushJobsTest's splash and openSetting helpers.
 */
package com.dallatia.rxcamhd.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;

import com.dallatia.rxcam.customwidget.Intents;
import com.dallatia.rxcam.db.ApplicationAttr;
import com.dallatia.rxcam.db.DevicesManager;
import com.dallatia.rxcam.decode.CaptureActivity;
import com.dallatia.rxcamhd.TestSupport;
import com.dallatia.rxcamhd.mediamanager.PlayVideoViewerManager;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.quavavel.R;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** QR scan into the device form; the pictures and local videos tabs. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h600dp-land-mdpi")
public class MediaAndScanJobsTest {
	/**
	 * Width and height in pixels of the synthetic frame, used both to encode the QR code and in
	 * every handleDecode call, so buffer size and declared dimensions always agree.
	 */
	static final int SIZE = 240;
	Application app;

	@Before
	public void setUp() {
		// Called before fetching the application so each test begins from the state TestSupport
		// resets rather than from whatever an earlier test left behind.
		TestSupport.resetApp();
		app = RuntimeEnvironment.getApplication();
	}

	static void idle() {
		// Robolectric's main looper runs posted work only when told to, so clicks whose effects
		// are posted need this before anything is asserted.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A camera frame (NV21) showing the text as a QR code. */
	static byte[] qrFrame(String text) throws Exception {
		BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, SIZE, SIZE);
		// NV21 is a full Y plane followed by an interleaved VU plane of half that size: 240*240 =
		// 57600 luma bytes plus 28800 chroma bytes, 86400 in all.
		byte[] nv21 = new byte[SIZE * SIZE * 3 / 2];
		// 128 is neutral chroma, so the frame carries no colour; every luma byte is overwritten by
		// the loop below.
		Arrays.fill(nv21, (byte) 128);
		for (int y = 0; y < SIZE; y++) {
			for (int x = 0; x < SIZE; x++) {
				// Row-major Y plane, with dark modules as luma 0 and light as 255; BitMatrix.get
				// takes (x, y), column first.
				nv21[y * SIZE + x] = (byte) (m.get(x, y) ? 0 : 255);
			}
		}
		return nv21;
	}

	/** Presses the scan button; the camera shows the text (null: the user backs out). */
	void scan(ActivityController<MainFragmentActivity> main, int button, int scanId, String text) throws Exception {
		MainFragmentActivity act = main.get();
		act.findViewById(button).performClick();
		// The click must have started an activity for result; this pops that request so each scan
		// call checks only its own.
		ShadowActivity.IntentForResult request = shadowOf(act).getNextStartedActivityForResult();
		assertEquals(CaptureActivity.class.getName(), request.intent.getComponent().getClassName());
		// The default of 0 makes a missing scan_id extra fail here.
		assertEquals(scanId, request.intent.getIntExtra("scan_id", 0));
		// Pausing and stopping the main activity mirrors what happens when the scanner covers it,
		// so the later restart and resume replay a real return.
		main.pause().stop();
		CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, request.intent).setup().get();
		if (text != null) {
			// A blank buffer of the same length as a real frame, so only the absent code differs
			// from the next call.
			capture.handleDecode(new byte[SIZE * SIZE * 3 / 2], SIZE, SIZE);
			assertFalse("a frame without a code ends the scan", capture.isFinishing());
			capture.handleDecode(qrFrame(text), SIZE, SIZE);
		} else {
			// A null text stands for the user backing out, with whatever result CaptureActivity
			// sets on back.
			capture.onBackPressed();
		}
		assertTrue(capture.isFinishing());
		main.restart();
		// The result is delivered after restart and before resume, the order in which Android
		// calls onActivityResult on a returning activity.
		shadowOf(act).receiveResult(request.intent, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
		main.resume();
		idle();
	}

	static String text(MainFragmentActivity act, int id) {
		return ((TextView) act.findViewById(id)).getText().toString();
	}

	@Test
	public void scannedQrCodesFillIpAndDdnsIdFieldsAndBackingOutLeavesForm() throws Exception {
		AlarmPushJobsTest.splash(app);
		// Without this grant CaptureActivity finishes with a cancel, as
		// refusedCameraPermissionCancelsScan shows.
		shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
		ActivityController<MainFragmentActivity> main = Robolectric.buildActivity(MainFragmentActivity.class).setup();
		MainFragmentActivity act = main.get();
		AlarmPushJobsTest.openSetting(act, R.drawable.setting_devicemanage);
		// The header action button opens the form that the scans fill; its title is checked
		// against login_headTitle further down.
		act.findViewById(R.id.head_action_btn).performClick();
		idle();

		scan(main, R.id.ip_opencamerabut, Intents.SCAN_IP_REQ, "127.0.0.1");
		assertEquals("127.0.0.1", text(act, R.id.dev_ip_text));

		((Spinner) act.findViewById(R.id.dev_login_mode_spinner)).setSelection(1);
		// Lets the spinner's selection callback run before the DDNS scan button is pressed.
		idle();
		scan(main, R.id.ddns_id_opencamerabut, Intents.SCAN_DEVICE_ID_REQ, "AB12CD34EF");
		assertEquals("AB12CD34EF", text(act, R.id.dev_ddns_id_text));

		// Backing out must leave both scanned values, the field's visibility and the form title as
		// they were.
		scan(main, R.id.ddns_id_opencamerabut, Intents.SCAN_DEVICE_ID_REQ, null);
		assertTrue(act.findViewById(R.id.dev_ddns_id_text).isShown());
		assertEquals("AB12CD34EF", text(act, R.id.dev_ddns_id_text));
		assertEquals("127.0.0.1", text(act, R.id.dev_ip_text));
		assertEquals(app.getString(R.string.login_headTitle), text(act, R.id.head_title_text));

		// the form hears its login after the back-out too
		((TextView) act.findViewById(R.id.dev_passwd_text)).setText("abc123");
		((TextView) act.findViewById(R.id.dev_username_text)).setText("admin");
		TextView status = (TextView) act.findViewById(R.id.dev_connect_status_text), chnum = (TextView) act.findViewById(R.id.dev_chnum_text);
		act.findViewById(R.id.head_action_btn).performClick();
		// Polls for up to 10000 ms, because the status text changes only once the connection
		// attempt answers.
		TestSupport.waitFor(() -> app.getString(R.string.connect_success).equals(status.getText().toString()), 10000);
		// 4 is the channel count the device reports once the login succeeds.
		assertEquals("4", chnum.getText().toString());
	}

	@Test
	public void aScanResultForARecreatedActivityKeepsItsSettings() throws Exception {
		AlarmPushJobsTest.splash(app);
		shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
		ActivityController<MainFragmentActivity> main = Robolectric.buildActivity(MainFragmentActivity.class).setup();
		AlarmPushJobsTest.openSetting(main.get(), R.drawable.setting_devicemanage);
		main.get().findViewById(R.id.head_action_btn).performClick();
		idle();
		// Starts the scan, so the recreated activity below is the one that receives its result.
		main.get().findViewById(R.id.ip_opencamerabut).performClick();
		main.recreate();
		// the tab is restored as the system would; Robolectric's recreate leaves it on live
		((TabHost) main.get().findViewById(android.R.id.tabhost)).setCurrentTabByTag("setting");
		idle();
		// Request code 1 with the scan_id and decode_content extras is delivered directly, as a
		// returning scanner would deliver it.
		main.get().onActivityResult(1, android.app.Activity.RESULT_OK,
				new Intent().putExtra("scan_id", Intents.SCAN_IP_REQ).putExtra("decode_content", "127.0.0.1"));
		idle();
		// The result must leave the settings list showing on the new instance.
		assertTrue(main.get().findViewById(R.id.setting_itemlist).isShown());
	}

	@Test
	public void refusedCameraPermissionCancelsScan() {
		Intent intent = new Intent(app, CaptureActivity.class).putExtra("scan_id", Intents.SCAN_IP_REQ);
		// the permission dialog pauses the scanner; it comes back without the permission
		CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, intent).setup().pause().resume().get();
		assertTrue(capture.isFinishing());
		assertEquals(android.app.Activity.RESULT_CANCELED, shadowOf(capture).getResultCode());
	}

	/** The first device group and channel row of the tab's list: name, info, row, count, thumbnail. */
	static String[] firstRow(MainFragmentActivity act, String tab) {
		((TabHost) act.findViewById(android.R.id.tabhost)).setCurrentTabByTag(tab);
		// Lets the tab switch build and fill the expandable list before its adapter is read.
		idle();
		ExpandableListView list = (ExpandableListView) act.findViewById(R.id.media_expandable_list);
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		// Exactly one group and one child are required, so the row read below is the only one.
		assertEquals(1, adapter.getGroupCount());
		assertEquals(1, adapter.getChildrenCount(0));
		// Passing null as convertView makes the adapter build fresh views, independent of what the
		// list has on screen.
		View group = adapter.getGroupView(0, false, null, list);
		View child = adapter.getChildView(0, 0, true, null, list);
		ImageView thumb = (ImageView) child.findViewById(R.id.picture_image);
		return new String[] { ((TextView) group.findViewById(R.id.favorite_channel_group_name_text)).getText().toString(),
				((TextView) group.findViewById(R.id.favorite_channel_group_info)).getText().toString(),
				((TextView) child.findViewById(R.id.picture_name_text)).getText().toString(),
				((TextView) child.findViewById(R.id.picture_totals)).getText().toString(),
				String.valueOf(thumb.getDrawable() instanceof BitmapDrawable) };
	}

	@Test
	public void picturesAndVideosTabsListLiveSnapshotsAndRecordingsByDeviceEvenDeleted() {
		// External storage must report mounted for snapshots and recordings to be written.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		AlarmPushJobsTest.splash(app, "127.0.0.1", "123456");
		MainFragmentActivity act = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
		// a successful login in the device form sends the user to live with all channels playing
		Intent play = new Intent("com.dallatia.intent.action.PLAY_LIVE_VIDEO");
		play.putExtra("push", true);
		play.putExtra("devicename", "DVR1");
		play.putExtra("channel", -1);
		app.sendBroadcast(play);
		// Advances the looper clock by 2 s so delayed tasks from the broadcast run as well.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		TestSupport.waitFor(() -> PlayVideoViewerManager.getInstance().getPlayVideoData(0).isPlayed(), 20000);
		// Two captures and one record start and stop give the two pictures and one video expected
		// below.
		act.findViewById(R.id.live_capture_btn).performClick();
		act.findViewById(R.id.live_capture_btn).performClick();
		act.findViewById(R.id.live_record_btn).performClick();
		act.findViewById(R.id.live_record_btn).performClick();
		File snapshots = new File(ApplicationAttr.getSnapshotImageDir());
		// Waits until the snapshot directory holds three entries, after the two captures and the
		// one recording.
		TestSupport.waitFor(() -> snapshots.list().length == 3, 20000);

		assertEquals(Arrays.asList("DVR1", "127.0.0.1", "Channel 1", "2 pictures", "true"),
				Arrays.asList(firstRow(act, "picture")));
		assertEquals(Arrays.asList("DVR1", "127.0.0.1", "Channel 1", "1 videos", "true"),
				Arrays.asList(firstRow(act, "localplay")));

		AlarmPushJobsTest.openSetting(act, R.drawable.setting_devicemanage);
		// The device list is the first child of the settings content view.
		ListView devices = (ListView) ((android.view.ViewGroup) act.findViewById(R.id.setting_items_content)).getChildAt(0);
		devices.getChildAt(0).findViewById(R.id.item_del).performClick();
		// Confirms the delete in the prompt dialog; deletion is finished once getAllDevices
		// returns null.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_prompt_ok).performClick();
		TestSupport.waitFor(() -> DevicesManager.getInstance(app).getAllDevices() == null, 20000);
		// The deleted device's group name is device_del_name followed by this suffix, and its info
		// line is device_has_del.
		String deleted = app.getString(R.string.device_del_name) + "00000001";
		String gone = app.getString(R.string.device_has_del);
		// The media survive the deletion: the same channel, counts and thumbnail, now under the
		// deleted-device group.
		assertEquals(Arrays.asList(deleted, gone, "Channel 1", "2 pictures", "true"),
				Arrays.asList(firstRow(act, "picture")));
		assertEquals(Arrays.asList(deleted, gone, "Channel 1", "1 videos", "true"),
				Arrays.asList(firstRow(act, "localplay")));
	}
}
