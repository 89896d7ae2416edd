/*
 * Drives the track features through the same entry points a user reaches, then checks the results
 * in the native cLib store and in TrackUnit's tail arrays. The entry points are command codes,
 * file browser picks, list menus and simulated GPS fixes. Each test begins in start(), which
 * reopens a map and empties the user tracks, so counts start at zero. plt writes a track file,
 * centre moves the map, and segments asks cLib for the track's projected segments on that view.
 * command, pick, message, yes, opened, rows, click and fix come from WaypointsTest by static
 * import.
 */
package VelreLia.Main;

import static VelreLia.Main.WaypointsTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

/** User tracks, the track tail, the track log, profiles and odometers, started as a user starts them. */
@RunWith(VRunner.class)
public class TracksTest {
	/**
	 * GPS and file logging are switched off, so no fix is processed or written until a test turns
	 * them on. The Java counter and the native store are cleared separately. Clearing the started
	 * activities lets opened() see only the intents of the test's own commands.
	 */
	@Before
	public void start() {
		AppStart.start();
		Map.OpenMap(Global.MapFilePath + "/gulf of guinea.map");
		Global.TrackingGps = false;
		Global.GpsActive = false;
		Global.LogTrack2File = false;
		TrackUnit.NumUserTracks = 0;
		cLib.trClearAllTracks();
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
	}

