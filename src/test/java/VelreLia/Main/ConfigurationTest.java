/*
 * Robolectric tests that drive the configuration screens as a user would. Each screen is reached
 * through a menu command and a MainMenus row, its controls are clicked, and the matching Global
 * fields are checked. restart() then starts the app again on the same storage to prove each value
 * was saved and read back. start() runs before every test and back() after it, restoring settings,
 * language, page files, pointer file and folders. All the helpers share Global's static state and
 * the main looper: idle() runs what is queued, while AppStart.run also lets real time pass for
 * worker threads.
 */
package VelreLia.Main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import java.io.File;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.IntSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The eight settings screens, colour and folder pickers, settings kept, units, translations, page and pointer files. */
@RunWith(VRunner.class)
public class ConfigurationTest {
	/**
	 * Page files as they stood after the reset in start(); back() puts them back so a test that
	 * picks other page files leaves nothing behind.
	 */
	String portrait, landscape;
	/**
	 * Files and folders a test created; back() deletes each one with everything below it.
	 */
	List<File> made = new ArrayList<>();

	@Before
	public void start() {
		AppStart.start();
		Global.UpdateUrl = "http://127.0.0.1:9/"; // the update check at a restart fails at once
		Global.ResetSettings();
		// Captured after ResetSettings, so these are the page files a fresh settings state uses.
		portrait = Global.ParFilePortrait;
		landscape = Global.ParFileLandscape;
	}

	@After
	public void back() {
		// Any dialog left showing is closed before the settings are reset, so it cannot act on the
		// next test.
		for (Dialog d : ShadowDialog.getShownDialogs()) if (d.isShowing()) d.dismiss();
		// Files.walk lists a folder before its contents, and a parent's path sorts before its
		// children's. Reversing that order deletes children first, so each folder is already empty
		// when its own delete runs.
		for (File f : made) if (f.exists()) try (java.util.stream.Stream<java.nio.file.Path> w = Files.walk(f.toPath())) {
			w.sorted(Collections.reverseOrder()).forEach(x -> x.toFile().delete());
		} catch (java.io.IOException e) {
			// The method declares no checked exceptions, so an IOException from walking the tree
			// is rethrown unchecked and fails the test.
			throw new RuntimeException(e);
		}
		Global.ResetSettings();
		// The GPS type, language file and page files are restored and saved to storage, not just
		// in memory, because later restarts read them back from there.
		Global.GpsTypeString = "Internal GPS";
		MySettings.SaveGpsType();
		Global.lastLanguageFileName = "";
		MySettings.SaveLastLanguageFileCfg();
		rs.LoadStrings("");
		Global.ParFilePortrait = portrait;
		Global.ParFileLandscape = landscape;
		Global.NewParFile = true;
		MySettings.SaveCurrentState();
		Global.LoadPointerFile("");
		// Folders are reset only when a test moved them. The native side is then told the paths
		// again and the maps are re-indexed, so the map index matches the default Maps folder.
		String maps = Global.sdAppPath + "/Maps", data = Global.sdAppPath + "/Data";
		if (!Global.MapFilePath.equals(maps) || !Global.DataFilePath.equals(data)) {
			Global.MapFilePath = Global.MapFilePath2 = maps;
			Global.DataFilePath = data;
			MySettings.SaveFilePaths();
			MySettings.SaveMapFilePath2();
			cLib.SdAppPath(Global.sdAppPath, Global.InternalFilePath, Global.MapFilePath, Global.DataFilePath);
			MapSearch.IndexMaps2();
		}
		// Gives the saving and indexing started above time to finish before the next test starts
		// the app.
		AppStart.run(300);
	}

	// ---- driving the app

