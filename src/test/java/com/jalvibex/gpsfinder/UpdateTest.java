/*
 * Tests the Update menu flow against a local OrbitServer serving OrbitServer.DATA at the address
 * in R.string.tlp_server. update() opens the menu and answers Yes to the download warning. The
 * server then offers a new configuration, which the test answers, or which is taken without a
 * dialog when the auto-config switch is on. The cases check what is adopted and kept for the next
 * onCreate, that asking twice leaves one reply receiver, and what happens with no server. They
 * also check how the two download switches decide whether orbits are fetched. stopServer runs
 * after every test, so a server started by serve() ends with its test.
 */
package com.jalvibex.gpsfinder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.DialogInterface;
import android.preference.PreferenceManager;

import com.jalvibex.library.SatFinderObjects.CyConstellation;

import device.Device;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import server.OrbitServer;

/** Job 10, Update, and job 11's download switches, with the orbit server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
	/**
	 * The epoch the server gives its orbits, in YYDDD.ddd form; satellite 55268 gets this plus
	 * 0.3, and ProviderTest reads it too.
	 */
	static final double SERVER_EPOCH = 26345.5;
	final Device device = new Device();
	final GPSFinderApp app = (GPSFinderApp) device.app;
	OrbitServer server;

	@After
	public void stopServer() {
		if (server != null)
			server.stop();
	}

	void serve() throws Exception {
		server = OrbitServer.start(app.getString(R.string.tlp_server), OrbitServer.DATA);
	}

	/**
	 * Names in the app's constellation order, so a comparison also checks the order.
	 */
	List<String> conNames() {
		List<String> names = new ArrayList<>();
		for (CyConstellation con : app.getConstellations())
			names.add(con.getName());
		return names;
	}

	/** Menu Update, then Yes to the download warning. */
	void update() {
		device.clickMenu(R.string.menu_update);
		assertEquals(app.getString(R.string.download_warning_title), device.dialogTitle());
		device.clickDialog(DialogInterface.BUTTON_POSITIVE);
	}

	@Test
	public void updateTakesTheServersConstellationsAndOrbitsAndKeepsThemForTheNextStart() throws Exception {
		serve();
		device.launch();
		update();
		// Yes to the offer adopts the server's six planes and orbits.
		assertEquals(app.getString(R.string.update_available_title), device.dialogTitle());
		device.clickDialog(DialogInterface.BUTTON_POSITIVE);

		List<String> planes = List.of("GPS plane A", "GPS plane B", "GPS plane C", "GPS plane D", "GPS plane E", "GPS plane F");
		assertEquals(planes, conNames());
		// The 30 bundled satellites plus 55268.
		assertEquals(31, app.getSats().size());
		assertEquals(SERVER_EPOCH, app.getSats().get(24876).getEpoch(), 1e-9);
		assertEquals("PRN 28", app.getSats().get(55268).getLabel());
		// notificationsShown counts notifications posted during the download, and none may remain
		// after it.
		assertTrue(device.notificationsShown > 0);
		assertTrue(shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().isEmpty());

		// Rerunning onCreate must rebuild the same constellations and satellites from what was
		// saved.
		app.onCreate();
		assertEquals(planes, conNames());
		assertEquals(31, app.getSats().size());
		assertEquals(SERVER_EPOCH + 0.3, app.getSats().get(55268).getEpoch(), 1e-9);
	}

	@Test
	public void askingTwiceLeavesOneListenerForTheServersReply() throws Exception {
		serve();
		device.launch();
		update();
		// After No to the first offer a second request is made, and the APP_Returned receiver must
		// not be registered twice.
		device.clickDialog(DialogInterface.BUTTON_NEGATIVE);
		update();
		int listeners = 0;
		for (ShadowApplication.Wrapper receiver : shadowOf(app).getRegisteredReceivers())
			if (receiver.getIntentFilter().hasAction("com.jalvibex.GPSFinder.action.APP_Returned"))
				listeners++;
		assertEquals(1, listeners);
	}

	@Test
	public void withNoServerTheUserIsToldAndNothingChanges() {
		device.launch();
		List<String> before = conNames();
		update();
		// With no server, a toast is shown and the bundled constellations and 30 satellites stay.
		assertEquals(app.getString(R.string.no_returned_config_toast), ShadowToast.getTextOfLatestToast());
		assertEquals(before, conNames());
		assertEquals(30, app.getSats().size());
	}

	@Test
	public void takingNewConfigurationsWithoutAskingShowsNoDialogAndFetchesTheOrbits() throws Exception {
		// Committed before launch, so the switch is already set when the app starts.
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putBoolean(UserPreferences.PREF_AUTO_CONFIG_UPDATE, true).commit();
		serve();
		device.launch();
		update();
		// The download warning is still the latest dialog, so no offer was shown, yet six
		// constellations and the server's orbits were taken.
		assertEquals(app.getString(R.string.download_warning_title), device.dialogTitle());
		assertEquals(6, app.getConstellations().size());
		assertEquals(SERVER_EPOCH, app.getSats().get(24876).getEpoch(), 1e-9);
	}

	@Test
	public void decliningTheConfigurationFetchesOrbitsOnlyWhenOrbitDownloadIsOn() throws Exception {
		serve();
		device.launch();
		double bundled = app.getSats().get(24876).getEpoch();
		update();
		device.clickDialog(DialogInterface.BUTTON_NEGATIVE);
		// Declining with orbit download off leaves the bundled epoch.
		assertEquals(bundled, app.getSats().get(24876).getEpoch(), 1e-9);

		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putBoolean(UserPreferences.PREF_AUTO_TLE_UPDATE, true).commit();
		// The tabs are paused and resumed after the switch changes, before the second request.
		device.tabs.pause().resume();
		update();
		device.clickDialog(DialogInterface.BUTTON_NEGATIVE);
		// Declining keeps the four bundled constellations, but with orbit download on they get the
		// server epoch, while 55268, found only in the new configuration, stays out.
		assertEquals(4, app.getConstellations().size());
		assertEquals(SERVER_EPOCH, app.getSats().get(24876).getEpoch(), 1e-9);
		assertFalse(app.getSats().containsKey(55268));
	}
}
