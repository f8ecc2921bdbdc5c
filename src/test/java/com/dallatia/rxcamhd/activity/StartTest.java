/*
 * Checks that the splash opens the main screen and finishes, then switches the main screen through
 * each tab in turn. For each tab it finds the tab's fragment by the tab's tag, checks that the
 * fragment is added and resumed, and checks the title. The main screen is built from the intent
 * the splash started.
 */
package com.dallatia.rxcamhd.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.TabHost;
import android.widget.TextView;

import com.quavavel.R;
import com.dallatia.rxcamhd.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h600dp-land-mdpi")
public class StartTest {

	@Before
	public void setUp() {
		TestSupport.resetApp();
	}

	@Test
	public void splashOpensMainScreenAndEachTabOpensItsFragment() {
		StartupActivity splash = Robolectric.setupActivity(StartupActivity.class);
		// A one-element array lets the lambda keep the intent it found; the splash has up to 20
		// seconds to start it.
		Intent[] next = { null };
		TestSupport.waitFor(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null, 20000);
		assertEquals(MainFragmentActivity.class.getName(), next[0].getComponent().getClassName());
		assertTrue(splash.isFinishing());

		MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class, next[0]).setup().get();
		TabHost tabs = (TabHost) main.findViewById(android.R.id.tabhost);
		TextView title = (TextView) main.findViewById(R.id.navigationbar_module_title);
		// Setting is not last, so after the loop its fragment is one that has been left.
		String[] tags = { "playback", "localplay", "picture", "setting", "live" };
		int[] titles = { R.string.menu_playback_title, R.string.menu_localvideo_title,
				R.string.menu_picture_title, R.string.menu_configuration_title, R.string.menu_live_title };
		for (int i = 0; i < tags.length; i++) {
			tabs.setCurrentTabByTag(tags[i]);
			TestSupport.waitFor(() -> true, 0);
			Fragment fragment = main.getSupportFragmentManager().findFragmentByTag(tags[i]);
			assertNotNull(tags[i], fragment);
			assertTrue(tags[i], fragment.isAdded() && fragment.isResumed());
			assertEquals(main.getString(titles[i]), title.getText().toString());
		}
		// A tab that is left keeps its fragment detached rather than removed, so it can still be
		// found by tag.
		assertTrue(main.getSupportFragmentManager().findFragmentByTag("setting").isDetached());
	}
}
