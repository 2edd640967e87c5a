/*
 * Tests the orbit content provider at GPSFinderApp.TLE_URI once Device has installed the provider
 * app. The stored helper maps each row's object id to its epoch. The tests compare those rows with
 * the app's satellites after install, after a row update and a rerun of onCreate, and after a menu
 * Update against a local OrbitServer. A last case collects what TLEService broadcasts for each
 * stored orbit after a restart.
 */
package com.jalvibex.gpsfinder;

import static org.junit.Assert.assertEquals;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;

import com.jalvibex.library.SatFinderObjects.Orbit;

import device.Device;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.OrbitServer;

/** Job 13: the shared orbit store of the provider app. */
@RunWith(RobolectricTestRunner.class)
public class ProviderTest {
	final Device device = new Device();
	final GPSFinderApp app = (GPSFinderApp) device.app;

	/** Epoch of each stored row, by object id. */
	Map<Integer, Double> stored() {
		Map<Integer, Double> rows = new HashMap<>();
		// try-with-resources closes the cursor; columns are read by index, so this relies on the
		// id being at 0 and the epoch at 2.
		try (Cursor c = app.getContentResolver().query(GPSFinderApp.TLE_URI, null, null, null, null)) {
			while (c.moveToNext())
				rows.put(c.getInt(0), c.getDouble(2));
		}
		return rows;
	}

	@Test
	public void startingWritesTheBundledOrbitsToAnEmptyStoreAndTakesStoredOnesFirst() {
		double bundled = app.getSats().get(24876).getEpoch();
		// Installing into an empty store writes all 30 bundled orbits with the epochs the app
		// started with.
		device.installProviderApp();
		assertEquals(30, stored().size());
		assertEquals(bundled, stored().get(24876), 1e-9);
		// Rows come back in the order their ids are asked for.
		Orbit[] two = app.loadTLEsfromProvider(new String[] { "24876", "28474" });
		assertEquals(bundled, two[0].getEpoch(), 1e-9);
		assertEquals("28474", two[1].getTLEID());

		ContentValues newer = new ContentValues();
		newer.put("epoch", 26340.25);
		// The appended path segment picks row 24876, and only its epoch column changes.
		app.getContentResolver().update(Uri.withAppendedPath(GPSFinderApp.TLE_URI, "24876"), newer, null, null);
		// On restart the stored row wins over the bundled orbit, while the label is still derived
		// as before.
		app.onCreate();
		assertEquals(26340.25, app.getSats().get(24876).getEpoch(), 1e-9);
		assertEquals("PRN 13", app.getSats().get(24876).getLabel());
	}

	@Test
	public void updateWritesEverySatellitesNewOrbitToTheStore() throws Exception {
		device.installProviderApp();
		OrbitServer server = OrbitServer.start(app.getString(R.string.tlp_server), OrbitServer.DATA);
		try {
			device.launch();
			device.clickMenu(R.string.menu_update);
			// Two Yes clicks, first to the download warning and then to the offer of the new
			// configuration.
			device.clickDialog(DialogInterface.BUTTON_POSITIVE);
			device.clickDialog(DialogInterface.BUTTON_POSITIVE);
		} finally {
			server.stop();
		}
		Map<Integer, Double> rows = stored();
		// The server's data adds satellite 55268 to the 30 bundled ones, and each stored epoch
		// must equal the app's.
		assertEquals(31, rows.size());
		for (Map.Entry<Integer, Double> row : rows.entrySet())
			assertEquals(app.getSats().get(row.getKey()).getEpoch(), row.getValue(), 1e-9);
		// The extra satellite's epoch is the server epoch plus 0.3.
		assertEquals(UpdateTest.SERVER_EPOCH + 0.3, rows.get(55268), 1e-9);
	}

	@Test
	public void restartedOrbitServiceAsksForEveryStoredSatellite() throws Exception {
		device.installProviderApp();
		Map<String, Double> returned = new HashMap<>();
		// Keeps each TLE_RETURNED broadcast's Epoch extra under its ID extra, with 0 if the epoch
		// is missing.
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				returned.put(intent.getStringExtra("ID"), intent.getDoubleExtra("Epoch", 0));
			}
		}, new IntentFilter(TLEService.TLE_RETURNED), Context.RECEIVER_NOT_EXPORTED);
		OrbitServer server = OrbitServer.start(app.getString(R.string.tlp_server), OrbitServer.DATA);
		try {
			// The store must already be filled by installProviderApp, because the restarted
			// service must ask about all 30 stored satellites.
			device.restartService(TLEService.class);
		} finally {
			server.stop();
		}
		assertEquals(30, returned.size());
		assertEquals(UpdateTest.SERVER_EPOCH, returned.get("24876"), 1e-9);
	}
}
