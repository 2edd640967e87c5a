/*
 * Tests the maths classes the views rely on, using orbits from the R.array.SatelliteOrbits
 * resource. It covers epoch decoding, the radius and repeat of a GPS orbit, longitude wrapping in
 * ground tracks, and mapping between Earth-fixed and local south-east-up frames. It also covers
 * the fixed-size sensor averager and 3x3 matrix inversion.
 */
package com.jalvibex.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.jalvibex.gpsfinder.R;
import com.jalvibex.library.CyJMath.JMat3;
import com.jalvibex.library.CyJMath.JVect3;
import com.jalvibex.library.CyJMath.JVect3Averager;
import com.jalvibex.library.SatFinderObjects.CyLocation;
import com.jalvibex.library.SatFinderObjects.Orbit;
import com.jalvibex.library.SatFinderObjects.Satellite;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The rules the views rest on: propagation, the ground-track seam, SEZ mapping, inversion, and
 * the averaging of sensor readings.
 */
@RunWith(RobolectricTestRunner.class)
public class OrbitRulesTest {
	/**
	 * Milliseconds in a day; mean motion is in revolutions per day, so 1 / n * DAY is one period
	 * in milliseconds.
	 */
	static final double DAY = 86400000.0;

	static Satellite bundled(int index) {
		Satellite sat = new Satellite();
		// setSatellite must accept the resource string at this index; indexes 0 to 5 are used
		// below.
		assertTrue(sat.setSatellite(RuntimeEnvironment.getApplication().getResources()
				.getStringArray(R.array.SatelliteOrbits)[index]));
		return sat;
	}

	static double distance(JVect3 a, JVect3 b) {
		return JVect3.subtract(a, b).Norm();
	}

	@Test
	public void epochsDecodeAcrossTheCenturyPivot() {
		Calendar utc = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
		utc.clear();
		utc.set(2026, Calendar.NOVEMBER, 1, 12, 0, 0);
		// A fraction of .5 is noon; a year field of 26 lands in the later century and 98 in the
		// earlier one.
		assertEquals(utc.getTime(), new Orbit().GetDateTime(26305.5));
		utc.set(1998, Calendar.JANUARY, 1, 0, 0, 0);
		assertEquals(utc.getTime(), new Orbit().GetDateTime(98001.0));
	}

	@Test
	public void gpsOrbitKeepsItsRadiusAndRepeatsItsGroundTrackEachSiderealDay() {
		Satellite sat = bundled(0);
		Date t = new Date();
		// Mean motion n becomes radians per second through 2π / 86400, and the semi-major axis is
		// (19964980 / n)^(2/3) in metres.
		double a = Math.pow(19964980 / (sat.getMeanMotion() * 2 * Math.PI / 86400), 2.0 / 3.0);
		for (int h = 0; h < 12; h++) {
			double r = sat.GetPosition(new Date(t.getTime() + h * 3600000L)).Norm();
			// Over 12 hourly samples the radius must stay between a(1 − e) and a(1 + e), with a
			// metre of slack.
			assertTrue(r > a * (1 - sat.getEccentricity()) - 1 && r < a * (1 + sat.getEccentricity()) + 1);
		}
		assertEquals(26.56e6, a, 0.05e6);
		// Two revolutions take one sidereal day, so the Earth-fixed position comes back.
		Date later = new Date(t.getTime() + (long) (2 / sat.getMeanMotion() * DAY));
		assertTrue(distance(sat.GetPosition(t), sat.GetPosition(later)) < 100e3);
		Date half = new Date(t.getTime() + (long) (1 / sat.getMeanMotion() * DAY));
		// After one revolution the Earth-fixed position must be over 10,000 km away, not back
		// where it was.
		assertTrue(distance(sat.GetPosition(t), sat.GetPosition(half)) > 10e6);
	}

