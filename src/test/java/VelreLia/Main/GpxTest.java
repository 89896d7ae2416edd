/*
 * Exercises GPX import and export the way a user runs them. A menu is opened and a row tapped
 * through MenusTest, the file browser that opens is driven by load(), and results are read back
 * from cLib's waypoint and track lists. Status texts are read from the messages collected off the
 * main button. Before each test the app is started, tracking is stopped, waypoints and tracks are
 * emptied, and activities already recorded as started are dropped. GPX11 and GPX10 follow the 1.1
 * and 1.0 schemas, and the export tests read their own output back through the same import path.
 */
package VelreLia.Main;

import static VelreLia.Main.WaypointsTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.text.Editable;
import android.text.TextWatcher;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** GPX import of waypoints and tracks (GPX 1.0 and 1.1), export and read back, started as a user starts them. */
@RunWith(VRunner.class)
public class GpxTest {
	/** GPX 1.1: two waypoints and a track of two segments (3 + 2 points). */
	static final String GPX11 = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
			+ "<gpx version=\"1.1\" creator=\"t\" xmlns=\"http://www.topografix.com/GPX/1/1\">\n"
			+ "<metadata><name>meta</name></metadata>\n"
			+ "<wpt lat=\"-27.4698\" lon=\"153.0251\"><ele>30.5</ele><time>2024-03-01T10:20:30Z</time>"
			+ "<name>Hill &amp; Top</name><desc>first</desc></wpt>\n"
			+ "<wpt lat=\"-27.5\" lon=\"153.1\"><name>Creek</name></wpt>\n"
			+ "<trk><name>Walk</name>"
			+ "<trkseg><trkpt lat=\"-27.40\" lon=\"153.00\"><ele>10</ele><time>2024-03-01T10:00:00Z</time></trkpt>"
			+ "<trkpt lat=\"-27.41\" lon=\"153.01\"/><trkpt lat=\"-27.42\" lon=\"153.02\"/></trkseg>"
			+ "<trkseg><trkpt lat=\"-27.50\" lon=\"153.10\"/><trkpt lat=\"-27.51\" lon=\"153.11\"/></trkseg></trk>\n</gpx>\n";

	/** GPX 1.0: two waypoints and a track of one segment. */
	static final String GPX10 = "<?xml version=\"1.0\"?>\n"
			+ "<gpx version=\"1.0\" xmlns=\"http://www.topografix.com/GPX/1/0\"><name>file</name>\n"
			+ "<wpt lat=\"51.5\" lon=\"-0.12\"><name>Bridge</name><desc>river</desc><time>2023-07-04T08:00:00Z</time></wpt>\n"
			+ "<wpt lat=\"51.6\" lon=\"-0.2\"><name>Park</name></wpt>\n"
			+ "<trk><name>Ride</name><trkseg><trkpt lat=\"51.5\" lon=\"-0.1\"/><trkpt lat=\"51.51\" lon=\"-0.11\"/></trkseg></trk>\n"
			+ "</gpx>\n";

	/**
	 * Holds one list per test. The watcher added in start() appends every text the main button
	 * takes, so a status that is shown and then replaced is still seen.
	 */
	final List<String> messages = new ArrayList<>();

