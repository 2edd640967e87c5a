/*
 * Launches the app through Device and, for Help and then About, clicks the menu item. It checks
 * that the newest dialog is showing, has the expected title, and has a TextView with the expected
 * text somewhere in its view tree.
 */
package com.jalvibex.gpsfinder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import device.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Job 12: Help and About from the menu open their dialogs with their texts. */
@RunWith(RobolectricTestRunner.class)
public class HelpAboutTest {
	/**
	 * Walks the view tree depth first and returns true at the first TextView whose whole text
	 * equals the string; a partial match does not count.
	 */
	static boolean shows(View view, String text) {
		if (view instanceof TextView && ((TextView) view).getText().toString().equals(text))
			return true;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				if (shows(((ViewGroup) view).getChildAt(i), text))
					return true;
		return false;
	}

	@Test
	public void helpAndAboutOpenTheirDialogs() {
		Device device = new Device();
		device.launch();
		// Each row holds the menu item, the dialog title and one string the dialog body must show.
		int[][] cases = { { R.string.menu_help, R.string.help_title, R.string.help_sky },
				{ R.string.menu_about, R.string.about_title, R.string.about_co_info } };
		for (int[] c : cases) {
			device.clickMenu(c[0]);
			AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
			assertTrue(dialog.isShowing());
			assertEquals(device.app.getString(c[1]), device.dialogTitle());
			assertTrue(shows(shadowOf(dialog).getView(), device.app.getString(c[2])));
			// Dismissed so the next case starts with no dialog open.
			dialog.dismiss();
		}
	}
}
