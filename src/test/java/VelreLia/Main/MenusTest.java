/*
 * Exercises the options menu built from its .dat file, the MainMenus lists and toolbars opened by
 * command codes, and user files that replace shipped ones. Also covered are About, quit, restart,
 * reset, the on-map menubar and brightness. Each test records every static, non-final primitive or
 * String field of Global and restores it afterwards, and deletes the user menu and toolbar
 * folders. Commands run through ParDoCommand.DoCommand or row clicks, then the main looper is
 * idled and AppStart.next gives the next started activity. One test crawls every menu reachable
 * from the options menu and checks that it reaches every shipped .dat file.
 */
package VelreLia.Main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Build;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.DecimalFormat;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

/** The options menu, the menu and toolbar screens, About, quit, restart and reset, menubar, brightness. */
@RunWith(VRunner.class)
public class MenusTest {
	/**
	 * Source paths relative to the working directory, read by knownCodes.
	 */
	static final String SRC = "src/main/java/VelreLia/Main/";
	Main main;
	File user;

	/** Global's values before the test: the tests flip settings and the test classes share one JVM. */
	final Map<Field, Object> kept = new HashMap<>();

	@Before
	public void start() throws Exception {
		main = AppStart.start();
		// Only primitives and Strings are recorded, values that assignment alone restores; arrays
		// and objects changed by a test stay changed.
		for (Field f : Global.class.getDeclaredFields())
			if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers()) && (f.getType().isPrimitive() || f.getType() == String.class)) {
				f.setAccessible(true);
				kept.put(f, f.get(null));
			}
		ShadowBitmapFactory.setAllowInvalidImageData(false); // decode as a device does: no image gives null
		Global.UpdateUrl = "http://127.0.0.1:9/"; // nothing listens here: update check and download fail at once
		Global.StarlinkDishUrl = "http://127.0.0.1:9";
		user = new File(Global.sdAppPath, "System Data/User Menus");
	}

	@After
	public void clean() throws Exception {
		// Files.walk lists a folder before its contents; sorting the paths in reverse puts
		// children first, so each folder is empty when it is deleted.
		if (user != null) for (File f : new File[] { user, new File(Global.sdAppPath, "System Data/User Toolbars") })
			if (f.exists()) try (Stream<Path> s = Files.walk(f.toPath())) {
				s.sorted((a, b) -> b.compareTo(a)).forEach(p -> p.toFile().delete());
			}
		// Dialogs left open by one test would otherwise be found by the next test's
		// getLatestAlertDialog.
		for (Dialog d : ShadowDialog.getShownDialogs()) if (d.isShowing()) d.dismiss();
		for (Map.Entry<Field, Object> e : kept.entrySet()) e.getKey().set(null, e.getValue());
	}

	/** Every command the program handles: ParDoCommand's two switches and the codes MainMenus runs itself. */
	static Set<Integer> knownCodes() throws Exception {
		// Case labels before "switch (lowCommand)" get 1000 added, so "case 205:" there counts as
		// 1205 and "case 5:" after it as 5; if that text is absent, indexOf gives −1 and nothing
		// is raised.
		String p = new String(Files.readAllBytes(Paths.get(SRC + "ParDoCommand.java")));
		int second = p.indexOf("switch (lowCommand)");
		Set<Integer> s = new HashSet<>();
		Matcher m = Pattern.compile("case (\\d+):").matcher(p);
		while (m.find()) s.add(Integer.parseInt(m.group(1)) + (m.start() < second ? 1000 : 0));
		// Codes that MainMenus compares itself are added as they stand.
		m = Pattern.compile("command\\[position\\] == (\\d+)").matcher(new String(Files.readAllBytes(Paths.get(SRC + "MainMenus.java"))));
		while (m.find()) s.add(Integer.parseInt(m.group(1)));
		return s;
	}

	Menu options() {
		Menu menu = new RoboMenu(main);
		// The menu is filled from the options menu file; each item's id is its command code, which
		// select and the crawl rely on.
		main.onCreateOptionsMenu(menu);
		return menu;
	}

	void select(Menu menu, int code) {
		main.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(code));
		idle();
	}

	static void idle() {
		// Runs every message that is due on the main looper, so work posted by a command finishes
		// before the checks.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The next activity the program started (ParDoCommand starts from the map screen, MainMenus from itself). */
	static Intent started() {
		return AppStart.next();
	}

	/** Runs the command code as a button does and opens the menu or toolbar it starts. */
	static MainMenus open(int code) {
		ParDoCommand.DoCommand(-1, code);
		Intent in = started();
		assertEquals(MainMenus.class.getName(), in.getComponent().getClassName());
		return Robolectric.buildActivity(MainMenus.class, in).setup().get();
	}

	static View row(MainMenus mm, int code) {
		// getView is given no view to reuse, so a fresh row is built; a missing code throws rather
		// than returning null.
		for (int i = 0; i < mm.command.length; i++)
			if (mm.command[i] == code) return mm.getListAdapter().getView(i, null, mm.getListView());
		throw new AssertionError("no row " + code);
	}

	static void tap(MainMenus mm, int code) {
		for (int i = 0; i < mm.command.length; i++)
			if (mm.command[i] == code) {
				ListView lv = mm.getListView();
				// The built row is passed as the clicked view, and the looper is idled so the
				// command and any closing finish.
				lv.performItemClick(mm.getListAdapter().getView(i, null, lv), i, i);
				idle();
				return;
			}
		throw new AssertionError("no row " + code);
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static void yes() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(d.isShowing());
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	static void write(File f, String s) throws Exception {
		f.getParentFile().mkdirs();
		// ISO-8859-1 writes each character as one byte.
		Files.write(f.toPath(), s.getBytes("ISO-8859-1"));
	}

	/** A user menu file with a glyph beside it (a shipped one). */
	void userMenu(String dir, String name, String text) throws Exception {
		// The file goes to System Data/<dir>/<name>/<name>.dat, and 3000.png is copied as g.png so
		// rows naming g.png get a glyph; Files.copy without REPLACE_EXISTING throws if that g.png
		// already exists.
		File f = new File(Global.sdAppPath, "System Data/" + dir + "/" + name + "/" + name + ".dat");
		write(f, text);
		Files.copy(new File(Global.sdAppPath, "System Data/Menus/Main Menu/3000.png").toPath(), new File(f.getParentFile(), "g.png").toPath());
	}

	@Test
	public void everyEntryOfEveryShippedMenuRuns() throws Exception {
		Set<Integer> known = knownCodes();
		Set<String> reached = new TreeSet<>();
		Deque<Intent> todo = new ArrayDeque<>();
		Menu menu = options();
		assertTrue(menu.size() > 0);
		for (int i = 0; i < menu.size(); i++) {
			int code = menu.getItem(i).getItemId();
			assertTrue("Options Menu: unknown code " + code, known.contains(code));
			try {
				main.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.getItem(i));
				// Each command settles before the next item is selected, queueing any menus it
				// opened.
				settle(todo);
			} catch (Throwable t) {
				throw new AssertionError("Options Menu code " + code, t);
			}
		}
		// The options menu is not opened through an intent, so it is counted by hand.
		reached.add("Menus/Options Menu/Options Menu.dat");
		while (!todo.isEmpty()) {
			Intent in = todo.poll();
			// Type "menu" with DatFile "/Main Menu/Main Menu.dat" gives "Menus/Main Menu/Main
			// Menu.dat", the same form as a shipped file's path relative to the assets folder.
			String dat = ("toolbar".equals(in.getStringExtra("Type")) ? "Toolbars" : "Menus") + in.getStringExtra("DatFile");
			// A menu reached twice is run only once, which also ends cycles between menus.
			if (!reached.add(dat)) continue;
			MainMenus mm = Robolectric.buildActivity(MainMenus.class, in).setup().get();
			ListView lv = mm.getListView();
			assertTrue(dat + " has no entries", lv.getAdapter().getCount() > 0);
			for (int i = 0; i < lv.getAdapter().getCount(); i++) {
				String where = dat + " code " + mm.command[i];
				assertTrue(where + ": unknown code", known.contains(mm.command[i]));
				try {
					View v = lv.getAdapter().getView(i, null, lv);
					assertNotNull(where + ": no glyph", ((ImageView) v.findViewById(R.id.std_list_2lines1)).getDrawable());
					assertFalse(where + ": no title", text(v, R.id.std_list_2lines2).isEmpty());
					assertFalse(where + ": no subtitle", text(v, R.id.std_list_2lines3).isEmpty());
					lv.performItemClick(v, i, i);
					settle(todo);
				} catch (Throwable t) {
					throw new AssertionError(where, t);
				}
			}
		}
		// Every shipped file was copied at start and is reached from the start command.
		Path assets = Paths.get("src/main/assets/System Data");
		Set<String> shipped;
		try (Stream<Path> s = Files.walk(assets)) {
			shipped = s.filter(p -> p.toString().endsWith(".dat")).map(p -> assets.relativize(p).toString()).collect(Collectors.toCollection(TreeSet::new));
		}
		// Equality means every shipped file was reached and nothing was reached that is not
		// shipped.
		assertEquals(shipped, reached);
		// Checks that each shipped file was also copied into the app's storage.
		for (String f : shipped) assertTrue(f, new File(Global.sdAppPath, "System Data/" + f).isFile());
	}

	/** Lets the command finish, queues the menus it opened and closes what it showed. */
	static void settle(Deque<Intent> todo) {
		// Intents for classes other than MainMenus are dropped; dialogs and the latest popup are
		// dismissed so the next command begins with nothing showing.
		idle();
		for (Intent in; (in = started()) != null;)
			if (in.getComponent() != null && in.getComponent().getClassName().equals(MainMenus.class.getName())) todo.add(in);
		for (Dialog d : ShadowDialog.getShownDialogs()) if (d.isShowing()) d.dismiss();
		PopupWindow pw = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		if (pw != null && pw.isShowing()) pw.dismiss();
	}

	@Test
	public void optionsMenuListsItsFileAndRunsTheCommands() throws Exception {
		List<String> lines = Files.readAllLines(Paths.get(Global.sdAppPath, "System Data/Menus/Options Menu/Options Menu.dat"));
		Menu menu = options();
		// One item for each line, each line being "b1", the code and the title.
		assertEquals(lines.size(), menu.size());
		for (int i = 0; i < lines.size(); i++)
			assertEquals(lines.get(i), "b1," + menu.getItem(i).getItemId() + "," + menu.getItem(i).getTitle());
		boolean t = Global.TrackingGps;
		// Command 1132 toggles tracking; 1900 opens the Main Menu with its DatFile and Type
		// extras.
		select(menu, 1132);
		assertEquals(!t, Global.TrackingGps);
		select(menu, 1900);
		Intent in = started();
		assertEquals("/Main Menu/Main Menu.dat", in.getStringExtra("DatFile"));
		assertEquals("menu", in.getStringExtra("Type"));
	}

	@Test
	public void menuScreensShowRowsRunThemAndClose() {
		MainMenus mm = open(1900);
		assertEquals("Main Menu", mm.getTitle().toString());
		View v = row(mm, 1903);
		assertEquals("Waypoints", text(v, R.id.std_list_2lines2));
		assertNotNull(((ImageView) v.findViewById(R.id.std_list_2lines1)).getDrawable());
		tap(mm, 1903); // opens the next menu, the Main Menu stays
		assertFalse(mm.isFinishing());
		MainMenus wp = Robolectric.buildActivity(MainMenus.class, started()).setup().get();
		assertEquals("Waypoints Menu", wp.getTitle().toString());
		boolean on = Global.ShowWaypoints;
		assertTrue(text(row(wp, 1129), R.id.std_list_2lines3).endsWith(on ? " [ ON ]" : " [ OFF ]"));
		tap(wp, 1129); // a toggle: the row shows the new state, the menu stays
		assertEquals(!on, Global.ShowWaypoints);
		assertTrue(text(row(wp, 1129), R.id.std_list_2lines3).endsWith(on ? " [ OFF ]" : " [ ON ]"));
		assertFalse(wp.isFinishing());
		MainMenus map = open(1905);
		tap(map, 1109); // the file says: close after the command
		assertTrue(map.isFinishing());
		// Command 1109 sets the zoom to the level that Global.GetZoomNumber gives for 10.0.
		assertEquals(Global.GetZoomNumber(10.0), Global.ZoomNum);
		wp.findViewById(R.id.mm_finish).performClick(); // closes every open menu
		assertTrue(Global.MenuFinish);
		assertTrue(wp.isFinishing());
		mm.findViewById(R.id.mm_back).performClick();
		assertTrue(mm.isFinishing());
	}

	@Test
	public void aClosedMenuEndsItsTimers() throws Exception {
		ParDoCommand.DoCommand(-1, 1900);
		ActivityController<MainMenus> c = Robolectric.buildActivity(MainMenus.class, started()).setup();
		c.get().findViewById(R.id.mm_back).performClick();
		// After destroy each timer must be cancelled: a cancelled Timer throws
		// IllegalStateException from schedule, which is the pass, while a schedule that succeeds
		// reaches fail.
		c.pause().stop().destroy();
		for (String name : new String[] { "myTimer", "myTimer2" }) {
			Field f = MainMenus.class.getDeclaredField(name);
			f.setAccessible(true);
			try {
				((Timer) f.get(c.get())).schedule(new TimerTask() {
					public void run() {
					}
				}, 1000);
				fail(name + " still runs after the menu closed");
			} catch (IllegalStateException e) {
			}
		}
	}

	@Test
	public void toolbarsOpenAndRun() {
		MainMenus tb = open(1201);
		assertEquals("toolbar", tb.MenuType);
		assertEquals("Main Toolbar", tb.getTitle().toString());
		Global.ZoomNum = 0;
		// Starting from level 0, 1031 moves to level 1 unless there is a single level, and the
		// toolbar closes after the command.
		tap(tb, 1031);
		assertEquals(Global.NumZoomLevels > 1 ? 1 : 0, Global.ZoomNum);
		assertTrue(tb.isFinishing());
		MainMenus nav = open(1211);
		assertEquals("Navigation Toolbar", nav.getTitle().toString());
		Global.navWp = 3;
		// Command 1062 clears the target waypoint to −1 and stops navigation.
		tap(nav, 1062);
		assertEquals(-1, Global.navWp);
		assertFalse(Global.IsNavigating);
	}

	@Test
	public void userMenusReplaceTheShippedOnes() throws Exception {
		// A menu file has an optional "t1,title" line, then rows
		// "b1,code,title,subtitle,glyph,finish"; the toolbar below has no title line, and the
		// options menu uses only the first three fields.
		userMenu("User Menus", "Main Menu", "t1,My Menu\nb1,3000,My About,Mine,g.png,0\n");
		MainMenus mm = open(1900);
		assertEquals("My Menu", mm.getTitle().toString());
		assertEquals(1, mm.getListAdapter().getCount());
		assertEquals("My About", text(row(mm, 3000), R.id.std_list_2lines2));
		userMenu("User Toolbars", "Navigation Toolbar", "b1,1062,Stop,Mine,g.png,0\n");
		assertEquals(1, open(1211).getListAdapter().getCount());
		write(new File(user, "Options Menu/Options Menu.dat"), "b1,1091,Leave\n");
		Menu menu = options();
		assertEquals(1, menu.size());
		assertEquals("Leave", menu.getItem(0).getTitle().toString());
	}

	@Test
	public void polarisHidesTheRouteButtons() throws Exception {
		// With polaris set, the rows titled Routes and Route are left out, and command shrinks
		// with them, so positions still match the rows.
		Global.polaris = true;
		userMenu("User Menus", "Main Menu", "b1,3000,My About,Mine,g.png,0\nb1,1903,Routes,Mine,g.png,0\nb1,1903,Route,Mine,g.png,0\n"
				+ "b1,1109,Last,Mine,g.png,1\n");
		MainMenus mm = open(1900);
		ListView lv = mm.getListView();
		assertEquals(2, lv.getAdapter().getCount());
		assertEquals(2, mm.command.length);
		assertEquals("My About", text(lv.getAdapter().getView(0, null, lv), R.id.std_list_2lines2));
		assertEquals("Last", text(lv.getAdapter().getView(1, null, lv), R.id.std_list_2lines2));
		// That row's sixth field is 1, so the menu closes after its command.
		lv.performItemClick(lv.getAdapter().getView(1, null, lv), 1, 1); // the last row closes the menu
		idle();
		assertTrue(mm.isFinishing());
	}

	@Test
	public void aboutShowsVersionAndDeviceId() {
		MainMenus mm = open(1900);
		tap(mm, 3000);
		PopupWindow pw = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(pw.isShowing());
		View v = pw.getContentView();
		// The version is VersionNumber formatted with two decimals followed by SubVersionNumber,
		// and the device ID comes from cLib.getSizeCode.
		assertEquals("Version " + new DecimalFormat("#0.00").format(Global.VersionNumber) + Global.SubVersionNumber, text(v, R.id.label3));
		assertEquals("Device ID : " + cLib.getSizeCode(Global.targetSdkVersion, Build.VERSION.SDK_INT), text(v, R.id.label4));
		assertTrue(text(v, R.id.label4).length() > "Device ID : ".length());
		v.findViewById(R.id.about_cancel).performClick();
		assertFalse(pw.isShowing());
	}

	@Test
	public void quitAsksThenEnds() {
		Menu menu = options();
		// Command 1091 asks first; No keeps the app running, and Yes finishes it and kills the
		// process, which ShadowProcess only records.
		select(menu, 1091);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // No: the app goes on
		assertFalse(main.isFinishing());
		select(menu, 1091);
		yes();
		assertTrue(main.isFinishing());
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
		// Cleared so that later tests do not see this kill.
		ShadowProcess.clearKilledProcesses();
	}

	@Test
	public void restartStartsMainAgain() {
		// Command 1305 starts Main anew and finishes the current one.
		select(options(), 1305);
		Intent in = started();
		assertEquals(Main.class.getName(), in.getComponent().getClassName());
		assertTrue(main.isFinishing());
	}

	@Test
	public void resetAllSettingsAsksThenResets() {
		// Both values are set away from their defaults first, so the reset is visible; 1151 opens
		// the menu with row 3006, which asks and resets on Yes.
		Global.ShowWpNames = false;
		Global.mmCourseUp = true;
		MainMenus cfg = open(1151);
		tap(cfg, 3006);
		yes();
		assertTrue(Global.ShowWpNames);
		assertFalse(Global.mmCourseUp);
	}

	@Test
	public void menubarAndBrightness() {
		MainView mv = Global.MapView;
		Global.Drawmenubar = true;
		MainView.setExitPaint(false);
		// Drawing the menubar on an off-screen canvas sets the button positions, such as
		// bGpsTrackingX, that the touches then aim at.
		mv.DrawMenubar(new Canvas(Bitmap.createBitmap(mv.getWidth(), mv.getHeight(), Bitmap.Config.RGB_565)));
		boolean t = Global.TrackingGps;
		touch(mv, Global.bGpsTrackingX, Global.bGpsTrackingY);
		assertEquals(!t, Global.TrackingGps);
		touch(mv, Global.bConfigX, Global.bConfigY);
		// The config button only queues message 83; idle lets Main handle it.
		assertTrue(Main.messageHandler.hasMessages(83)); // Main opens its options menu
		idle();
		int page = Global.NewPageNumber;
		touch(mv, Global.bNextPageX, Global.bNextPageY);
		// Pages are numbered from 1 and wrap: with a MaxPages of 4, page 4 goes to 1 and page 2 to
		// 3; the previous-page button undoes it.
		assertEquals(page % Parameters.MaxPages + 1, Global.NewPageNumber);
		touch(mv, Global.bPrevPageX, Global.bPrevPageY);
		assertEquals(page, Global.NewPageNumber);
		MainMenus ops = open(1902);
		tap(ops, 1220);
		// Command 1220 sets 0.8, 1216 lowers by 0.1 and 1217 raises by 0.1; each tap closes the
		// menu, yet later taps still run on the same activity object.
		assertEquals(0.8f, main.getWindow().getAttributes().screenBrightness, 1e-4);
		tap(ops, 1216);
		assertEquals(0.7f, main.getWindow().getAttributes().screenBrightness, 1e-4);
		tap(ops, 1217);
		assertEquals(0.8f, main.getWindow().getAttributes().screenBrightness, 1e-4);
		assertTrue(ops.isFinishing());
		// a window that follows the system brightness (40 %) gets brighter from there
		Settings.System.putInt(main.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 102);
		WindowManager.LayoutParams lp = main.getWindow().getAttributes();
		lp.screenBrightness = -1;
		main.getWindow().setAttributes(lp);
		tap(open(1902), 1217);
		// 102 of 255 is 0.4, and one step of 0.1 up gives 0.5.
		assertEquals(0.5f, main.getWindow().getAttributes().screenBrightness, 1e-4);
	}

	static void touch(View v, float x, float y) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Down and up 50 ms apart at the same point make a tap; these events are not recycled.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	@Test
	public void badLinesAsTheCodeImplies() throws Exception {
		// Other tags and blank lines are skipped; a missing field takes its default.
		userMenu("User Menus", "Main Menu", "; note\n\nx1,5,no\nb1,,Nothing,,g.png\n");
		MainMenus mm = open(1900);
		// With no t1 line the title is "Menu"; the note, blank and x1 lines are skipped, an empty
		// code becomes 0 and a missing sixth field leaves doFinish at "0".
		assertEquals("Menu", mm.getTitle().toString());
		assertEquals(1, mm.command.length);
		assertEquals(0, mm.command[0]);
		assertEquals("0", mm.doFinish[0]);
		// A command that is not a number stops the menu from opening ...
		userMenu("User Menus", "Map Menu", "b1,12x,Bad,Sub,g.png,0\n");
		// The NumberFormatException from "12x" escapes open and the options menu build, so
		// catching it is the pass.
		try {
			open(1905);
			fail("menu opened");
		} catch (NumberFormatException e) {
		}
		write(new File(user, "Options Menu/Options Menu.dat"), "b1,x,Bad\n");
		try {
			options();
			fail("options menu built");
		} catch (NumberFormatException e) {
		}
		// ... but a glyph that is missing or not named leaves its row without one.
		userMenu("User Menus", "GPX Menu", "b1,3153,Export,Sub,none.png,0\nb1,3153,Export2,Sub,,0\n");
		MainMenus gpx = open(1991);
		ListView lv = gpx.getListView();
		for (int i = 0; i < 2; i++) {
			View v = lv.getAdapter().getView(i, null, lv);
			assertNull(((ImageView) v.findViewById(R.id.std_list_2lines1)).getDrawable());
			assertEquals(i == 0 ? "Export" : "Export2", text(v, R.id.std_list_2lines2));
		}
	}
}
