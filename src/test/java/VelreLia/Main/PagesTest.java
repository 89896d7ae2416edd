/*
 * Checks how the page file becomes screens: pages and PAR lines are parsed, each element is sized
 * to the view, box values are computed from GPS fixes, and gauges, compasses and buttons are
 * drawn. It also covers page switching and the choice between the portrait and landscape files.
 * Tests run commands through ParDoCommand and touches through MapView, then use settle() to wait
 * until the render loop has taken up NewPageNumber. Several tests write their own page file, set
 * ParFilePortrait and NewParFile, pump the loop until GlyphPath ends with that file's name, and
 * restore the shipped file in finally so later tests see the default pages. draw() renders the
 * active page onto an offscreen canvas so bitmap sizes and canvas histories can be inspected.
 */
package VelreLia.Main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.text.format.Time;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;
import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCanvas;

/** The pages of the page file, their boxes, values, gauge and buttons, page switching, both orientations. */
@RunWith(VRunner.class)
public class PagesTest {
	/**
	 * The activity started for each test, used to read the activities it starts.
	 */
	Main main;

	@Before
	public void start() {
		main = AppStart.start();
	}

	/** Runs a command code as a button or menu does; waits for the render loop to take up a new page. */
	static void command(int code) {
		ParDoCommand.DoCommand(-1, code);
		settle();
	}

	static void settle() {
		AppStart.run(300);
		// After a fixed 300 ms, keeps running in 50 ms steps while the active page differs from
		// the requested one, at most 100 times (5 s); a command that changes no page therefore
		// costs only the first wait.
		for (int i = 0; i < 100 && Global.NewPageNumber != Global.ActivePageNumber; i++) AppStart.run(50);
	}

	/** The parameter of the page with this code, -1 if none. */
	static int par(int page, String code) {
		// Compares the code text of each parameter on the page and returns the matching global
		// parameter index, not its position on the page.
		for (int i = 0; i < Parameters.NumPagePars[page]; i++)
			if (cLib.Code(Parameters.PagePars[page][i]).equals(code)) return Parameters.PagePars[page][i];
		return -1;
	}

	static void touch(int action, int x, int y, long down, long at) {
		Global.MapView.dispatchTouchEvent(MotionEvent.obtain(down, at, action, x, y, 0));
	}

	/** Presses and releases the middle of parameter pn. */
	static void tap(int pn) {
		// Sets the parameter's offset before its design coordinates are read, as the other
		// geometry reads in this class also do.
		Parameters.GetParameterOffset(pn, 0, 0);
		// scx and scy turn design units into view pixels; a box at design x 0 and width 240, for
		// example, is tapped at design x 120.
		int x = Parameters.scx(cLib.x(pn) + cLib.w(pn) / 2), y = Parameters.scy(cLib.y(pn) + cLib.h(pn) / 2);
		long t = SystemClock.uptimeMillis();
		touch(MotionEvent.ACTION_DOWN, x, y, t, t);
		// An up event 50 ms after the down is a short press, so the button's command runs rather
		// than the long-press name display.
		touch(MotionEvent.ACTION_UP, x, y, t, t + 50);
		settle();
	}

	/** Draws the active page as MainView.doDraw does; returns the canvas. */
	static Canvas draw() {
		// The bitmap has the map view's size, so scaled positions land where they would on screen.
		Canvas c = new Canvas(Bitmap.createBitmap(Global.MapView.getWidth(), Global.MapView.getHeight(), Bitmap.Config.ARGB_8888));
		Parameters.DrawParameters(c);
		return c;
	}

	static int lines(String file, String start) throws Exception {
		// Counts the lines with the given prefix, so the parser can be checked to have kept every
		// PAR and PAGE line.
		return (int) Files.readAllLines(new File(file).toPath()).stream().filter(l -> l.startsWith(start)).count();
	}

