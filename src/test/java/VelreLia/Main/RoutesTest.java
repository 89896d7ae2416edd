/*
 * Drives the route features the way a user would, through toolbar command codes, the route list
 * and edit screens and the file picker, then checks the route held by cLib, the Global flags and
 * what the route layer draws. start() puts every test in the same state: app started, the gulf of
 * guinea map open, GPS tracking and navigation off, an empty route and no queued activity
 * launches. stop() reopens the portrait parameter file, which the navigation test replaces. Most
 * tests begin from the three-waypoint route abc() builds; leg() gives the expected distances
 * independently of the screens.
 */
package VelreLia.Main;

import static VelreLia.Main.WaypointsTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.media.SoundPool;
import android.view.View;
import android.widget.TextView;
import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.nio.file.Files;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowSoundPool;

/** Building, listing, editing, saving, loading and navigating routes, as the toolbar and menus do. */
@RunWith(VRunner.class)
public class RoutesTest {
	@Before
	public void start() {
		AppStart.start();
		Map.OpenMap(Global.MapFilePath + "/gulf of guinea.map");
		Global.TrackingGps = false;
		Global.GpsActive = false;
		rt2Unit.StopNavigation();
		cLib.rtClearRoute();
		// Drops activity launches queued by an earlier test so they are not left pending for this
		// one.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
	}

	@After
	public void stop() {
		// Restores the portrait page set after navigateForwardReversedAndToTheEnd loads its own
		// route.pa1.
		Parameters.OpenParFile(Global.ParFilePortrait);
	}

	/** Moves the map centre to lat,lon and presses a route toolbar button there. */
	static void at(double lat, double lon, int code) {
		MapSearch.GotoMapPosition(lat, lon);
		command(code);
	}

	/** A route A(1,1) B(2,3) C(3,1) built with "add at the end". */
	static void abc() {
		// Each press appends at the map centre, so A, B and C land at indices 0, 1 and 2; they are
		// named afterwards because appended waypoints get generated names such as RWP004.
		at(1, 1, 1294);
		at(2, 3, 1294);
		at(3, 1, 1294);
		cLib.rtSetWaypointName(0, "A");
		cLib.rtSetWaypointName(1, "B");
		cLib.rtSetWaypointName(2, "C");
	}

	/**
	 * Great-circle metres between route waypoints i and j, read straight from the route store.
	 */
	static double leg(int i, int j) {
		return cLib.CircleDistanceMeters(cLib.rtGetRouteWpLat(i), cLib.rtGetRouteWpLon(i), cLib.rtGetRouteWpLat(j),
				cLib.rtGetRouteWpLon(j));
	}

	@Test
	public void buildWithTheRouteToolbar() {
		// 1299 toggles the route creation toolbar; the second press at the end turns it off again.
		command(1299);
		assertTrue(Global.DrawRouteCreateToolbar);
		at(1, 1, 1294);
		assertEquals(rs.rs("Route Waypoint Created"), message());
		at(2, 3, 1294);
		at(3, 1, 1294);
		assertEquals(3, cLib.rtGetRouteNumWp());
		assertEquals(2, cLib.rtGetRouteWpLat(1), 0.02);
		assertEquals(3, cLib.rtGetRouteWpLon(1), 0.02);
		// insert goes into the leg it lengthens least: (2.5,2) sits between B and C
		at(2.5, 2, 1295);
		// The inserted waypoint takes index 2 and C shifts from 2 to 3; as the fourth waypoint
		// created it is named RWP004.
		assertEquals(4, cLib.rtGetRouteNumWp());
		assertEquals(2.5, cLib.rtGetRouteWpLat(2), 0.02);
		assertEquals(3, cLib.rtGetRouteWpLat(3), 0.02);
		assertEquals("RWP004", cLib.rtGetWpName(2));
		command(1125);
		opened(rt2List.class);
		command(1124);
		opened(rt2Save.class);
		// 1297 toggles the map move control; the second press restores it.
		command(1297);
		assertTrue(Global.DrawMapMoveControl);
		command(1297);
		// clear asks first: No keeps the route, Yes empties it
		command(1250);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		assertEquals(4, cLib.rtGetRouteNumWp());
		command(1250);
		yes();
		assertEquals(0, cLib.rtGetRouteNumWp());
		// Clearing also forgets the last route file name.
		assertEquals("", Global.lastRouteFileName);
		command(1299);
		assertFalse(Global.DrawRouteCreateToolbar);
	}

