package VelreLia.Main;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.EditText;
import android.widget.ListAdapter;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

/** The waypoint jobs, started as a user starts them (command codes, screens, GPS fixes). */
@RunWith(VRunner.class)
public class WaypointsTest {
	@Before
	public void start() {
		AppStart.start();
		Map.OpenMap(Global.MapFilePath + "/gulf of guinea.map");
		Global.mapCx = cLib.LatLon2x(1.5, 2.5);   // not 0,0: that is no position
		Global.mapCy = cLib.LatLon2y(1.5, 2.5);
		Global.TrackingGps = false;
		Global.GpsActive = false;
		Global.CheckWpProximity = Global.AllowWpDragging = false;
		cLib.wpDeleteAllWaypoints();
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
	}

	// ---- helpers shared with TracksTest

	/** Runs command code c as a button or menu does, then lets the UI thread catch up. */
	static void command(int c) {
		ParDoCommand.DoCommand(-1, c);
		AppStart.run(100);
	}

	/** The activity the last command started, created and shown. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T opened(Class<T> c) {
		Intent i = AppStart.next();
		assertNotNull("nothing started", i);
		assertEquals(c.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(c, i).setup().get();
	}

	static String message() {
		AppStart.run(100);
		return MainView.btn.getText().toString();
	}

	/** Answers the open question with Yes. */
	static void yes() {
		AppStart.run(100);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull("no question", d);
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppStart.run(100);
	}

	static List<String> rows(ListAdapter a) {
		List<String> r = new ArrayList<>();
		for (int i = 0; i < a.getCount(); i++) r.add(String.valueOf(a.getItem(i)));
		return r;
	}

	static void type(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		AppStart.run(100);
	}

	/** Picks file name in the file browser the last command opened, then waits for its loader. */
	static void pick(String... path) {
		AndroidFileBrowser b = opened(AndroidFileBrowser.class);
		for (String name : path) {
			int pos = rows(b.getListAdapter()).indexOf(name);
			assertTrue(name + " not in " + rows(b.getListAdapter()), pos >= 0);
			b.onListItemClick(b.getListView(), null, pos, pos);
		}
		AppStart.run(500);
	}

	static int wp(String name, double lat, double lon, String set) {
		int i = wpUnit.createWaypoint2(lat, lon, -777, set, Global.getDelphiTimeLocal());
		cLib.wpSetWaypointName(i, name);
		return i;
	}

	static void fix(double lat, double lon, double speed, double alt, long t) {
		Gps.ProcessGpsEvent(2, null, lat, lon, speed, 0, alt, 5, t);
	}

	// ---- jobs

	@Test
	public void createAtMapCentreAndGps() {
		command(1070);
		assertEquals(rs.rs("Waypoint Created"), message());
		assertEquals(1, cLib.wpNumWaypoints());
		assertEquals("WP0001", cLib.wpGetName(0));
		assertEquals(cLib.xy2Lat(Global.mapCx, Global.mapCy), cLib.wpGetLat(0), 1e-9);
		int[] on = new int[1002];
		int n = cLib.wpScreenWps(on, Global.wMapWidth2, Global.wMapHeight2, Global.mapCx, Global.mapCy,
				Global.sFactorX[Global.ZoomNum], Global.MapRotation, Global.ppf, Global.DrawPerspective2());
		assertTrue("not on screen", n == 1 && on[0] == 0);

		Global.GpsActive = Global.TrackingGps = true;
		Global.GpsLat = 2.5;
		Global.GpsLon = 3.5;
		Global.GpsAltitude = 100;
		command(1070);
		assertEquals("WP0002", cLib.wpGetName(1));
		assertEquals(2.5, cLib.wpGetLat(1), 1e-9);
		assertEquals(3.5, cLib.wpGetLon(1), 1e-9);
	}

	/** Bravo, alpha and Charlie, in the waypoint list opened from the menu. */
	static wpList listOfThree() {
		wp("Bravo", 1, 1, "");
		wp("alpha", 2, 2, "");
		wp("Charlie", 3, 3, "");
		command(1110);
		return opened(wpList.class);
	}

