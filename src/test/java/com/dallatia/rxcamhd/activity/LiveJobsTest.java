/*
 * Drives the live tab as a user would, by synthetic touches on the device list and on the pager of
 * windows and by clicks on the tool buttons, then checks which channel each window shows. start
 * stores devices and, for a plain launch, logs them in before building the activity. idle draws
 * the whole window into a bitmap before moving the main looper's clock on, and the local waitFor
 * repeats that on each poll, so delayed messages and draw-driven page settling both progress.
 * stream reads fields of SCDevice's open live streams through reflection while holding SCDevice's
 * monitor. main and screen are static because the static idle uses them, and setUp clears main so
 * idle never draws an earlier test's activity.
 */
package com.dallatia.rxcamhd.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TabHost;

import com.dallatia.rxcam.customwidget.DataUpdater;
import com.dallatia.rxcam.customwidget.Intents;
import com.dallatia.rxcam.db.ApplicationAttr;
import com.dallatia.rxcam.db.DBhelper;
import com.dallatia.rxcam.db.DevicesManager;
import com.dallatia.rxcam.db.EyeHomeDevice;
import com.dallatia.rxcam.network.PTZController;
import com.dallatia.rxcam.network.SCDevice;
import com.dallatia.rxcam.util.AppUtil;
import com.dallatia.rxcam.viewdata.GroupInfo;
import com.dallatia.rxcamhd.TestSupport;
import com.dallatia.rxcamhd.customwigdet.DragExpandableListView;
import com.dallatia.rxcamhd.customwigdet.MultiViewLayout;
import com.dallatia.rxcamhd.customwigdet.SettingHeadLayout;
import com.dallatia.rxcamhd.mediamanager.PlayVideoViewerManager;
import com.quavavel.R;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The live tab's jobs, driven as a user would on the stand-in's DVRs. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h600dp-land-mdpi")
public class LiveJobsTest {
	private static final String DVR1 = "dvr1,127.0.0.1,8000,admin,123456", DVR2 = "dvr2,127.0.0.2,8000,admin,888888";
	private Application app;
	private static MainFragmentActivity main;
	/**
	 * The bitmap matches the configured 1024x600 screen, so the whole window draws into it.
	 */
	private static Bitmap screen = Bitmap.createBitmap(1024, 600, Bitmap.Config.ARGB_8888);
	private PlayVideoViewerManager pvvm;
	private DragExpandableListView list;

