/*
 * End-to-end tests of alarm push: the alarm manager's switches, bindings kept in step with
 * devices, and posted alarm notifications. splash stores DVRs, loads them as the splash screen
 * does and waits for their logins; it must run before the activity is built, and SmartPushManager
 * must be initialised before bind is called. The app only queues service starts, so runNextService
 * plays the system's part and runs the queued start. raiseAlarmOfBoundDevice is the shared setup
 * for the notification tests, and leaves exactly one notification posted.
 */
package com.dallatia.rxcamhd.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TabHost;

import com.dallatia.rxcam.customwidget.DataUpdater;
import com.dallatia.rxcam.customwidget.Intents;
import com.dallatia.rxcam.customwidget.ProgressDialog;
import com.dallatia.rxcam.customwidget.Switch;
import com.dallatia.rxcam.db.DBhelper;
import com.dallatia.rxcam.db.DevicesManager;
import com.dallatia.rxcam.network.SCDevice;
import com.dallatia.rxcam.pushmanager.PushServer;
import com.dallatia.rxcam.pushmanager.SmartPushManager;
import com.dallatia.rxcam.service.NotificationService;
import com.dallatia.rxcam.service.PushRegisterIntentService;
import com.dallatia.rxcam.util.AppUtil;
import com.dallatia.rxcam.viewdata.PlayVideoData;
import com.dallatia.rxcamhd.TestSupport;
import com.dallatia.rxcamhd.customadapter.SettingItemInfoAdapter;
import com.dallatia.rxcamhd.mediamanager.PlayVideoViewerManager;
import com.quavavel.R;

import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