	@Test
	public void listEditAndDeleteRouteWaypoints() {
		abc();
		command(1125);
		rt2List l = opened(rt2List.class);
		// Three waypoint rows plus a final total row.
		assertEquals(4, l.getListAdapter().getCount());
		View row = l.getListAdapter().getView(1, null, l.getListView());
		assertEquals("B", ((TextView) row.findViewById(R.id.rt2list2)).getText().toString());
		// B's row shows the leg from A to B, formatted as the list formats it, with the units
		// appended.
		String d1 = ParGetValue.Distance2String(-1, leg(0, 1), 2) + " " + ParGetValue.Units;
		assertTrue(((TextView) row.findViewById(R.id.rt2list3)).getText().toString().endsWith(rs.rs("Distance") + " " + d1));
		row = l.getListAdapter().getView(3, null, l.getListView());
		assertEquals(rs.rs("Total Route Distance"), ((TextView) row.findViewById(R.id.rt2list2)).getText().toString());
		String total = ParGetValue.Distance2String(-1, leg(0, 1) + leg(1, 2), 2) + " " + ParGetValue.Units;
		assertEquals(total, ((TextView) row.findViewById(R.id.rt2list3)).getText().toString());

		// Edit Properties on B: new names and position
		l.g_wnum = l.g_lastPosition1 = 1;
		l.onMenuItemSelected(0, new RoboMenuItem(2));
		rt2WpEdit e = opened(rt2WpEdit.class);
		assertEquals("B", ((TextView) e.findViewById(R.id.rt2_wp_name)).getText().toString());
		type(e, R.id.rt2_name, "Coast");
		type(e, R.id.rt2_wp_name, "Harbour");
		// Degrees and decimal minutes: 02 30.0000 is 2.5 and 02 45.0000 is 2.75, as asserted
		// below.
		type(e, R.id.rt2_wp_lat, "02 30.0000");
		type(e, R.id.rt2_wp_lon, "02 45.0000");
		click(e, R.id.rt2_wp_save);
		assertEquals("Coast", cLib.rtGetRouteName());
		assertEquals("Harbour", cLib.rtGetWpName(1));
		assertEquals(2.5, cLib.rtGetRouteWpLat(1), 1e-6);
		assertEquals(2.75, cLib.rtGetRouteWpLon(1), 1e-6);
		// Saving the edit goes on to the save screen.
		opened(rt2Save.class);

		// Delete A: the later waypoints move up
		l.g_wnum = 0;
		l.onMenuItemSelected(0, new RoboMenuItem(1));
		yes();
		assertEquals(2, cLib.rtGetRouteNumWp());
		assertEquals("Harbour", cLib.rtGetWpName(0));
		// With two waypoints left, the total row moves up to index 2.
		row = l.getListAdapter().getView(2, null, l.getListView());
		assertEquals(rs.rs("Total Route Distance"), ((TextView) row.findViewById(R.id.rt2list2)).getText().toString());
	}

