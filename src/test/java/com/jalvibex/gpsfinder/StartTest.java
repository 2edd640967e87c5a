package com.jalvibex.gpsfinder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.TabHost;

import com.jalvibex.library.SatFinderActivities.DomeTrack;
import com.jalvibex.library.SatFinderActivities.FinderTrack;
import com.jalvibex.library.SatFinderActivities.GroundTrack;

import device.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 1: the launcher opens the splash, which hands over to the three tabs. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Test
	public void splashHandsOverToThreeTabsThatStartTheirActivitiesAndViews() {
		Device device = new Device();
		TabLayout tabs = device.launch();
		TabHost host = tabs.getTabHost();
		assertEquals(3, host.getTabWidget().getTabCount());
		Class<?>[] activities = { GroundTrack.class, DomeTrack.class, FinderTrack.class };
		int[] views = { R.id.GroundView01, R.id.DomeView01, R.id.finderView };
		for (int i = 0; i < 3; i++) {
			device.showTab(i);
			assertTrue(activities[i].isInstance(tabs.getLocalActivityManager().getCurrentActivity()));
			assertNotNull(device.tabView().findViewById(views[i]));
		}
	}
}
