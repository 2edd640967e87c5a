/*
 * Drives the three tabs through Device. start launches the app and feeds one fix, selectSatellite
 * picks from the Select menu, and text reads a TextView in the tab shown. The cases cover the
 * ground map, touch selection, the sky dome's pass and canvas use, and the finder's bearing, pitch
 * and roll from sensor readings. They also cover location and address display, hiding a
 * constellation, keeping a selection across tabs and pauses, and the preference switches. Several
 * checks read private view fields by name through ReflectionHelpers, so renaming those fields
 * breaks them.
 */
package com.jalvibex.gpsfinder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Address;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.jalvibex.library.CyJMath.JVect3;
import com.jalvibex.library.SatFinderActivities.GroundTrack;
import com.jalvibex.library.SatFinderObjects.CyConstellation;
import com.jalvibex.library.SatFinderObjects.CyConstellationSat;
import com.jalvibex.library.SatFinderObjects.CyVisibility;
import com.jalvibex.library.SatFinderObjects.Satellite;
import com.jalvibex.library.SatFinderViews.DomeView;
import com.jalvibex.library.SatFinderViews.FinderView;
import com.jalvibex.library.SatFinderViews.MapView;

import device.Device;

import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import server.OrbitServer;

/** Jobs 3 to 9 and 11: the three tabs, location, selection and preferences. */
@RunWith(RobolectricTestRunner.class)
public class TabsTest {
	/**
	 * The observer for every start(), in decimal degrees with north and east positive.
	 */
	static final double LAT = 43.6045, LON = 1.4440;
	static final int PRN13 = 24876;
	final Device device = new Device();
	final GPSFinderApp app = (GPSFinderApp) device.app;

	TabLayout start() {
		TabLayout tabs = device.launch();
		// A null address leaves the location shown as coordinates.
		device.fix(LAT, LON, null);
		return tabs;
	}

	void selectSatellite(int id) {
		device.clickMenu(R.string.menu_selectsat);
		// The pick dialog is answered with the name from the app's satellite map.
		device.pick(app.getSats().get(id).getName());
	}

	String text(int id) {
		return ((TextView) device.tabView().findViewById(id)).getText().toString();
	}

	@Test
	public void groundTrackShowsSatellitesAndTheSelectedTracksAndFootprint() {
		start();
		selectSatellite(PRN13);
		MapView map = device.tabView().findViewById(R.id.GroundView01);
		assertEquals(30, device.shownSatellites().size());
		// In satLocs, Y is the horizontal pixel and X the vertical one, since the touch test
		// passes Y then X; Z must equal Y plus half the map width within a pixel, a second copy of
		// the point.
		JVect3 place = ((Hashtable<Integer, JVect3>) ReflectionHelpers.getField(map, "satLocs")).get(PRN13);
		assertTrue(place.X() > 0 && place.Y() > 0 && Math.abs(place.Z() - place.Y() - map.getWidth() / 2) < 1);
		// The selected satellite's past and future track lists must both be filled.
		assertFalse(((List<?>) ReflectionHelpers.getField(map, "selectedTrackPast")).isEmpty());
		assertFalse(((List<?>) ReflectionHelpers.getField(map, "selectedTrackFuture")).isEmpty());
		// The footprint outline holds exactly 100 points.
		assertEquals(100, ((List<?>) ReflectionHelpers.getField(map, "regionView")).size());
	}

	@Test
	public void groundActivityRestoredWithASelectionHandsItToTheMap() {
		Bundle saved = new Bundle();
		saved.putInt("SelectedSatID", PRN13);
		// Built by hand with a saved selection; the map gets the constellations and satellites
		// before start, so the restored id refers to a known satellite.
		ActivityController<GroundTrack> ground = Robolectric.buildActivity(GroundTrack.class).create(saved);
		MapView map = ground.get().findViewById(R.id.GroundView01);
		map.setCons(app.getConstellations());
		map.setSats(app.getSats());
		ground.start().restoreInstanceState(saved).postCreate(saved).resume();
		assertEquals(PRN13, map.getSelectedSatID());
	}