	@Test
	public void saveLoadAndChooseFromRteFile() throws Exception {
		abc();
		cLib.rtSetRouteName("Triangle");
		command(1124);
		rt2Save s = opened(rt2Save.class);
		type(s, R.id.rtx_filename, "triangle.rt2");
		click(s, R.id.rtx_save);
		File f = new File(Global.DataFilePath, "triangle.rt2");
		assertTrue(f.exists());
		// Saving remembers the full path, which the restart below relies on.
		assertEquals(f.getPath(), Global.lastRouteFileName);
		// Emptied so that the load alone must restore the three waypoints.
		cLib.rtClearRoute();

		command(1212);
		pick("triangle.rt2");
		assertEquals(rs.rs("Route File Loaded"), message());
		assertEquals(3, cLib.rtGetRouteNumWp());
		assertEquals("Triangle", cLib.rtGetRouteName());
		assertEquals("C", cLib.rtGetWpName(2));
		assertEquals(3, cLib.rtGetRouteWpLat(2), 0.02);

		// a file with two routes: the route menu lists them and loads the one chosen
		try (FileWriter w = new FileWriter(new File(Global.DataFilePath, "two.rte"))) {
			// Two R lines start the routes North, with two W lines, and South, with three; S3 lies
			// at latitude -7.
			w.write("H,VelreLia route file,1\nR,0,North\nW,0,1,0,N1,5,5\nW,0,2,0,N2,6,5\n"
					+ "R,1,South\nW,0,1,0,S1,-5,5\nW,0,2,0,S2,-6,5\nW,0,3,0,S3,-7,6\n");
		}
		command(1212);
		pick("two.rte");
		MainMenus m = opened(MainMenus.class);
		assertEquals("North", m.getListAdapter().getItem(0));
		assertEquals("South", m.getListAdapter().getItem(1));
		// Position 1 picks South.
		m.onListItemClick(m.getListView(), null, 1, 1);
		assertEquals(3, cLib.rtGetRouteNumWp());
		assertEquals("South", cLib.rtGetRouteName());
		assertEquals("S3", cLib.rtGetWpName(2));
		assertEquals(-7, cLib.rtGetRouteWpLat(2), 1e-6);

		// the last route is loaded again at the next start
		cLib.rtClearRoute();
		// Marks the next start as a fresh launch, which reloads the last route.
		Global.StartingUp = true;
		AppStart.start();
		assertEquals(3, cLib.rtGetRouteNumWp());
		assertEquals("South", cLib.rtGetRouteName());
		command(1250);
		yes();
	}

	@Test
	public void navigateForwardReversedAndToTheEnd() throws Exception {
		abc();
		File page = new File(Global.sdAppPath, "route.pa1");
		// One page with three boxes, 210, 250 and 310, stacked 60 pixels apart; box 250 shows
		// kilometres.
		Files.write(page.toPath(), ("DESIGN,480,800\nPAGE,1,Route\nPAR,1,np,210,0,0,480,60\n"
				+ "PAR,1,np,250,0,60,480,60,unit=kilometers\nPAR,1,np,310,0,120,480,60\n").getBytes());
		Parameters.OpenParFile(page.getPath());
		cLib.rtSetRouteName("Tour");
		assertEquals("Tour", EarthModelsTest.box(210));
		String total = ParGetValue.Distance2String(1, leg(0, 1) + leg(1, 2), 1);
		// Only the number before the space is compared, so the unit text does not matter.
		assertEquals(total, EarthModelsTest.box(250).split(" ")[0]);

		// 1060 starts navigating at the first waypoint.
		command(1060);
		assertTrue(Global.IsNavigating);
		assertEquals("A", Global.navName);
		assertEquals("A", EarthModelsTest.box(310));
		command(1064);
		assertEquals(1, rt2Unit.RouteActiveWp);
		assertEquals(cLib.rtGetRouteWpLat(1), Global.navLat84, 1e-9);
		command(1064);
		// Next stops at the last waypoint: from B one press reaches C and a further press keeps C.
		command(1064);
		assertEquals("C", Global.navName);
		command(1065);
		assertEquals("B", Global.navName);
		// 1061 turns the direction around: the active index becomes 2 and the next press targets
		// B, walking back.
		command(1061);
		assertEquals(2, rt2Unit.RouteActiveWp);
		command(1064);
		assertEquals("B", Global.navName);
		command(1062);
		assertFalse(Global.IsNavigating);
		// Stopping resets the target latitude to -777.
		assertEquals(-777, Global.navLat84, 0);

		// driving the route: each waypoint reached ends a leg, the last one the route
		command(1060);
		// The sound pool is a private static, read by reflection so that its shadow can say which
		// files were played.
		Field f = SoundManager.class.getDeclaredField("mSoundPool");
		f.setAccessible(true);
		ShadowSoundPool pool = shadowOf((SoundPool) f.get(null));
		String sounds = Global.sdAppPath + "/Sound Files/";
		// A fix on A ends the first leg: the target moves to B and the new leg starts at A.
		fix(cLib.rtGetRouteWpLat(0), cLib.rtGetRouteWpLon(0), 5, 10, 1000);
		assertEquals(rs.rs("End of Leg"), message());
		assertTrue(pool.wasPathPlayed(sounds + "route_end_of_leg.wav"));
		assertEquals("B", Global.navName);
		assertEquals(cLib.rtGetRouteWpLat(0), Global.navLatStart84, 1e-9);
		fix(cLib.rtGetRouteWpLat(1), cLib.rtGetRouteWpLon(1), 5, 10, 2000);
		assertEquals("C", Global.navName);
		// C is the last waypoint, so reaching it ends the route and stops navigation.
		fix(cLib.rtGetRouteWpLat(2), cLib.rtGetRouteWpLon(2), 5, 10, 3000);
		assertEquals(rs.rs("End of Route"), message());
		assertTrue(pool.wasPathPlayed(sounds + "route_end.wav"));
		assertFalse(Global.IsNavigating);
	}