	/** A .plt of n points going north from lat,lon, 0.001 degrees apart, climbing 10 m a point. */
	static File plt(String name, double lat, double lon, int n) throws Exception {
		// The fifth line carries width 3 and colour 65280. loadPltAndAtStart reads both back, and
		// userTrackList expects this line to be rewritten with the new width.
		StringBuilder b = new StringBuilder("VelreLia Track Point File Version 2.0\r\nWGS 84\r\nAltitude is in Feet\r\n"
				+ "Reserved 3\r\n0,3,65280,OziCE Track Log File,1,,,,0\r\n0\r\n");
		// Each point line holds lat, lon, a flag that is 1 only on the first point, and altitude
		// in feet. For example, i=2 gives lat+0.002 and (100+20)*3.28084, which is 393.7 ft, or
		// 120 m.
		for (int i = 0; i < n; i++)
			b.append(lat + i * 0.001).append(',').append(lon).append(',').append(i == 0 ? 1 : 0).append(',')
					.append((100 + 10 * i) * 3.28084).append(",\r\n");
		// mkdirs is needed when the name has a subfolder, such as "Auto Load Tracks/auto.plt".
		File f = new File(Global.DataFilePath, name);
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), b.toString().getBytes());
		return f;
	}

	/**
	 * Returns the float count cLib fills: four floats per segment, as longTrackInParts shows. true
	 * is what longTrackInParts passes on its first call, and the current view's size, centre,
	 * scale, rotation and perspective decide what is on screen.
	 */
	static int segments(int tn) {
		float[] out = new float[4004];
		return cLib.trGetUserTrackPoints(true, tn, out, Global.wMapWidth2, Global.wMapHeight2, Global.mapCx, Global.mapCy,
				Global.sFactorX[Global.ZoomNum], Global.MapRotation, Global.ppf, Global.DrawPerspective2());
	}

	/**
	 * Converts lat,lon to map coordinates, so a following segments() call projects around that
	 * place.
	 */
	static void centre(double lat, double lon) {
		Global.mapCx = cLib.LatLon2x(lat, lon);
		Global.mapCy = cLib.LatLon2y(lat, lon);
	}

	@Test
	public void loadPltAndAtStart() throws Exception {
		// 20 points span 1.000 to 1.019 degrees north, so centring at 1.01 puts the track in the
		// middle of the view.
		plt("walk.plt", 1, 1, 20);
		// Code 1300 opens the file browser, and pick then loads the chosen file.
		command(1300);
		pick("walk.plt");
		assertEquals(rs.rs("Track File Loaded"), message());
		assertEquals(1, TrackUnit.NumUserTracks);
		int tn = TrackUnit.utListTn[0];
		assertEquals(20, cLib.trNumUserTrackPoints(tn));
		assertEquals(3, cLib.trGetTrackWidth(tn));
		assertEquals(65280, cLib.trGetTrackColor(tn));
		centre(1.01, 1);
		// Four or more floats means at least one segment was projected onto the screen.
		assertTrue(segments(tn) >= 4);

		// at start: the Auto Load Tracks folder and the files named in TrackLoadList.txt
		plt("Auto Load Tracks/auto.plt", 2, 2, 5);
		plt("listed.plt", 3, 3, 7);
		Files.write(new File(Global.DataFilePath, "TrackLoadList.txt").toPath(), "; tracks\r\nlisted.plt\r\n".getBytes());
		// Both the Java count and the native store are reset before the two start-up loaders run.
		TrackUnit.NumUserTracks = 0;
		cLib.trClearAllTracks();
		TrackUnit.LoadUserTracksFromFolder();
		TrackUnit.LoadUserTracks();
		assertEquals(2, TrackUnit.NumUserTracks);
		// 5 points from auto.plt plus 7 from listed.plt gives 12, so this count spans all loaded
		// tracks.
		assertEquals(12, cLib.trNumTrackPointsLoaded());
		// Both start-up sources are removed again, because these two loaders read them.
		new File(Global.DataFilePath, "TrackLoadList.txt").delete();
		new File(Global.DataFilePath, "Auto Load Tracks/auto.plt").delete();
	}

	/** A load that fails says nothing: here the track list is full after a start-up list of 100 entries. */
	@Test
	public void loadThatFailsSaysNothing() throws Exception {
		// The file holds no point lines. It is listed 100 times below.
		Files.write(new File(Global.DataFilePath, "old.plt").toPath(), "hello\r\n".getBytes());
		StringBuilder list = new StringBuilder();
		for (int i = 0; i < 100; i++) list.append("old.plt\r\n");
		Files.write(new File(Global.DataFilePath, "TrackLoadList.txt").toPath(), list.toString().getBytes());
		TrackUnit.LoadUserTracks();
		new File(Global.DataFilePath, "TrackLoadList.txt").delete();
		// The count reaches 100 even though old.plt yields no points.
		assertEquals(100, TrackUnit.NumUserTracks);
		plt("walk.plt", 1, 1, 20);
		// Clearing the message button means an empty message() afterwards shows that nothing was
		// posted.
		MainView.btn.setText("");
		command(1300);
		pick("walk.plt");
		assertEquals("", message());
		assertEquals(100, TrackUnit.NumUserTracks);
		// The count is reset by hand, since this test filled it through LoadUserTracks.
		TrackUnit.NumUserTracks = 0;
		new File(Global.DataFilePath, "old.plt").delete();
	}

	/** A browser whose start folder is gone (here the folder of the last map) opens the nearest folder that exists. */
	@Test
	public void browserStartsInTheNearestFolderThatExists() {
		// The last map folder is kept and restored in finally, so the missing path does not leak
		// into later tests.
		String last = Global.lastMapOpenFolder;
		Global.lastMapOpenFolder = Global.DataFilePath + "/gone/maps";
		// This makes sure a TrackLogs row exists in the listing.
		new File(Global.DataFilePath, "TrackLogs").mkdirs();
		try {
			command(1205);
			AndroidFileBrowser b = opened(AndroidFileBrowser.class);
			// The missing "gone/maps" falls back to its nearest existing ancestor, the data folder
			// itself.
			assertEquals(new File(Global.DataFilePath).getAbsolutePath(), b.getTitle().toString());
			assertNotNull(b.getListAdapter());
			assertTrue(rows(b.getListAdapter()).toString(), rows(b.getListAdapter()).contains("/TrackLogs"));
		} finally {
			Global.lastMapOpenFolder = last;
		}
	}

	/** More segments than one call returns: the rest comes with the +50000 flag, as DrawUserTracks reads it. */
	@Test
	public void longTrackInParts() throws Exception {
		// 1500 points make 1499 segments, which is 5996 floats. A 4004-float buffer holds at most
		// 1001 segments, so one call cannot return them all.
		int tn = cLib.trLoadTrackFile(plt("long1500.plt", 1, 1, 1500).getPath(), 1);
		float[] out = new float[4004];
		int np, total = 0, calls = 0;
		do {
			// Only the first call passes true. The centre at 1.75 sits inside the track's span of
			// 1.0 to 2.499.
			np = cLib.trGetUserTrackPoints(calls == 0, tn, out, 300, 300, cLib.LatLon2x(1.75, 1), cLib.LatLon2y(1.75, 1), 10.0, 0, 1.0, false);
			// np % 50000 strips the flag. A flagged result such as 54004 counts 4004 floats, and
			// the loop goes on while the flag is set.
			total += np % 50000;
			calls++;
		} while (np > 49999);
		// 1499 × 4 = 5996 floats, delivered in exactly two calls.
		assertEquals(1499 * 4, total);
		assertEquals(2, calls);
	}

	@Test
	public void userTrackList() throws Exception {
		// 10 points give a highest point of 100+90 = 190 m and a length of 9 × 0.001° ≈ 1000 m.
		File f = plt("hill.plt", 1, 1, 10);
		command(1300);
		pick("hill.plt");
		// Code 1804 opens the user track list.
		command(1804);
		UserTrackList l = opened(UserTrackList.class);
		String row = String.valueOf(l.getListAdapter().getItem(0));
		assertTrue(row, row.startsWith("hill [PLT]") && row.contains("(10 " + rs.rs("points") + ")"));
		assertEquals(190, cLib.trGetTrackElevMax(TrackUnit.utListTn[0]), 0.1);
		assertEquals(1000, cLib.trGetTrackDistance(TrackUnit.utListTn[0]), 5);

		// Edit: one step wider, saved into the .plt
		l.g_utn = l.g_lastPosition1 = 0;
		l.onMenuItemSelected(0, new RoboMenuItem(1));
		// The edit screen is built from the intent the list started, because Robolectric does not
		// launch it.
		Intent i = AppStart.next();
		UserTrackEdit e = Robolectric.buildActivity(UserTrackEdit.class, i).setup().get();
		// The third width choice sets width 4. Saving writes it to the native track and into the
		// header line of the .plt file.
		click(e, R.id.utc_line_width3);
		click(e, R.id.ute_save);
		assertEquals(4, cLib.trGetTrackWidth(TrackUnit.utListTn[0]));
		assertTrue(Files.readAllLines(f.toPath()).get(4).startsWith("0,4,65280,"));

		// Show on Map, then Unload
		l.onMenuItemSelected(0, new RoboMenuItem(4));
		assertEquals(1, cLib.xy2Lat(Global.mapCx, Global.mapCy), 0.05);
		l.onMenuItemSelected(0, new RoboMenuItem(3));
		yes();
		assertEquals(0, TrackUnit.NumUserTracks);
		assertEquals(0, cLib.trNumTrackPointsLoaded());

		// a GPX track saved as .plt
		File g = new File(Global.DataFilePath, "ride.gpx");
		Files.write(g.toPath(), ("<gpx version=\"1.1\" creator=\"t\"><trk><name>Ride</name><trkseg>"
				+ "<trkpt lat=\"1.0\" lon=\"1.0\"><ele>5</ele></trkpt><trkpt lat=\"1.01\" lon=\"1.0\"><ele>6</ele></trkpt>"
				+ "</trkseg></trk></gpx>").getBytes());
		Gpx.decodeGPX_all(g.getPath(), 3);
		assertEquals(1, TrackUnit.NumUserTracks);
		l.g_utn = 0;
		// Item 2 saves the decoded GPX track as a .plt named after the GPX file and the track
		// number.
		l.onMenuItemSelected(0, new RoboMenuItem(2));
		File saved = new File(Global.DataFilePath, "ride - gpx track 1.plt");
		assertTrue(saved.exists());
		// Reloading the saved file checks that it is a readable track.
		assertTrue(cLib.trLoadTrackFile(saved.getPath(), 1) > 0);

		// unload all (1301) and show/hide (1210)
		command(1301);
		yes();
		assertEquals(0, TrackUnit.NumUserTracks);
		assertEquals(0, cLib.trNumTrackPointsLoaded());
		// 1210 is run twice, so the test ends with the ShowUserTracks setting it started with.
		boolean shown = Global.ShowUserTracks;
		command(1210);
		assertEquals(!shown, Global.ShowUserTracks);
		command(1210);
	}

	@Test
	public void trackTail() throws Exception {
		// With GpsActive set, each fix() feeds the track tail.
		Global.GpsActive = true;
		TrackUnit.InitTrackLogs();
		// Six fixes from 1.000 to 1.005. The assert shows that the newest fix lands in the last
		// slot, 2999.
		for (int i = 0; i < 6; i++) fix(1 + i * 0.001, 1, 3, 50 + i, 1000L * (i + 1));
		assertTrue(TrackUnit.trackLat[2999] > 1.004);
		centre(1.003, 1);
		float[] out = new float[4004];
		// As with segments(), four or more floats means at least one tail segment is on screen.
		int np = cLib.trGetTrackTailPoints(true, TrackUnit.trackCode, TrackUnit.trackLat, TrackUnit.trackLon, out,
				Global.wMapWidth2, Global.wMapHeight2, Global.mapCx, Global.mapCy, Global.sFactorX[Global.ZoomNum],
				Global.MapRotation, Global.ppf, Global.DrawPerspective2());
		assertTrue("tail not drawn " + np, np >= 4);

		// survives a restart: saved when the app stops, loaded when it starts
		cLib.trSaveTrackTail(TrackUnit.trackCode, TrackUnit.trackLat, TrackUnit.trackLon, TrackUnit.trackAlt, TrackUnit.trackSpeed);
		double last = TrackUnit.trackLat[2999];
		TrackUnit.InitTrackLogs();
		assertEquals(last, TrackUnit.trackLat[2999], 0);

		// saved as a .plt (1802), which loads as a track
		File logs = new File(Global.DataFilePath, "TrackLogs");
		// Files from earlier tests may already be in TrackLogs, so the test checks for growth by
		// one.
		int before = logs.exists() ? logs.list().length : 0;
		command(1802);
		assertEquals(rs.rs("Track Tail Saved"), message());
		assertEquals(before + 1, logs.list().length);
		// The last "tt" name in sorted order is taken as the file 1802 just wrote.
		String[] fs = logs.list((d, n) -> n.startsWith("tt"));
		java.util.Arrays.sort(fs);
		int tn = cLib.trLoadTrackFile(logs + "/" + fs[fs.length - 1], 1);
		assertTrue(fs[fs.length - 1] + " " + tn, cLib.trNumUserTrackPoints(tn) >= 5);

		// cleared (1073)
		command(1073);
		yes();
		assertEquals(rs.rs("Track Tail Cleared"), message());
		assertEquals(0, TrackUnit.trackLat[2999], 0);
		assertFalse(new File(Global.SysDataFilePath, "TrackTail2.ttb").exists());
	}

	/** A .plt loaded into the tail: every point, in order, and no more than the tail holds. */
	@Test
	public void trackFileIntoTail() throws Exception {
		// The file is written under the name and folder that LoadUserTrack2TrackTail reads.
		File f = plt("Auto Load Tracks/aaa_alt_test_4.plt", 1, 1, 10);
		try {
			TrackUnit.LoadUserTrack2TrackTail();
			// Loaded points fill from index 0 upward, and altitude comes back in metres: 100 + 10
			// × i.
			for (int i = 0; i < 10; i++) {
				assertEquals(1 + i * 0.001, TrackUnit.trackLat[i], 1e-9);
				assertEquals(100 + 10 * i, TrackUnit.trackAlt[i], 0.01);
			}
			assertEquals(1, TrackUnit.trackCode[0]);
			// With 10 points, index 10 stays zero.
			assertEquals(0, TrackUnit.trackLat[10], 0);

			// 3500 points exceed the 3000 slots. Only the first 3000 are kept in order, so slot
			// 2999 holds point 2999 (lat 3.999).
			plt("Auto Load Tracks/aaa_alt_test_4.plt", 1, 1, 3500);
			TrackUnit.LoadUserTrack2TrackTail();
			assertEquals(1 + 2999 * 0.001, TrackUnit.trackLat[2999], 1e-9);
			assertEquals(1 + 1000 * 0.001, TrackUnit.trackLat[1000], 1e-9);
		} finally {
			f.delete();
			new File(Global.SysDataFilePath, "TrackTail2.ttb").delete();
		}
	}

	@Test
	public void logToFile() throws Exception {
		File log = new File(Global.DataFilePath, "TrackLogs/TrackLog.plt");
		log.delete();
		Global.GpsActive = true;
		// Change mode 0 writes to the single file TrackLog.plt. With distance unit 0, the fixes
		// below show a 100 m spacing rule: 33 m is skipped and 111 m is written.
		Global.TrackLogFileChange = 0;
		Global.FileLogDistance = 100;
		Global.DistanceUnit = 0;
		// Code 1072 toggles file logging, so a second call turns it off.
		command(1072);
		assertTrue(Global.LogTrack2File);
		assertEquals(rs.rs("Log Track to File is ON"), message());
		fix(1, 1, 3, 20, 1000);
		fix(1.0003, 1, 3, 20, 2000);   // 33 m: not logged
		fix(1.0010, 1, 3, 20, 3000);   // 111 m
		command(1072);
		fix(1.0020, 1, 3, 20, 4000);   // the last point goes out with the stop
		assertFalse(Global.LogTrack2File);
		List<String> l = Files.readAllLines(log.toPath());
		// The file has six header lines and three points. The first point is flagged 1, and its
		// altitude of 20 m is written as 65.6 ft.
		assertEquals(9, l.size());
		assertTrue(l.get(6), l.get(6).startsWith("1.0000000,1.0000000,1,65.6,"));
		assertTrue(l.get(7), l.get(7).startsWith("1.0010000,1.0000000,0,"));
		assertTrue(l.get(8), l.get(8).startsWith("1.0020000,1.0000000,1,"));
		// Once logging is off, further fixes add no lines.
		fix(1.0030, 1, 3, 20, 5000);
		assertEquals(9, Files.readAllLines(log.toPath()).size());
	}

	/** A weekly log is named by the week of the year; a point is written in feet, with decimal points in any locale. */
	@Test
	public void logFileWeeklyAndInFeet() throws Exception {
		android.text.format.Time now = new android.text.format.Time();
		now.setToNow();
		File weekly = new File(Global.DataFilePath, String.format("TrackLogs/TrackLog %04d-%02d %02d weekly.plt",
				now.year, now.month + 1, now.getWeekNumber()));
		weekly.delete();
		Global.GpsActive = true;
		// Change mode 2 names the file by year, month and week number, as built above.
		Global.TrackLogFileChange = 2;
		Global.FileLogDistance = 100;
		Global.DistanceUnit = 0;
		command(1072);
		fix(1, 1, 3, 20, 1000);
		// Logging is switched off before the next fix. That fix is written with the stop, which is
		// what creates the weekly file.
		command(1072);
		fix(1.0010, 1, 3, 20, 2000);
		assertTrue(weekly.getPath(), weekly.exists());
		assertEquals(weekly.getPath(), TrackUnit.GetTrackLogFileName());
		weekly.delete();

		File log = new File(Global.DataFilePath, "TrackLogs/TrackLog.plt");
		log.delete();
		Global.TrackLogFileChange = 0;
		java.util.Locale locale = java.util.Locale.getDefault();
		// A German default locale uses decimal commas, yet the assert below expects dots.
		java.util.Locale.setDefault(java.util.Locale.GERMANY);
		try {
			// 100 m × 3.28084 = 328.084, which is written as 328.1 ft. It is followed by the speed
			// 3.5.
			TrackUnit.WriteTrackLog(1.5, 2.25, 100, 3.5, 1);
		} finally {
			java.util.Locale.setDefault(locale);
		}
		List<String> l = Files.readAllLines(log.toPath());
		assertEquals("Altitude is in Feet", l.get(2));
		assertEquals("1.5,2.25,1,328.1,3.5,", l.get(6));
	}

	@Test
	public void profiles() {
		Global.GpsActive = true;
		TrackUnit.InitTrackLogs();
		// Eight fixes with rising speed and altitude give both profiles data to draw.
		for (int i = 0; i < 8; i++) fix(1 + i * 0.001, 1, 2 + i, 50 + 5 * i, 1000L * (i + 1));
		Bitmap b = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
		int drawn = 0;
		// The test scans parameter numbers for codes "150" and "151" and draws each with mode 0 or
		// 1. Exactly one of each is expected.
		for (int pn = 0; pn < 500; pn++) {
			String code = cLib.Code(pn);
			if (code.equals("150") || code.equals("151")) {
				ParDrawTrackProfile.DrawTrackProfile(pn, new Canvas(b), new Paint(), code.equals("150") ? 0 : 1);
				drawn++;
			}
		}
		assertEquals(2, drawn);
	}

	/** Each leg of the tail is filled on its own, in alternating colours. */
	@Test
	public void profileLegs() {
		// All 3001 slots are zeroed, so only the ten points below count.
		for (int i = 0; i < 3001; i++) {
			TrackUnit.trackLat[i] = TrackUnit.trackLon[i] = TrackUnit.trackAlt[i] = TrackUnit.trackSpeed[i] = 0;
			TrackUnit.trackCode[i] = 0;
		}
		for (int k = 0; k < 10; k++) {   // two legs of five points
			TrackUnit.trackLat[2990 + k] = 1 + k * 0.001;
			TrackUnit.trackLon[2990 + k] = 1;
			TrackUnit.trackAlt[2990 + k] = 50 + 5 * k;
			// A code of 1 at k=0 and k=5 marks where each leg starts.
			TrackUnit.trackCode[2990 + k] = k % 5 == 0 ? 1 : 0;
		}
		List<Integer> fills = new java.util.ArrayList<>();
		// The canvas records the colour of every filled path, in drawing order.
		Canvas c = new Canvas(Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawPath(android.graphics.Path path, Paint paint) {
				if (paint.getStyle() == Paint.Style.FILL) fills.add(paint.getColor());
				super.drawPath(path, paint);
			}
		};
		int pn = 0;
		while (!cLib.Code(pn).equals("150")) pn++;
		ParDrawTrackProfile.DrawTrackProfile(pn, c, new Paint(), 0);
		assertEquals(java.util.Arrays.asList(android.graphics.Color.rgb(107, 155, 228), android.graphics.Color.rgb(97, 141, 207)), fills);
	}

	@Test
	public void odometersAndResets() {
		boolean on = Global.Odometer1On;
		// Code 131 toggles odometer 1.
		command(131);
		assertEquals(!on, Global.Odometer1On);
		Global.Odometer1On = true;
		Global.Odometer2 = 5;
		Global.Odometer1 = 0;
		Global.lastLatOdometer = Global.lastLonOdometer = 0;
		Global.GpsActive = true;
		fix(1, 1, 1, 10, 1000);
		fix(1.001, 1, 1, 10, 2000);
		// A 0.001° step north is about 111 m.
		assertEquals(111, Global.Odometer1, 2);
		// Code 132 resets odometer 1 after the Yes answer and posts a message. Code 161 resets
		// odometer 2 without asking.
		command(132);
		yes();
		assertEquals(0, Global.Odometer1, 0);
		assertEquals(rs.rs(rs.OdometerReset), message());
		command(161);
		assertEquals(0, Global.Odometer2, 0);

		Global.maxSpeed = 30;
		Global.maxAltitude = 900;
		// Codes 112 and 119 each ask for confirmation. After both, maxSpeed is 0 and maxAltitude
		// is -777.
		command(112);
		yes();
		command(119);
		yes();
		assertEquals(0, Global.maxSpeed, 0);
		assertEquals(-777, Global.maxAltitude, 0);

		// kept across starts
		Global.Odometer3 = 1234;
		// A save followed by a load must bring Odometer3 back.
		MySettings.SaveCurrentState();
		Global.Odometer3 = 0;
		MySettings.LoadCurrentState();
		assertEquals(1234, Global.Odometer3, 0);
	}

	@Test
	public void mistakes() throws Exception {
		// A file with no track lines loads nothing and posts no message.
		Files.write(new File(Global.DataFilePath, "notatrack.plt").toPath(), "hello\r\n".getBytes());
		MainView.btn.setText("");
		command(1300);
		pick("notatrack.plt");
		assertEquals("", message());
		assertEquals(0, TrackUnit.NumUserTracks);

		// a longitude that is not a number, and a last line cut off after the latitude, are no points
		File bad = plt("bad.plt", 4.5, 0.5, 2);
		// The appended lines are rejected, so only the two good points remain, 0.001° apart, which
		// is about 111 m.
		Files.write(bad.toPath(), "4.5020,east,0,0,\r\n4.5030,".getBytes(), java.nio.file.StandardOpenOption.APPEND);
		int tn = cLib.trLoadTrackFile(bad.getPath(), 1);
		assertEquals(2, cLib.trNumUserTrackPoints(tn));
		assertEquals(111, cLib.trGetTrackDistance(tn), 1);
		cLib.trClearAllTracks();

		plt("small.plt", 1, 1, 3);
		// 98 direct loads fill the native store, so the file picked next is refused with the
		// track-limit message.
		for (int i = 0; i < 98; i++) cLib.trLoadTrackFile(new File(Global.DataFilePath, "small.plt").getPath(), 1);
		command(1300);
		pick("small.plt");
		assertEquals(rs.rs("Track NOT Loaded - Number Tracks Exceeded"), message());
		cLib.trClearAllTracks();

		// 100001 points exceed the point limit. The load is refused and no points stay loaded.
		plt("long.plt", 1, 1, 100001);
		command(1300);
		pick("long.plt");
		assertEquals(rs.rs("Number Track Points Exceeded"), message());
		assertEquals(0, cLib.trNumTrackPointsLoaded());
		new File(Global.DataFilePath, "long.plt").delete();
	}
}
