/*
 * Drives the map features through command codes, touch events and location updates, then checks
 * the static state left in Global and cLib. Before each test the app is started, the map folder
 * indexed and the world map opened. Afterwards the modes that tests switch on are switched off and
 * the world map is reopened, because that state is static and outlives the test. The helpers set
 * up activities Main started, tap list rows and wait for their loading threads, and convert the
 * map centre to and from latitude and longitude. They also inject touches and GPS positions.
 */
package VelreLia.Main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Intent;
import android.location.Location;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/** Maps (open, recent, find, more detailed and best, index, information, zoom and pan), positions, datums. */
@RunWith(VRunner.class)
public class MapsTest {
	Main main;
	/**
	 * Built each time from Global.MapFilePath; the gulf file name holds spaces, so tests compare
	 * whole paths.
	 */
	String dir, world, gulf;

	@Before
	public void start() {
		main = AppStart.start();
		dir = Global.MapFilePath;
		world = dir + "/world.map";
		gulf = dir + "/gulf of guinea.map";
		// The index is built before the first map opens, so the find, more-detailed, best-map and
		// tap-to-load commands have the shipped maps to choose from.
		MapSearch.IndexMaps2();
		Map.OpenMap(world);
	}

	@After
	public void stop() {
		Global.TrackingGps = false;
		Global.GpsActive = false;
		Global.AlwaysCheckMoreDetailedMap = false;
		Global.ClickLoadMap = false;
		Global.mmCourseUp = false;
		Global.MapRotation = 0;
		Global.DrawPerspective1 = 0;
		Global.DrawMapMoveControl = false;
		cLib.SetDisplayDatum(0);
		// Reopening the world map means the next test does not begin on whatever map this one left
		// open.
		Map.OpenMap(world);
	}

	/** The activity of class k among those Main started, set up. */
	<T extends Activity> T started(Class<T> k) {
		// The queue of started activities is drained in order and intents for other classes are
		// discarded, so an earlier activity that was not asked for is lost; fail throws, so the
		// null return is never reached.
		for (Intent i; (i = shadowOf(main).getNextStartedActivity()) != null;)
			if (i.getComponent().getClassName().equals(k.getName())) return Robolectric.buildActivity(k, i).setup().get();
		fail(k.getSimpleName() + " was not started");
		return null;
	}

	/**
	 * The first row whose text ends with the given suffix wins, so a bare file name matches a row
	 * that holds a full path.
	 */
	static int row(ListActivity a, String end) {
		for (int i = 0; i < a.getListAdapter().getCount(); i++)
			if (a.getListAdapter().getItem(i).toString().endsWith(end)) return i;
		fail(end + " is not listed");
		return -1;
	}

	/** Taps a row and lets its loading thread finish: the list then closes. */
	static void tap(ListActivity a, int pos) {
		ListView l = a.getListView();
		// A null view is accepted here; the list still calls its item click listener with the
		// position.
		l.performItemClick(null, pos, pos);
		// Polls for up to 200 rounds of 50 ms, 10 s of run time, and stops as soon as the list is
		// finishing.
		for (int i = 0; i < 200 && !a.isFinishing(); i++) AppStart.run(50);
		assertTrue(a.isFinishing());
	}

	/**
	 * mapCx and mapCy are the centre in map pixels; cLib converts them through the open map's
	 * calibration, so the same centre gives other degrees on another map.
	 */
	static double lat() { return cLib.xy2Lat(Global.mapCx, Global.mapCy); }
	static double lon() { return cLib.xy2Lon(Global.mapCx, Global.mapCy); }

	static void centre(double lat, double lon) {
		// The centre is stored in whole map pixels, so reading it back through lat() and lon() is
		// not exact, and the tests compare with a tolerance.
		Global.mapCx = cLib.LatLon2x(lat, lon);
		Global.mapCy = cLib.LatLon2y(lat, lon);
	}

	static void touch(int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		// Down time and event time are the same; the event is recycled after dispatch, so each
		// call obtains a new one.
		MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
		Global.MapView.dispatchTouchEvent(e);
		e.recycle();
	}

	static void fix(double lat, double lon, float heading) {
		// Position, bearing, a speed of 10 and the current time are set on one location object.
		Location l = new Location("gps");
		l.setLatitude(lat);
		l.setLongitude(lon);
		l.setBearing(heading);
		l.setSpeed(10);
		l.setTime(System.currentTimeMillis());
		// The listener is called directly on the test thread, so the map has already reacted when
		// this returns.
		Main.MyLocationListener.onLocationChanged(l);
	}

