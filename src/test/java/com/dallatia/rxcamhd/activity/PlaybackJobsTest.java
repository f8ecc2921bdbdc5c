/*
 * Robolectric tests that drive the playback tab by touches and clicks against one DVR. setUp
 * stores the device in the database, waits until SCDevice has logged it in, and only then builds
 * MainFragmentActivity on the playback tab. The helpers turn user actions into dispatched
 * MotionEvents on the calendar, the device list, the video windows and the time bars, and then
 * read results from PlayVideoViewerManager, SCDevice play times, toasts and drawables. Waits
 * alternate between advancing the main looper clock and real sleeps, because the device's play
 * clock runs in real time. The fields mMain, mDevice and mManager are set once per test in setUp
 * and shared by every helper.
 */
package com.dallatia.rxcamhd.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.dallatia.rxcam.calview.CalendarLayout;
import com.dallatia.rxcam.calview.CalendarView;
import com.dallatia.rxcam.customwidget.DataUpdater;
import com.dallatia.rxcam.customwidget.Intents;
import com.dallatia.rxcam.db.ApplicationAttr;
import com.dallatia.rxcam.db.DBhelper;
import com.dallatia.rxcam.db.DevicesManager;
import com.dallatia.rxcam.db.EyeHomeDevice;
import com.dallatia.rxcam.network.SCDevice;
import com.dallatia.rxcam.timebar.TimeBarUtil;
import com.dallatia.rxcam.util.AppUtil;
import com.dallatia.rxcamhd.TestSupport;
import com.dallatia.rxcamhd.customwigdet.DragExpandableListView;
import com.dallatia.rxcamhd.mediamanager.PlayVideoViewerManager;
import com.dallatia.rxcamhd.timebar.TimeBarsLayout;
import com.quavavel.R;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The playback tab driven as a user would: device list, calendar, the four windows, tool bar and
 * time bars, against DVR 127.0.0.1 of the stand-in (recordings 2026-12-01 08:00-09:30, 13:00-14:00).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h600dp-land-mdpi")
public class PlaybackJobsTest {

	private MainFragmentActivity mMain;
	private EyeHomeDevice mDevice;
	private PlayVideoViewerManager mManager;

	@Before
	public void setUp() {
		TestSupport.resetApp();
		SCDevice.getInstance().setDataUpdater(DataUpdater.getInstance());
		Application app = RuntimeEnvironment.getApplication();
		// The device goes into the database before AppUtil loads all devices from it, so it exists
		// when the login starts.
		DBhelper.getInstance(app).insertEyeHomeDevice("DVR1", "127.0.0.1", 8000, "", "admin", "123456", 4, 0, "");
		AppUtil.init(app);
		AppUtil.loadAllDevicesFromDB(app);
		Intents.isInitLib = true;
		mDevice = DevicesManager.getInstance(app).getEyeHomeDeviceByDevName("DVR1");
		// The activity is built only after login, so the playback list starts from a logged-in
		// device.
		TestSupport.waitFor(() -> mDevice.isLogined(), 10000);
		mMain = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
		((TabHost) mMain.findViewById(android.R.id.tabhost)).setCurrentTabByTag("playback");
		idle(100);
		mManager = PlayVideoViewerManager.getInstance();
		// Capture and record in toolBarControlsTheSelectedWindow write under the snapshot and
		// record directories, which need mounted storage.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	private static void idle(long ms) {
		// Moves Robolectric's main looper clock forward by ms and runs every task that falls due
		// in that span.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Runs the main looper, its clock and the stand-in's thread until c holds. */
	private static void waitFor(TestSupport.Condition c) {
		// The deadline uses the wall clock, because the looper clock is advanced by hand and would
		// not measure real waiting.
		long end = System.currentTimeMillis() + 15000;
		while (!c.met()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			// Each turn gives 40 ms of looper time plus 10 ms of real sleep, so both posted
			// callbacks and work on other threads advance.
			idle(40);
			sleep(10);
		}
	}

	/** Lets real time pass for the stand-in's play clock. */
	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
		// Runs the callbacks that other threads posted during the sleep.
		idle(10);
	}

	private static void touch(View v, int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		// Down time and event time are the same instant and metaState is 0; every event is
		// recycled after dispatch.
		MotionEvent ev = MotionEvent.obtain(t, t, action, x, y, 0);
		v.dispatchTouchEvent(ev);
		ev.recycle();
	}

	private View v(int id) {
		return mMain.findViewById(id);
	}

	private void click(int id) {
		v(id).performClick();
		idle(10);
	}

	private String speed() {
		return ((TextView) v(R.id.playback_speed_text)).getText().toString();
	}

