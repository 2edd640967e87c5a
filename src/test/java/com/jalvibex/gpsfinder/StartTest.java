/*
 * Checks start-up through Device.launch. The launcher's splash hands over to a TabLayout with
 * three tabs, which run GroundTrack, DomeTrack and FinderTrack in turn, each holding its own view.
 * A second case takes the splash through pause, stop, restart and resume. It then checks that the
 * splash image's bitmap is not recycled.
 */
package com.jalvibex.gpsfinder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TabHost;

import com.jalvibex.library.SatFinderActivities.DomeTrack;
import com.jalvibex.library.SatFinderActivities.FinderTrack;
import com.jalvibex.library.SatFinderActivities.GroundTrack;

import device.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Job 1: the launcher opens the splash, which hands over to the three tabs. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Test
	public void splashHandsOverToThreeTabsThatStartTheirActivitiesAndViews() {
		Device device = new Device();
		TabLayout tabs = device.launch();
		TabHost host = tabs.getTabHost();
		assertEquals(3, host.getTabWidget().getTabCount());
		// activities and views are parallel arrays indexed by tab position 0 to 2.
		Class<?>[] activities = { GroundTrack.class, DomeTrack.class, FinderTrack.class };
		int[] views = { R.id.GroundView01, R.id.DomeView01, R.id.finderView };
		for (int i = 0; i < 3; i++) {
			device.showTab(i);
			// The running activity is read from the TabLayout's LocalActivityManager after the tab
			// is shown.
			assertTrue(activities[i].isInstance(tabs.getLocalActivityManager().getCurrentActivity()));
			assertNotNull(device.tabView().findViewById(views[i]));
		}
	}

	@Test
	public void splashLeftAndComeBackToShowsALiveImage() {
		ActivityController<FinderSplash> splash = Robolectric.buildActivity(FinderSplash.class).setup();
		// This order leaves the splash and comes back; a bitmap recycled on stop and not reloaded
		// on return would fail the check below.
		splash.pause().stop().restart().start().resume();
		ImageView image = splash.get().findViewById(R.id.SplashImage);
		assertFalse(((BitmapDrawable) image.getDrawable()).getBitmap().isRecycled());
	}
}