	@Test
	public void mainScreenDrawsEveryElementOfTheActivePageAtItsScaledPlace() throws Exception {
		command(1165);
		assertEquals(1, Global.ActivePageNumber);
		assertTrue(Parameters.GlyphPath.endsWith("System Files/Portrait"));
		assertEquals(lines(Global.ParFilePortrait, "PAR,"), Parameters.NumNavPar);
		assertEquals(lines(Global.ParFilePortrait, "PAGE,"), Parameters.MaxPages);
		assertEquals(9, Parameters.NumPagePars[1]);
		draw();
		for (int i = 0; i < Parameters.NumPagePars[1]; i++) {
			int pn = Parameters.PagePars[1][i];
			Parameters.GetParameterOffset(pn, 0, 0);
			int w = Parameters.scx(cLib.w(pn)), h = Parameters.scy(cLib.h(pn));
			// The map element gets no bitmap: its inner size is the scaled size less the scaled
			// border on both sides, and its scaled left edge sets bMapX, while every other element
			// gets a bitmap of exactly its scaled size.
			if (cLib.Type(pn).equals("map")) {
				assertEquals(Parameters.scx(cLib.x(pn)), Global.bMapX);
				assertEquals(w - 2 * Parameters.scx(cLib.bw(pn)), Global.wMapWidth2);
				assertEquals(h - 2 * Parameters.scx(cLib.bw(pn)), Global.wMapHeight2);
			} else {
				assertEquals(w, Parameters.pvBmp[pn].getWidth());
				assertEquals(h, Parameters.pvBmp[pn].getHeight());
			}
		}
		int speed = par(1, "110");
		assertEquals("Speed", cLib.TitleText(speed));
		assertEquals(0xFF203060, cLib.TitleBackColor(speed));
		// The glyph of the 1031 button, which the button test shows raises the zoom, is read from
		// the glyph folder under its standard glyph code.
		Bitmap glyph = BitmapFactory.decodeFile(Parameters.GlyphPath + "/" + cLib.StdGlyphCode(par(1, "1031")) + ".bmp");
		assertEquals(24, glyph.getWidth());
		// Every page also needs a PageN.bmp in the glyph folder.
		for (int p = 1; p <= Parameters.MaxPages; p++) assertTrue(new File(Parameters.GlyphPath, "Page" + p + ".bmp").isFile());
	}

	@Test
	public void valueBoxesShowTheLiveGpsFixWithTheirUnitsAndDecimals() {
		command(1165);
		// Command 1132 toggles tracking, so it is run only when tracking is off.
		if (!Global.TrackingGps) command(1132);
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(-27.5);
		l.setLongitude(153.0);
		l.setSpeed(10);
		l.setAltitude(100);
		l.setBearing(90);
		l.setTime(System.currentTimeMillis());
		// The fix is delivered through the shadow location manager: 10 m/s shows as 36.0 kph, 100
		// m of altitude as 328 ft (100 / 0.3048 = 328.08), and bearing 90 as "090 tr".
		shadowOf(lm).simulateLocation(l);
		AppStart.run(300);
		assertEquals("36.0 kph", ParGetValue.GetBoxValue(par(1, "110")));
		assertEquals("328 ft", ParGetValue.GetBoxValue(par(1, "116")));
		assertEquals("090 tr", ParGetValue.GetBoxValue(par(1, "115")));
		String where = ParGetValue.GetBoxValue(par(1, "164"));
		l.setLatitude(-27.6);
		l.setSpeed(20);
		shadowOf(lm).simulateLocation(l);
		AppStart.run(300);
		// Moving the latitude changes the position text, and doubling the speed gives 72.0 kph.
		assertNotEquals(where, ParGetValue.GetBoxValue(par(1, "164")));
		assertEquals("72.0 kph", ParGetValue.GetBoxValue(par(1, "110")));
		// the speed gauge on page 2 reads the same value (its needle is drawn from it)
		command(1166);
		int gauge = par(2, "110");
		// On page 2 the code-110 element has style 1, and its value may show one decimal or none.
		assertEquals(1, cLib.ParStyle(gauge));
		assertTrue(ParGetValue.GetBoxValue(gauge).matches("72(\\.\\d)? kph"));
		draw();
		assertNotNull(Parameters.pvBmp[gauge]);
	}