	@Test
	public void touchOnOneSatelliteSelectsItAndSeveralOpenAPickDialog() {
		TabLayout tabs = start();
		MapView map = device.tabView().findViewById(R.id.GroundView01);
		device.shownSatellites();
		// Read after shownSatellites, so satLocs has been filled.
		Hashtable<Integer, JVect3> places = ReflectionHelpers.getField(map, "satLocs");
		int alone = 0, crowded = 0;
		// For each satellite, this counts the places within 50 pixels of the point or of its
		// half-width copy, itself included; one means it stands alone, and the last alone and last
		// crowded ids found are kept.
		for (int id : places.keySet()) {
			int near = 0;
			for (JVect3 other : places.values())
				if (Math.min(Math.hypot(other.X() - places.get(id).X(), other.Y() - places.get(id).Y()),
						Math.hypot(other.X() - places.get(id).X(), other.Z() - places.get(id).Y())) <= 50)
					near++;
			if (near == 1)
				alone = id;
			else
				crowded = id;
		}
		// touch takes x then y, so Y goes first.
		device.touch(map, (float) places.get(alone).Y(), (float) places.get(alone).X());
		assertEquals(alone, map.getSelectedSatID());
		assertEquals(alone, tabs.getSelectedSatID());
		// A touch among several satellites opens the pick dialog instead of selecting one.
		device.touch(map, (float) places.get(crowded).Y(), (float) places.get(crowded).X());
		assertEquals(app.getString(R.string.pick_sat_dialog_title),
				device.dialogTitle());
	}

	@Test
	public void skyDomeShowsThePassOfTheSelectedSatelliteOrSaysNoneIsSelected() {
		start();
		device.showTab(1);
		device.shownSatellites();
		// idle runs pending main-looper work before the banner is read.
		device.idle();
		assertEquals(app.getString(R.string.visibility_banner_no_sat_selected), text(R.id.visibility_banner));
		selectSatellite(PRN13);
		device.shownSatellites();
		device.idle();
		// With a selection the banner hides and the window start and stop fields are filled.
		assertEquals(View.INVISIBLE, device.tabView().findViewById(R.id.visibility_banner).getVisibility());
		assertFalse(text(R.id.window_start).isEmpty());
		assertFalse(text(R.id.window_stop).isEmpty());
		// The pass is a real one: the satellite is up in its middle and down outside it.
		DomeView dome = device.tabView().findViewById(R.id.DomeView01);
		CyVisibility pass = dome.getCurrentOrNextVisibility();
		Satellite sat = dome.getSelectedSat();
		long start = pass.getStart().getTime(), stop = pass.getStop().getTime();
		// The pass must not be over yet and must stop after it starts.
		assertTrue(stop > System.currentTimeMillis() && stop > start);
		// Samples ten minutes before, the midpoint and ten minutes after; only the midpoint must
		// have SEZ Z above zero, above the horizon.
		long[] times = { start - 600000L, (start + stop) / 2, stop + 600000L };
		boolean[] up = { false, true, false };
		for (int i = 0; i < 3; i++) {
			JVect3 p = sat.GetPosition(new Date(times[i]));
			assertEquals(up[i], dome.getGroundLoc().MapECEFtoSEZ(p.X(), p.Y(), p.Z()).Z() > 0);
		}
		// Rise, the samples while up, then set, each at its own time.
		for (int i = 1; i < pass.size(); i++)
			assertTrue(pass.get(i - 1).getEpoch().before(pass.get(i).getEpoch()));
		// Once the view has been open for most of a day, the pass given is still one not yet over.
		ReflectionHelpers.setField(dome, "hack", new Date(System.currentTimeMillis() - 23 * 3600000L));
		dome.setSelectedSatID(PRN13);
		CyVisibility later = dome.getCurrentOrNextVisibility();
		assertTrue(later == null || later.getStop().getTime() > System.currentTimeMillis());
		// Each frame restores no more canvas states than it saves.
		int[] saved = { 0 };
		// The Canvas subclass counts save() and restore(), and restore fails once the count would
		// go below zero; save overloads that take arguments are not counted.
		dome.draw(new Canvas(Bitmap.createBitmap(dome.getWidth(), dome.getHeight(), Bitmap.Config.ARGB_8888)) {
			@Override
			public int save() {
				saved[0]++;
				return super.save();
			}

			@Override
			public void restore() {
				assertTrue("restore without a save", --saved[0] >= 0);
				super.restore();
			}
		});
	}