	/** The index of the page element showing box code c (164 the position). */
	static int box(int c) {
		// Only element indices 0 to 399 are scanned, comparing the code string; box(164) returns
		// the first index whose code is "164".
		for (int i = 0; i < 400; i++)
			if (cLib.Code(i).equals("" + c)) return i;
		fail("no box " + c);
		return -1;
	}

	/** A hand-made map: British grid (OSGB 36, transverse Mercator) around Greenwich, 1 m a pixel, grid points. */
	File handMade() throws Exception {
		// Its three grid points put pixel 0,0 at easting 538500 northing 178000 and pixel
		// 1000,1000 at 539500 177000, so 1000 pixels span 1000 m each way, with northing falling
		// as y grows.
		File d = new File(Global.sdAppPath, "Hand Maps");
		d.mkdirs();
		File m = new File(d, "greenwich.map");
		Files.write(m.toPath(), ("Map\nGreenwich\nC:\\maps\\greenwich.bmp\n1 ,Map Code,\nOrd Srvy Grt Britn,WGS 84,0,0,WGS 84\n"
				+ "Map Projection,Transverse Mercator,PolyCal,No\nProjection Setup,49,-2,0.9996012717,400000,-100000\n"
				+ "Point01,xy,0,0,in,deg,,,N,,,E,grid,,538500,178000,N\nPoint02,xy,1000,1000,in,deg,,,N,,,E,grid,,539500,177000,N\n"
				+ "Point03,xy,1000,0,in,deg,,,N,,,E,grid,,539500,178000,N\n").getBytes("UTF-8"));
		// Only the header is written, without pixel data; with it the map opens with an ImageWidth
		// of 1000.
		byte[] bmp = new byte[54]; // a BMP header: 1000 x 1000
		bmp[0] = 'B';
		bmp[1] = 'M';
		bmp[18] = bmp[22] = (byte) 0xE8;
		bmp[19] = bmp[23] = 3;
		try (FileOutputStream o = new FileOutputStream(new File(d, "greenwich.bmp"))) {
			o.write(bmp);
		}
		return m;
	}

	@Test
	public void openAMapWithTheFileBrowser() {
		// Command 1205 starts the file browser; the row ending in the gulf map's file name is
		// tapped, and the test waits for it to load.
		ParDoCommand.DoCommand(-1, 1205);
		AndroidFileBrowser b = started(AndroidFileBrowser.class);
		tap(b, row(b, "gulf of guinea.map"));
		assertEquals(1, Global.MapLoadedType);
		assertEquals(gulf, Global.LastMap);
		assertEquals(512, Global.mapCx);
		assertEquals(512, Global.mapCy);
		// the title comes from the app's one-second timer, started by message 40 (Robolectric drops it after each test)
		Main.messageHandler.sendEmptyMessage(40);
		for (int i = 0; i < 40 && !main.getTitle().toString().equals("Gulf of Guinea"); i++) AppStart.run(100);
		assertEquals("Gulf of Guinea", main.getTitle().toString());
		// the render loop saves it for the next start, which reads it back before opening it
		for (int i = 0; i < 150 && Global.SaveMapSettingsNeeded; i++) AppStart.run(100);
		AppStart.run(300);
		// LastMap is cleared first, so the check can only pass if LoadLastMapCfg reads the path
		// back from the saved settings.
		Global.LastMap = "";
		MySettings.LoadLastMapCfg();
		assertEquals(gulf, Global.LastMap);
	}

	@Test
	public void recentlyUsedMapsNewestFirst() {
		// Opening gulf and then world makes world the newest entry; tapping row 1 reopens gulf,
		// which moves it to the front of mruMapList2 and pushes world to second.
		Map.OpenMap(gulf);
		Map.OpenMap(world);
		ParDoCommand.DoCommand(-1, 1908);
		MruMapList l = started(MruMapList.class);
		assertEquals(world, l.getListAdapter().getItem(0));
		assertEquals(gulf, l.getListAdapter().getItem(1));
		tap(l, 1);
		assertEquals(gulf, Global.MapFileName);
		assertEquals(gulf, Global.mruMapList2[0]);
		assertEquals(world, Global.mruMapList2[1]);
	}