	@Test
	public void boxesOfAHandMadePageFileShowMagneticHeadingVmgTimesRightJustifiedValuesGaugeLabelsAndCompass() throws Exception {
		String portrait = Global.ParFilePortrait, file = Global.sdAppPath + "/Boxes.pa1";
		try (FileWriter f = new FileWriter(file)) {
			// Six PAR lines: a magnetic heading, a VMG time, a position, a right-justified speed
			// box with one decimal, a style 1 gauge from 0 to 200 with 4 major steps and 2 label
			// decimals, and a magnetic compass. Their order fixes PagePars[1][0..5], which the
			// indexes 3 and 4 below rely on.
			f.write("DESIGN,480,800\nPAGE,1,One\nPAR,1,np,115,0,0,240,90,bw=2,title=Heading,unit=magnetic\n"
					+ "PAR,1,np,356,240,0,240,90,bw=2,title=VMG ETE\nPAR,1,np,164,0,90,480,90,bw=2,title=Position\n"
					+ "PAR,1,np,110,0,180,480,90,bw=4,title=Speed,unit=kph,dec=1,font=8,just=R\n"
					+ "PAR,1,np,110,0,270,480,280,bw=2,style=1,unit=kph,gmin=0,gmax=200,gmaj=4,gdec=2\n"
					+ "PAR,1,np,360,0,550,240,250,bw=2,title=Compass,unit=magnetic\n");
		}
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		try {
			Global.ParFilePortrait = file;
			Global.NewParFile = true;
			// The glyph folder is named after the page file, so a GlyphPath ending in /Boxes shows
			// that the render loop has loaded the new file.
			for (int i = 0; i < 100 && !Parameters.GlyphPath.endsWith("/Boxes"); i++) AppStart.run(50); // the render loop loads it
			command(1165);
			if (!Global.TrackingGps) command(1132);
			EarthModelsTest.at(-27.5, 153.0, 2026, 6, 21); // a date within the magnetic model's years
			// heading east at 10 m/s near Brisbane, where the variation is about 11 degrees east
			Location l = new Location(LocationManager.GPS_PROVIDER);
			l.setLatitude(-27.5);
			l.setLongitude(153.0);
			l.setSpeed(10);
			l.setBearing(90);
			l.setTime(System.currentTimeMillis());
			shadowOf(lm).simulateLocation(l);
			AppStart.run(300);
			// the user pans the map far away: the position box shows the map centre, the heading box stays at the fix
			command(1132);
			// After tracking is switched off the map centre is moved to 0,0 and the position box
			// is read once; the heading box must still come from the fix.
			MapSearch.GotoMapPosition(0, 0);
			ParGetValue.GetBoxValue(par(1, "164"));
			Time t = new Time("gmt");
			t.setToNow();
			// The expected value is the true 90 minus getMagVar for the current UTC day (Time
			// months count from 0, hence the +1), formatted to three digits with " mg"; a
			// variation of 11 east, for example, gives "079 mg".
			double mag = 90 - cLib.getMagVar(t.year, t.month + 1, t.monthDay, -27.5, 153.0);
			assertEquals(new DecimalFormat("000").format(mag) + " mg", ParGetValue.GetBoxValue(par(1, "115")));

			// navigating (as Navigate To sets it) to a target behind: the VMG is negative, so the VMG time to go is over a day
			Global.navLat84 = -27.5;
			Global.navLon84 = 152.5;
			Global.navLatStart84 = Global.GpsLat84;
			Global.navLonStart84 = Global.GpsLon84;
			Global.IsNavigating = true;
			assertTrue(ParGetValue.getVMG() < 0);
			assertEquals(">24hrs", ParGetValue.GetBoxValue(par(1, "356")).trim());

			// the right-justified value ends at the right border, inset as a left-justified one starts
			draw(); // sizes the boxes and their title bands
			int speed = Parameters.PagePars[1][3];
			int w = Parameters.scx(cLib.w(speed)), bw = Parameters.scx(cLib.bw(speed));
			Canvas c = new Canvas(Bitmap.createBitmap(w, Parameters.scy(cLib.h(speed)), Bitmap.Config.ARGB_8888));
			Paint p = new Paint();
			// The value is drawn on a canvas the size of the box, and the text must end at w - bw
			// - textSize / 6; for example, w 480, bw 4 and text size 30 end it at 471.
			Parameters.DrawValue(c, p, speed, w, Parameters.scy(cLib.h(speed)), bw);
			ShadowCanvas.TextHistoryEvent e = shadowOf(c).getDrawnTextEvent(0);
			int end = (int) e.x + Global.TextWidth(p, e.text);
			assertEquals(w - bw - (int) p.getTextSize() / 6, end);

			// the gauge's labels have the two decimals set
			int gauge = Parameters.PagePars[1][4];
			c = new Canvas(Bitmap.createBitmap(w, Parameters.scy(cLib.h(gauge)), Bitmap.Config.ARGB_8888));
			// The labels run from 0 to 200 in 4 major steps of 50, each with two decimals, such as
			// "150.00".
			ParDrawGauge.DrawGauge(c, new Paint(), gauge, Parameters.Titley[gauge], w, Parameters.scy(cLib.h(gauge)), "", "", 0);
			List<String> labels = new ArrayList<>();
			for (int i = 0; i < shadowOf(c).getTextHistoryCount(); i++) labels.add(shadowOf(c).getDrawnTextEvent(i).text);
			assertTrue(labels.toString(), labels.containsAll(Arrays.asList("0.00", "50.00", "100.00", "150.00", "200.00")));
			// and its needle shows the speed, which the box gives with its unit and automatic decimals
			assertEquals("36.0 kph", ParGetValue.GetBoxValue(gauge));
			c = new Canvas(Bitmap.createBitmap(w, Parameters.scy(cLib.h(gauge)), Bitmap.Config.ARGB_8888));
			Parameters.DrawValue(c, new Paint(), gauge, w, Parameters.scy(cLib.h(gauge)), Parameters.scx(cLib.bw(gauge)));
			// Drawing the gauge with its value paints exactly one path, the needle.
			assertEquals(1, shadowOf(c).getPathPaintHistoryCount());

			// before the first heading the magnetic compass shows the rose north-up with no heading pointer
			Global.IsNavigating = false;
			Global.navLat84 = Global.navLon84 = -777;
			// With navigation off and the heading set to -777 the compass paints no path; once a
			// fix arrives, drawing on the same canvas brings the path count to two.
			Global.GpsTrueHeading = -777;
			int compass = par(1, "360");
			c = new Canvas(Bitmap.createBitmap(Parameters.scx(cLib.w(compass)), Parameters.scy(cLib.h(compass)), Bitmap.Config.ARGB_8888));
			ParDrawCompass.DrawCompass(c, new Paint(), compass, Parameters.scx(cLib.w(compass)), Parameters.scy(cLib.h(compass)),
					Parameters.scx(cLib.bw(compass)), Parameters.Titley[compass]);
			assertEquals(0, shadowOf(c).getPathPaintHistoryCount());
			shadowOf(lm).simulateLocation(l);
			AppStart.run(300);
			ParDrawCompass.DrawCompass(c, new Paint(), compass, Parameters.scx(cLib.w(compass)), Parameters.scy(cLib.h(compass)),
					Parameters.scx(cLib.bw(compass)), Parameters.Titley[compass]);
			assertEquals(2, shadowOf(c).getPathPaintHistoryCount());
		} finally {
			// Restores navigation, tracking and the shipped portrait file even when an assertion
			// fails, waiting until GlyphPath ends with /Portrait again.
			Global.IsNavigating = false;
			Global.navLat84 = Global.navLon84 = Global.navLatStart84 = Global.navLonStart84 = -777;
			if (!Global.TrackingGps) command(1132);
			Global.ParFilePortrait = portrait;
			Global.NewParFile = true;
			for (int i = 0; i < 100 && !Parameters.GlyphPath.endsWith("/Portrait"); i++) AppStart.run(50);
		}
	}