	@Test
	public void finderTurnsWithTheSensorsAndNamesTheSatelliteToFind() {
		start();
		device.showTab(2);
		selectSatellite(PRN13);
		assertEquals(app.getSats().get(PRN13).getName(), text(R.id.sat_to_find));
		FinderView finder = device.tabView().findViewById(R.id.finderView);
		// Upright, facing north, then facing east.
		device.hold(new float[] { 0f, 9.81f, 0f }, new float[] { 0f, -40f, -23f });
		assertEquals(0, finder.getBearing(), 2);
		assertEquals(0, finder.getPitch(), 2);
		assertEquals(0, finder.getRoll(), 2);
		// Moving the horizontal field component from Z to X turns the bearing a quarter turn, to
		// 90.
		device.hold(new float[] { 0f, 9.81f, 0f }, new float[] { -23f, -40f, 0f });
		assertEquals(90, finder.getBearing(), 2);
		// Tipped back 30 degrees, looking up.
		device.hold(new float[] { 0f, 8.50f, 4.905f }, new float[] { 0f, -40f, -23f });
		assertEquals(30, Math.abs(finder.getPitch()), 2);
	}

	@Test
	@Config(qualifiers = "land")
	public void finderStartedInLandscapeReadsTheSensorsTheLandscapeWay() {
		start();
		device.showTab(2);
		FinderView finder = device.tabView().findViewById(R.id.finderView);
		// Upright on its side, the top of the screen to the left, facing north.
		device.hold(new float[] { 9.81f, 0f, 0f }, new float[] { -40f, 0f, -23f });
		assertEquals(0, finder.getBearing(), 2);
		assertEquals(0, finder.getPitch(), 2);
		assertEquals(0, finder.getRoll(), 2);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void finderPointedWellBelowTheHorizonShowsGround() {
		start();
		device.showTab(2);
		FinderView finder = device.tabView().findViewById(R.id.finderView);
		// The same 30 degree tilt as above, whose sign must now be negative, below the horizon.
		device.hold(new float[] { 0f, 8.50f, 4.905f }, new float[] { 0f, -40f, -23f });
		assertTrue(finder.getPitch() < -20);
		Bitmap frame = Bitmap.createBitmap(finder.getWidth(), finder.getHeight(), Bitmap.Config.ARGB_8888);
		finder.draw(new Canvas(frame));
		// Green over blue is ground; a satellite marker may cover one of the four points.
		int r = Math.min(finder.getWidth(), finder.getHeight()) / 4, ground = 0;
		for (int[] at : new int[][] { { 0, -r }, { -r, 0 }, { r, 0 }, { 0, r } }) {
			int pixel = frame.getPixel(finder.getWidth() / 2 + at[0], finder.getHeight() / 2 + at[1]);
			// In the ARGB int, green is bits 8 to 15 and blue bits 0 to 7; green greater than blue
			// counts as ground.
			if (((pixel >> 8) & 0xff) > (pixel & 0xff))
				ground++;
		}
		// Three of four allows for one point covered by a marker.
		assertTrue(ground >= 3);
	}

	@Test
	public void locationFixesMoveTheObserverAndTheAddressReplacesTheCoordinates() {
		device.launch();
		// A launch with no stored location toasts that none is known.
		assertEquals(app.getString(R.string.no_old_location_toast), ShadowToast.getTextOfLatestToast());
		device.showTab(1);
		device.fix(LAT, LON, null);
		DomeView dome = device.tabView().findViewById(R.id.DomeView01);
		assertEquals(LAT, dome.getGroundLoc().getLatitude(), 1e-9);
		// Coordinates show five decimals and a hemisphere letter each, separated by four spaces.
		assertEquals("43.60450 N    1.44400 E", text(R.id.location));
		Address address = new Address(Locale.US);
		address.setAddressLine(0, "Royal Observatory");
		address.setAddressLine(1, "Greenwich");
		address.setLocality("London");
		address.setCountryName("United Kingdom");
		// The negative longitude is kept in 0 to 360 as 360 - 0.0005 = 359.9995, and the address
		// lines replace the coordinates, with locality and country sharing the last line after a
		// space.
		device.fix(51.4769, -0.0005, address);
		assertEquals(359.9995, dome.getGroundLoc().getLongitude(), 1e-9);
		assertEquals("Royal Observatory\nGreenwich\nLondon United Kingdom", text(R.id.location));
	}

	@Test
	public void untickedConstellationLeavesItsSatellitesOutOfTheViewsAndOutOfReach() {
		start();
		CyConstellation hidden = app.getConstellations().get(0);
		// The first satellite of the first constellation is selected before that constellation is
		// hidden.
		int selected = hidden.getSats().get(0).getID();
		// The selected satellite is hidden too; the map still draws.
		selectSatellite(selected);
		MapView map = device.tabView().findViewById(R.id.GroundView01);
		device.clickMenu(R.string.menu_selectcon);
		// Picking the constellation in this menu toggles it off.
		device.pick(hidden.getName());
		assertFalse(hidden.isActive());
		Hashtable<Integer, ?> shown = device.shownSatellites();
		// With 30 bundled satellites, the shown count drops by the hidden constellation's size.
		assertEquals(30 - hidden.getSats().size(), shown.size());
		for (CyConstellationSat sat : hidden.getSats())
			assertFalse(shown.containsKey(sat.getID()));
		// Hidden satellites wait at the origin of the map, where a touch finds none of them.
		device.touch(map, 0f, 0f);
		assertFalse(app.getString(R.string.pick_sat_dialog_title).equals(device.dialogTitle()));
		assertEquals(selected, map.getSelectedSatID());
	}

	@Test
	public void selectedSatelliteIsSelectedInEveryTabAndComesBackAfterAPause() {
		TabLayout tabs = start();
		selectSatellite(PRN13);
		assertEquals(PRN13, ((MapView) device.tabView().findViewById(R.id.GroundView01)).getSelectedSatID());
		device.showTab(1);
		assertEquals(PRN13, ((DomeView) device.tabView().findViewById(R.id.DomeView01)).getSelectedSat().getObjectID());
		device.showTab(2);
		assertEquals(app.getSats().get(PRN13).getName(), text(R.id.sat_to_find));
		// device.tabs controls the TabLayout; pausing and resuming it must keep the selection in
		// both the TabLayout and the app.
		device.tabs.pause().resume();
		assertEquals(PRN13, tabs.getSelectedSatID());
		assertEquals(PRN13, app.getSelectedSat().getObjectID());
	}

	@Test
	public void preferencesShowThreeSwitchesAndAskingAtStartAsksTheServer() throws Exception {
		device.launch();
		device.clickMenu(R.string.menu_pref);
		// device.top controls the activity on top, here the preference screen.
		PreferenceActivity prefs = (PreferenceActivity) device.top.get();
		for (String key : new String[] { UserPreferences.PREF_AUTO_UPDATE, UserPreferences.PREF_AUTO_TLE_UPDATE,
				UserPreferences.PREF_AUTO_CONFIG_UPDATE })
			assertNotNull(key, (CheckBoxPreference) prefs.findPreference(key));
		((CheckBoxPreference) prefs.findPreference(UserPreferences.PREF_AUTO_UPDATE)).setChecked(true);
		device.back();
		assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean(UserPreferences.PREF_AUTO_UPDATE, false));

		OrbitServer server = OrbitServer.start(app.getString(R.string.tlp_server), OrbitServer.DATA);
		try {
			// A fresh Device launches again; with auto update on and the server running, start-up
			// itself must raise the update offer.
			new Device().launch();
			assertEquals(app.getString(R.string.update_available_title),
					device.dialogTitle());
		} finally {
			server.stop();
		}
	}
}