	static void idle() {
		// Runs every task now due on the main looper without moving its clock.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * The argument is not used; AppStart.next returns the next activity started, skipping the
	 * registration screen.
	 */
	static Intent started(Activity from) {
		return AppStart.next();
	}

	/** Runs a menu command as a button does and taps the row with this code in the menu it opens. */
	static MainMenus tap(int menu, int code) {
		// DoCommand(-1, menu) starts the MainMenus activity as a button press would. Its intent is
		// then taken and the activity built from it.
		ParDoCommand.DoCommand(-1, menu);
		MainMenus m = Robolectric.buildActivity(MainMenus.class, started(null)).setup().get();
		// Scans for the row whose command is code; a code the menu lacks runs past the array and
		// fails the test with an exception.
		int p = 0;
		while (m.command[p] != code) p++;
		m.getListView().performItemClick(m.getListAdapter().getView(p, null, m.getListView()), p, p);
		idle();
		return m;
	}

	/** Opens a screen of the Configuration Menu (1151) as the user does. */
	static <T extends Activity> ActivityController<T> open(int code, Class<T> c) {
		// Taps the row in the Configuration Menu; the intent it starts must name the expected
		// screen class before that screen is built.
		Intent in = started(tap(1151, code));
		assertEquals(c.getName(), in.getComponent().getClassName());
		return Robolectric.buildActivity(c, in).setup();
	}

	static void leave(ActivityController<?> a) {
		// Takes the screen through the rest of its life cycle, as leaving it would.
		a.pause().stop().destroy();
	}

	/** A new start of the app on the same storage, with every setting in memory back at its default first. */
	static void restart() throws Exception {
		// the old run's render thread saves what is in memory: it ends first, and the new run has no save pending
		Global.MapView.surfaceDestroyed(Global.MapView.getHolder());
		Global.SaveSettingsNeeded = Global.SaveOdometerValuesNeeded = false;
		// SetDefaults is private and is called by reflection. Setting the defaults first means
		// every value checked afterwards must come from storage, not from what the old run left in
		// memory.
		Method m = Global.class.getDeclaredMethod("SetDefaults");
		m.setAccessible(true);
		m.invoke(null);
		// The display datum lives on the native side, so it is reset there as well.
		cLib.SetDisplayDatum(0);
		// With StartingUp true, AppStart.start runs the full start-up and waits up to five minutes
		// for it to end.
		Global.StartingUp = true;
		AppStart.start();
	}

	static void click(Activity a, int id) {
		// Clicks the view and then runs the work the click posted to the main looper.
		a.findViewById(id).performClick();
		idle();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static void select(Activity a, int id, int pos) {
		((Spinner) a.findViewById(id)).setSelection(pos);
		idle();
	}

	static String message() {
		// Waits 100 ms so a message posted by the app reaches MainView's button before its text is
		// read.
		AppStart.run(100);
		return MainView.btn.getText().toString();
	}

	/** The box shows the setting; a click turns it over. */
	static void box(Activity a, int id, BooleanSupplier g) {
		// The check box must first match the setting's current value. After one click the setting
		// must hold the opposite value. The view's resource name labels any failure.
		boolean was = g.getAsBoolean();
		assertEquals(a.getResources().getResourceEntryName(id), was, ((CheckBox) a.findViewById(id)).isChecked());
		click(a, id);
		assertEquals(a.getResources().getResourceEntryName(id), !was, g.getAsBoolean());
	}

	/** The number shows the setting; plus raises it, minus and plus stop at the code's limits (hi < 0: none). */
	static void steps(Activity a, int shown, int plus, int minus, IntSupplier g, int lo, int hi) {
		// Checks that the shown number matches the setting and that one plus press raises it. Then
		// 600 minus presses must leave exactly lo, and 600 plus presses exactly hi, or lo again
		// when hi is negative. Example: the screen-position setting goes down to 0, then up to 5,
		// and the view then shows "5".
		String n = a.getResources().getResourceEntryName(plus);
		int was = g.getAsInt();
		assertEquals(n, "" + was, text(a, shown));
		click(a, plus);
		assertTrue(n, g.getAsInt() > was);
		for (int i = 0; i < 600; i++) a.findViewById(minus).performClick();
		assertEquals(n, lo, g.getAsInt());
		if (hi >= 0) for (int i = 0; i < 600; i++) a.findViewById(plus).performClick();
		assertEquals(n, hi >= 0 ? hi : lo, g.getAsInt());
		assertEquals(n, "" + g.getAsInt(), text(a, shown));
	}

	/** Picks a colour in the open colour picker: full saturation and brightness, the hue at part f of its bar; OK or Cancel. */
	static void pickColour(float f, boolean ok) {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(d.isShowing());
		// A touch at the top-right of the saturation/brightness square picks full saturation and
		// brightness. The hue is then touched at height fraction f in the middle of its bar.
		touch(d.findViewById(yuku.ambilwarna.R.id.ambilwarna_viewSatBri), 1, 0);
		touch(d.findViewById(yuku.ambilwarna.R.id.ambilwarna_viewHue), 0.5f, f);
		d.getButton(ok ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
	}

	static void touch(View v, float fx, float fy) {
		long t = SystemClock.uptimeMillis();
		// Scales fractions to pixels. On a view 200 wide, fx = 1 gives x = 199, the last pixel.
		float x = fx * (v.getWidth() - 1), y = fy * (v.getHeight() - 1);
		// Sends a down and an up at the same point and time, which the picker treats as a tap
		// there.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
	}

	File write(String path, String text, String charset) throws Exception {
		File f = new File(path);
		f.getParentFile().mkdirs();
		// The charset decides the bytes written, so a test can place a chosen byte in a file.
		Files.write(f.toPath(), text.getBytes(charset));
		made.add(f);
		return f;
	}

	/** Picks these names in turn in the file browser a menu or screen started. */
	static AndroidFileBrowser pick(Intent in, String... names) {
		AndroidFileBrowser b = Robolectric.buildActivity(AndroidFileBrowser.class, in).setup().get();
		for (String name : names) {
			int p = 0;
			while (!name.equals(String.valueOf(b.getListAdapter().getItem(p)))) p++;
			b.onListItemClick(b.getListView(), null, p, p);
		}
		// Gives the browser's result and any loading it starts 500 ms to finish.
		AppStart.run(500);
		return b;
	}

	// ---- jobs

	@Test
	public void eachScreenShowsItsSettingsChangesThemAndTheyAreReadBackAtTheNextStart() throws Exception {
		// Toggles and steps every setting on the eight screens, then restarts and checks each
		// saved value. The values checked after the restart are the toggled opposites and the step
		// limits reached below.
		ActivityController<cfg_general> g = open(3001, cfg_general.class);
		Activity a = g.get();
		box(a, R.id.wakelockon, () -> Global.cfgWakeLockOn);
		box(a, R.id.button_vibrate, () -> Global.ButtonVibrate);
		box(a, R.id.index_maps_start, () -> Global.IndexMapsStart);
		box(a, R.id.check_updates, () -> Global.CheckUpdates);
		assertEquals(Global.MapFilePath, text(a, R.id.map_file_path2));
		assertEquals(Global.MapFilePath2, text(a, R.id.map_file_path22));
		assertEquals(Global.DataFilePath, text(a, R.id.data_file_path2));
		leave(g);

		ActivityController<cfg_units> u = open(3002, cfg_units.class);
		box(u.get(), R.id.cfg_show_scale, () -> Global.scaleShow);
		leave(u);

		ActivityController<cfg_mm> mm = open(3003, cfg_mm.class);
		a = mm.get();
		assertEquals(Global.mmPointerSize, ((Spinner) a.findViewById(R.id.Spinner_pointer_size)).getSelectedItemPosition());
		select(a, R.id.Spinner_pointer_size, 12);
		assertEquals(12, Global.mmPointerSize);
		box(a, R.id.cfg_pointersolid, () -> Global.mmPointerSolid);
		box(a, R.id.use_pointer_file, () -> Global.UsePointerFromFile);
		box(a, R.id.show_compass, () -> Global.doDrawCompassMap);
		box(a, R.id.use_compass, () -> Global.UseHardwareCompass);
		box(a, R.id.detailed_map, () -> Global.AlwaysCheckMoreDetailedMap);
		box(a, R.id.cfg_showprojline, () -> Global.mmShowProjectedLine);
		box(a, R.id.cfg_rr_show, () -> Global.DrawRangeRings);
		steps(a, R.id.cfg_lookahead2, R.id.cfg_lookahead3, R.id.cfg_lookahead4, () -> Global.mmScreenPosition, 0, 5);
		steps(a, R.id.cfg_projlinewidth2, R.id.cfg_projlinewidth3, R.id.cfg_projlinewidth4, () -> Global.mmProjectedLineWidth, 1, 50);
		steps(a, R.id.cfg_rr_number2, R.id.cfg_rr_number3, R.id.cfg_rr_number4, () -> Global.RangeRingsNumber, 1, 50);
		steps(a, R.id.cfg_rr_interval2, R.id.cfg_rr_interval3, R.id.cfg_rr_interval4, () -> Global.RangeRingsInterval, 0, -1);
		// RangeRingsInterval is 0 here, since steps with hi < 0 ends at lo. These four clicks must
		// give 110.
		click(a, R.id.cfg_rr_interval5);
		click(a, R.id.cfg_rr_interval5);
		click(a, R.id.cfg_rr_interval3);
		click(a, R.id.cfg_rr_interval6);
		assertEquals(110, Global.RangeRingsInterval);
		click(a, R.id.cfg_rr_interval6);
		click(a, R.id.cfg_rr_interval6);
		// From 110, two clicks of interval6 go below 0, and the value is held at 0.
		assertEquals("an interval below 0 is 0", "0", text(a, R.id.cfg_rr_interval2));
		// This one click of interval5 takes the interval from 0 to the 100 asserted after the
		// restart.
		click(a, R.id.cfg_rr_interval5);
		steps(a, R.id.cfg_rr_linewidth2, R.id.cfg_rr_linewidth3, R.id.cfg_rr_linewidth4, () -> Global.RangeRingsWidth, 1, 50);
		leave(mm);

		ActivityController<cfg_tracks> t = open(3004, cfg_tracks.class);
		a = t.get();
		box(a, R.id.cfg_show_track_arrows, () -> Global.drawTrackArrows);
		box(a, R.id.cfg_show_Track_tail, () -> Global.ShowTrackTail);
		box(a, R.id.cfg_log_track_2_file, () -> Global.LogTrack2File);
		steps(a, R.id.cfg_tt_size2, R.id.cfg_tt_size3, R.id.cfg_tt_size4, () -> Global.trackArrowSize, 1, 50);
		steps(a, R.id.cfg_tt_spacing2, R.id.cfg_tt_spacing3, R.id.cfg_tt_spacing4, () -> Global.trackMinArrowPixelSeparation2, 10, 500);
		steps(a, R.id.cfg_tt_width2, R.id.cfg_tt_width3, R.id.cfg_tt_width4, () -> Global.mmTrackTailWidth, 1, 50);
		steps(a, R.id.cfg_tt_logdist2, R.id.cfg_tt_logdist3, R.id.cfg_tt_logdist4, () -> Global.TrackTailLogDistance, 0, 1000);
		steps(a, R.id.cfg_filelogdist2, R.id.cfg_filelogdist3, R.id.cfg_filelogdist4, () -> Global.FileLogDistance, 0, 1000);
		steps(a, R.id.cfg_tracklinerf2, R.id.cfg_tracklinerf3, R.id.cfg_tracklinerf4, () -> Global.UserTrackPointReductionFactor, 1, 50);
		for (int i = 0; i < 3; i++) click(a, R.id.cfg_tt_logdist4); // 1000, 990, 980, 970: steps of 10 above 50
		assertEquals(970, Global.TrackTailLogDistance);
		leave(t);

		// a paired Bluetooth GPS is offered beside the internal one; choosing it asks for a restart and is saved at once
		BluetoothAdapter ba = BluetoothAdapter.getDefaultAdapter();
		shadowOf(ba).setEnabled(true);
		BluetoothDevice dev = ba.getRemoteDevice("00:11:22:33:44:55");
		shadowOf(dev).setName("Test GPS");
		shadowOf(ba).setBondedDevices(Collections.singleton(dev));
		ActivityController<cfg_gps> gps = open(3005, cfg_gps.class);
		a = gps.get();
		Spinner type = a.findViewById(R.id.spinner_gpstype);
		// Two choices: the internal GPS and the single paired device.
		assertEquals(2, type.getCount());
		assertEquals("Internal GPS", type.getSelectedItem());
		select(a, R.id.spinner_gpstype, 1);
		assertEquals("Test GPS", Global.GpsTypeString);
		assertEquals("Quit VelreLia and restart for GPS change.", message());
		// Clearing the field and loading it again proves the choice was saved at once, not only at
		// exit.
		Global.GpsTypeString = "";
		MySettings.LoadGpsType();
		assertEquals("Test GPS", Global.GpsTypeString);
		// Going back to the internal GPS is why "Internal GPS" is expected after the restart.
		select(a, R.id.spinner_gpstype, 0);
		box(a, R.id.cfg_doAltitudeGeoidFix, () -> Global.doAltitudeGeoidFix);
		box(a, R.id.cfg_doNorthPointerFix, () -> Global.doNorthPointerFix);
		click(a, R.id.cfg_useBluetoothGPS);
		assertEquals("Permission has been Allowed.", message());
		leave(gps);
		// No paired devices remain for the tests that follow.
		shadowOf(ba).setBondedDevices(new HashSet<>());

		ActivityController<cfg_routes> r = open(3024, cfg_routes.class);
		a = r.get();
		box(a, R.id.cfg_show_rwp_names, () -> Global.ShowRouteWpNames);
		box(a, R.id.cfg_show_rwp_proximity, () -> Global.ShowRouteWpProximity);
		box(a, R.id.cfg_route_check90, () -> Global.RouteCheck90);
		steps(a, R.id.cfg_rwp_size2, R.id.cfg_rwp_size3, R.id.cfg_rwp_size4, () -> Global.RouteWpSize, 3, 50);
		steps(a, R.id.cfg_rwpname_textsize2, R.id.cfg_rwpname_textsize3, R.id.cfg_rwpname_textsize4, () -> Global.RouteWpTextSize, 3, 50);
		steps(a, R.id.cfg_rline_width2, R.id.cfg_rline_width3, R.id.cfg_rline_width4, () -> Global.RouteLineWidth, 1, 50);
		steps(a, R.id.cfg_rprox_width2, R.id.cfg_rprox_width3, R.id.cfg_rprox_width4, () -> Global.RouteWpProximity, 10, 5000);
		leave(r);

		ActivityController<cfg_nav> n = open(3025, cfg_nav.class);
		a = n.get();
		box(a, R.id.cfg_show_gpsnavline, () -> Global.navGpsLineDraw);
		steps(a, R.id.cfg_gpsnavlinewidth2, R.id.cfg_gpsnavlinewidth3, R.id.cfg_gpsnavlinewidth4, () -> Global.navGpsLineWidth, 3, 50);
		steps(a, R.id.cfg_navlinewidth2, R.id.cfg_navlinewidth3, R.id.cfg_navlinewidth4, () -> Global.navLineStartWidth, 3, 50);
		leave(n);

		ActivityController<cfg_wp> w = open(3026, cfg_wp.class);
		a = w.get();
		box(a, R.id.cfg_show_wp_name, () -> Global.ShowWpNames);
		box(a, R.id.cfg_show_wp_desc, () -> Global.ShowWpDesc);
		box(a, R.id.cfg_show_wp_proximity, () -> Global.ShowWpProximity);
		box(a, R.id.cfg_check_wp_proximity, () -> Global.CheckWpProximity);
		box(a, R.id.cfg_wp_dragging, () -> Global.AllowWpDragging);
		steps(a, R.id.cfg_wp_size2, R.id.cfg_wp_size3, R.id.cfg_wp_size4, () -> Global.WpSize, 3, 100);
		steps(a, R.id.cfg_wpname_size2, R.id.cfg_wpname_size3, R.id.cfg_wpname_size4, () -> Global.WpNameSize, 3, 100);
		leave(w);

		// Every setting has now been moved from its start value; after the restart each must hold
		// the value set above.
		restart();
		assertFalse(Global.cfgWakeLockOn);
		assertTrue(Global.ButtonVibrate && Global.IndexMapsStart && Global.CheckUpdates);
		assertFalse(Global.scaleShow);
		assertEquals(12, Global.mmPointerSize);
		assertFalse(Global.mmPointerSolid);
		assertTrue(Global.UsePointerFromFile && Global.doDrawCompassMap && Global.UseHardwareCompass && Global.AlwaysCheckMoreDetailedMap
				&& Global.mmShowProjectedLine && Global.DrawRangeRings);
		assertEquals(5, Global.mmScreenPosition);
		assertEquals(50, Global.mmProjectedLineWidth);
		assertEquals(50, Global.RangeRingsNumber);
		assertEquals(100, Global.RangeRingsInterval);
		assertEquals(50, Global.RangeRingsWidth);
		assertTrue(Global.drawTrackArrows && Global.LogTrack2File);
		assertFalse(Global.ShowTrackTail);
		assertEquals(50, Global.trackArrowSize);
		assertEquals(500, Global.trackMinArrowPixelSeparation2);
		assertEquals(50, Global.mmTrackTailWidth);
		assertEquals(970, Global.TrackTailLogDistance);
		assertEquals(1000, Global.FileLogDistance);
		assertEquals(50, Global.UserTrackPointReductionFactor);
		assertEquals("Internal GPS", Global.GpsTypeString);
		assertTrue(Global.doAltitudeGeoidFix && Global.doNorthPointerFix);
		assertFalse(Global.ShowRouteWpNames);
		assertTrue(Global.ShowRouteWpProximity && Global.RouteCheck90);
		assertEquals(50, Global.RouteWpSize);
		assertEquals(50, Global.RouteWpTextSize);
		assertEquals(50, Global.RouteLineWidth);
		assertEquals(5000, Global.RouteWpProximity);
		assertFalse(Global.navGpsLineDraw);
		assertEquals(50, Global.navGpsLineWidth);
		assertEquals(50, Global.navLineStartWidth);
		assertFalse(Global.ShowWpNames);
		assertTrue(Global.ShowWpDesc && Global.ShowWpProximity && Global.CheckWpProximity && Global.AllowWpDragging);
		assertEquals(100, Global.WpSize);
		assertEquals(100, Global.WpNameSize);

		// the screens show what was read back
		w = open(3026, cfg_wp.class);
		assertEquals("100", text(w.get(), R.id.cfg_wp_size2));
		assertTrue(((CheckBox) w.get().findViewById(R.id.cfg_wp_dragging)).isChecked());
		assertFalse(((CheckBox) w.get().findViewById(R.id.cfg_show_wp_name)).isChecked());
		leave(w);
	}

	@Test
	public void aSavedBluetoothGpsIsKeptWhenThePermissionIsGrantedOnTheScreen() {
		// A saved Bluetooth GPS, with BLUETOOTH_CONNECT denied, leaves the screen unable to list
		// paired devices. So only the internal choice is shown until the permission is granted.
		BluetoothAdapter ba = BluetoothAdapter.getDefaultAdapter();
		shadowOf(ba).setEnabled(true);
		BluetoothDevice dev = ba.getRemoteDevice("00:11:22:33:44:55");
		shadowOf(dev).setName("Test GPS");
		shadowOf(ba).setBondedDevices(Collections.singleton(dev));
		Global.GpsTypeString = "Test GPS";
		MySettings.SaveGpsType();
		Global.NumPairedBluetoothDevices = 0; // nothing has read the paired devices yet
		shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.BLUETOOTH_CONNECT);
		try {
			ActivityController<cfg_gps> gps = open(3005, cfg_gps.class);
			cfg_gps a = gps.get();
			Spinner type = a.findViewById(R.id.spinner_gpstype);
			assertEquals(1, type.getCount());
			click(a, R.id.cfg_useBluetoothGPS);
			// The screen asks for the permission with request code 999.
			assertEquals(999, shadowOf(a).getLastRequestedPermission().requestCode);
			shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
			// Delivers the grant as the system would. The screen must then list the device, select
			// the saved one, and keep it saved.
			a.onRequestPermissionsResult(999, new String[] { Manifest.permission.BLUETOOTH_CONNECT }, new int[] { PackageManager.PERMISSION_GRANTED });
			idle();
			assertEquals(2, type.getCount());
			assertEquals("Test GPS", type.getSelectedItem());
			assertEquals("Test GPS", Global.GpsTypeString);
			Global.GpsTypeString = "";
			MySettings.LoadGpsType();
			assertEquals("Test GPS", Global.GpsTypeString);
			leave(gps);
		} finally {
			// Runs even when an assertion fails, so no later test starts with the permission
			// denied or a paired device present.
			shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
			shadowOf(ba).setBondedDevices(new HashSet<>());
		}
	}

	@Test
	public void anEmptySpeedFactorFileLeavesTheSpeedUnscaled() throws Exception {
		// An empty speed factor file is written, and a non-default factor is set in memory. After
		// start-up the factor must be 1.0.
		write(Global.sdAppPath + "/speed_factor.dat", "", "UTF-8");
		Global.GpsSpeedFactor = 2.0;
		restart();
		assertFalse(Global.StartingUp);
		assertEquals(1.0, Global.GpsSpeedFactor, 0);
	}

	@Test
	public void coloursChosenWithThePickerAreShownAppliedAndKept() throws Exception {
		// Each row holds the screen class, its menu code, the button that opens the picker, the
		// swatch that shows the colour (0 when there is none), and a getter for the setting.
		Object[][] buttons = { // screen, menu code, button, swatch (0: none)
				{ cfg_mm.class, 3003, R.id.cfg_pointercolor, 0, (IntSupplier) () -> Global.mmPointerColor },
				{ cfg_mm.class, 3003, R.id.cfg_projlinecolor, R.id.cfg_projlinecolor2, (IntSupplier) () -> Global.mmProjectedLineColor },
				{ cfg_mm.class, 3003, R.id.cfg_rr_color, R.id.cfg_rr_color2, (IntSupplier) () -> Global.RangeRingsColor },
				{ cfg_tracks.class, 3004, R.id.cfg_tracktail_color, R.id.cfg_tracktail_color2, (IntSupplier) () -> Global.mmTrackTailColor },
				{ cfg_routes.class, 3024, R.id.cfg_rwp_color, R.id.cfg_rwp_color2, (IntSupplier) () -> Global.RouteWpColor },
				{ cfg_routes.class, 3024, R.id.cfg_rline_color, R.id.cfg_rline_color2, (IntSupplier) () -> Global.RouteLineColor },
				{ cfg_routes.class, 3024, R.id.cfg_rlineh_color, R.id.cfg_rlineh_color2, (IntSupplier) () -> Global.RouteLineHighlightColor },
				{ cfg_nav.class, 3025, R.id.cfg_gpsnavlinecolor, R.id.cfg_gpsnavlinecolor2, (IntSupplier) () -> Global.navGpsLineColor },
				{ cfg_nav.class, 3025, R.id.cfg_navlinecolor, R.id.cfg_navlinecolor2, (IntSupplier) () -> Global.navLineStartColor },
				{ cfg_wp.class, 3026, R.id.cfg_wp_color, R.id.cfg_wp_color2, (IntSupplier) () -> Global.DefaultWpColor } };
		int[] chosen = new int[buttons.length];
		for (int i = 0; i < buttons.length; i++) {
			Object[] b = buttons[i];
			IntSupplier g = (IntSupplier) b[4];
			@SuppressWarnings("unchecked")
			ActivityController<Activity> s = open((Integer) b[1], (Class<Activity>) b[0]);
			Activity a = s.get();
			int was = g.getAsInt(), swatch = (Integer) b[3];
			if (swatch != 0) assertEquals(was, ((ColorDrawable) a.findViewById(swatch).getBackground()).getColor());
			click(a, (Integer) b[2]);
			// Cancel must leave the setting as it was.
			pickColour(0.3f, false); // Cancel keeps the colour
			assertEquals(was, g.getAsInt());
			click(a, (Integer) b[2]);
			// Each button gets its own hue fraction, from 0.05 for the first row to 0.86 for the
			// tenth. Two rows next to each other therefore never share a hue, which the check
			// against the previous colour relies on.
			pickColour(0.05f + 0.09f * i, true);
			chosen[i] = g.getAsInt();
			assertNotEquals(was, chosen[i]);
			// The colour must be fully opaque.
			assertEquals(0xFF000000, chosen[i] & 0xFF000000);
			if (i > 0) assertNotEquals(chosen[i - 1], chosen[i]);
			if (swatch != 0) assertEquals(chosen[i], ((ColorDrawable) a.findViewById(swatch).getBackground()).getColor());
			leave(s);
		}

		// applied: the range rings are drawn in their colour, a new waypoint takes the waypoint colour
		Global.DrawRangeRings = true;
		Paint p = new Paint();
		// The rings are drawn on a 100 by 100 bitmap. The Paint passed in must carry the ring
		// colour afterwards.
		RangeRings.DrawRangeRings(new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)), p);
		assertEquals(Global.RangeRingsColor, p.getColor());
		cLib.wpDeleteAllWaypoints(); // room in the store, whatever another test left
		ParDoCommand.DoCommand(-1, 1070); // Add Waypoint
		assertEquals("Waypoint Created", message());
		// All waypoints were deleted first, so the one just created has index 0.
		assertEquals(Global.DefaultWpColor, cLib.wpGetBackColor(0));
		cLib.wpDeleteAllWaypoints();

		restart();
		// Every colour chosen above must be read back after the restart.
		for (int i = 0; i < buttons.length; i++) assertEquals(chosen[i], ((IntSupplier) buttons[i][4]).getAsInt());
	}