	@Test
	public void theMapCompassFitsItsAreaOnADenseScreen() {
		float density = Global.Density;
		try {
			// The first circle drawn is the dial; its radius plus half of the 35 dp band at
			// density 2 (35 px) must fit within half of the 300 px height.
			Global.Density = 2; // as Main sets it on a 2x screen
			Canvas c = new Canvas(Bitmap.createBitmap(480, 300, Bitmap.Config.ARGB_8888));
			Paint p = new Paint();
			DrawCompassMap.DrawCompass(c, p, 480, 300, 0, 0); // as MainView draws it over the map
			ShadowCanvas.CirclePaintHistoryEvent dial = shadowOf(c).getDrawnCircle(0);
			// the 35 dp band's outer edge stays inside the 300 px high area
			assertTrue(dial.radius + 35 * Global.Density / 2 + " px", dial.radius + 35 * Global.Density / 2 <= 150);
		} finally {
			Global.Density = density;
		}
	}

	@Test
	public void buttonsRunTheirCommandOnReleaseShowTheirNameOnALongPressAndShowOnOff() {
		command(1165);
		// Command 1030 runs once before the zoom is recorded; tapping 1031 then raises ZoomNum by
		// one and tapping 1030 brings it back.
		command(1030);
		int zoom = Global.ZoomNum;
		tap(par(1, "1031"));
		assertEquals(zoom + 1, Global.ZoomNum);
		tap(par(1, "1030"));
		assertEquals(zoom, Global.ZoomNum);

		int menu = par(1, "1900");
		Parameters.GetParameterOffset(menu, 0, 0);
		int x = Parameters.scx(cLib.x(menu) + 20), y = Parameters.scy(cLib.y(menu) + 20);
		long t = SystemClock.uptimeMillis();
		// Holding the button for 1.5 s is a long press: its name appears in MainView.btn, and
		// after release ButtonPressed is back at -1.
		touch(MotionEvent.ACTION_DOWN, x, y, t, t);
		AppStart.run(1500);
		touch(MotionEvent.ACTION_UP, x, y, t, t + 1500);
		AppStart.run(200);
		assertEquals("Main Menu", MainView.btn.getText().toString());
		assertEquals(-1, Global.ButtonPressed);

		command(1166);
		draw();
		// The 131 button toggles Odometer1On, and its active state follows the flag both ways.
		int odo = par(2, "131");
		boolean on = Global.Odometer1On;
		assertEquals(on, ParDrawButton.GetButtonActiveState(131));
		tap(odo);
		assertEquals(!on, Global.Odometer1On);
		assertEquals(!on, ParDrawButton.GetButtonActiveState(131));
		assertTrue(cLib.ButtonCanBeActive(odo));
		tap(odo);
		assertEquals(on, Global.Odometer1On);
	}