	private int image(int id) {
		// getCreatedFromResId gives the resource id the drawable was loaded from, so it can be
		// compared with R.drawable ids.
		return shadowOf(((ImageView) v(id)).getDrawable()).getCreatedFromResId();
	}

	private boolean toasted(int id) {
		// showedToast matches by text, so the string resource is resolved first.
		return ShadowToast.showedToast(mMain.getString(id));
	}

	private CalendarView calendar() {
		return ((CalendarLayout) v(R.id.mycalendar)).getMainView();
	}

	/** The days marked in the calendar, bit day-1. */
	private int marks() {
		try {
			Field f = CalendarView.class.getDeclaredField("mMonthData");
			f.setAccessible(true);
			// Reads the private mMonthData int; for example, days 1 and 10 marked give 1 | 1 << 9
			// = 513.
			return f.getInt(calendar());
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** Moves the calendar with its previous/next buttons. */
	private void showMonth(int year, int month) {
		// Child 0 of the title row is pressed to go back a month and child 2 to go forward.
		ViewGroup titleRow = (ViewGroup) ((ViewGroup) v(R.id.mycalendar)).getChildAt(0);
		// year*12+month gives a single month count, so month 1 of one year compared with month 12
		// of the year before differs by exactly 1 and takes one back press.
		while (calendar().getYear() * 12 + calendar().getMonth() != year * 12 + month) {
			boolean back = calendar().getYear() * 12 + calendar().getMonth() > year * 12 + month;
			titleRow.getChildAt(back ? 0 : 2).performClick();
		}
		idle(10);
	}

	private void pickDay(int day) {
		CalendarView cal = calendar();
		// Tries cells 7 to 48 of a 7x7 grid, skipping row 0, until the touched cell has the wanted
		// day; for example, i = 9 taps column 2, row 1 at x = 2.5*width/7, y = 1.5*height/7.
		for (int i = 7; i < 49 && (cal.getmTouchedCell() == null || cal.getmTouchedCell().getDayOfMonth() != day); i++) {
			float x = (i % 7 + 0.5f) * cal.getWidth() / 7, y = (i / 7 + 0.5f) * cal.getHeight() / 7;
			touch(cal, MotionEvent.ACTION_DOWN, x, y);
			touch(cal, MotionEvent.ACTION_UP, x, y);
		}
		assertEquals(day, cal.getmTouchedCell().getDayOfMonth());
	}

	private DragExpandableListView list() {
		return (DragExpandableListView) v(R.id.playback_devicelist_expandble);
	}

	/** Taps row of the device list (0 = the device, 1.. its channels once expanded). */
	private void tapRow(int row) {
		// getChildAt indexes the views on screen, so row 0 is the first visible row.
		View r = list().getChildAt(row);
		touch(list(), MotionEvent.ACTION_DOWN, 20, r.getTop() + r.getHeight() / 2);
		touch(list(), MotionEvent.ACTION_UP, 20, r.getTop() + r.getHeight() / 2);
		// Gives the tap's handling 500 ms of looper time before the caller goes on.
		idle(500);
	}

	private void openDevice() {
		tapRow(0);
		// More than two children means the device row has expanded to show its channels.
		waitFor(() -> list().getChildCount() > 2);
	}

	/** Long-presses list row, moves right at its height and lets it go over the centre of window win. */
	private void drop(int row, int win) {
		DragExpandableListView list = list();
		View r = list.getChildAt(row);
		View w = mManager.getCurrMultiViewLayout().getChildAt(win);
		int[] l = new int[2], p = new int[2];
		list.getLocationOnScreen(l);
		w.getLocationOnScreen(p);
		// The centre of the window is turned into list-relative coordinates by subtracting the
		// list's screen position, since the events are dispatched to the list.
		float x = p[0] + w.getWidth() / 2 - l[0], y = p[1] + w.getHeight() / 2 - l[1];
		touch(list, MotionEvent.ACTION_DOWN, 20, r.getTop() + r.getHeight() / 2);
		// 1000 ms of looper time between down and move is longer than the platform's long-press
		// timeout, so the drag starts before the finger moves.
		idle(1000);
		touch(list, MotionEvent.ACTION_MOVE, x, r.getTop() + r.getHeight() / 2);
		touch(list, MotionEvent.ACTION_MOVE, x, y);
		touch(list, MotionEvent.ACTION_UP, x, y);
		idle(10);
	}

	/** Seconds since 1970 of 2026-12-01 h:m, the stand-in's play time unit. */
	private static long at(int h, int m) {
		Calendar c = Calendar.getInstance();
		// clear() zeroes every field, so seconds and milliseconds are 0; the default time zone
		// applies.
		c.clear();
		c.set(2026, Calendar.DECEMBER, 1, h, m);
		return c.getTimeInMillis() / 1000;
	}

	private long playTime(int channel) {
		// Returns -1 when the channel is not playing, as the stop assertions below rely on.
		return SCDevice.getInstance().getPlayTime(mDevice.getDvrId(), channel);
	}

	private TimeBarsLayout timeBars() {
		return (TimeBarsLayout) v(R.id.playback_progressbar);
	}

	/** Channel 1 of 2026-12-01 dropped on window 0 and playing. */
	private void playDay1() {
		showMonth(2026, 12);
		openDevice();
		pickDay(1);
		// Row 1 is the first channel once the device is expanded.
		drop(1, 0);
		waitFor(() -> playTime(0) >= at(8, 0) && mManager.getPlayVideoData(0).isPlaySuccessful());
	}

	/** Recorded-day marks, cleared by a month change, searched again; a failed search can be retried. */
	@Test
	public void pressingDeviceMarksRecordedDays() {
		// Bits for days 1, 2, 3 and 10 give 519; recorded is 517, which requires day 2 to stay
		// unmarked while days 1, 3 and 10 are marked.
		int dec1to10 = 1 | 1 << 1 | 1 << 2 | 1 << 9, recorded = 1 | 1 << 2 | 1 << 9;
		showMonth(2026, 12);
		tapRow(0);
		waitFor(() -> (marks() & dec1to10) == recorded);
		showMonth(2027, 1);
		// A month change clears the marks until the device is pressed again.
		assertEquals(0, marks());
		assertEquals("2027-1", ((TextView) v(R.id.month)).getText().toString());
		tapRow(0);
		// Waits until the month search for the new month has finished.
		waitFor(() -> !mManager.getSearchChannelDataExistDyas(mDevice.getDvrId()).isSearchMonth());
		showMonth(2026, 12);
		// Marks cleared by leaving a month are not restored by coming back to it.
		assertEquals(0, marks());
		tapRow(0);
		waitFor(() -> (marks() & dec1to10) == recorded);

		// Logging the device out makes the next month search fail with the search_month_fail
		// toast.
		SCDevice.getInstance().logoutDevice(mDevice.getDvrId());
		showMonth(2026, 11);
		tapRow(0);
		waitFor(() -> toasted(R.string.search_month_fail));
		// After logging in again, the same press is retried and succeeds.
		DevicesManager.getInstance(mMain).deviceLogin(mDevice);
		showMonth(2026, 12);
		tapRow(0);
		waitFor(() -> (marks() & dec1to10) == recorded);
	}

	/** No day, a day without recordings, then day 1 played in the window it was dropped on, and replaced there by the next drop. */
	@Test
	public void droppedChannelPlaysPickedDay() {
		showMonth(2026, 12);
		openDevice();
		// Window 2 is the target, so the checks below show that playback follows the drop target
		// and not window 0.
		drop(1, 2);
		waitFor(() -> toasted(R.string.not_select_date));
		assertFalse(mManager.getPlayVideoData(2).isUsed());
		pickDay(2);
		drop(1, 2);
		waitFor(() -> toasted(R.string.not_found_videos));
		pickDay(1);
		drop(1, 2);
		waitFor(() -> playTime(0) >= at(8, 0) && mManager.getPlayVideoData(2).isPlaySuccessful());
		assertFalse(mManager.getPlayVideoData(0).isUsed());
		TimeBarUtil bar = timeBars().getTimeBarUtil(2);
		assertEquals(2, bar.getVideoHourOfDayInfoList().size());
		// Start times are seconds of the day: 8*3600 = 28800 and 13*3600 = 46800.
		assertEquals(8 * 3600, bar.getVideoHourOfDayInfoList().get(0).getStartSeconds());
		assertEquals(13 * 3600, bar.getVideoHourOfDayInfoList().get(1).getStartSeconds());
		// The selected time moving past the start shows that the bar follows the playing channel.
		waitFor(() -> bar.getSelectTime().getTimeInMillis() / 1000 > at(8, 0));

		// Row 2 is the second channel, channel 1; dropping it on the same window replaces the
		// first one there.
		drop(2, 2);
		waitFor(() -> playTime(1) >= at(8, 0) && mManager.getPlayVideoData(2).getChannel() == 1
				&& mManager.getPlayVideoData(2).isPlaySuccessful());
		assertEquals(8 * 3600, timeBars().getTimeBarUtil(2).getVideoHourOfDayInfoList().get(0).getStartSeconds());
	}

	/** Message 28: the channel is already played back by someone else. */
	@Test
	public void anotherUserPlayingBackStopsTheWindow() {
		// Channel 0 is started for the whole day straight through SCDevice before the UI tries, so
		// the drop below meets a channel already in use.
		SCDevice.getInstance().playStart(mDevice.getDvrId(), 0, 2026, 12, 1, 0, 0, 0, 23, 59, 59, false, 1);
		showMonth(2026, 12);
		openDevice();
		pickDay(1);
		drop(1, 0);
		waitFor(() -> toasted(R.string.more_user_operation_playback));
		assertFalse(mManager.getPlayVideoData(0).isPlayed());
	}

	/** Pressed buttons show their pressed image for 300 ms (sendDelayTimeMsg). */
	@Test
	public void toolBarControlsTheSelectedWindow() {
		playDay1();
		click(R.id.playback_pause_btn);
		assertEquals(mMain.getString(R.string.pause_status), speed());
		assertEquals(R.drawable.playback_remuseplayer2, image(R.id.playback_pause_btn));
		idle(300);
		// After the 300 ms delay the pressed image gives way to the selector again.
		assertEquals(R.drawable.playback_remuseplayer_selector, image(R.id.playback_pause_btn));
		long paused = playTime(0);
		sleep(1500);
		// 1500 ms of real time must not move a paused play time.
		assertEquals(paused, playTime(0));
		click(R.id.playback_pause_btn);
		assertEquals("x1", speed());
		click(R.id.playback_fast_btn);
		assertEquals("x2", speed());
		for (int i = 0; i < 6; i++) {
			click(R.id.playback_flow_btn);
		}
		assertEquals("1/16", speed());
		long before = playTime(0);
		click(R.id.playback_next_frame_btn);
		assertEquals(mMain.getString(R.string.stepin), speed());
		// A step forward advances play time even though playback has been slowed.
		assertTrue(playTime(0) > before);

		click(R.id.playback_sound_btn);
		assertTrue(mManager.getPlayVideoData(0).isOpenAudio());
		idle(300);
		assertEquals(R.drawable.live_open_sound_selector, image(R.id.playback_sound_btn));
		// Counting files beforehand makes the check independent of files written earlier.
		int pictures = new File(ApplicationAttr.getSnapshotImageDir()).list().length;
		click(R.id.playback_capture_btn);
		waitFor(() -> toasted(R.string.snapshot_done));
		waitFor(() -> new File(ApplicationAttr.getSnapshotImageDir()).list().length == pictures + 1);
		click(R.id.playback_record_btn);
		idle(300);
		assertEquals(R.drawable.live_play_record_selector, image(R.id.playback_record_btn));
		click(R.id.playback_record_btn);
		waitFor(() -> toasted(R.string.record_done));
		waitFor(() -> new File(ApplicationAttr.getRecordVideoDir()).list().length == 1);

		click(R.id.playback_stop_btn);
		// Stop leaves the channel not playing, so its play time reads -1.
		assertEquals(-1, playTime(0));
		click(R.id.playback_playall_btn);
		waitFor(() -> playTime(0) >= at(8, 0));
		click(R.id.playback_stopall_btn);
		assertEquals(-1, playTime(0));
	}

	@Test
	public void timeBarSeeksZoomsAndHides() {
		playDay1();
		View bar = timeBars().getChildAt(0);
		// secondsToX maps 13:30, 48600 seconds into the day, to an x position on bar 0.
		float x = timeBars().getTimeBarUtil(0).secondsToX(13 * 3600 + 1800);
		touch(bar, MotionEvent.ACTION_DOWN, x, bar.getHeight() / 2);
		touch(bar, MotionEvent.ACTION_UP, x, bar.getHeight() / 2);
		waitFor(() -> playTime(0) >= at(13, 30));
		click(R.id.scale_button);
		// Zooming in halves the span from 24 h to 12 h, and reduce_button restores it.
		assertEquals(12 * 3600, timeBars().getTimeBarUtil(0).getSpanSeconds());
		click(R.id.reduce_button);
		assertEquals(24 * 3600, timeBars().getTimeBarUtil(0).getSpanSeconds());
		click(R.id.playback_hide_timebar_btn);
		assertEquals(View.GONE, timeBars().getVisibility());
		click(R.id.playback_hide_timebar_btn);
		assertEquals(View.VISIBLE, timeBars().getVisibility());
		click(R.id.playback_hide_devicelist_btn);
		assertEquals(View.GONE, v(R.id.list_linearlayout).getVisibility());
		click(R.id.playback_hide_devicelist_btn);
		assertEquals(View.VISIBLE, v(R.id.list_linearlayout).getVisibility());
		click(R.id.in_fullplay_screen_btn);
		assertEquals(View.GONE, v(R.id.rxcam_titlebar).getVisibility());
		assertEquals(View.GONE, v(R.id.playback_tool_bar).getVisibility());
		assertEquals(View.VISIBLE, v(R.id.full_screen_playback_tool_bar).getVisibility());
		click(R.id.out_fullplay_screen_btn);
		assertEquals(View.VISIBLE, v(R.id.rxcam_titlebar).getVisibility());
		assertEquals(View.VISIBLE, v(R.id.playback_tool_bar).getVisibility());
		assertEquals(View.GONE, v(R.id.full_screen_playback_tool_bar).getVisibility());
	}

	/** Two channels ticked in the list, searched, played, paused, sped and sought together. */
	@Test
	public void syncPlaysPickedChannelsTogether() {
		showMonth(2026, 12);
		pickDay(1);
		// Sync is ticked and the day picked before the channels are ticked in rows 1 and 2 and
		// searched together.
		click(R.id.playback_sync_checkbox);
		openDevice();
		tapRow(1);
		tapRow(2);
		click(R.id.playback_search_channels_time);
		waitFor(() -> timeBars().getTimeBarUtil(1).getVideoHourOfDayInfoList().size() == 2);
		assertEquals(2, timeBars().getTimeBarUtil(0).getVideoHourOfDayInfoList().size());
		// The search only fills the time bars; playback is not started yet.
		assertEquals(-1, playTime(0));
		// On a synced set that is not playing, the pause button starts both channels, and a second
		// press pauses them.
		click(R.id.playback_pause_btn);
		waitFor(() -> playTime(0) > at(8, 0) && playTime(1) > at(8, 0));
		click(R.id.playback_pause_btn);
		long t0 = playTime(0), t1 = playTime(1);
		sleep(1500);
		assertEquals(t0, playTime(0));
		assertEquals(t1, playTime(1));
		click(R.id.playback_fast_btn);
		assertEquals("x2", speed());
		// Speed index 5 on window 1 goes with x2, so the speed change reaches both channels.
		assertEquals(5, mManager.getPlayVideoData(1).getPlaySpeedIndex());
		View bar = timeBars().getChildAt(1);
		float x = timeBars().getTimeBarUtil(1).secondsToX(13 * 3600 + 1800);
		touch(bar, MotionEvent.ACTION_DOWN, x, bar.getHeight() / 2);
		touch(bar, MotionEvent.ACTION_UP, x, bar.getHeight() / 2);
		// One seek on bar 1 moves both synced channels.
		waitFor(() -> playTime(0) >= at(13, 30) && playTime(1) >= at(13, 30));
	}

	/**
	 * On the 4 slots of playback: a channel drop, which counts the used windows, a device drop,
	 * which clears the slots after its channels, and a layout reset, which stops the windows.
	 */
	@Test
	public void fourSlotsTakeDropsAndLayoutReset() {
		playDay1();
		// Row 0 is the device itself, so its channels fill the free windows, and window 3 ends up
		// playing channel 3.
		drop(0, 0);
		waitFor(() -> playTime(3) >= at(8, 0) && mManager.getPlayVideoData(3).isPlaySuccessful());
		// The layout reset leaves window 3 paused and its channel stopped.
		mManager.selectedModeAndRefreshViews(4, true, false, false);
		assertTrue(mManager.getPlayVideoData(3).isPause());
		assertEquals(-1, playTime(3));
	}

	/** A double tap on a window shows it alone, one window a page, and another brings the four back. */
	@Test
	public void doubleTapShowsTheWindowAlone() {
		playDay1();
		ViewPager pager = (ViewPager) v(R.id.pager);
		View w = mManager.getCurrMultiViewLayout().getChildAt(0);
		for (int tap = 0; tap < 4; tap++) {
			// Down, up, down, up at the first window's centre, with 100 ms between events, is a
			// double tap.
			touch(pager, tap % 2 == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_UP, w.getRight() / 2, w.getBottom() / 2);
			// The last 400 ms is longer than the platform's double-tap timeout, so the gesture
			// completes.
			idle(tap == 3 ? 400 : 100);
		}
		// After the double tap the pager has four pages with one window each.
		assertEquals(4, pager.getAdapter().getCount());
		assertEquals(1, mManager.getCurrMultiViewLayout().getChildCount());
		// The channel keeps playing through the layout change.
		waitFor(() -> playTime(0) > at(8, 0) + 1);
	}
}