	@Test
	public void foldersChosenWithThePickerAreKeptAndANewMapFolderIsIndexed() throws Exception {
		String app = Global.sdAppPath;
		// Maps2 gets copies of the world map files from Maps, so it has a map to index. Data2
		// starts empty.
		File maps2 = new File(app, "Maps2"), data2 = new File(app, "Data2");
		data2.mkdirs();
		maps2.mkdirs();
		made.add(data2);
		for (String n : new String[] { "world.map", "world.png" }) {
			Files.copy(new File(app, "Maps/" + n).toPath(), new File(maps2, n).toPath());
			made.add(new File(maps2, n));
		}
		made.add(maps2);
		// Seeds the recent-map list, which the folder change is expected to clear (checked further
		// on).
		Global.mruMapList2[0] = app + "/Maps/world.map";
		Global.MapFilePath = Global.MapFilePath2 = app + "/Maps";
		Global.DataFilePath = app + "/Data";

		ActivityController<cfg_general> g = open(3001, cfg_general.class);
		Activity a = g.get();
		click(a, R.id.map_file_path1);
		FolderPicker f = (FolderPicker) ShadowDialog.getLatestDialog();
		assertEquals(app + "/Maps", ((TextView) f.findViewById(R.id.current_folder)).getText().toString());
		folder(f, null); // up
		folder(f, "Maps2");
		f.findViewById(R.id.ok_btn).performClick();
		// Re-indexing runs off the main thread; 300 ms lets it finish and show its toast.
		AppStart.run(300);
		assertEquals(maps2.getPath(), Global.MapFilePath);
		assertEquals(Global.MapFilePath, text(a, R.id.map_file_path2));
		assertEquals("Maps Indexed", ShadowToast.getTextOfLatestToast());
		// The rebuilt index must name the map file at its path in the new folder.
		String idx = new String(Files.readAllBytes(new File(app, "System Files/map.idx1").toPath()), StandardCharsets.UTF_8);
		assertTrue(idx, idx.contains(maps2.getPath() + "/world.map"));
		assertEquals("", Global.mruMapList2[0]);

		click(a, R.id.data_file_path1);
		f = (FolderPicker) ShadowDialog.getLatestDialog();
		folder(f, null);
		folder(f, "Data2");
		f.findViewById(R.id.ok_btn).performClick();
		idle();
		assertEquals(data2.getPath(), Global.DataFilePath);
		assertEquals(Global.DataFilePath, text(a, R.id.data_file_path2));
		// Choosing a data folder leaves no probe file behind in it.
		assertFalse("the probe file is gone", new File(data2, "1234567890.tmp").exists());
		leave(g);

		restart();
		assertEquals(maps2.getPath(), Global.MapFilePath);
		assertEquals(data2.getPath(), Global.DataFilePath);
	}

