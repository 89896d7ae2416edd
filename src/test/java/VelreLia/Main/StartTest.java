package VelreLia.Main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** Main starts through onCreate, RunMain and DoStartUp on a fresh install, unregistered. */
@RunWith(VRunner.class)
public class StartTest {
	@Test
	public void freshInstallStartsUnregisteredAndRestartReadsBackItsSettings() {
		Global.StartingUp = true;
		Main main = AppStart.start();
		assertFalse(Global.StartingUp);
		assertNull("the splash is gone once the main screen is up", Global.SplashBmp);
		String app = Global.sdAppPath;
		for (String f : new String[] { "System Files", "Data/Waypoints", "Data/Auto Load Tracks", "Maps/world.map",
				"Name Search", "Sound Files", "System Data/Menus/Main Menu/Main Menu.dat",
				"System Data/Toolbars/Main Toolbar" })
			assertTrue(f, new File(app, f).exists());
		assertEquals(Global.VersionNumber, MySettings.LoadVersionNumber(), 0);

		// unregistered: the registration screen opens 3 s after start, the licence calls refuse
		assertFalse(Global.regOK);
		AppStart.run(3500);
		Intent next = shadowOf(main).getNextStartedActivity();
		assertNotNull(next);
		assertEquals(datum_entry.class.getName(), next.getComponent().getClassName());
		assertFalse(cLib.sxzCheckWpFileExists("any name", "12345-67890-12345", 1, 49856));
		assertNotEquals(56656556, cLib.sxzSetUTM(57975));
		assertNotEquals(383388383, cLib.sxzSetLatLon(94628));

		// the render thread asks for the trial nag (message 71) after its interval
		Global.LicenseNagStartTime = System.currentTimeMillis() - 916000;
		for (int i = 0; i < 100 && !MainView.LicenseNagShowing; i++) AppStart.run(200);
		AlertDialog nag = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(nag);
		assertTrue(nag.isShowing());
		assertTrue(MainView.LicenseNagShowing);

		// a second start on the same storage reads back what the first saved
		String opened = Global.mruMapList2[0];
		assertTrue(opened.endsWith("world.map"));
		Global.mruMapList2[0] = "";
		Global.StartingUp = true;
		AppStart.start();
		assertFalse(Global.StartingUp);
		assertEquals(opened, Global.mruMapList2[0]);
	}

	@Test
	public void aMainCreatedWhileAllFilesAccessIsAskedForResumesAndStops() {
		// the activity is re-created while the user is on the settings screen: onCreate stops at the flag
		Global.StartingMXS = true;
		try {
			Robolectric.buildActivity(Main.class).setup().pause().stop().destroy();
		} finally {
			Global.StartingMXS = false;
		}
	}
}
