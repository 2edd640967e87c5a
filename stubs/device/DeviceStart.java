/*
 * Device stand-in: the start command. It starts the orbit server stand-in where the app's
 * setting points, switches the device on with the provider app installed, taps the app's launcher icon, gives a GPS fix in
 * Toulouse with the phone held upright, selects nothing, shows each of the three
 * tabs in turn, saves a screenshot of each under target/screens and prints what the screen says.
 * Then it touches Update in the menu and Yes in both dialogs, and shows the ground tab again.
 */
package device;

import android.content.DialogInterface;
import android.database.Cursor;
import android.location.Address;

import com.jalvibex.gpsfinder.GPSFinderApp;
import com.jalvibex.gpsfinder.R;
import com.jalvibex.library.SatFinderObjects.CyConstellation;

import java.io.File;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import server.OrbitServer;

/**
 * Runs as one Robolectric test with native graphics, so the screenshots show real drawing. Order
 * matters: the server starts first, the provider is installed before launch, and launch comes
 * before fix, which reads the tabs activity; the server is stopped even if a step throws.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DeviceStart {
	@Test
	public void start() throws Exception {
		Device device = new Device();
		OrbitServer server = OrbitServer.start(device.app.getString(R.string.tlp_server), OrbitServer.DATA);
		try {
			device.installProviderApp();
			device.launch();
			// A fix at the Capitole in Toulouse, with the phone held upright facing north-east.
			Address capitole = new Address(Locale.FRANCE);
			capitole.setFeatureName("Capitole");
			capitole.setAddressLine(0, "Place du Capitole");
			capitole.setAddressLine(1, "31000 Toulouse, France");
			capitole.setLocality("Toulouse");
			capitole.setPostalCode("31000");
			capitole.setCountryName("France");
			device.fix(43.6045, 1.4440, capitole);
			String[] names = { "ground", "sky", "finder" };
			for (int i = 0; i < names.length; i++) {
				device.showTab(i);
				device.hold(new float[] { 0f, 9.2f, 3.3f }, new float[] { -16f, -40f, -16f });
				show(device, names[i]);
			}
			device.showTab(0);
			device.clickMenu(R.string.menu_update);
			device.clickDialog(DialogInterface.BUTTON_POSITIVE);
			device.clickDialog(DialogInterface.BUTTON_POSITIVE);
			StringBuilder cons = new StringBuilder("after Update, constellations:");
			for (CyConstellation con : ((GPSFinderApp) device.app).getConstellations())
				cons.append(" ").append(con.getName()).append(" (").append(con.getSats().size()).append(")");
			System.out.println(cons);
			try (Cursor rows = device.app.getContentResolver().query(GPSFinderApp.TLE_URI, null, null, null, null)) {
				System.out.println("orbits in the provider app's store: " + rows.getCount());
			}
			show(device, "ground-updated");
		} finally {
			server.stop();
		}
	}

	private static void show(Device device, String name) throws Exception {
		File png = device.screenshot(new File("target/screens/" + name + ".png"));
		System.out.println("== " + png + "\n" + device.describe());
	}
}