	/** Taps a folder in the picker (null: the line one level up). */
	static void folder(FolderPicker f, String name) {
		ListView l = f.findViewById(R.id.folders);
		int p = 0;
		// Items are File objects, so the name is matched as a child of the folder shown. With
		// null, p stays 0, the line that goes one level up.
		if (name != null) while (!new File(f.getPath(), name).equals(l.getAdapter().getItem(p))) p++;
		l.performItemClick(null, p, p);
	}

	@Test
	public void unitsPositionFormatDatumAndCodePageAreAppliedAndKept() throws Exception {
		// The page file shows boxes 110, 116, 130, 115 and 164. boxes() reads them as speed,
		// altitude, odometer, heading and position.
		page = write(Global.sdAppPath + "/units.pa1",
				"DESIGN,480,800\nPAGE,1,Units\nPAR,1,np,110,0,0,480,25\nPAR,1,np,116,0,25,480,25\nPAR,1,np,130,0,50,480,25\n"
						+ "PAR,1,np,115,0,75,480,25\nPAR,1,np,164,0,100,480,25\n", "UTF-8");
		// A fixed GPS state (10 m/s, 100 m altitude, heading 90, position 51.5 N 0.1 W, odometer
		// 1500 m) gives the boxes known values to convert.
		Global.GpsActive = Global.TrackingGps = true;
		Global.GpsSpeedmps = 10;
		Global.GpsAltitude = 100;
		Global.GpsTrueHeading = 90;
		Global.GpsLat = 51.5;
		Global.GpsLon = -0.1;
		Global.Odometer1 = 1500;
		try {
			String[] before = boxes();
			assertEquals("kph m km tr", before[5]);

			ActivityController<cfg_units> u = open(3002, cfg_units.class);
			Activity a = u.get();
			assertTrue(((RadioButton) a.findViewById(R.id.radio_kph)).isChecked());
			assertTrue(((RadioButton) a.findViewById(R.id.radio_kilometers)).isChecked());
			assertTrue(((RadioButton) a.findViewById(R.id.radio_alt_meters)).isChecked());
			assertTrue(((RadioButton) a.findViewById(R.id.radio_heading_true)).isChecked());
			Spinner pf = a.findViewById(R.id.Spinner_position_format), dd = a.findViewById(R.id.Spinner_display_datum);
			assertEquals("Degrees Minutes Seconds", pf.getSelectedItem());
			assertEquals("Datum of Loaded Map", dd.getSelectedItem());
			click(a, R.id.radio_mph);
			click(a, R.id.radio_nm_feet);
			click(a, R.id.radio_alt_feet);
			click(a, R.id.radio_heading_magnetic);
			select(a, R.id.Spinner_position_format, 0);
			int osgb = 0;
			while (!"Ord Srvy Grt Britn".equals(dd.getItemAtPosition(osgb))) osgb++;
			select(a, R.id.Spinner_display_datum, osgb);
			assertEquals(1, Global.SpeedUnit);
			assertEquals(3, Global.DistanceUnit);
			assertEquals(1, Global.AltitudeUnit);
			assertEquals(1, Global.HeadingUnit);
			assertEquals(0, Global.mmPositionFormat);
			assertEquals("Degrees", Global.Position_Format);
			assertEquals(osgb, cLib.GetDisplayDatum(0));
			leave(u);

			String[] now = boxes();
			assertTrue(now[5], now[5].startsWith("mph ft ft") && !now[5].endsWith("tr"));
			// 10 m/s is 36 km/h, which is about 22.37 mph.
			assertTrue(now[0], now[0].startsWith("22")); // 10 m/s
			// 100 m divided by 0.3048 is 328.08 ft, shown as 328.
			assertEquals("328 ft", now[1]); // 100 m
			// 1500 m divided by 0.3048 is 4921.26 ft, shown as 4921.
			assertEquals("4921 ft", now[2]); // 1500 m
			assertTrue(now[4], now[4].matches("N51\\.\\d+° W0\\.\\d+°"));
			Global.mmPositionFormat = 2;
			// Format 2 is degrees, minutes and seconds: 51.5 is 51°30' and 0.1 W is 0°06'.
			// Comparing with the position shown now proves the Ordnance Survey datum changes it.
			assertEquals("N51°30'00.0\" W0°06'00.0\"", before[4]);
			assertNotEquals("the datum changes the position shown", boxes()[4], before[4]);
			Global.mmPositionFormat = 0;

			// the data code page: a waypoint file's byte C0 reads as Cyrillic A under CP1251
			ActivityController<cfg_general> g = open(3001, cfg_general.class);
			Spinner cp = g.get().findViewById(R.id.Spinner_codepage);
			assertEquals(Global.DataFileCodePage, cp.getSelectedItem());
			select(g.get(), R.id.Spinner_codepage, 1);
			assertEquals("Windows CP1251 - Cyrillic", Global.DataFileCodePage);
			leave(g);
			cLib.wpDeleteAllWaypoints();
			File wpt = write(Global.DataFilePath + "/cp.wpt", "VelreLia Waypoint File\nWGS 84\nfields\n\u00C0x,1,1,0,0,0,-1,0,0,,\n", "ISO-8859-1");
			assertEquals(0, cLib.wpImportWpFile(wpt.getPath()));
			int k = cLib.wpGetWpNumberFromName("\u0410x");
			// The set is removed before the assertion, so no waypoints stay behind if it fails.
			cLib.wpDeleteWaypointSet("cp.wpt");
			assertTrue("C0 in CP1251 is Cyrillic A", k >= 0);

			restart();
			assertEquals(1, Global.SpeedUnit);
			assertEquals(3, Global.DistanceUnit);
			assertEquals(1, Global.AltitudeUnit);
			assertEquals(1, Global.HeadingUnit);
			assertEquals(0, Global.mmPositionFormat);
			assertEquals(osgb, cLib.GetDisplayDatum(0));
			assertEquals("Windows CP1251 - Cyrillic", Global.DataFileCodePage);
			u = open(3002, cfg_units.class);
			assertTrue(((RadioButton) u.get().findViewById(R.id.radio_mph)).isChecked());
			assertEquals("Ord Srvy Grt Britn", ((Spinner) u.get().findViewById(R.id.Spinner_display_datum)).getSelectedItem());
			leave(u);
		} finally {
			// GPS flags are cleared even when an assertion fails, so other tests see no active
			// GPS.
			Global.GpsActive = Global.TrackingGps = false;
		}
	}