	@Test
	public void pagesSwitchByCommandsMenubarSwipeAndPageMenu() {
		command(1165);
		// 1136 and 1137 step forward and back; 1168 goes to page 4, the last page, so 1136 from
		// there wraps to page 1.
		command(1136);
		assertEquals(2, Global.ActivePageNumber);
		command(1137);
		assertEquals(1, Global.ActivePageNumber);
		command(1168);
		assertEquals(4, Global.ActivePageNumber);
		command(1136); // wraps round
		assertEquals(1, Global.ActivePageNumber);
		command(1168);
		// 1166 shows page 2, and 1187 then returns to the page shown before it, page 4.
		command(1166);
		command(1187); // the page before
		assertEquals(4, Global.ActivePageNumber);
		command(1259); // minus 3
		assertEquals(1, Global.ActivePageNumber);
		command(1233); // plus 2
		assertEquals(3, Global.ActivePageNumber);
		command(1176); // page 12 does not exist: page 1
		assertEquals(1, Global.ActivePageNumber);

		// DrawMenubar sets bNextPageX and bNextPageY, so the tap lands on the next-page button; a
		// 160 px right-to-left swipe near the bottom then moves on one more page.
		Global.MapView.DrawMenubar(draw()); // lays out the menubar over the map
		long t = SystemClock.uptimeMillis();
		touch(MotionEvent.ACTION_DOWN, (int) Global.bNextPageX, (int) Global.bNextPageY, t, t);
		touch(MotionEvent.ACTION_UP, (int) Global.bNextPageX, (int) Global.bNextPageY, t, t + 50);
		settle();
		assertEquals(2, Global.ActivePageNumber);
		int x = Global.MapView.getWidth() / 2, y = Global.MapView.getHeight() - 10;
		t = SystemClock.uptimeMillis();
		touch(MotionEvent.ACTION_DOWN, x + 80, y, t, t);
		touch(MotionEvent.ACTION_MOVE, x, y, t, t + 20);
		touch(MotionEvent.ACTION_UP, x - 80, y, t, t + 40);
		settle();
		assertEquals(3, Global.ActivePageNumber);

		// Command 1204 starts PageMenu with one row per page; clicking row 1, named "Trip",
		// finishes the menu and shows page 2.
		shadowOf(main).clearNextStartedActivities();
		command(1204);
		Intent i = AppStart.next();
		assertEquals(PageMenu.class.getName(), i.getComponent().getClassName());
		PageMenu menu = Robolectric.buildActivity(PageMenu.class, i).setup().get();
		ListAdapter a = menu.getListView().getAdapter();
		assertEquals(Parameters.MaxPages, a.getCount());
		View row = a.getView(1, null, menu.getListView());
		assertEquals("Trip", ((TextView) row.findViewById(R.id.pagemenu2)).getText().toString());
		menu.getListView().performItemClick(row, 1, 1);
		settle();
		assertTrue(menu.isFinishing());
		assertEquals(2, Global.ActivePageNumber);
	}

