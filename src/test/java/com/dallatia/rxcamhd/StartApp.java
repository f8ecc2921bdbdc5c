/*
 * Starts StartupActivity under Robolectric, polls for the activity the splash starts, then builds
 * MainFragmentActivity from that intent so it receives whatever the splash put in it. It draws the
 * decor view into a PNG and prints the navigation title shown for each of the five tab tags.
 */
package com.dallatia.rxcamhd;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.dallatia.rxcamhd.activity.MainFragmentActivity;
import com.dallatia.rxcamhd.activity.StartupActivity;
import com.quavavel.R;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README): runs StartupActivity on the Robolectric host with the stand-ins,
 * waits out the splash, opens the main screen it starts, writes target/main-screen.png and prints
 * the shown title and the tabs. Not a test: surefire's default includes skip it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1024dp-h600dp-land-mdpi")
public class StartApp {

	@Test
	public void start() throws Exception {
		StartupActivity splash = Robolectric.setupActivity(StartupActivity.class);
		Intent next = null;
		// Up to 100 rounds of 100 ms: the sleep lets background work run in real time, and idle
		// runs what it posted to the main looper; after about 10 seconds it gives up.
		for (int i = 0; i < 100 && next == null; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
			next = shadowOf(splash).getNextStartedActivity();
		}
		if (next == null) {
			throw new AssertionError("the splash did not open the main screen");
		}
		ActivityController<MainFragmentActivity> controller = Robolectric.buildActivity(MainFragmentActivity.class, next).setup();
		Activity main = controller.get();
		shadowOf(Looper.getMainLooper()).idle();
		View root = main.getWindow().getDecorView();
		// NATIVE graphics mode makes draw produce real pixels; the size is the decor view's after
		// setup laid it out.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File("target/main-screen.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		TabHost tabHost = (TabHost) main.findViewById(android.R.id.tabhost);
		System.out.println("Title: " + ((TextView) main.findViewById(R.id.navigationbar_module_title)).getText());
		System.out.println("Tabs:");
		for (String tag : new String[] {"live", "playback", "localplay", "picture", "setting"}) {
			// Idling after each switch lets the tab's posted work set the title before it is read.
			tabHost.setCurrentTabByTag(tag);
			shadowOf(Looper.getMainLooper()).idle();
			System.out.println("  " + tag + ": "
					+ ((TextView) main.findViewById(R.id.navigationbar_module_title)).getText());
		}
		System.out.println("Screen: " + png.getAbsolutePath());
	}
}