	File page;

	/** Speed, altitude, odometer, heading and position boxes of the units page, then their units. */
	String[] boxes() {
		Global.ParDrawLock.lock(); // the render thread shares ParGetValue.Units
		try {
			// Opens the units page while holding the lock, so the render thread cannot swap the
			// page file in between.
			assertTrue(Parameters.OpenParFile(page.getPath()));
			String[] r = new String[6];
			StringBuilder units = new StringBuilder();
			int i = 0;
			for (String c : new String[] { "110", "116", "130", "115", "164" }) {
				// Units are added after the first four boxes only: i is raised before the check,
				// so i runs 1 to 4 and a space goes before all but the first. Example: "kph m km
				// tr".
				r[i++] = ParGetValue.GetBoxValue(cLib.parCode2Index(c)).trim();
				if (i < 5) units.append(i > 1 ? " " : "").append(ParGetValue.Units);
			}
			r[5] = units.toString();
			return r;
		} finally {
			Global.ParDrawLock.unlock();
		}
	}

	@Test
	public void aLanguageFileTranslatesAfterTheRestartAndKeepsTheEnglishWhereItHasNone() throws Exception {
		// The second text has an empty translation, and "Name Text Size" is not in the file at
		// all. Both must stay in English.
		write(Global.sdAppPath + "/Test.azl", "LanguageName,Testish\nLanguage Code Page,UTF-8\n"
				+ "Text     =\"Waypoint Colour\"\n*Trans*  =\"Wegpunktfarbe\"\n"
				+ "Text     =\"Waypoint Size\"\n*Trans*  =\"\"\n", "UTF-8");
		// Row 3059 of menu 1910 opens a file browser; picking the file loads it, and it takes
		// effect at the next start.
		pick(started(tap(1910, 3059)), "Test.azl");
		assertEquals("Language File Loaded - VelreLia must be Restarted", message());

		restart();
		assertEquals("Testish", Global.transLanguageName);
		ActivityController<cfg_wp> w = open(3026, cfg_wp.class);
		assertEquals("Wegpunktfarbe", text(w.get(), R.id.cfg_wp_color));
		assertEquals("an empty translation keeps the English", "Waypoint Size", text(w.get(), R.id.cfg_wp_size));
		assertEquals("a text the file lacks stays English", "Name Text Size", text(w.get(), R.id.cfg_wpname_size));
		leave(w);
	}