	@Test
	public void groundTrackPutsAPointOnTheSeamWhereverItWraps() {
		for (int i = 0; i < 6; i++) {
			Satellite sat = bundled(i);
			Date start = new Date();
			// Ten minutes scaled by 1 / n, in milliseconds; n = 2 gives 600000 / 2 = 300000, five
			// minutes.
			int step = (int) (60 * 1000 * 10 / sat.getMeanMotion());
			ArrayList<CyLocation> track = sat.getGroundTrack(start, new Date(start.getTime() + (long) DAY), step);
			int wraps = 0;
			for (int k = 1; k < track.size(); k++) {
				double a = track.get(k - 1).getLongitude(), b = track.get(k).getLongitude();
				assertTrue(b >= 0 && b < 360);
				// A jump from above 270 to below 90, or back, crosses the 0/360 seam.
				if ((a > 270 && b < 90) || (a < 90 && b > 270)) {
					wraps++;
					// At each crossing one of the two points must be under 0.002 degrees, a point
					// placed on the seam.
					if (Math.min(a, b) >= 0.002)
						fail("wrap without a seam point: " + a + " -> " + b);
				}
			}
			// Each of the six orbits must cross the seam at least once in a day.
			assertTrue(wraps > 0);
		}
	}

	@Test
	public void sezMappingRoundTripsPointsSouthEastAndUpAndFollowsAMove() {
		CyLocation here = new CyLocation(43.6, 1.44, 150, "");
		// 1200 m south, 300 m west, shown as a negative east value, and 5000 m up go out to ECEF
		// and back.
		JVect3 p = here.MapSEZtoECEF(1200, -300, 5000);
		JVect3 sez = here.MapECEFtoSEZ(p.X(), p.Y(), p.Z());
		assertEquals(1200, sez.X(), 1e-6);
		assertEquals(-300, sez.Y(), 1e-6);
		assertEquals(5000, sez.Z(), 1e-6);
		// The rotation matrix applied to the offset from the observer must give the same SEZ
		// vector.
		JVect3 byMatrix = JMat3.mult(here.getECEFtoSEZRotation(), JVect3.subtract(p, here.GetECEF()));
		assertEquals(0, distance(sez, byMatrix), 1e-6);
		// ECEFToLatLonRad returns latitude, longitude and radius in that order; straight up keeps
		// the latitude and adds 1000 to the radius.
		double[] up = Orbit.ECEFToLatLonRad(here.MapSEZtoECEF(0, 0, 1000));
		assertEquals(43.6, up[0], 1e-5);
		assertEquals(here.getRadius() + 1000, up[2], 1e-3);
		// A negative south offset is north, so latitude grows, and a positive east offset raises
		// longitude.
		assertTrue(Orbit.ECEFToLatLonRad(here.MapSEZtoECEF(-1000, 0, 0))[0] > 43.6);
		assertTrue(Orbit.ECEFToLatLonRad(here.MapSEZtoECEF(0, 1000, 0))[1] > 1.44);
		CyLocation moved = new CyLocation(0, 0, 150, "");
		// Setting latitude and longitude after construction must recompute the ECEF position.
		moved.setLatitude(43.6);
		moved.setLongitude(1.44);
		assertEquals(0, distance(here.GetECEF(), moved.GetECEF()), 1e-6);
	}

	@Test
	public void sensorAveragerReplacesItsOldestReadingOnceFull() {
		JVect3Averager readings = new JVect3Averager(4);
		for (int i = 1; i <= 5; i++)
			readings.push(new JVect3(i, 0, 0));
		assertEquals(4, readings.size());
		// With capacity 4, pushing 1 to 5 drops the oldest value, 1, leaving an average of 14 / 4
		// = 3.5.
		assertEquals((5 + 2 + 3 + 4) / 4.0, readings.getAverage().X(), 1e-12);
	}

	@Test
	public void inverseUndoesAMatrixAndASingularOneHasNone() throws Exception {
		// Two rotations times an upper triangular matrix of determinant 2 * 3 * 0.5 = 3, so the
		// product is invertible.
		JMat3 m = JMat3.mult(JMat3.mult(JMat3.Rot1(0.3), JMat3.Rot2(-1.1)), new JMat3(2, 0, 0, 0, 3, 1, 0, 0, 0.5));
		JMat3 identity = JMat3.mult(m, m.Inverse());
		double[][] got = { { identity.M00(), identity.M01(), identity.M02() },
				{ identity.M10(), identity.M11(), identity.M12() }, { identity.M20(), identity.M21(), identity.M22() } };
		for (int i = 0; i < 3; i++)
			for (int j = 0; j < 3; j++)
				assertEquals(i == j ? 1 : 0, got[i][j], 1e-12);
		try {
			// The second row is twice the first, so the determinant is zero; any exception from
			// Inverse passes.
			new JMat3(1, 2, 3, 2, 4, 6, 0, 1, 1).Inverse();
			fail("a singular matrix has no inverse");
		} catch (Exception expected) {
		}
	}
}
