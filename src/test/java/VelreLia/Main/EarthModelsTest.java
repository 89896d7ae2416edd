/*
 * Checks the earth-model readouts by laying out a one-page screen of six boxes, moving the
 * position and the Robolectric clock with at(), and reading each box's text with box(). setUp
 * writes and opens that layout before every test and marks the GPS active and tracking; tearDown
 * clears both flags and reopens the portrait layout. Settings are changed the way a user changes
 * them, by clicking controls of the cfg_units and cfg_gps activities. Each test that switches a
 * setting switches it back before it ends, because Global keeps it for the tests that follow.
 */
package VelreLia.Main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.widget.CheckBox;
import android.widget.RadioButton;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import org.junit.After;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/** Magnetic variation, geoid, sunrise and sunset, SRTM elevation, as the boxes and settings show them. */
@RunWith(VRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING) // Robolectric's clock only moves forward: the dates rise in this order
public class EarthModelsTest {
	/**
	 * Each box is a full-width strip 60 px tall, stacked down the 480 x 800 design, so the sixth
	 * box starts at y 300. A code with a suffix is split once and the rest is appended as it
	 * stands: "115,unit=OziCE" gives "PAR,1,np,115,0,60,480,60,unit=OziCE".
	 */
	@Before
	public void setUp() throws Exception {
		AppStart.start();
		File f = new File(Global.sdAppPath, "earth.pa1");
		try (FileWriter w = new FileWriter(f)) {
			w.write("DESIGN,480,800\nPAGE,1,Earth\n");
			String[] boxes = {"30", "115,unit=OziCE", "181", "182", "198,unit=meters", "204"};
			for (int i = 0; i < boxes.length; i++) {
				String[] c = boxes[i].split(",", 2);
				w.write("PAR,1,np," + c[0] + ",0," + i * 60 + ",480,60" + (c.length > 1 ? "," + c[1] : "") + "\n");
			}
		}
		Parameters.OpenParFile(f.getPath());
		Global.GpsActive = true;
		Global.TrackingGps = true;
	}

	@After
	public void tearDown() {
		Global.GpsActive = false;
		Global.TrackingGps = false;
		Parameters.OpenParFile(Global.ParFilePortrait);
	}

	/**
	 * Puts the map and WGS84 position on the same values and the clock on noon UTC of the given
	 * day. clear() zeroes the milliseconds, and the month is lowered by one because Calendar
	 * counts months from zero.
	 */
	static void at(double lat, double lon, int y, int m, int d) {
		Global.GpsLat = Global.GpsLat84 = lat;
		Global.GpsLon = Global.GpsLon84 = lon;
		Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		c.clear();
		c.set(y, m - 1, d, 12, 0, 0);
		SystemClock.setCurrentTimeMillis(c.getTimeInMillis());
		Global.lastGpsTimeSystem = System.currentTimeMillis(); // the jump is no 20 s without a fix
	}

	/**
	 * Returns the trimmed text of the first box whose code matches. A code that is absent from the
	 * layout fails the test at once.
	 */
	static String box(int code) {
		for (int i = 0; i < Parameters.NumNavPar; i++)
			if (cLib.Code(i).equals("" + code)) return ParGetValue.GetBoxValue(i).trim();
		throw new AssertionError("no box " + code);
	}

	@Test
	public void headingsShowMagneticWhenChosen() {
		// WMM2025 declination on 2026-06-21: Sydney 12.82 E, Reykjavik 11.11 W
		at(-33.87, 151.21, 2026, 6, 21);
		assertEquals("12.8", box(30));
		Global.GpsTrueHeading = 100;
		cfg_units u = Robolectric.buildActivity(cfg_units.class).setup().get();
		((RadioButton) u.findViewById(R.id.radio_heading_true)).performClick();
		assertEquals("100 tr", box(115));
		((RadioButton) u.findViewById(R.id.radio_heading_magnetic)).performClick();
		assertEquals(1, Global.HeadingUnit);
		// With a true heading of 100 and 12.82 degrees east, magnetic is 100 - 12.82 = 87.18,
		// shown as 087.
		assertEquals("087 mg", box(115));
		at(64.1, -21.9, 2026, 6, 21);
		assertEquals("-11.1", box(30));
		// West variation is negative, so 100 - (-11.11) = 111.11 is shown as 111.
		assertEquals("111 mg", box(115));
		((RadioButton) u.findViewById(R.id.radio_heading_true)).performClick();
	}

	@Test
	public void variationIsBlankOutsideTheModelYears() {
		Global.GpsTrueHeading = 100;
		cfg_units u = Robolectric.buildActivity(cfg_units.class).setup().get();
		((RadioButton) u.findViewById(R.id.radio_heading_magnetic)).performClick();
		// In 2040 the variation box is blank, and the heading falls back to the true value without
		// the "mg" suffix.
		at(64.1, -21.9, 2040, 6, 21);
		assertEquals("", box(30));
		assertEquals("100", box(115));
		((RadioButton) u.findViewById(R.id.radio_heading_true)).performClick();
	}