	@Test
	public void pageFilesAndAPointerFileChosenAreUsed() throws Exception {
		String app = Global.sdAppPath;
		// The tall page is designed at 480 by 800 and shows box 52; the wide page at 800 by 480
		// shows box 53. Which box is found shows which page is in use.
		write(app + "/TallTest.pa1", "DESIGN,480,800\nPAGE,1,Tall\nPAR,1,np,52,0,0,480,25\n", "UTF-8");
		write(app + "/WideTest.pa1", "DESIGN,800,480\nPAGE,1,Wide\nPAR,1,np,53,0,0,480,25\n", "UTF-8");
		pick(started(tap(1302, 3009)), "TallTest.pa1");
		pick(started(tap(1302, 3010)), "WideTest.pa1");
		assertEquals(app + "/TallTest.pa1", Global.ParFilePortrait);
		assertEquals(app + "/WideTest.pa1", Global.ParFileLandscape);
		// A screen wider than 1.2 times its height is expected to use the landscape page. The wait
		// is up to 50 rounds of 100 ms for the render loop to open it.
		String code = Global.AspectRatio > 1.2 ? "53" : "52";
		for (int i = 0; i < 50 && cLib.parCode2Index(code) < 0; i++) AppStart.run(100);
		assertTrue("the render loop opened the page file for the screen's shape", cLib.parCode2Index(code) >= 0);
		// Clearing the paths and loading the state proves both choices were saved.
		Global.ParFilePortrait = Global.ParFileLandscape = "";
		MySettings.LoadCurrentState();
		assertEquals(app + "/TallTest.pa1", Global.ParFilePortrait);
		assertEquals(app + "/WideTest.pa1", Global.ParFileLandscape);

		// A comment line and three points; the first point's y of -10 is checked below.
		write(app + "/Test.mmp", "; a pointer\n0,-10\n5,5\n-5,5\n", "UTF-8");
		ActivityController<cfg_mm> mm = open(3003, cfg_mm.class);
		click(mm.get(), R.id.use_pointer_file);
		click(mm.get(), R.id.wpe_button_pointer_file);
		Intent in = started(mm.get());
		pick(in, "Test.mmp");
		// The browser's result reaches the screen as cancelled with no data. The field must still
		// show the path picked.
		shadowOf(mm.get()).receiveResult(in, Activity.RESULT_CANCELED, null);
		assertEquals(app + "/Test.mmp", ((EditText) mm.get().findViewById(R.id.wpe_pointer_file)).getText().toString());
		assertEquals(app + "/Test.mmp", Global.UserPointerFileName);
		assertEquals(3, Global.UserPointerNum);
		assertEquals(-10, Global.userpp1y[0], 0);
		leave(mm);
		assertTrue(Global.UsePointerFromFile);
	}

	@Test
	public void aDataFolderThatCannotBeWrittenIsRefusedWithTheCodesMessage() {
		String data = Global.DataFilePath;
		ActivityController<cfg_general> g = open(3001, cfg_general.class);
		click(g.get(), R.id.data_file_path1);
		FolderPicker f = (FolderPicker) ShadowDialog.getLatestDialog();
		while (!f.getPath().equals("/")) folder(f, null);
		folder(f, "proc");
		f.findViewById(R.id.ok_btn).performClick();
		idle();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(d.isShowing());
		assertEquals("On secondary external storage, only the folder 'Android/data/VelreLia.Main/files/Data' can be used",
				shadowOf(d).getMessage().toString());
		// The refused folder must change neither the setting nor the path shown.
		assertEquals(data, Global.DataFilePath);
		assertEquals(data, text(g.get(), R.id.data_file_path2));
		// Closes the dialog with its negative button before the screen is left.
		d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		leave(g);
	}
}
