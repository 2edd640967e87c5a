/*
 * Tests how GPSFinderApp compares, stores and patches the constellation configuration kept in
 * preferences. The config helper builds a configuration with one constellation file per file date.
 * saveConfigToPreferences stores it, checkConfigChanged compares a candidate with what is stored,
 * and updateConfigCon patches one stored file. onCreate then reloads the stored configuration into
 * the app's constellations and satellites, so each test saves first and reloads before reading
 * results.
 */
package com.jalvibex.gpsfinder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.jalvibex.library.SatFinderObjects.CyAppConstellation;
import com.jalvibex.library.SatFinderObjects.CyAppConstellationConfig;
import com.jalvibex.library.SatFinderObjects.CyConstellation;
import com.jalvibex.library.SatFinderObjects.CyConstellationSat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules job 10 rests on: when a configuration counts as changed, and how it is stored. */
@RunWith(RobolectricTestRunner.class)
public class ConfigRulesTest {
	final GPSFinderApp app = (GPSFinderApp) RuntimeEnvironment.getApplication();

	/**
	 * Files are named "Planes i" with base name planes_i, so two calls with the same arguments
	 * build equal configurations; every constellation holds the same satellite 24876.
	 */
	static CyAppConstellationConfig config(String date, String... fileDates) {
		CyAppConstellationConfig config = new CyAppConstellationConfig("GPSFinder", "by plane", date);
		for (int i = 0; i < fileDates.length; i++) {
			CyAppConstellation file = new CyAppConstellation("Planes " + i, "planes", fileDates[i], "planes_" + i);
			CyConstellation con = new CyConstellation("Plane " + i, "one plane", "");
			con.addSatellite(new CyConstellationSat("GPS BIIR-2 (PRN 13)", "24876", "1997-035A"));
			// Only the first constellation is active, which the last test reads back after a
			// reload.
			con.setActive(i == 0);
			file.addConstellation(con);
			config.addConFile(file);
		}
		return config;
	}

	@Test
	public void configurationChangesWithItsDateAFileDateOrADroppedOrAddedFile() {
		// With nothing saved, any configuration counts as changed.
		assertTrue("nothing stored", app.checkConfigChanged(config("d1", "f1", "f2")));
		app.saveConfigToPreferences(config("d1", "f1", "f2"));
		assertFalse(app.checkConfigChanged(config("d1", "f1", "f2")));
		assertTrue("app date", app.checkConfigChanged(config("d2", "f1", "f2")));
		assertTrue("file date", app.checkConfigChanged(config("d1", "f1", "f3")));
		// Dropping a file or adding one is a change even though every remaining file keeps its
		// date.
		assertTrue("dropped file", app.checkConfigChanged(config("d1", "f1")));
		assertTrue("added file", app.checkConfigChanged(config("d1", "f1", "f2", "f3")));
	}

	@Test
	public void updateConfigConReplacesAFileOfTheSameNameAndAppendsIt() {
		// Without a stored configuration the call returns false and the four bundled
		// constellations stay.
		assertFalse("nothing stored", app.updateConfigCon(new CyAppConstellation("Planes 0", "x", "f9", "planes_0")));
		assertEquals(4, app.getConstellations().size());
		app.saveConfigToPreferences(config("d1", "f1", "f2"));
		// "PLANES 0" differs from the stored "Planes 0" only in case yet matches it; "Planes 7"
		// matches nothing and returns false.
		assertTrue(app.updateConfigCon(new CyAppConstellation("PLANES 0", "new", "f9", "planes_0")));
		assertFalse(app.updateConfigCon(new CyAppConstellation("Planes 7", "new", "f9", "planes_7")));
		app.onCreate();
		// After the reload the matched file has left its place and the replacement, dated f9, sits
		// after Planes 1, and the unmatched Planes 7 was appended as well.
		assertEquals("Planes 1", app.getAppConfig().getConFiles().get(0).getName());
		assertEquals("f9", app.getAppConfig().getConFiles().get(1).getDate());
		assertEquals("Planes 7", app.getAppConfig().getConFiles().get(2).getName());
	}

	@Test
	public void storedConfigurationComesBackWithItsConstellationsSatellitesAndActiveFlags() {
		app.saveConfigToPreferences(config("d1", "f1", "f2"));
		// The reload replaces the bundled data: two constellations from the two files, but one
		// satellite, because both name the same object 24876.
		app.onCreate();
		assertEquals("d1", app.getAppConfig().getDate());
		assertEquals(2, app.getConstellations().size());
		assertTrue(app.getConstellations().get(0).isActive());
		assertFalse(app.getConstellations().get(1).isActive());
		assertEquals("24876", app.getConstellations().get(1).getSats().get(0).getObjectID());
		assertEquals(1, app.getSats().size());
	}
}