	@Before
	public void start() {
		AppStart.start();
		Global.TrackingGps = false;
		cLib.wpDeleteAllWaypoints();
		TrackUnit.NumUserTracks = 0;
		cLib.trClearAllTracks();
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		MainView.btn.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int a, int b, int c) {}
			public void onTextChanged(CharSequence s, int a, int b, int c) {}
			public void afterTextChanged(Editable s) { messages.add(s.toString()); }
		});
	}

	static void write(String name, String text) throws Exception {
		// Writes the file under the data folder. Parent folders are created so that names such as
		// "Auto Load Tracks/auto.gpx" can be written.
		File f = new File(Global.DataFilePath, name);
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	/** Opens the GPX menu as its button does and picks the row of the given command. */
	static void gpxMenu(int code) {
		// 1991 opens the GPX menu, and the code picks a row. As the checks show, 3150 loads
		// waypoints and tracks, 3151 waypoints only, 3152 tracks only, and 3153 opens the export
		// screen.
		MenusTest.tap(MenusTest.open(1991), code);
	}

	/** Picks a file in the browser the last command opened and waits until its load has ended. */
	static void load(String name) {
		AndroidFileBrowser b = opened(AndroidFileBrowser.class);
		// The row is matched by its displayed name; a missing row fails with the whole list in the
		// message.
		int pos = rows(b.getListAdapter()).indexOf(name);
		assertTrue(name + " not in " + rows(b.getListAdapter()), pos >= 0);
		b.onListItemClick(b.getListView(), null, pos, pos);
		// The browser finishes when the load ends, so the clock runs in 50 ms steps, up to 15 s,
		// until it does.
		for (int t = 0; t < 300 && !b.isFinishing(); t++) AppStart.run(50);
		assertTrue("load did not end", b.isFinishing());
	}

	/**
	 * Returns the index of the first waypoint with that name. The return after fail() is never
	 * reached and only satisfies the compiler.
	 */
	static int find(String name) {
		for (int i = 0; i < cLib.wpNumWaypoints(); i++)
			if (cLib.wpGetName(i).equals(name)) return i;
		fail(name + " not loaded");
		return -1;
	}

	/**
	 * Waypoints are stored in map coordinates, so both lat() and lon() convert the stored pair
	 * back to WGS84 before comparing with the file's values.
	 */
	static double lat(int w) {
		return cLib.latMap2WGS84(cLib.wpGetLat(w), cLib.wpGetLon(w));
	}

	static double lon(int w) {
		return cLib.lonMap2WGS84(cLib.wpGetLat(w), cLib.wpGetLon(w));
	}

	// ---- jobs

	@Test
	public void importWaypointsAndTracks() throws Exception {
		write("trip.gpx", GPX11);
		gpxMenu(3150);
		load("trip.gpx");
		assertEquals(rs.rs("GPX File Loaded"), message());
		assertEquals(2, cLib.wpNumWaypoints());
		// The entity in "Hill &amp; Top" must come back as a plain ampersand.
		int w = find("Hill & Top");
		assertEquals("first", cLib.wpGetDescription(w));
		assertEquals(-27.4698, lat(w), 1e-6);
		assertEquals(153.0251, lon(w), 1e-6);
		// The time must pass through cLib's stored value and return as the same ISO text.
		assertEquals("2024-03-01T10:20:30Z", Global.DelphiTime2ISOTime(cLib.wpGetTime(w)));
		assertEquals(153.1, lon(find("Creek")), 1e-6);
		// one list entry for the track of two segments, holding the points of both
		assertEquals(1, TrackUnit.NumUserTracks);
		assertEquals("(Track 1) - Walk", TrackUnit.utListDesc[0]);
		// The five points are 3 + 2 from the two segments.
		assertEquals(5, cLib.trNumUserTrackPoints(TrackUnit.utListTn[0]));
	}

	@Test
	public void importWaypointsOnly() throws Exception {
		write("london.gpx", GPX10);
		gpxMenu(3151);
		load("london.gpx");
		assertEquals(rs.rs("GPX File Loaded"), message());
		// The GPX 1.0 file must load without the error text ever appearing, not merely end on the
		// success text.
		assertFalse(messages.contains(rs.rs("Error reading GPX File")));
		assertEquals(2, cLib.wpNumWaypoints());
		int w = find("Bridge");
		assertEquals("river", cLib.wpGetDescription(w));
		assertEquals(51.5, lat(w), 1e-6);
		assertEquals(-0.12, lon(w), 1e-6);
		assertEquals("2023-07-04T08:00:00Z", Global.DelphiTime2ISOTime(cLib.wpGetTime(w)));
		assertEquals(0, TrackUnit.NumUserTracks);
	}

	@Test
	public void importTracksOnly() throws Exception {
		write("ride.gpx", GPX10);
		gpxMenu(3152);
		load("ride.gpx");
		// With tracks only, the file's two waypoints are skipped, and the one-segment track keeps
		// both its points.
		assertEquals(0, cLib.wpNumWaypoints());
		assertEquals(1, TrackUnit.NumUserTracks);
		assertEquals("(Track 1) - Ride", TrackUnit.utListDesc[0]);
		assertEquals(2, cLib.trNumUserTrackPoints(TrackUnit.utListTn[0]));
	}

	/** Tracks only, with the track list already full (a start-up list of 100 entries): nothing says it was loaded. */
	@Test
	public void importTracksWithTheListFull() throws Exception {
		// A TrackLoadList naming one small file 100 times fills the user track list before the GPX
		// load. The list and the file are deleted once loaded.
		write("old.plt", "hello\r\n");
		StringBuilder list = new StringBuilder();
		for (int i = 0; i < 100; i++) list.append("old.plt\r\n");
		write("TrackLoadList.txt", list.toString());
		TrackUnit.LoadUserTracks();
		new File(Global.DataFilePath, "TrackLoadList.txt").delete();
		new File(Global.DataFilePath, "old.plt").delete();
		assertEquals(100, TrackUnit.NumUserTracks);
		write("ride.gpx", GPX10);
		gpxMenu(3152);
		load("ride.gpx");
		AppStart.run(100);
		// No success text may appear. The count is reset afterwards because it is static.
		assertFalse(messages.toString(), messages.contains(rs.rs("GPX File Loaded")));
		TrackUnit.NumUserTracks = 0;
	}

	@Test
	public void gpxInWaypointFileBrowser() throws Exception {
		write("walks.gpx", GPX11);
		MenusTest.tap(MenusTest.open(1903), 3014);   // Waypoints menu, Load Waypoint File
		load("walks.gpx");
		assertEquals(rs.rs("Waypoint File Loaded"), message());
		assertEquals(2, cLib.wpNumWaypoints());
		assertEquals(153.1, lon(find("Creek")), 1e-6);
		// they land in a set named after the file
		assertEquals(1, cLib.wpNumWaypointSets());
		assertEquals("walks.gpx", cLib.wpGetSetName(0));
	}

	/** A waypoint without a latitude stops the load, and nothing says the file was loaded. */
	@Test
	public void gpxThatFailsInWaypointFileBrowser() throws Exception {
		// The wpt element has a lon but no lat, and no waypoint may be added.
		write("nolat.gpx", "<gpx version=\"1.1\" creator=\"t\"><wpt lon=\"153.1\"><name>Creek</name></wpt></gpx>");
		MenusTest.tap(MenusTest.open(1903), 3014);   // Waypoints menu, Load Waypoint File
		load("nolat.gpx");
		AppStart.run(100);
		assertFalse(messages.toString(), messages.contains(rs.rs("Waypoint File Loaded")));
		assertEquals(0, cLib.wpNumWaypoints());
	}

	@Test
	public void tracksLoadAtStart() throws Exception {
		write("Auto Load Tracks/auto.gpx", GPX10);
		write("listed.gpx", GPX11);
		// The Auto Load Tracks folder holds one file, and the load list names another.
		write("TrackLoadList.txt", "; tracks\r\nlisted.gpx\r\n");
		// the start-up's track step (Main.DoStartUp)
		cLib.trClearAllTracks();
		TrackUnit.LoadUserTracksFromFolder();
		// The folder is loaded before the list, which sets the order checked below: the folder's
		// Ride first, the listed Walk second.
		TrackUnit.LoadUserTracks();
		new File(Global.DataFilePath, "TrackLoadList.txt").delete();
		new File(Global.DataFilePath, "Auto Load Tracks/auto.gpx").delete();
		assertEquals(2, TrackUnit.NumUserTracks);
		assertEquals("(Track 1) - Ride", TrackUnit.utListDesc[0]);
		assertEquals("(Track 1) - Walk", TrackUnit.utListDesc[1]);
		// An entry from the list keeps the full path under the data folder.
		assertEquals(new File(Global.DataFilePath, "listed.gpx").getPath(), TrackUnit.utListFileName[1]);
		assertEquals(5, cLib.trNumUserTrackPoints(TrackUnit.utListTn[1]));
	}

	@Test
	public void exportAndImportAgain() throws Exception {
		// GPX10's two wpt elements, cut from the first <wpt up to <trk>, are inserted before
		// </gpx> after GPX11's track, giving 2 + 2 = 4 waypoints.
		write("both.gpx", GPX11.replace("</gpx>", GPX10.substring(GPX10.indexOf("<wpt"), GPX10.indexOf("<trk>")) + "</gpx>"));
		gpxMenu(3151);
		load("both.gpx");
		int n = cLib.wpNumWaypoints();
		assertEquals(4, n);
		gpxMenu(3153);
		Gpx_Export e = opened(Gpx_Export.class);
		type(e, R.id.wpx_filename, "all.gpx");
		click(e, R.id.wpx_save);
		assertTrue(e.isFinishing());
		String text = new String(Files.readAllBytes(new File(Global.DataFilePath, "all.gpx").toPath()), StandardCharsets.UTF_8);
		// Splitting on "<wpt " yields one more piece than there are elements, hence the - 1.
		assertEquals(n, text.split("<wpt ").length - 1);
		assertTrue(text.contains("<name>Hill &amp; Top</name>"));

		gpxMenu(3151);
		// Importing appends, so exported waypoint i comes back at n + i with the same name,
		// description, position and time.
		load("all.gpx");
		assertEquals(2 * n, cLib.wpNumWaypoints());
		for (int i = 0; i < n; i++) {
			int j = n + i;
			assertEquals(cLib.wpGetName(i), cLib.wpGetName(j));
			assertEquals(cLib.wpGetDescription(i), cLib.wpGetDescription(j));
			assertEquals(lat(i), lat(j), 1e-6);
			assertEquals(lon(i), lon(j), 1e-6);
			assertEquals(Global.DelphiTime2ISOTime(cLib.wpGetTime(i)), Global.DelphiTime2ISOTime(cLib.wpGetTime(j)));
		}
	}

	@Test
	public void exportAfterADeleteWritesTheRemainingWaypoints() throws Exception {
		wp("Cape", 1, 2, "");
		wp("Lagoon", 3, 4, "");
		wp("Point Sud", 5, 6, "");
		// Index 1 is Lagoon, the second waypoint added, so the export must hold only Cape and
		// Point Sud.
		cLib.wpDeleteWaypoint(1);
		gpxMenu(3153);
		Gpx_Export e = opened(Gpx_Export.class);
		type(e, R.id.wpx_filename, "left.gpx");
		click(e, R.id.wpx_save);
		cLib.wpDeleteAllWaypoints();
		gpxMenu(3151);
		load("left.gpx");
		assertEquals(2, cLib.wpNumWaypoints());
		assertEquals(1, lat(find("Cape")), 1e-6);
		assertEquals(6, lon(find("Point Sud")), 1e-6);
	}

	@Test
	public void exportWhenTheStorageRootIsNotWritable() throws Exception {
		wp("Cape", 1, 2, "");
		File f = new File(Global.DataFilePath, "scoped.gpx");
		f.delete();
		// as on a device with scoped storage: the shared root can't be written, the data folder can
		ShadowEnvironment.setExternalStorageDirectory(new File(AppStart.storage, "not there").getAbsoluteFile().toPath());
		gpxMenu(3153);
		Gpx_Export e = opened(Gpx_Export.class);
		type(e, R.id.wpx_filename, "scoped.gpx");
		click(e, R.id.wpx_save);
		assertTrue(f.exists());
		assertTrue(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8).contains("<name>Cape</name>"));
		// a data folder that can't be written is no success
		String data = Global.DataFilePath;
		Global.DataFilePath = new File(AppStart.storage, "not there").getAbsolutePath();
		try {
			// With the data folder moved to a path that does not exist, WriteGPX_wps returns 0.
			assertEquals(0, Gpx.WriteGPX_wps("none.gpx", 1));
		} finally {
			Global.DataFilePath = data;
		}
	}

	// ---- error paths

	@Test
	public void fileThatIsNotGpx() throws Exception {
		// Plain text under a .gpx name reaches the parser and must end on the error text, adding
		// no waypoint or track.
		write("notes.gpx", "shopping list: bread, milk\n");
		gpxMenu(3150);
		load("notes.gpx");
		assertEquals(rs.rs("Error reading GPX File"), message());
		assertEquals(0, cLib.wpNumWaypoints());
		assertEquals(0, TrackUnit.NumUserTracks);
	}

	@Test
	public void exportWithEmptyName() throws Exception {
		// The folder listing is taken before the save and must match afterwards. With an empty
		// name nothing is written, even though the Saved toast appears and the export screen
		// finishes.
		String[] before = new File(Global.DataFilePath).list();
		gpxMenu(3153);
		Gpx_Export e = opened(Gpx_Export.class);
		type(e, R.id.wpx_filename, "");
		click(e, R.id.wpx_save);
		assertEquals(rs.rs("Saved"), ShadowToast.getTextOfLatestToast());
		assertTrue(e.isFinishing());
		assertArrayEquals(before, new File(Global.DataFilePath).list());
	}
}