	@Test
	public void findMapsHereSortedByScale() {
		// With the centre above the map no map holds it, and the list has a single placeholder
		// row.
		Global.mapCy = -100; // above the top of the world
		ParDoCommand.DoCommand(-1, 1040);
		MapFind none = started(MapFind.class);
		assertEquals(1, none.getListAdapter().getCount());
		assertEquals("No Maps found ...", none.getListAdapter().getItem(0));
		centre(4, 6);
		ParDoCommand.DoCommand(-1, 1040);
		MapFind f = started(MapFind.class);
		assertEquals(2, f.getListAdapter().getCount());
		// Each row is the map path, an asterisk and the map's pixel scale (world's is 39091.97, as
		// Map Information shows), and the smaller scale comes first.
		assertTrue(f.getListAdapter().getItem(0).toString().startsWith(gulf + "*2"));
		assertTrue(f.getListAdapter().getItem(1).toString().startsWith(world + "*39"));
		tap(f, 0);
		assertEquals(gulf, Global.MapFileName);
		assertEquals(4, lat(), 0.35);
		assertEquals(6, lon(), 0.35);
	}

	@Test
	public void moreDetailedLessDetailedAndBestMap() {
		centre(5, 5);
		// Command 1038 opens a more detailed map that holds the centre and keeps the position; a
		// second 1038 finds none, and its message appears on MainView.btn after a render step.
		ParDoCommand.DoCommand(-1, 1038);
		assertEquals(gulf, Global.MapFileName);
		assertEquals(5, lat(), 0.35);
		ParDoCommand.DoCommand(-1, 1038);
		AppStart.run(100);
		assertEquals(gulf, Global.MapFileName);
		assertEquals("No more maps found", MainView.btn.getText().toString());
		ParDoCommand.DoCommand(-1, 1039);
		assertEquals(world, Global.MapFileName);
		assertEquals(5, lat(), 0.35);
		// the best map for the GPS position
		Global.GpsLat84 = -3;
		Global.GpsLon84 = 4;
		// Command 1303 picks a map for GpsLat84 and GpsLon84 and centres on that point, hence the
		// tolerance of 0.02 degrees.
		ParDoCommand.DoCommand(-1, 1303);
		assertEquals(gulf, Global.MapFileName);
		assertEquals(-3, lat(), 0.02);
		assertEquals(4, lon(), 0.02);
	}

	@Test
	public void alwaysCheckSwitchesMapsOnAFix() {
		// Command 1044 toggles the check; tracking is switched on before the positions are sent,
		// and 2,3 lies within gulf, so the more detailed map opens.
		ParDoCommand.DoCommand(-1, 1044);
		assertTrue(Global.AlwaysCheckMoreDetailedMap);
		Global.TrackingGps = true;
		fix(2, 3, 0);
		assertEquals(gulf, Global.MapFileName);
		// leaving the map opens one that holds the fix
		fix(40, 30, 0);
		assertEquals(world, Global.MapFileName);
		ParDoCommand.DoCommand(-1, 1044);
		assertFalse(Global.AlwaysCheckMoreDetailedMap);
	}

	@Test
	public void indexMapsFindsANewMapFolder() throws Exception {
		// The hand map and its image are moved into a subfolder, the map under an upper-case name,
		// so only re-indexing can find them.
		File m = handMade();
		File sub = new File(dir, "More");
		sub.mkdirs();
		File moved = new File(sub, "GREENWICH.MAP");
		m.renameTo(moved);
		new File(m.getParentFile(), "greenwich.bmp").renameTo(new File(sub, "greenwich.bmp"));
		try {
			centre(51.48, 0);
			// Before command 1280 only one map is found at Greenwich; each FindMaps is paired with
			// freeFindMaps.
			assertEquals(1, cLib.FindMaps(51.48, 0));
			cLib.freeFindMaps();
			ParDoCommand.DoCommand(-1, 1280);
			List<String> idx = Files.readAllLines(new File(Global.sdAppPath, "System Files/map.idx1").toPath());
			// Once the new map is included, the rewritten index file has three lines and the
			// search finds two maps.
			assertEquals(3, idx.size());
			assertEquals(2, cLib.FindMaps(51.48, 0));
			// Which of the two results holds the new map is not fixed, so both are joined; the
			// path keeps its upper-case name and the scale reads 1.00.
			assertTrue((cLib.getFindMaps(0) + cLib.getFindMaps(1)).contains(moved.getPath() + "*1.00"));
			cLib.freeFindMaps();
		} finally {
			// The finally block removes the moved files and re-indexes, so later tests see the
			// original index.
			moved.delete();
			new File(sub, "greenwich.bmp").delete();
			sub.delete();
			ParDoCommand.DoCommand(-1, 1280);
		}
	}

