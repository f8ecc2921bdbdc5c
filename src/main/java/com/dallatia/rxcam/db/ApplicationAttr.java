package com.dallatia.rxcam.db;

import android.content.Context;

import java.io.File;

/**
 * Where the app keeps its media: snapshots and recordings go into folders under the app's external
 * files dir (its files dir when there is no external storage). The paths end with "/" so a file
 * name can be appended directly.
 */
public class ApplicationAttr {

	private static String mRootDir;

	/** Takes the base folder from the context; called when the application starts. */
	public static void init(Context context) {
		File root = context.getExternalFilesDir(null);
		if (root == null) {
			root = context.getFilesDir();
		}
		mRootDir = root.getAbsolutePath() + File.separator;
	}

	public static String getSnapshotImageDir() {
		return getDir("snapshot");
	}

	public static String getRecordVideoDir() {
		return getDir("record");
	}

	private static String getDir(String name) {
		File dir = new File(mRootDir + name);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir.getAbsolutePath() + File.separator;
	}
}