	@Test
	public void displayToggles() {
		abc();
		// With every route display flag off, nothing is drawn.
		Global.ShowRoutes = Global.ShowRouteWpNames = Global.ShowRouteWpProximity = false;
		assertEquals(0, drawn()[0]);
		command(1130);
		assertTrue(Global.ShowRoutes);
		// Three waypoints give 6 circles, two each; names add 3 texts and proximity adds 3 more
		// circles, making 9.
		assertArrayEquals(new int[] { 6, 0 }, drawn());
		command(1286);
		assertTrue(Global.ShowRouteWpNames);
		assertArrayEquals(new int[] { 6, 3 }, drawn());
		command(1291);
		assertEquals(rs.rs("Show Route Waypoint Proximity is ON"), message());
		assertArrayEquals(new int[] { 9, 3 }, drawn());
		// The toggles are pressed again in reverse order so that every flag ends off.
		command(1291);
		command(1286);
		command(1130);
		assertFalse(Global.ShowRoutes);
	}

	/** Circles and texts the route layer draws. */
	static int[] drawn() {
		Canvas c = new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
		rt2Unit.DrawRoute(c, new Paint());
		// The counts come from the shadow canvas's call history, not from pixels, so the small
		// bitmap does not limit them.
		ShadowCanvas s = shadowOf(c);
		return new int[] { s.getCirclePaintHistoryCount(), s.getTextHistoryCount() };
	}

	@Test
	public void mistakenInputs() throws Exception {
		abc();
		// a position the edit screen cannot read leaves the waypoint where it was
		command(1125);
		rt2List l = opened(rt2List.class);
		// Selects B, index 1.
		l.g_wnum = 1;
		l.onMenuItemSelected(0, new RoboMenuItem(2));
		rt2WpEdit e = opened(rt2WpEdit.class);
		double lat = cLib.rtGetRouteWpLat(1);
		type(e, R.id.rt2_wp_lat, "north");
		click(e, R.id.rt2_wp_save);
		assertEquals(rs.rs("Invalid Position format"), message());
		// Compared with zero tolerance: the failed save must leave the latitude exactly unchanged.
		assertEquals(lat, cLib.rtGetRouteWpLat(1), 0);
		// a file that is not a route file loads nothing: the route stays
		Files.write(new File(Global.DataFilePath, "notes.rt2").toPath(), "just some text\n".getBytes());
		command(1212);
		pick("notes.rt2");
		// The text file holds no route, so the three waypoints stay, with C still last.
		assertEquals(3, cLib.rtGetRouteNumWp());
		assertEquals("C", cLib.rtGetWpName(2));
	}
}