	@Test
	public void mapInformation() throws Exception {
		assertEquals("[Map Name : World, Datum : WGS 84, Projection : Latitude/Longitude, Pixel Scale : 39091.97]", info());
		Map.OpenMap(handMade().getPath());
		assertEquals("[Map Name : Greenwich, Datum : Ord Srvy Grt Britn, Projection : Transverse Mercator, Pixel Scale : 1.00]", info());
	}

	/** The rows of Map Information (1041). */
	String info() {
		// Each row's std_list2 text view is read from a fresh row view, since getView is given no
		// view to reuse.
		ParDoCommand.DoCommand(-1, 1041);
		MapInformation i = started(MapInformation.class);
		List<String> r = new java.util.ArrayList<>();
		for (int p = 0; p < i.getListAdapter().getCount(); p++)
			r.add(((TextView) i.getListAdapter().getView(p, null, i.getListView()).findViewById(R.id.std_list2)).getText().toString());
		return r.toString();
	}

	@Test
	public void zoomInOutAndFixedZooms() {
		// At Zoom100 the factor is 1; 1031 steps in to 0.67 and two 1030 steps go out to 1.33, one
		// level each way. 1100 jumps to 0.5 and 1032 back to 1.
		Global.ZoomNum = Global.Zoom100;
		assertEquals(1, Global.sFactorX[Global.ZoomNum], 0);
		ParDoCommand.DoCommand(-1, 1031);
		assertEquals(0.67, Global.sFactorX[Global.ZoomNum], 0.01);
		ParDoCommand.DoCommand(-1, 1030);
		ParDoCommand.DoCommand(-1, 1030);
		assertEquals(1.33, Global.sFactorX[Global.ZoomNum], 0.01);
		ParDoCommand.DoCommand(-1, 1100); // 2 : 1
		assertEquals(0.5, Global.sFactorX[Global.ZoomNum], 0);
		ParDoCommand.DoCommand(-1, 1032);
		assertEquals(1, Global.sFactorX[Global.ZoomNum], 0);
		// the world map's own levels zoom out to 4 map pixels a screen pixel, no further
		for (int i = 0; i < 10; i++) ParDoCommand.DoCommand(-1, 1030);
		assertEquals(0, Global.ZoomNum);
		assertEquals(4, Global.sFactorX[0], 0);
		AppStart.run(100);
		assertEquals("No more Zooms available", MainView.btn.getText().toString());
	}