	@Before
	public void setUp() {
		TestSupport.resetApp();
		main = null;
		app = RuntimeEnvironment.getApplication();
		// External storage is reported as mounted, so code that checks the storage state before
		// writing snapshots and recordings goes ahead.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/** Stores the devices ("name,ip,port,user,password"), logs them in as the splash does, opens live. */
	private void start(Intent intent, String... devices) {
		for (String d : devices) {
			String[] f = d.split(",");
			// The port is parsed from the device's text; the two zero arguments are the same for
			// every device.
			DBhelper.getInstance(app).insertEyeHomeDevice(f[0], f[1], Integer.parseInt(f[2]), "", f[3], f[4], 0, 0, "");
		}
		// With a launch intent, only the database rows are written, and the activity started with
		// that intent has to log the devices in itself.
		if (intent == null) {
			SCDevice.getInstance().setDataUpdater(DataUpdater.getInstance());
			AppUtil.init(app);
			AppUtil.loadAllDevicesFromDB(app);
			Intents.isInitLib = true;
			waitFor(() -> {
				EyeHomeDevice[] all = DevicesManager.getInstance(app).getAllDevices();
				for (int i = 0; all != null && i < all.length; i++) {
					// A device is settled once its connect status is non-negative and its login
					// thread has ended; the wait ends when every device is settled.
					if (all[i].getConnectStatus() < 0 || all[i].isLoginThreadRunning()) {
						return false;
					}
				}
				return true;
			}, 10000);
		}
		main = Robolectric.buildActivity(MainFragmentActivity.class, intent).setup().get();
		// The short idle lets the first layout and draw finish before the views are read.
		idle(100);
		pvvm = PlayVideoViewerManager.getInstance();
		list = (DragExpandableListView) main.findViewById(R.id.live_devicelist_expandble);
	}

	/** Waits for the condition, letting the app's clock run on too (its delayed messages). */
	private static void waitFor(TestSupport.Condition c, long ms) {
		// Each poll moves the app's clock 20 ms on and draws, while TestSupport also sleeps 20 ms
		// of real time between polls.
		TestSupport.waitFor(() -> {
			idle(20);
			return c.met();
		}, ms);
	}

	/** Lets the app run ms on, drawing the screen as the display would (a page turn settles in draws). */
	private static void idle(long ms) {
		if (main != null) {
			// Drawing comes before moving the clock, so work started by the draw runs within the
			// same idle.
			main.getWindow().getDecorView().draw(new Canvas(screen));
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private static void touch(View v, long down, int action, int x, int y) {
		// All events of one gesture share its down time, each carries the current event time, and
		// the meta state is 0.
		v.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0));
	}

	/** Long-presses view v at a, idles pressMs, moves through the points b and lifts at the last. */
	private static void gesture(View v, int[] a, long pressMs, int... b) {
		long down = SystemClock.uptimeMillis();
		touch(v, down, MotionEvent.ACTION_DOWN, a[0], a[1]);
		// A press of 1000 ms starts a long-press drag; a press of 0 makes the gesture a plain tap.
		idle(pressMs);
		for (int i = 0; i < b.length; i += 2) {
			touch(v, down, MotionEvent.ACTION_MOVE, b[i], b[i + 1]);
			idle(50);
		}
		// The lift happens at the last point pair, so b must hold at least one x,y pair.
		touch(v, down, MotionEvent.ACTION_UP, b[b.length - 2], b[b.length - 1]);
		idle(400);
	}

	/** The centre of window w of the current page, in the page's (and the pager's) coordinates. */
	private int[] centre(int w) {
		MultiViewLayout page = pvvm.getCurrMultiViewLayout();
		// A page's children start at its first window index: on a page whose index is 4, window 5
		// is child 1.
		View c = page.getChildAt(w - page.getCurrPageIndex());
		return new int[] {(c.getLeft() + c.getRight()) / 2, (c.getTop() + c.getBottom()) / 2};
	}

	/** Drags list row row onto window w, as a user does (the list and the windows share their top). */
	private void dragRow(int row, int w) {
		View v = list.getChildAt(row - list.getFirstVisiblePosition());
		int[] c = centre(w);
		// The drop point is moved right by the list's width, because the pager lies just to the
		// right of the list and the touch coordinates are the list's own.
		gesture(list, new int[] {v.getWidth() / 2, v.getTop() + v.getHeight() / 2}, 1000, list.getRight() + c[0], c[1]);
	}

	/** The pages' pager: touches on the windows go through it, as on the screen. */
	private View pager() {
		return main.findViewById(R.id.live_pager);
	}

	private void doubleTap(int w) {
		int[] c = centre(w);
		// Two down/up pairs 100 ms apart make a double tap; the final idle lets the layout change
		// settle.
		for (int i = 0; i < 2; i++) {
			long down = SystemClock.uptimeMillis();
			touch(pager(), down, MotionEvent.ACTION_DOWN, c[0], c[1]);
			touch(pager(), down, MotionEvent.ACTION_UP, c[0], c[1]);
			idle(100);
		}
		idle(400);
	}

	private void swipe(boolean up) {
		int[] c = centre(pvvm.getCurrPosition());
		// Moves 100 px from the current window's centre: up (y - 100) gives a layout with more
		// windows and down one with fewer, as the steps in layoutsPagesAndDoubleTap show.
		gesture(pager(), c, 0, c[0], c[1] + (up ? -100 : 100));
	}

	private void click(int id) {
		main.findViewById(id).performClick();
		idle(100);
	}

	private void tab(String tag) {
		((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTabByTag(tag);
		idle(500);
	}

	private String text(int w) {
		return pvvm.getVideoViewerLayout(w).getVideoViewer().getShowText();
	}

	private void waitPlaying(int w, String name, int channel) {
		waitFor(() -> (name + " Channel " + channel).equals(text(w)), 10000);
	}

	/** A field of the stand-in's open live stream of the channel, null when none is open. */
	private static Integer stream(int dvrId, int channel, String field) throws Exception {
		// Holds SCDevice's monitor while reading its map, so the map is not read while another
		// thread changes it under that lock.
		synchronized (SCDevice.getInstance()) {
			Field f = SCDevice.class.getDeclaredField("mLives");
			f.setAccessible(true);
			// Streams are keyed by device id and channel, for example "1/2" for channel 2 of
			// device 1.
			Object s = ((Map<?, ?>) f.get(SCDevice.getInstance())).get(dvrId + "/" + channel);
			if (s == null) {
				return null;
			}
			f = s.getClass().getDeclaredField(field);
			f.setAccessible(true);
			return f.getInt(s);
		}
	}

	/** The windows open on the screen (the activity's, floating drag images, the delete bar). */
	private static int windows() {
		// Each window on the screen has its own view root, so drag images and the delete bar raise
		// this count while they are open.
		return WindowManagerGlobal.getInstance().getViewRootNames().length;
	}

	@Test
	public void droppingAChannelOrADevicePlaysIt() {
		start(null, DVR1, DVR2);
		list.expandGroup(0);
		idle(100);
		int n = windows();
		View row = list.getChildAt(1);
		// A press of 0 ms with no movement is a tap, which must leave no drag image window open.
		gesture(list, new int[] {10, row.getTop() + 10}, 0, 10, row.getTop() + 10); // a tap: no drag image stays
		assertEquals(n, windows());
		// After expanding, row 0 is dvr1's group and row 2 its channel 1, which window 0 shows as
		// "Channel 2".
		dragRow(2, 0);
		waitPlaying(0, "dvr1", 2);
		assertTrue(pvvm.getPlayVideoData(0).isPlaySuccessful());
		assertEquals(1, pvvm.getVideoViewerLayout(0).getVideoViewer().getRenderDeviceId());
		// Row 5 is the dvr2 group row after dvr1's four channel rows; dropping a whole device
		// switches to eight windows and plays its channels 1 to 8.
		dragRow(5, 0);
		assertEquals(8, pvvm.getShowViews());
		assertEquals(8, pvvm.getCurrMultiViewLayout().getChildCount());
		for (int w = 0; w < 8; w++) {
			waitPlaying(w, "dvr2", w + 1);
		}
	}

	@Test
	public void notificationPlaysTheChannelAndADeviceNotLoggedInShowsTheFailure() {
		// Channel 2 in the extras is shown as "Channel 3", since the text counts channels from 1.
		Intent intent = new Intent().putExtra("push", true).putExtra("devicename", "dvr1").putExtra("channel", 2)
				.putExtra("alarmindex", 1).putExtra("isPlayLive", true);
		start(intent, DVR1, "bad,127.0.0.2,8000,admin,000000");
		waitPlaying(0, "dvr1", 3);
		// A device that failed to log in makes the play attempt show connect_fail and leaves
		// window 0 empty and unused.
		main.sendBroadcast(new Intent("com.dallatia.intent.action.PLAY_ALARM_VIDEO").putExtra("push", true)
				.putExtra("devicename", "bad").putExtra("channel", 0));
		waitFor(() -> app.getString(R.string.connect_fail).equals(ShadowToast.getTextOfLatestToast()), 10000);
		assertEquals("", text(0));
		assertFalse(pvvm.getPlayVideoData(0).isUsed());
	}

	@Test
	public void aLoginFromTheSettingsFormPlaysAllChannels() {
		start(null);
		tab("setting");
		Button action = ((SettingHeadLayout) main.findViewById(R.id.setting_head_bar)).actionBtn;
		// The first click opens the add form and the second saves it, after which the app moves to
		// the live tab and plays all eight channels.
		action.performClick();
		((EditText) main.findViewById(R.id.dev_name_text)).setText("dvr2");
		((EditText) main.findViewById(R.id.dev_ip_text)).setText("127.0.0.2");
		((EditText) main.findViewById(R.id.dev_port_text)).setText("8000");
		((EditText) main.findViewById(R.id.dev_username_text)).setText("admin");
		((EditText) main.findViewById(R.id.dev_passwd_text)).setText("888888");
		action.performClick();
		waitFor(() -> pvvm.getShowViews() == 8, 20000);
		assertEquals("live", ((TabHost) main.findViewById(android.R.id.tabhost)).getCurrentTabTag());
		for (int w = 0; w < 8; w++) {
			waitPlaying(w, "dvr2", w + 1);
		}
	}

	/** Starts dvr1 in four windows with channel c+1 dropped on window w for each pair w, c. */
	private void playFour(int... wc) {
		start(null, DVR1);
		// One up-swipe from the starting layout gives the four-window page these tests assume.
		swipe(true);
		list.expandGroup(0);
		idle(100);
		for (int i = 0; i < wc.length; i += 2) {
			// List row c+1 is channel c, because row 0 is the device's group row.
			dragRow(wc[i + 1] + 1, wc[i]);
			waitPlaying(wc[i], "dvr1", wc[i + 1] + 1);
		}
	}

	@Test
	public void aPlayingChannelDragsOntoAnotherWindow() {
		playFour(0, 1);
		// Dropping a channel that window 0 already plays onto window 1 plays it there, and the
		// current position follows the drop.
		dragRow(2, 1);
		waitPlaying(1, "dvr1", 2);
		assertEquals(1, pvvm.getCurrPosition());
		// a favourite group's rows count channels from 1, as its row selection on touch-down reads them
		((GroupInfo) list.getExpandableListAdapter().getGroup(0)).setFavorite(true);
		dragRow(4, 2);
		waitPlaying(2, "dvr1", 3);
	}

	@Test
	public void layoutsPagesAndDoubleTap() {
		playFour(0, 0);
		// Each swipe moves one step along the window counts 4, 6, 8, 9, 16 and 36 and back down to
		// 1, then up again to 4.
		int[] steps = {4, 6, 8, 9, 16, 36, 16, 9, 8, 6, 4, 1, 4};
		for (int i = 1; i < steps.length; i++) {
			swipe(steps[i] > steps[i - 1]);
			assertEquals(steps[i], pvvm.getShowViews());
			assertEquals(steps[i], pvvm.getCurrMultiViewLayout().getChildCount());
		}
		waitPlaying(0, "dvr1", 1);
		// The next page of a four-window layout begins at window 4, which becomes the current
		// position.
		click(R.id.live_next_page_btn);
		assertEquals(1, pvvm.getCurrMultiViewLayout().getCurrPage());
		assertEquals(4, pvvm.getCurrPosition());
		// Window 0 is now off screen, so its text is empty, but its play data still counts as
		// played.
		waitFor(() -> "".equals(text(0)), 5000);
		assertTrue(pvvm.getPlayVideoData(0).isPlayed());
		click(R.id.live_pre_page_btn);
		assertEquals(0, pvvm.getCurrMultiViewLayout().getCurrPage());
		waitPlaying(0, "dvr1", 1);
		// Double-tapping window 1 shows it alone, on page 1; a second double tap goes back to four
		// windows on page 0.
		doubleTap(1);
		assertEquals(1, pvvm.getShowViews());
		assertEquals(1, pvvm.getCurrMultiViewLayout().getCurrPage());
		doubleTap(1);
		assertEquals(4, pvvm.getShowViews());
		assertEquals(0, pvvm.getCurrMultiViewLayout().getCurrPage());
		waitPlaying(0, "dvr1", 1);
	}

	@Test
	public void draggingAWindowSwapsItOrStopsIt() throws Exception {
		playFour(0, 0, 1, 1);
		int[] a = centre(0), b = centre(1);
		// A long press on window 0 dragged onto window 1 swaps their channels.
		gesture(pager(), a, 1000, b);
		waitPlaying(0, "dvr1", 2);
		waitPlaying(1, "dvr1", 1);
		assertEquals(1, pvvm.getCurrPosition());
		// Dragging window 1 up to y=0 stops it rather than counting as a swipe, which closes the
		// stream of channel 0 that it held after the swap.
		gesture(pager(), b, 1000, b[0], 0, b[0], 0);
		assertEquals("", text(1));
		assertEquals("a drag up is no swipe", 4, pvvm.getCurrMultiViewLayout().getChildCount());
		assertFalse(pvvm.getPlayVideoData(1).isPlayed());
		assertNull(stream(1, 0, "mMute"));
		assertEquals("dvr1 Channel 2", text(0));
		// a drag taken away (cancelled) puts the window back and closes the floating ones
		int n = windows();
		long down = SystemClock.uptimeMillis();
		touch(pager(), down, MotionEvent.ACTION_DOWN, a[0], a[1]);
		idle(1000);
		touch(pager(), down, MotionEvent.ACTION_MOVE, b[0], b[1]);
		touch(pager(), down, MotionEvent.ACTION_CANCEL, b[0], b[1]);
		assertEquals(n, windows());
		// After the cancel, the viewer is back inside its own layout.
		assertSame(pvvm.getVideoViewerLayout(0), pvvm.getVideoViewerLayout(0).getVideoViewer().getParent());
		assertFalse(pvvm.getCurrMultiViewLayout().isOnTouch);
		// a window of a later page drags too
		for (int p = 0; p < 5; p++) {
			click(R.id.live_next_page_btn);
		}
		int w = pvvm.getCurrMultiViewLayout().getCurrPageIndex();
		dragRow(1, w);
		waitPlaying(w, "dvr1", 1);
		gesture(pager(), centre(w), 1000, centre(w + 1));
		waitPlaying(w + 1, "dvr1", 1);
	}

	/** The only file in the folder when it holds data, else null. */
	private static File written(String dir) {
		File[] files = new File(dir).listFiles();
		// A file is returned only when it is the only one in the folder and is not empty.
		return files.length == 1 && files[0].length() > 0 ? files[0] : null;
	}

	private String label(int id) {
		return ((Button) main.findViewById(id)).getText().toString();
	}

	@Test
	public void snapshotRecordAndFavourite() throws Exception {
		// Window 1 plays channel index 2, so the capture, recording and favourite all act on
		// dvr1's channel 2.
		playFour(1, 2);
		DBhelper db = DBhelper.getInstance(app);
		click(R.id.live_capture_btn);
		// The flash image shows during the capture and is hidden again by the time the
		// snapshot_done toast appears.
		assertEquals(View.VISIBLE, pvvm.getVideoViewerLayout(1).getShowImageView().getVisibility());
		waitFor(() -> written(ApplicationAttr.getSnapshotImageDir()) != null, 5000);
		assertEquals("dvr1", db.loadAllPictures().get(0).getDeviceName());
		waitFor(() -> app.getString(R.string.snapshot_done).equals(ShadowToast.getTextOfLatestToast()), 5000);
		assertEquals(View.GONE, pvvm.getVideoViewerLayout(1).getShowImageView().getVisibility());
		click(R.id.live_record_btn);
		assertEquals(app.getString(R.string.live_record_stop), label(R.id.live_record_btn));
		waitFor(() -> written(ApplicationAttr.getRecordVideoDir()) != null, 5000);
		assertEquals(1, db.loadAllVideos().size());
		click(R.id.live_record_btn);
		assertEquals(app.getString(R.string.live_record), label(R.id.live_record_btn));
		File video = written(ApplicationAttr.getRecordVideoDir());
		long size = video.length();
		// Half a second of real time with no change in size shows that recording stopped writing.
		Thread.sleep(600);
		assertEquals(size, video.length());
		click(R.id.live_favorite_btn);
		assertTrue(db.isFavorite("dvr1", 2));
		click(R.id.live_favorite_btn);
		assertFalse(db.isFavorite("dvr1", 2));
	}

	@Test
	public void soundStopPlayAndStreamType() throws Exception {
		playFour(0, 0, 1, 1);
		// Window 1's stream starts with mMute at -1; the sound button changes only that stream's
		// value to 0, and a second click sets it back.
		assertEquals(-1, (int) stream(1, 1, "mMute"));
		click(R.id.live_sound_btn);
		assertEquals(0, (int) stream(1, 1, "mMute"));
		assertEquals(-1, (int) stream(1, 0, "mMute"));
		click(R.id.live_sound_btn);
		assertEquals(-1, (int) stream(1, 1, "mMute"));
		// Stopping one window closes its stream, and the button then offers to play that window
		// again.
		click(R.id.live_stop_play_btn);
		assertNull(stream(1, 1, "mMute"));
		assertEquals("", text(1));
		assertEquals(app.getString(R.string.live_play_one), label(R.id.live_stop_play_btn));
		click(R.id.live_stop_play_btn);
		waitPlaying(1, "dvr1", 2);
		assertEquals(app.getString(R.string.live_stop_one), label(R.id.live_stop_play_btn));
		// Stop-all closes the streams of both windows; a second click reopens both of them.
		click(R.id.live_stop_play_all_btn);
		assertNull(stream(1, 0, "mMute"));
		assertNull(stream(1, 1, "mMute"));
		assertEquals(app.getString(R.string.live_play_all), label(R.id.live_stop_play_all_btn));
		click(R.id.live_stop_play_all_btn);
		waitPlaying(0, "dvr1", 1);
		waitPlaying(1, "dvr1", 2);
		assertEquals(app.getString(R.string.live_stop_all), label(R.id.live_stop_play_all_btn));
		// The stream type starts at 1; one click reopens the stream with type 0 and labels the
		// button with the main-stream text.
		assertEquals(1, (int) stream(1, 1, "mStreamType"));
		click(R.id.live_stream_type_btn);
		waitPlaying(1, "dvr1", 2);
		assertEquals(0, (int) stream(1, 1, "mStreamType"));
		assertEquals(app.getString(R.string.live_stream_main), label(R.id.live_stream_type_btn));
		click(R.id.live_stream_type_btn);
		// The stream is reopened asynchronously, so the test waits for the play data before
		// reading the stream.
		waitFor(() -> pvvm.getPlayVideoData(1).getStreamType() == 1, 5000);
		assertEquals(1, (int) stream(1, 1, "mStreamType"));
	}

	@Test
	public void ptzButtonsSendTheirCommands() {
		// Window 2 plays channel index 3, which is the channel the commands are expected on
		// (device 1, channel 3).
		playFour(2, 3);
		click(R.id.live_ptz_btn);
		assertTrue(main.findViewById(R.id.live_ptz_panel).isShown());
		// PTZ mode shows only the selected window.
		assertEquals(1, pvvm.getShowViews());
		int[][] buttons = {{R.id.ptz_tool_zoom_down, PTZController.PTZ_ZOOM_OUT}, {R.id.ptz_tool_zoom_up, PTZController.PTZ_ZOOM_IN},
				{R.id.ptz_tool_focus_down, PTZController.PTZ_FOCUS_FAR}, {R.id.ptz_tool_focus_up, PTZController.PTZ_FOCUS_NEAR},
				{R.id.ptz_tool_iris_down, PTZController.PTZ_IRIS_CLOSE}, {R.id.ptz_tool_iris_up, PTZController.PTZ_IRIS_OPEN},
				{R.id.ptz_tool_arrow_right, PTZController.PTZ_RIGHT}, {R.id.ptz_tool_arrow_right_down, PTZController.PTZ_RIGHT_DOWN},
				{R.id.ptz_tool_arrow_right_up, PTZController.PTZ_RIGHT_UP}, {R.id.ptz_tool_arrow_left, PTZController.PTZ_LEFT},
				{R.id.ptz_tool_arrow_left_down, PTZController.PTZ_LEFT_DOWN}, {R.id.ptz_tool_arrow_left_up, PTZController.PTZ_LEFT_UP},
				{R.id.ptz_tool_arrow_down, PTZController.PTZ_DOWN}, {R.id.ptz_tool_arrow_up, PTZController.PTZ_UP}};
		for (int[] b : buttons) {
			View v = main.findViewById(b[0]);
			// A tap at (1,1) lands inside each button; after each tap, the last command recorded
			// for the channel must be that button's.
			gesture(v, new int[] {1, 1}, 0, 1, 1);
			assertEquals(b[1], SCDevice.getInstance().getLastPtzCommand(1, 3));
		}
		click(R.id.ptz_tool_revolve_imageview);
		assertEquals(PTZController.PTZ_AUTO_SCAN, SCDevice.getInstance().getLastPtzCommand(1, 3));
		click(R.id.live_ptz_btn);
		assertFalse(main.findViewById(R.id.live_ptz_panel).isShown());
	}

	@Test
	public void leavingTheTabSavesTheWindowsAndComingBackRestoresThem() throws Exception {
		playFour(0, 0, 2, 3);
		tab("picture");
		// Leaving the live tab closes both windows' streams.
		assertNull(stream(1, 0, "mMute"));
		assertNull(stream(1, 3, "mMute"));
		tab("live");
		assertEquals(4, pvvm.getShowViews());
		assertEquals(4, pvvm.getCurrMultiViewLayout().getChildCount());
		waitPlaying(0, "dvr1", 1);
		waitPlaying(2, "dvr1", 4);
		assertEquals("", text(1));
		// Coming back reopens only the windows that were playing, and restores the current
		// position to window 2, the last one a channel was dropped on.
		assertEquals(2, pvvm.getCurrPosition());
	}

	/**
	 * Message 130 of a playback snapshot names the captured window, so its flash is cleared even
	 * when no frame is drawn (frames held here, so the fade can't hide it).
	 */
	@Test
	public void aPlaybackSnapshotClearsTheFlashOfTheCapturedWindow() {
		start(null, DVR1);
		tab("playback");
		// The last argument asks for the window to be selected, as the tap after a drop would.
		pvvm.onViewStopDrag("dvr1", 1, 1, 1, -1, true); // a drop on window 1, then a tap on it
		pvvm.getCurrMultiViewLayout().videoViewClick(1);
		idle(100);
		// Pausing the Choreographer stops frames, so the flash can only be cleared by the message,
		// not by a drawn frame.
		ShadowChoreographer.setPaused(true);
		click(R.id.playback_capture_btn);
		View flash = pvvm.getVideoViewerLayout(1).getShowImageView();
		idle(500);
		assertEquals(View.VISIBLE, flash.getVisibility());
		idle(1000);
		ShadowChoreographer.setPaused(false);
		// The flash is already gone once the extra second has passed, even though no frame was
		// drawn.
		assertEquals(View.GONE, flash.getVisibility());
	}
}
