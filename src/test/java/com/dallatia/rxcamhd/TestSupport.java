package com.dallatia.rxcamhd;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dallatia.rxcam.customwidget.DataUpdater;
import com.dallatia.rxcam.customwidget.Intents;
import com.dallatia.rxcam.db.DBhelper;
import com.dallatia.rxcam.db.DevicesManager;
import com.dallatia.rxcam.network.SCDevice;
import com.dallatia.rxcam.pushmanager.PushServer;
import com.dallatia.rxcam.pushmanager.SmartPushManager;
import com.dallatia.rxcam.service.NotificationService;
import com.dallatia.rxcam.util.TimerTaskManager;
import com.dallatia.rxcamhd.activity.LiveFragment;
import com.dallatia.rxcamhd.mediamanager.PlayVideoViewerManager;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Test plumbing: Robolectric keeps one class loader for the whole run, so the app's singletons
 * and static flags are dropped before each test, and a wait that lets the main looper run while
 * the stand-ins answer from their own threads.
 */
public final class TestSupport {

	public interface Condition {
		boolean met();
	}

	private TestSupport() {
	}

	public static void resetApp() {
		SCDevice.destroyAll();
		for (Class<?> c : new Class<?>[] { SCDevice.class, DBhelper.class, DevicesManager.class,
				SmartPushManager.class, PushServer.class, DataUpdater.class, TimerTaskManager.class,
				PlayVideoViewerManager.class }) {
			for (Field f : c.getDeclaredFields()) {
				int m = f.getModifiers();
				if (Modifier.isStatic(m) && !Modifier.isFinal(m) && !f.getType().isPrimitive()) {
					try {
						f.setAccessible(true);
						if (f.get(null) instanceof DBhelper) {
							((DBhelper) f.get(null)).destroy();
						}
						f.set(null, null);
					} catch (IllegalAccessException e) {
						throw new AssertionError(e);
					}
				}
			}
		}
		SmartPushManager.isInit = false;
		Intents.isInitLib = false;
		Intents.isStartInit = false;
		Intents.isDeInitLib = false;
		LiveFragment.isLiveToStop = false;
		LiveFragment.isOpenAudio = false;
		NotificationService.mNotificationInfoList.clear();
	}

	/** Runs the main looper until the condition holds, failing after timeoutMs. */
	public static void waitFor(Condition condition, long timeoutMs) {
		long end = System.currentTimeMillis() + timeoutMs;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.met()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("condition not met in " + timeoutMs + " ms");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
}