	@Test
	public void altitudeWithAndWithoutGeoid() {
		cfg_gps g = Robolectric.buildActivity(cfg_gps.class).setup().get();
		CheckBox fix = g.findViewById(R.id.cfg_doAltitudeGeoidFix);
		// The checkbox may start either way, so it is cleared first; the fix then passes the
		// altitude of 100 through unchanged.
		if (fix.isChecked()) fix.performClick();
		Gps.ProcessGpsEvent(2, null, 51.5, -0.13, 0, 0, 100, 5, 1000);
		assertEquals(100, Global.GpsAltitude, 1e-9);
		fix.performClick();
		assertTrue(Global.doAltitudeGeoidFix);
		Gps.ProcessGpsEvent(2, null, 51.5, -0.13, 0, 0, 100, 5, 2000);
		// EGM96 puts the geoid 45.8 m above the ellipsoid at London; the coarse grid is within 2 m
		assertEquals(100 - 45.8, Global.GpsAltitude, 2);
		fix.performClick();
		assertTrue(!Global.doAltitudeGeoidFix);
	}

	/**
	 * Parses the box text with the default locale's time format and compares minutes of the day,
	 * allowing 2 minutes either side. For example, 03:44 against 3, 43 gives 224 - 223 = 1, which
	 * passes.
	 */
	static void assertTime(String shown, int h, int m) throws Exception {
		Date d = DateFormat.getTimeInstance().parse(shown);
		Calendar c = Calendar.getInstance();
		c.setTime(d);
		int got = c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE);
		assertTrue(shown, Math.abs(got - (h * 60 + m)) <= 2);
	}

	@Test
	public void sunriseAndSunset() throws Exception {
		// London on midsummer day: 03:43 and 20:21 UTC; Sydney in December: 18:38 (the day before) and 09:02 UTC
		at(51.5, -0.13, 2026, 6, 21);
		assertTime(box(181), 3, 43);
		assertTime(box(182), 20, 21);
		at(-33.87, 151.21, 2026, 12, 16);
		assertTime(box(181), 18, 38);
		assertTime(box(182), 9, 2);
		// Svalbard: midnight sun in June, polar night in December
		at(78.2, 15.6, 2026, 6, 21);
		// Under the midnight sun the sunrise box shows the Always text, and the raw result string
		// starts with the flag 1.
		assertEquals(rs.rs(rs.Always), box(181));
		assertTrue(cLib.getSunRise(2026, 6, 21, 78.2, 15.6, 0).startsWith("1,"));
		at(78.2, 15.6, 2026, 12, 21);
		// In polar night the sunset box shows Never, and the string from getSunSet starts with -1.
		assertEquals(rs.rs(rs.Never), box(182));
		assertTrue(cLib.getSunSet(2026, 12, 21, 78.2, 15.6, 0).startsWith("-1,"));
	}

	@Test
	public void elevationFromHgtTile() throws Exception {
		// N05E005.hgt: 1201 x 1201 big-endian samples from the north-west corner; 4 samples around 5.5N 5.5E, one void
		File dir = new File(Global.sdAppPath, "SRTM");
		dir.mkdirs();
		// Samples not listed stay 0. Each listed value is stored high byte first at (row * 1201 +
		// col) * 2, so -32768 becomes the bytes 0x80 0x00.
		byte[] b = new byte[1201 * 1201 * 2];
		int[][] v = {{600, 600, 100}, {600, 601, 200}, {601, 600, 300}, {601, 601, 400}, {10, 10, -32768}};
		for (int[] s : v) {
			b[(s[0] * 1201 + s[1]) * 2] = (byte) (s[2] >> 8);
			b[(s[0] * 1201 + s[1]) * 2 + 1] = (byte) s[2];
		}
		try (FileOutputStream o = new FileOutputStream(new File(dir, "N05E005.hgt"))) {
			o.write(b);
		}
		// The row from the north edge is (6 - lat) * 1200 = 600.5 and the column is (lon - 5) *
		// 1200 = 600.5. That is midway between the four samples, which weigh equally: (100 + 200 +
		// 300 + 400) / 4 = 250.
		at(5.5 - 0.5 / 1200, 5.5 + 0.5 / 1200, 2026, 6, 21);
		assertEquals("250 m", box(198));
		assertEquals("N05E005.hgt", box(204));
		// This point lies midway among rows and columns 10 and 11, and one of the four samples
		// holds the void value, so the box is blank.
		at(6 - 10.5 / 1200, 5 + 10.5 / 1200, 2026, 6, 21);
		assertEquals("", box(198));
		// 7.5 N lies outside the only tile written, so the box shows the no-value text instead of
		// a blank.
		at(7.5, 5.5, 2026, 6, 21);
		assertEquals(rs.rs(rs.NoValue), box(198));
	}
}
