/*
 * Checks what the application holds right after start-up from its bundled orbit resources. It
 * expects thirty satellites in four constellations, each satellite coloured like its
 * constellation, and a toast saying the bundled orbits are old. A second case stores a fresher
 * copy of every orbit in the app's private preferences, keyed by each orbit's TLE id. It then
 * reruns onCreate, so the stored copies must replace the bundled ones and no toast may appear.
 */
package com.jalvibex.gpsfinder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.jalvibex.library.SatFinderObjects.CyConstellation;
import com.jalvibex.library.SatFinderObjects.CyConstellationSat;
import com.jalvibex.library.SatFinderObjects.Satellite;

import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Job 2: the bundled satellites and constellations at start, and the old-data toast. */
@RunWith(RobolectricTestRunner.class)
public class BundledDataTest {
	final GPSFinderApp app = (GPSFinderApp) RuntimeEnvironment.getApplication();

	/** Today's epoch in the YYDDD.ddd form the orbit data uses. */
	static double epochNow() {
		// The hour is divided by 24, so the day fraction moves in whole hours and minutes are
		// dropped; a two-digit year 7, day 45 and hour 18 give 7 * 1000 + 45 + 0.75 = 7045.75.
		Calendar now = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		return now.get(Calendar.YEAR) % 100 * 1000 + now.get(Calendar.DAY_OF_YEAR)
				+ now.get(Calendar.HOUR_OF_DAY) / 24.0;
	}

	@Test
	public void bundledSatellitesGetTheirConstellationsColourAndPrnLabelAndOldDataIsToasted() {
		assertEquals(30, app.getSats().size());
		assertEquals(4, app.getConstellations().size());
		Set<Integer> colours = new HashSet<>();
		for (CyConstellation con : app.getConstellations()) {
			colours.add(con.getColor());
			for (CyConstellationSat sat : con.getSats())
				assertEquals(con.getColor(), app.getSats().get(sat.getID()).getColor());
		}
		// Four distinct colours means no two constellations share one.
		assertEquals(4, colours.size());
		assertEquals("PRN 13", app.getSats().get(24876).getLabel());
		String toast = ShadowToast.getTextOfLatestToast();
		// The toast must begin with the resource text followed by the formatted bundled epoch.
		assertTrue(toast, toast.startsWith(app.getString(R.string.old_sats_toast1) + " Sun, Nov 1, 2026"));
	}

	@Test
	public void storedFresherOrbitsWinAndGiveNoToast() {
		SharedPreferences.Editor prefs = app.getSharedPreferences(GPSFinderApp.MY_PREFS, Context.MODE_PRIVATE).edit();
		for (Satellite sat : app.getSats().values()) {
			// A copy is changed, so the app's own satellite objects keep their bundled epochs
			// until the reload.
			Satellite fresh = new Satellite(sat);
			fresh.setEpoch(epochNow());
			prefs.putString(fresh.getTLEID(), fresh.getTLEString());
		}
		// commit writes synchronously, so the onCreate below reads the stored strings.
		prefs.commit();
		// Clears the toast from the first start, so only a toast raised by this onCreate would be
		// seen.
		ShadowToast.reset();
		app.onCreate();
		assertEquals(epochNow(), app.getSats().get(24876).getEpoch(), 1e-9);
		assertNull(ShadowToast.getLatestToast());
	}
}