	@Test
	public void listSearchAndMenu() {
		wpList l = listOfThree();
		List<String> r = rows(l.getListAdapter());
		assertEquals(3, r.size());
		assertTrue(r.toString(), r.get(0).endsWith(" alpha") && r.get(1).endsWith(" Bravo") && r.get(2).endsWith(" Charlie"));
		View row = l.getListAdapter().getView(0, null, l.getListView());
		String detail = ((android.widget.TextView) row.findViewById(R.id.wplist3)).getText().toString();
		assertTrue(detail, detail.split("\\|").length == 3);

		type(l, R.id.wp_search_string, "ar");
		click(l, R.id.wp_search);
		assertEquals(1, l.getListAdapter().getCount());
		assertTrue(rows(l.getListAdapter()).get(0).endsWith("Charlie"));

		// Navigate To, then Cancel Navigation, on Charlie
		l.g_wpindex = 2;
		l.onMenuItemSelected(0, new RoboMenuItem(4));
		assertTrue(Global.IsNavigating);
		assertEquals("Charlie", Global.navName);
		assertEquals(3, Global.navLat84, 1e-9);
		l.onMenuItemSelected(0, new RoboMenuItem(5));
		assertFalse(Global.IsNavigating);
		// Show on Map
		l.onMenuItemSelected(0, new RoboMenuItem(3));
		assertEquals(3, cLib.xy2Lat(Global.mapCx, Global.mapCy), 0.05);
		// Edit and Project open their screens
		l.onMenuItemSelected(0, new RoboMenuItem(2));
		assertEquals(wpEdit.class.getName(), AppStart.next().getComponent().getClassName());
		l.onMenuItemSelected(0, new RoboMenuItem(6));
		assertEquals(wpProject.class.getName(), AppStart.next().getComponent().getClassName());
		// Delete
		l.g_listPosition1 = 0;
		l.onMenuItemSelected(0, new RoboMenuItem(1));
		yes();
		assertEquals(2, cLib.wpNumWaypoints());
		assertEquals("", cLib.wpGetName(2));

		// the nearest list (1803) from the map centre, now at Charlie's place
		command(1803);
		l = opened(wpList.class);
		r = rows(l.getListAdapter());
		assertTrue(r.toString(), r.get(0).endsWith(" alpha") && r.get(1).endsWith(" Bravo"));
	}

	/** Runs a search in the open list, or shows the full list again for "". */
	static void search(wpList l, String s) {
		type(l, R.id.wp_search_string, s);
		click(l, R.id.wp_search);
	}

