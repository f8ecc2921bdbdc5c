/*
 * Splash screen, shown in landscape, that starts the app about 2.5 seconds after each resume. A
 * Timer thread runs AppUtil.startInit off the main thread, then posts GOTO_MAINVIEW to a handler
 * built in onCreate on the main thread. That handler links SCDevice to the DataUpdater, runs
 * library init and the device load once guarded by Intents.isInitLib, and replaces this activity
 * with MainFragmentActivity.
 */
package com.dallatia.rxcamhd.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;

import com.dallatia.rxcam.customwidget.DataUpdater;
import com.dallatia.rxcam.customwidget.Intents;
import com.dallatia.rxcam.network.SCDevice;
import com.dallatia.rxcam.util.AppUtil;
import com.quavavel.R;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

/** 启动页面Activity，程序启动页用来初始化项目资源 **/

public class StartupActivity extends Activity {
	private static final String TAG = StartupActivity.class.getSimpleName();

	/**
	 * Created in onCreate; the timer task checks it for null before posting.
	 */
	private Handler mainHandler = null;

	private Timer completedTimer = null;
    private final String dbName="equipment.db";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.welcome);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

		mainHandler = new ProcessHandler(this);
	}

	@Override
	protected void onResume() {
		// A new delay starts on every resume, replacing the one of an earlier resume. onStop
		// cancels it, so leaving early skips init and the start of the main activity.
		if (completedTimer != null) {
			completedTimer.cancel();
		}
		completedTimer = new Timer();
		completedTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				// Runs on the Timer's background thread, so only the posted message touches the
				// UI.
				AppUtil.startInit(getApplicationContext());

				if (mainHandler != null) {
					mainHandler.sendEmptyMessage(Intents.GOTO_MAINVIEW);
				}
			}
		}, 2500);
		super.onResume();
	}

	@Override
	protected void onStop() {
		if (completedTimer != null) {
			completedTimer.cancel();
			completedTimer = null;
		}
		super.onStop();
	}

	// 刷新UI主线程的Handler
	static class ProcessHandler extends Handler {
		WeakReference<StartupActivity> mWeakReference;

		public ProcessHandler(StartupActivity headActivity) {
			mWeakReference = new WeakReference<StartupActivity>(headActivity);
		}

		@Override
		public void handleMessage(Message msg) {
			StartupActivity mStartupActivity = mWeakReference.get();
			if (mStartupActivity != null) {
				switch (msg.what) {
				case Intents.GOTO_MAINVIEW:
					
					// The task has already run by now; cancelling lets the Timer's thread end.
					if (mStartupActivity.completedTimer != null) {
						mStartupActivity.completedTimer.cancel();
					}
					SCDevice.getInstance().setDataUpdater(DataUpdater.getInstance());
					
					// A static flag, so init and the database load happen once per process even if
					// this screen is shown again.
					if(!Intents.isInitLib){
						AppUtil.init(mStartupActivity.getApplicationContext());
						AppUtil.loadAllDevicesFromDB(mStartupActivity.getApplicationContext());
						Intents.isInitLib = true;
					}
										
					Intent intent = new Intent();
					intent.setClass(mStartupActivity, MainFragmentActivity.class);

					mStartupActivity.startActivity(intent);
					// Finishing removes the splash from the back stack, so Back does not return to
					// it.
					mStartupActivity.finish();
					
					break;
				default:
					break;
				}
			}
		}
	}

}