	@Test
	public void panByDragAndTheMoveControl() {
		Global.ZoomNum = Global.Zoom100;
		centre(0, 0);
		// x and y are the middle of the map area; a drag of 60 screen pixels to the right at a
		// factor of 1 moves the centre 60 map pixels left.
		int cx = Global.mapCx, x = Global.wMapX + Global.wMapWidth2 / 2, y = Global.wMapY + Global.wMapHeight2 / 2;
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_MOVE, x + 20, y);
		touch(MotionEvent.ACTION_MOVE, x + 60, y);
		touch(MotionEvent.ACTION_UP, x + 60, y);
		assertEquals(cx - 60, Global.mapCx);
		// the 8-arrow control: the inner right arrow moves the centre by mvcD1 map pixels
		ParDoCommand.DoCommand(-1, 1297);
		assertTrue(Global.DrawMapMoveControl);
		// Zeroing bR1x lets the loop wait until the render thread has drawn the control and set
		// the arrow positions.
		Global.bR1x = 0;
		for (int i = 0; i < 40 && Global.bR1x == 0; i++) AppStart.run(100); // drawn by the render thread
		cx = Global.mapCx;
		touch(MotionEvent.ACTION_DOWN, Global.bR1x, Global.bR1y);
		touch(MotionEvent.ACTION_UP, Global.bR1x, Global.bR1y);
		assertEquals(cx + Global.mvcD1, Global.mapCx);
		// the other arrows repaint at once too, not at the render loop's 2 s repaint
		int[][] arrows = { { Global.bL1x, Global.bL1y }, { Global.bL2x, Global.bL2y }, { Global.bU1x, Global.bU1y },
				{ Global.bU2x, Global.bU2y }, { Global.bD1x, Global.bD1y }, { Global.bD2x, Global.bD2y } };
		for (int[] a : arrows) {
			// Waiting for the painting to stop first keeps a paint already under way from changing
			// lastPaintTime and passing the check.
			quiet();
			long t = Global.lastPaintTime = System.currentTimeMillis();
			touch(MotionEvent.ACTION_DOWN, a[0], a[1]);
			touch(MotionEvent.ACTION_UP, a[0], a[1]);
			// Allows at most 10 rounds of 50 ms, 500 ms in all, well short of the 2 s repaint.
			for (int i = 0; i < 10 && Global.lastPaintTime == t; i++) AppStart.run(50);
			assertTrue(Global.lastPaintTime != t);
		}
	}

	/** Waits until the render thread has painted nothing for 300 ms. */
	static void quiet() {
		long t;
		int i = 0;
		// Runs at most 50 rounds of 300 ms (15 s) and stops after a round in which lastPaintTime
		// did not change.
		do {
			t = Global.lastPaintTime;
			AppStart.run(300);
		} while (Global.lastPaintTime != t && ++i < 50);
	}

	@Test
	public void touchesShareOneTimerThread() {
		// java.util.Timer names its threads "Timer-" followed by a number; a drag of 22 events may
		// add one such thread at most.
		int before = timerThreads();
		int x = Global.wMapX + Global.wMapWidth2 / 2, y = Global.wMapY + Global.wMapHeight2 / 2;
		touch(MotionEvent.ACTION_DOWN, x, y);
		for (int i = 1; i <= 20; i++) touch(MotionEvent.ACTION_MOVE, x + i, y);
		touch(MotionEvent.ACTION_UP, x + 20, y);
		assertTrue(timerThreads() - before <= 1);
	}

	/**
	 * The count covers every live thread in the JVM, so only the difference from before the
	 * touches is meaningful.
	 */
	static int timerThreads() {
		int n = 0;
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (t.getName().startsWith("Timer-")) n++;
		return n;
	}

	@Test
	public void courseUpAndPerspective() {
		// Command 1249 switches course-up on; with tracking on, a heading of 90 leaves a rotation
		// of 270.
		ParDoCommand.DoCommand(-1, 1249);
		assertTrue(Global.mmCourseUp);
		Global.TrackingGps = true;
		fix(1, 1, 90);
		assertEquals(270, Global.MapRotation);
		ParDoCommand.DoCommand(-1, 1251);
		assertTrue(Global.DrawPerspective2());
		int w = (int) (Global.wMapWidth2 * Global.ppf); // the render thread draws the map larger, then tilts it
		// Waits up to 4 s for the map bitmap to reach the enlarged width.
		for (int i = 0; i < 40 && Global.MapImageBmp.getWidth() != w; i++) AppStart.run(100);
		assertEquals(w, Global.MapImageBmp.getWidth());
		ParDoCommand.DoCommand(-1, 1251);
		assertFalse(Global.DrawPerspective2());
	}

	@Test
	public void positionsInEveryFormatAndDisplayDatum() throws Exception {
		File m = handMade();
		Map.OpenMap(m.getPath());
		assertEquals(1, Global.MapLoadedType);
		assertEquals(1000, Global.ImageWidth);
		// British grid 538874 177344 (OSGB 36)
		Global.mapCx = 374;
		Global.mapCy = 656;
		int p = box(164);
		cfg_units u = Robolectric.buildActivity(cfg_units.class).setup().get();
		Spinner s = u.findViewById(R.id.Spinner_display_datum);
		// Selection 0 keeps positions in the map's own datum, giving E0°00'00.0"; selection 1, WGS
		// 84, moves the longitude to W0.00160°.
		assertEquals(26, s.getCount());
		s.setSelection(0);
		// The spinner's selection is handled through the main looper, so the run lets it take
		// effect before the box is read.
		AppStart.run(100);
		// Formats as the assertions show them: 0 decimal degrees, 1 degrees and decimal minutes, 2
		// degrees, minutes and seconds, 3 UTM.
		Global.mmPositionFormat = 2;
		assertEquals("N51\u00b028'39.0\" E0\u00b000'00.0\"", ParGetValue.GetBoxValue(p).trim());
		s.setSelection(1); // WGS 84
		AppStart.run(100);
		assertEquals(1, cLib.GetDisplayDatum(1));
		Global.mmPositionFormat = 0;
		assertEquals("N51.47796\u00b0 W0.00160\u00b0", ParGetValue.GetBoxValue(p).trim());
		Global.mmPositionFormat = 1;
		assertEquals("N51\u00b028.678' W0\u00b000.096'", ParGetValue.GetBoxValue(p).trim());
		Global.mmPositionFormat = 3;
		String utm = ParGetValue.GetBoxValue(p).trim();
		// (the values of an independent datum and grid converter, to 1 m)
		assertEquals("30U 708206 5707242", utm);
		// Index 0 gives the latitude and 1 the longitude parsed back from the UTM text.
		assertEquals(51.4779605, Global.parseUTM(utm, 0), 1e-5);
		assertEquals(-0.0016006, Global.parseUTM(utm, 1), 2e-5);
		// 51 + 28.678 / 60 = 51.4779666… degrees.
		assertEquals(51 + 28.678 / 60, Global.parseLatLon("N51 28.678"), 1e-9);
		// a point converted to pixels and back lands where it began, in every datum
		for (int x = 0; x <= 1000; x += 250) {
			double la = cLib.xy2Lat(x, 1000 - x), lo = cLib.xy2Lon(x, 1000 - x);
			assertEquals(x, cLib.LatLon2x(la, lo));
			assertEquals(1000 - x, cLib.LatLon2y(la, lo));
			double la84 = cLib.latMap2WGS84(la, lo), lo84 = cLib.lonMap2WGS84(la, lo);
			assertEquals(la, cLib.latWGS842Map(la84, lo84), 1e-8);
			assertEquals(lo, cLib.lonWGS842Map(la84, lo84), 1e-8);
		}
	}

	@Test
	public void aTapOpensAMapThereWhenClickLoadMapIsSet() {
		// With ClickLoadMap set, a down and an up at one spot in the middle of the map, at −5,5,
		// open the gulf map there.
		Global.ClickLoadMap = true;
		Global.ZoomNum = Global.Zoom100;
		centre(-5, 5);
		int x = Global.wMapX + Global.wMapWidth2 / 2, y = Global.wMapY + Global.wMapHeight2 / 2;
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
		assertEquals(gulf, Global.MapFileName);
		assertEquals(-5, lat(), 0.35);
		assertEquals(5, lon(), 0.35);
	}

	@Test
	public void aMapWithoutItsImageOrThatDoesNotParseIsRefused() throws Exception {
		File d = new File(Global.sdAppPath, "Hand Maps");
		d.mkdirs();
		File noImage = new File(d, "no image.map");
		// A copy of the world map that names an image which does not exist.
		Files.write(noImage.toPath(), new String(Files.readAllBytes(new File(world).toPath()), "UTF-8")
				.replace("world.png", "missing.png").getBytes("UTF-8"));
		File garbled = new File(d, "garbled.map");
		// Names world.png on its third line but is otherwise not a map; world.png is copied beside
		// it so the image exists and only the parsing can fail.
		Files.write(garbled.toPath(), "not\na\nworld.png\nmap\n".getBytes("UTF-8"));
		Files.copy(new File(dir, "world.png").toPath(), new File(d, "world.png").toPath(),
				java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		for (File f : new File[] { noImage, garbled }) {
			Map.OpenMap(f.getPath());
			// After each refused map the world map stays loaded, the recent list is unchanged and
			// the map name is empty.
			assertEquals(0, Global.MapLoadedType);
			assertEquals(world, Global.LastMap);
			assertEquals(world, Global.mruMapList2[0]);
			assertEquals("", cLib.getMapName());
		}
	}

	@Test
	public void withTheSixtyFourBitLibraryAMapWithoutAnImageNameIsRefusedToo() throws Exception {
		File d = new File(Global.sdAppPath, "Hand Maps");
		d.mkdirs();
		File twoLines = new File(d, "two lines.map");
		// Has no third line, while the next file's third line holds no dot.
		Files.write(twoLines.toPath(), "Map\nTwo Lines\n".getBytes("UTF-8"));
		File noDot = new File(d, "no dot.map");
		Files.write(noDot.toPath(), "Map\nNo Dot\nworld\n".getBytes("UTF-8"));
		Global.has64bitLibrary = true;
		try {
			for (File f : new File[] { twoLines, noDot }) {
				Map.OpenMap(f.getPath());
				assertEquals(0, Global.MapLoadedType);
				assertEquals(world, Global.LastMap);
				assertEquals("", cLib.getMapName());
			}
		} finally {
			// The flag is static, so the finally block restores it even when an assertion fails.
			Global.has64bitLibrary = false;
		}
	}
}