/** Alarm push: the alarm manager's switches, reconciling bindings, alarm notifications. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h600dp-land-mdpi")
public class AlarmPushJobsTest {
	/**
	 * The tests expect the first logged-in DVR to report MAC1 and the second MAC2: deleting DVR1
	 * unbinds MAC1, and re-pointing DVR2 unbinds MAC2.
	 */
	static final String MAC1 = "02:00:00:00:00:01", MAC2 = "02:00:00:00:00:02";
	Application app;

	@Before
	public void setUp() {
		TestSupport.resetApp();
		app = RuntimeEnvironment.getApplication();
	}

	/** Stores the DVRs of stubs/dvrs.txt as DVR1.., does what the splash does and waits for their logins. */
	static void splash(Application app, String... ipAndPassword) {
		// The data updater is attached before the devices are loaded, so the login results reach
		// it.
		SCDevice.getInstance().setDataUpdater(DataUpdater.getInstance());
		// The arguments come in ip/password pairs, and pair k is stored as DVRk: four arguments
		// give DVR1 and DVR2.
		for (int i = 0; i < ipAndPassword.length; i += 2) {
			DBhelper.getInstance(app).insertEyeHomeDevice("DVR" + (i / 2 + 1), ipAndPassword[i], 8000, "",
					"admin", ipAndPassword[i + 1], 4, 0, "");
		}
		AppUtil.init(app);
		AppUtil.loadAllDevicesFromDB(app);
		// The flag is set by hand because the splash, not run here, would normally set it once the
		// library is up.
		Intents.isInitLib = true;
		// Polls until every named device has a login response, and fails the test after 20 s.
		TestSupport.waitFor(() -> {
			for (int i = 1; i <= ipAndPassword.length / 2; i++) {
				if (DevicesManager.getInstance(app).getEyeHomeDeviceByDevName("DVR" + i).getLoginRsp() == null) return false;
			}
			return true;
		}, 20000);
	}

	/** Runs the next service start the app asked for, as the system would. */
	void runNextService() {
		// Takes the oldest service start the app queued, or null when none is waiting.
		Intent intent = shadowOf(app).getNextStartedService();
		assertNotNull("no service started", intent);
		// Only two service classes are told apart here: any start that is not for
		// NotificationService is run as a PushRegisterIntentService.
		if (intent.getComponent().getClassName().equals(NotificationService.class.getName())) {
			Robolectric.buildService(NotificationService.class, intent).create().startCommand(0, 1);
		} else {
			Robolectric.buildService(PushRegisterIntentService.class, intent).create().startCommand(0, 1);
		}
	}

	SmartPushManager push() {
		return SmartPushManager.getInstance(app);
	}

	Switch rowSwitch(ListView list) {
		// Idling first lets the list lay out its rows again after any change to the adapter, so
		// child 0 is the current first row.
		shadowOf(Looper.getMainLooper()).idle();
		return (Switch) list.getChildAt(0).findViewById(R.id.alarm_push_switch);
	}

	static void openSetting(MainFragmentActivity act, int icon) {
		((TabHost) act.findViewById(android.R.id.tabhost)).setCurrentTabByTag("setting");
		shadowOf(Looper.getMainLooper()).idle();
		ListView items = (ListView) act.findViewById(R.id.setting_itemlist);
		for (int i = 0; i < items.getAdapter().getCount(); i++) {
			// Menu items are found by icon resource, so the test does not depend on their order.
			if (((SettingItemInfoAdapter.SettingItem) items.getAdapter().getItem(i)).itemImag == icon) {
				items.performItemClick(items.getAdapter().getView(i, null, items), i, -1);
			}
		}
		// This second idle lets the chosen page's fragment come up before the caller looks up its
		// views.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void alarmManagerSwitchInitialisesThenBindsAndUnbinds() {
		splash(app, "127.0.0.1", "123456");
		MainFragmentActivity act = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
		openSetting(act, R.drawable.menu_alarm);
		ListView list = (ListView) act.findViewById(R.id.alarmlistview);
		assertEquals(1, list.getAdapter().getCount());

		// Before push is initialised, a switch click shows the no_init_error toast and queues the
		// init service instead of binding.
		rowSwitch(list).performClick();
		assertEquals(app.getString(R.string.no_init_error), ShadowToast.getTextOfLatestToast());
		runNextService();
		assertTrue(SmartPushManager.isInit);
		// Initialising does not bind, so the switch stays off.
		assertFalse(rowSwitch(list).isChecked());

		// The second click queues a bind, shown under a ProgressDialog; the wait ends once a
		// dialog has appeared and been closed again.
		rowSwitch(list).performClick();
		runNextService();
		TestSupport.waitFor(() -> !ShadowDialog.getShownDialogs().isEmpty()
				&& !ShadowDialog.getLatestDialog().isShowing(), 20000);
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		assertTrue(push().isBound(MAC1));
		assertTrue(rowSwitch(list).isChecked());

		rowSwitch(list).performClick();
		runNextService();
		// Unbinding runs asynchronously, so both the binding and the switch are polled.
		TestSupport.waitFor(() -> !push().isBound(MAC1) && !rowSwitch(list).isChecked(), 20000);
	}

	@Test
	public void switchOfDeviceNotLoggedInBindsItsPushId() {
		// This device is stored before the splash with a wrong password and its push id MAC2, so
		// it is the first row and never logs in.
		DBhelper.getInstance(app).insertEyeHomeDevice("Offline", "127.0.0.2", 8000, "", "admin", "wrong", 8, 0, MAC2);
		splash(app, "127.0.0.1", "123456");
		push().init();
		MainFragmentActivity act = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
		openSetting(act, R.drawable.menu_alarm);
		ListView list = (ListView) act.findViewById(R.id.alarmlistview);
		shadowOf(Looper.getMainLooper()).idle();
		Switch offline = (Switch) list.getChildAt(0).findViewById(R.id.alarm_push_switch);
		assertFalse(DevicesManager.getInstance(app).getEyeHomeDeviceByDevName("Offline").isLogined());

		// The click shows login_fail, yet the queued service still binds the push id stored for
		// the device.
		offline.performClick();
		assertEquals(app.getString(R.string.login_fail), ShadowToast.getTextOfLatestToast());
		runNextService();
		TestSupport.waitFor(() -> push().isBound(MAC2) && rowSwitch(list).isChecked(), 20000);
		// Only the clicked device is bound, not the logged-in DVR1.
		assertFalse(push().isBound(MAC1));
	}

	@Test
	public void deletingOrLoggingInDevicesUnbindsMacsNoDeviceHas() {
		splash(app, "127.0.0.1", "123456", "127.0.0.2", "888888");
		push().init();
		// Both MACs are bound directly, so the test can watch which one the app later removes.
		push().bind(MAC1);
		push().bind(MAC2);
		MainFragmentActivity act = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
		openSetting(act, R.drawable.setting_devicemanage);
		ListView devices = (ListView) ((android.view.ViewGroup) act.findViewById(R.id.setting_items_content)).getChildAt(0);
		// Deleting row 0, DVR1, must unbind MAC1 only, because DVR2 still has MAC2.
		devices.getChildAt(0).findViewById(R.id.item_del).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_prompt_ok).performClick();
		TestSupport.waitFor(() -> !push().isBound(MAC1), 20000);
		assertTrue(push().isBound(MAC2));

		// DVR2 edited to the DVR at 127.0.0.3: its old MAC goes once it is logged in again
		devices.performItemClick(devices.getChildAt(0), 0, -1);
		((android.widget.EditText) act.findViewById(R.id.dev_ip_text)).setText("127.0.0.3");
		((android.widget.EditText) act.findViewById(R.id.dev_port_text)).setText("9000");
		((android.widget.EditText) act.findViewById(R.id.dev_username_text)).setText("viewer");
		((android.widget.EditText) act.findViewById(R.id.dev_passwd_text)).setText("000000");
		// Saving the edit re-logs DVR2 in at its new address; the wait is longer because of that
		// new login.
		act.findViewById(R.id.head_action_btn).performClick();
		TestSupport.waitFor(() -> !push().isBound(MAC2), 30000);
	}

	/** DVR1 bound for push, an alarm of it raised at the push server, its notification. */
	Notification raiseAlarmOfBoundDevice() {
		splash(app, "127.0.0.1", "123456", "127.0.0.2", "888888");
		push().init();
		push().bind(MAC1);
		// Raising the alarm at PushServer sends a broadcast that the idle delivers; its receiver
		// queues a service, and running that service posts the notification.
		PushServer.getInstance().raiseAlarm(app, MAC1, 1, 1790000000L);
		shadowOf(Looper.getMainLooper()).idle();
		runNextService();
		List<Notification> posted = notifications().getAllNotifications();
		assertEquals(1, posted.size());
		return posted.get(0);
	}

	ShadowNotificationManager notifications() {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
	}

	@Test
	public void alarmOfBoundDeviceNotifiesAndOfUnboundNot() {
		Notification n = raiseAlarmOfBoundDevice();
		assertEquals("DVR1", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		// Alarm type 1 is shown with the text "Video loss", under the device's name as the title.
		assertEquals("Video loss", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

		// A message for MAC2, which was never bound, is broadcast on the same action and must add
		// no notification.
		Intent gcm = new Intent(Intents.ACTION_PROGRESS_TK_MSG);
		gcm.putExtra("uid", MAC2);
		gcm.putExtra("event_type", "0");
		gcm.putExtra("event_time", "1790000000");
		app.sendBroadcast(gcm);
		shadowOf(Looper.getMainLooper()).idle();
		runNextService();
		assertEquals(1, notifications().getAllNotifications().size());
	}

	@Test
	public void openingNotificationPlaysAlarmChannelLiveAndClearsIt() {
		Notification n = raiseAlarmOfBoundDevice();
		// The notification's content intent is launched into the activity as the system would on a
		// tap.
		Intent saved = shadowOf(n.contentIntent).getSavedIntent();
		ActivityController<MainFragmentActivity> main = Robolectric.buildActivity(MainFragmentActivity.class, saved).setup();
		MainFragmentActivity act = main.get();
		// Advancing the clock by 2 s lets the activity's delayed messages run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals("live", ((TabHost) act.findViewById(android.R.id.tabhost)).getCurrentTabTag());
		TestSupport.waitFor(() -> {
			PlayVideoData window = PlayVideoViewerManager.getInstance().getPlayVideoData(0);
			return "DVR1".equals(window.getDeviceName()) && window.getChannel() == 0 && window.isPlayed();
		}, 20000);
		// Opening the alarm clears its notification.
		assertEquals(0, notifications().getAllNotifications().size());

		// leaving and coming back doesn't open the alarm again
		TabHost tabs = (TabHost) act.findViewById(android.R.id.tabhost);
		tabs.setCurrentTabByTag("picture");
		// A full stop and restart must not reprocess the launch intent, so the picture tab stays
		// selected.
		main.pause().stop().restart().start().resume();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals("picture", tabs.getCurrentTabTag());
	}

	@Test
	public void exitCancelsTheDevicesNotificationsWhileItsDialogShows() {
		raiseAlarmOfBoundDevice();
		Robolectric.buildActivity(MainFragmentActivity.class).setup();
		// mHandler is static, so the exit message reaches the activity just built.
		MainFragmentActivity.mHandler.sendEmptyMessage(Intents.ACTION_EXIT_APP);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// The notifications are already cancelled while the exit dialog is still up, before the
		// library is de-initialised.
		assertEquals(0, notifications().getAllNotifications().size());
		TestSupport.waitFor(() -> Intents.isDeInitLib, 20000);
	}
}