	@Test
	public void aWiderViewOpensTheLandscapePageFile() {
		View v = Global.MapView;
		int w = v.getWidth(), h = v.getHeight();
		try {
			// A 640x400 layout, wider than it is high, makes the loop load the landscape file with
			// an 800-wide design, so pScalex is 640 / 800 = 0.8; restoring the size brings
			// portrait back.
			v.layout(0, 0, 640, 400);
			AppStart.run(1500);
			assertTrue(Parameters.GlyphPath.endsWith("System Files/Landscape"));
			assertEquals(800, cLib.DesignW());
			assertEquals(640.0 / 800, Parameters.pScalex, 1e-9);
		} finally {
			v.layout(0, 0, w, h);
			AppStart.run(1500);
		}
		assertTrue(Parameters.GlyphPath.endsWith("System Files/Portrait"));
	}

	@Test
	public void aHandMadePageFileLoadsLeavingOutTheLineThatDoesNotParse() throws Exception {
		String portrait = Global.ParFilePortrait, file = Global.sdAppPath + "/Hand.pa1";
		try (FileWriter f = new FileWriter(file)) {
			// Of the five PAR lines only three load; "%2C" in a page name becomes a comma, and the
			// GLYPH block with 3-character rows decodes to a 6 px wide bitmap.
			f.write("DESIGN,200,100\nPAGE,1,One\nPAGE,2,Two%2C too\nPAR,1,map,0,0,0,200,80,bw=1\n"
					+ "PAR,1,np,110,0,80,100,20,title=Speed,dec=2\nPAR,1,np,speed,100,80,100,20\nPAR,1,np,116,100,80,100,20,bw=x\n"
					+ "PAR,2,bb,1165,0,0,200,100,glyph=dot,name=Back\nGLYPH,dot,2,#FFFFFF,#FF0000\n:.#.\n:###\n");
		}
		try {
			Global.ParFilePortrait = file;
			Global.NewParFile = true;
			AppStart.run(1500);
			// The glyph folder takes the page file's name, here Hand.
			assertTrue(Parameters.GlyphPath.endsWith("System Files/Hand"));
			assertEquals(3, Parameters.NumNavPar);
			assertEquals(2, Parameters.MaxPages);
			assertEquals("Two, too", cLib.PageName(2));
			// PageHasMap is 1 for the page with the map element and 0 for the page without one.
			assertEquals(1, cLib.PageHasMap(1));
			assertEquals(0, cLib.PageHasMap(2));
			assertEquals(6, BitmapFactory.decodeFile(Parameters.GlyphPath + "/dot.bmp").getWidth());
			command(1165);
			draw();
			command(1166);
			draw();
			assertNotNull(Parameters.pvBmp[Parameters.PagePars[2][0]]);
		} finally {
			Global.ParFilePortrait = portrait;
			Global.NewParFile = true;
			AppStart.run(1500);
		}
		// After the restore, the parameter count matches the shipped portrait file again.
		assertEquals(lines(portrait, "PAR,"), Parameters.NumNavPar);
	}

	@Test
	public void aMissingPageFileKeepsThePagesAndTheNextStartTakesTheDefaultBackWithTheSavedPage() {
		String portrait = Global.ParFilePortrait;
		int n = Parameters.NumNavPar;
		// Command 1167 leads to page 3, the page the restart must bring back; a failed OpenParFile
		// returns false and keeps the loaded parameters.
		command(1167);
		assertFalse(Parameters.OpenParFile(Global.sdAppPath + "/gone.pa1"));
		assertEquals(n, Parameters.NumNavPar);
		// With a missing file saved as the portrait page file, the next start with StartingUp set
		// must fall back to the shipped file and keep the saved page 3.
		Global.ParFilePortrait = Global.sdAppPath + "/gone.pa1";
		MySettings.SaveCurrentState();
		Global.StartingUp = true;
		AppStart.start();
		assertEquals(portrait, Global.ParFilePortrait);
		assertEquals(3, Global.ActivePageNumber);
		assertEquals(n, Parameters.NumNavPar);
	}
}
