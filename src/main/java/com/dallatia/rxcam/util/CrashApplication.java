package com.dallatia.rxcam.util;

import android.app.Activity;
import android.app.Application;

import com.dallatia.rxcam.db.ApplicationAttr;

import java.util.ArrayList;
import java.util.List;

/**
 * The application: sets the media folders up at start and keeps the list of running activities.
 */
public class CrashApplication extends Application {

	private List<Activity> mActivityList = new ArrayList<Activity>();

	@Override
	public void onCreate() {
		super.onCreate();
		ApplicationAttr.init(this);
	}

	public void addActivity(Activity activity) {
		if (!mActivityList.contains(activity)) {
			mActivityList.add(activity);
		}
	}

	public void removeActivity(Activity activity) {
		mActivityList.remove(activity);
	}
}