	/** Hands a child screen's result back to the list, as the system does when the child finishes. */
	static void back(wpList l, int request, Activity child) {
		l.onActivityResult(request, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	/** Projects a new waypoint 10 km east of waypoint index, picked at a row of the open list, as the user does. */
	static void project(wpList l, int index, int row, String name) {
		l.g_wpindex = index;
		l.g_listPosition1 = row;
		l.onMenuItemSelected(0, new RoboMenuItem(6));
		wpProject p = Robolectric.buildActivity(wpProject.class, AppStart.next()).setup().get();
		type(p, R.id.wpp_toname, name);
		type(p, R.id.wpp_bearing, "90");
		type(p, R.id.wpp_distance, "10");
		click(p, R.id.wpp_project);
		back(l, 2, p);
	}

	@Test
	public void projectEditAndDeleteInTheListAndItsSearchResults() {
		wpList l = listOfThree();

		// project from alpha in the full list: the list grows, and a search still reaches its last row
		project(l, 1, 0, "Delta");
		assertEquals(4, l.getListAdapter().getCount());
		search(l, "char");
		assertEquals(1, l.getListAdapter().getCount());
		assertTrue(rows(l.getListAdapter()).get(0).endsWith(" Charlie"));

		// project from Charlie in the search results: a later search finds the new one too
		project(l, 2, 0, "Echo");
		assertEquals(2, l.getListAdapter().getCount());
		search(l, "ech");
		assertEquals(1, l.getListAdapter().getCount());
		assertTrue(rows(l.getListAdapter()).get(0).endsWith(" Echo"));

		// edit Bravo, picked from the search results: its row shows the new name, here and in the full list
		search(l, "bra");
		l.g_wpindex = 0;
		l.g_listPosition1 = 0;
		l.onMenuItemSelected(0, new RoboMenuItem(2));
		wpEdit e = Robolectric.buildActivity(wpEdit.class, AppStart.next()).setup().get();
		type(e, R.id.wpe_name, "Brave");
		click(e, R.id.wpe_save);
		back(l, 1, e);
		assertTrue(rows(l.getListAdapter()).toString(), rows(l.getListAdapter()).get(0).endsWith(" Brave"));

		// delete Charlie, picked from the search results: its row is marked, here and in the full list
		search(l, "char");
		l.g_wpindex = 2;
		l.g_listPosition1 = 0;
		l.onMenuItemSelected(0, new RoboMenuItem(1));
		yes();
		assertEquals("", cLib.wpGetName(2));
		assertFalse(rows(l.getListAdapter()).get(0).contains("Charlie"));

		search(l, "");
		List<String> r = rows(l.getListAdapter());
		assertEquals(5, r.size());
		assertTrue(r.toString(), r.get(0).endsWith(" alpha") && r.get(1).endsWith(" Delta") && r.get(2).endsWith(" Brave"));
		assertTrue(r.toString(), r.get(3).startsWith("      [") && r.get(4).endsWith(" Echo"));
	}

	@Test
	public void editAndKeepAfterRestart() {
		int i = wp("Old", 1, 1, "");
		Intent it = new Intent(RuntimeEnvironment.getApplication(), wpEdit.class).putExtra("0", i).putExtra("1", 0);
		wpEdit e = Robolectric.buildActivity(wpEdit.class, it).setup().get();
		type(e, R.id.wpe_name, "New");
		type(e, R.id.wpe_desc, "a, b");
		click(e, R.id.wpe_radio_deg);
		type(e, R.id.wpe_lat, "1.25");
		type(e, R.id.wpe_lon, "-2.5");
		type(e, R.id.wpe_proximity, "150");
		click(e, R.id.wpe_loops3);
		click(e, R.id.wpe_save);
		assertEquals(1, shadowOf(e).getResultCode());
		cLib.wpLoadBinaryWaypoints();   // what a restart does
		assertEquals("New", cLib.wpGetName(0));
		assertEquals("a, b", cLib.wpGetDescription(0));
		assertEquals(1.25, cLib.wpGetLat(0), 1e-9);
		assertEquals(-2.5, cLib.wpGetLon(0), 1e-9);
		assertEquals(150, cLib.wpGetProximity(0));
		assertEquals(1, cLib.wpGetProximityTime(0));

		// the other three formats give the same place back
		int[] formats = { R.id.wpe_radio_degmin, R.id.wpe_radio_degminsec, R.id.wpe_radio_utm };
		for (int f : formats) {
			e = Robolectric.buildActivity(wpEdit.class, it).setup().get();
			click(e, f);
			click(e, R.id.wpe_save);
			assertEquals(1.25, cLib.wpGetLat(0), 1e-4);
			assertEquals(-2.5, cLib.wpGetLon(0), 1e-4);
		}

		// a bad position keeps the old one and says so
		e = Robolectric.buildActivity(wpEdit.class, it).setup().get();
		click(e, R.id.wpe_radio_deg);
		type(e, R.id.wpe_lat, "north");
		click(e, R.id.wpe_save);
		assertEquals(rs.rs("Invalid Position format"), ShadowToast.getTextOfLatestToast());
		assertEquals(1.25, cLib.wpGetLat(0), 1e-4);
	}

	@Test
	public void project() {
		int i = wp("From", 1, 2, "");
		Intent it = new Intent(RuntimeEnvironment.getApplication(), wpProject.class).putExtra("0", i).putExtra("1", 0);
		wpProject p = Robolectric.buildActivity(wpProject.class, it).setup().get();
		click(p, R.id.wpp_project);
		assertEquals(rs.rs("Waypoint Name must be entered."), ShadowToast.getTextOfLatestToast());
		assertEquals(1, cLib.wpNumWaypoints());

		type(p, R.id.wpp_toname, "East10km");
		type(p, R.id.wpp_bearing, "90");
		type(p, R.id.wpp_distance, "10");
		click(p, R.id.wpp_radio_kilometers);
		click(p, R.id.wpp_project);
		int k = cLib.wpGetWpNumberFromName("East10km");
		assertTrue(k > 0);
		assertEquals(10000, cLib.CircleDistanceMeters(1, 2, cLib.wpGetLat(k), cLib.wpGetLon(k)), 30);
		assertEquals(90, cLib.CircleBearing(1, 2, cLib.wpGetLat(k), cLib.wpGetLon(k)), 0.1);
	}

	@Test
	public void projectAcrossTheDateLine() {
		int i = wp("Far East", 1, 179.95, "");
		Intent it = new Intent(RuntimeEnvironment.getApplication(), wpProject.class).putExtra("0", i).putExtra("1", 0);
		wpProject p = Robolectric.buildActivity(wpProject.class, it).setup().get();
		type(p, R.id.wpp_toname, "Over");
		type(p, R.id.wpp_bearing, "90");
		type(p, R.id.wpp_distance, "10");
		click(p, R.id.wpp_radio_kilometers);
		click(p, R.id.wpp_project);
		int k = cLib.wpGetWpNumberFromName("Over");
		assertEquals(1, cLib.wpGetLat(k), 0.01);
		assertEquals(179.95 + 10 / (111.32 * Math.cos(Math.toRadians(1))) - 360, cLib.wpGetLon(k), 0.002);
	}

	@Test
	public void setsAndDeleteAll() {
		wp("A1", 1, 1, "trip.gpx");
		wp("A2", 1, 2, "trip.gpx");
		wp("B1", 2, 1, "");
		command(1228);
		wpSetList s = opened(wpSetList.class);
		assertEquals(2, s.getListAdapter().getCount());
		s.lastPosition = rows(s.getListAdapter()).indexOf("trip.gpx");
		s.onMenuItemSelected(0, new RoboMenuItem(1));
		yes();
		assertEquals(1, cLib.wpNumWaypoints());
		assertEquals("B1", cLib.wpGetName(0));
		assertEquals(1, s.getListAdapter().getCount());

		command(1123);
		yes();
		assertEquals(0, cLib.wpNumWaypoints());
		assertEquals(rs.rs("Waypoints Deleted"), message());
	}

	@Test
	public void exportAndImport() throws Exception {
		wp("One", 1.5, 2.5, "");
		int t = wp("Two, 2", -3.25, 4.125, "");
		cLib.wpSetWaypointDescription(t, "with\nlines");
		cLib.wpSetWaypointProximity(t, 75);
		command(1122);
		wpExport x = opened(wpExport.class);
		type(x, R.id.wpx_filename, "mine.wpt");
		click(x, R.id.wpx_save);
		assertTrue(new File(Global.DataFilePath + "/Waypoints/mine.wpt").exists());

		cLib.wpDeleteAllWaypoints();
		command(1237);
		pick("/Waypoints", "mine.wpt");
		assertEquals(rs.rs("Waypoint File Loaded"), message());
		assertEquals(2, cLib.wpNumWaypoints());
		int k = cLib.wpGetWpNumberFromName("Two, 2");
		assertEquals(-3.25, cLib.wpGetLat(k), 1e-9);
		assertEquals(4.125, cLib.wpGetLon(k), 1e-9);
		assertEquals("with\nlines", cLib.wpGetDescription(k));
		assertEquals(75, cLib.wpGetProximity(k));
		assertEquals("mine.wpt", cLib.wpGetSetName(0));

		// a file that is not a waypoint file loads nothing and says nothing
		Files.write(new File(Global.DataFilePath + "/Waypoints/junk.wpt").toPath(), "just text\n".getBytes());
		MainView.btn.setText("");
		command(1237);
		pick("/Waypoints", "junk.wpt");
		assertEquals("", message());
		assertEquals(2, cLib.wpNumWaypoints());

		// more than the store holds
		StringBuilder b = new StringBuilder("VelreLia Waypoint File Version 1\r\nWGS 84\r\nfields\r\n");
		for (int i = 0; i < 10000; i++) b.append("N").append(i).append(",1,1,0,0,0,0,0,0,,\r\n");
		Files.write(new File(Global.DataFilePath + "/Waypoints/big.wpt").toPath(), b.toString().getBytes());
		command(1237);
		pick("/Waypoints", "big.wpt");
		assertEquals(rs.rs("Number Waypoints Exceeded"), message());
		command(1070);
		assertEquals(rs.rs("Number Waypoints Exceeded"), message());
		cLib.wpDeleteAllWaypoints(); // the store is saved on the storage the next test classes use
	}

	@Test
	public void proximityOnce() {
		int i = wp("Near", 1, 1, "");
		cLib.wpSetWaypointProximity(i, 100);
		Global.CheckWpProximity = true;
		Global.GpsActive = true;
		fix(1.01, 1, 1, 10, 1000);
		MainView.btn.setText("");
		fix(1.0005, 1, 1, 10, 2000);
		assertEquals(rs.rs("Proximity entered for waypoint") + " Near", message());
		MainView.btn.setText("");
		fix(1.0004, 1, 1, 10, 3000);
		assertEquals("", message());
	}

	static void touch(int action, int x, int y, long t) {
		Global.MapView.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
	}

	static void doubleTap(int x, int y) {
		long t = SystemClock.uptimeMillis();
		touch(MotionEvent.ACTION_DOWN, x, y, t);
		touch(MotionEvent.ACTION_UP, x, y, t + 50);
		touch(MotionEvent.ACTION_DOWN, x, y, t + 150);
		touch(MotionEvent.ACTION_UP, x, y, t + 200);
		AppStart.run(400);
	}

	/** The centre of the popup circle of map object 0 for an object at x,y (view pixels). */
	static int[] handle(int x, int y) {
		int pos = DraggingObject.mapObjectPos[0];
		float d = Global.Density;
		return new int[] { x + (int) ((pos - 1) * 50 * d), y + (int) ((pos == 1 ? 70 : 50) * d) };
	}

	@Test
	public void dragAndPopupMenu() {
		Global.AllowWpDragging = true;
		command(1070);
		int mx = cLib.LatLon2x(cLib.wpGetLat(0), cLib.wpGetLon(0)), my = cLib.LatLon2y(cLib.wpGetLat(0), cLib.wpGetLon(0));
		int x = Global.RotateXYmap2Screen(mx, my, 1) + Global.bMapX, y = Global.RotateXYmap2Screen(mx, my, 2) + Global.bMapY;
		doubleTap(x, y);
		assertEquals(1, DraggingObject.NumberMapObjects);

		// press the circle, hold, drag it 40 px to the right and let go
		int[] h = handle(x, y);
		assertEquals(0, DraggingObject.FindMapObjectPressed(h[0], h[1]));
		double lon = cLib.wpGetLon(0), lat = cLib.wpGetLat(0);
		long t = SystemClock.uptimeMillis();
		touch(MotionEvent.ACTION_DOWN, h[0], h[1], t);
		AppStart.run(700);
		t = SystemClock.uptimeMillis();
		touch(MotionEvent.ACTION_MOVE, h[0] + 40, h[1], t);
		touch(MotionEvent.ACTION_UP, h[0] + 40, h[1], t + 50);
		double moved = 40 * Global.sFactorX[Global.ZoomNum] * 20.0 / 1024;
		assertEquals(lon + moved, cLib.wpGetLon(0), moved / 10);
		assertEquals(lat, cLib.wpGetLat(0), moved / 10);

		// a double tap on the circle opens its menu: Properties, then Delete
		h = handle(x + 40, y);
		doubleTap(h[0], h[1]);
		PopupMenu p = ShadowPopupMenu.getLatestPopupMenu();
		assertNotNull(p);
		shadowOf(p).getOnMenuItemClickListener().onMenuItemClick(p.getMenu().findItem(1));
		Intent i = AppStart.next();
		assertEquals(wpEdit.class.getName(), i.getComponent().getClassName());
		assertEquals(0, i.getIntExtra("0", -1));
		shadowOf(p).getOnMenuItemClickListener().onMenuItemClick(p.getMenu().findItem(2));
		assertEquals(0, cLib.wpNumWaypoints());
	}
}
