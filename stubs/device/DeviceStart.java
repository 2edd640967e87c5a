/*
 * Device stand-in: the start command. It switches the device on, taps the app's launcher icon,
 * shows each of the three tabs in turn, saves a screenshot of each under target/screens and
 * prints what the screen says.
 */
package device;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DeviceStart {
	@Test
	public void start() throws Exception {
		Device device = new Device();
		device.launch();
		String[] names = { "ground", "sky", "finder" };
		for (int i = 0; i < names.length; i++) {
			device.showTab(i);
			File png = device.screenshot(new File("target/screens/" + names[i] + ".png"));
			System.out.println("== " + png + "\n" + device.describe());
		}
	}
}
