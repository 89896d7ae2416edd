/*
 * Drives the app's networked features (the update check and download, Starlink dish polling, the
 * ESP32 controller link, the speed test, ping, and crash-report upload) against local servers from
 * the stubs package on 127.0.0.1. app() creates those servers once per class, points every Global
 * address at them, sets the DPN build and starts the app; later calls only restart it. Tests
 * observe the results through alerts, files in Downloads, the servers' counters, and box(), which
 * loads a generated DPN page file so that value codes 539..569 can be read as boxes. waitFor pumps
 * the app loop until a condition holds, and back() stops the servers and reloads the regular page
 * file.
 */
package VelreLia.Main;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.location.Location;
import android.os.Environment;
import android.os.Looper;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;
import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import stubs.DownloadHost;
import stubs.Esp32Controller;
import stubs.StarlinkDish;
import stubs.UpdateServer;
import stubs.UploadServer;

/** Update, Starlink, ESP32, speed test and crash report against the stand-ins in stubs/servers on 127.0.0.1 (DPN build). */
@RunWith(VRunner.class)
public class NetworkTest {
	/**
	 * Servers shared by every test in the class; upd being null means app() has not yet created
	 * them.
	 */
	static UpdateServer upd;
	static StarlinkDish dish;
	static Esp32Controller esp;
	static UploadServer up;
	static DownloadHost dl;
	/**
	 * Path of the generated DPN page file; when it is set, back() knows the regular page file must
	 * be reopened.
	 */
	static String pages;

	/** Points every address at a stand-in, sets the DPN build and starts the app; DoStartUp starts ESP32 and Starlink. */
	static Main app() throws Exception {
		// The servers and globals are set only on the first call; later calls just restart the app
		// with those settings in place.
		if (upd == null) {
			upd = new UpdateServer();
			dish = new StarlinkDish();
			esp = new Esp32Controller();
			up = new UploadServer();
			dl = new DownloadHost();
			Global.UpdateUrl = upd.base();
			Global.StarlinkHost = dish.host();
			Global.StarlinkDishUrl = dish.url();
			Global.ESP32Host = "127.0.0.1";
			Global.ESP32Port = esp.port();
			Global.UploadUrl = up.url() + "/au4/TempLocation.txt";
			Global.SpeedTestHost = "127.0.0.1";
			Global.SpeedTestPort = dl.port();
			Global.SpeedTestUrl = dl.url() + "/file.bin";
			Global.IsDPN = true;
			Global.UseStarlink = true;
			AppStart.storage = new File("target/net-storage");
			new File(AppStart.storage, Environment.DIRECTORY_DOWNLOADS).mkdirs(); // a device has it
			// Read before start(): if StartingUp is already false, the app was started earlier in
			// this process and start() will not run DoStartUp, so its DPN step is run by hand
			// below.
			boolean first = Global.StartingUp;
			Main m = AppStart.start();
			if (!first) { // another test class started the app first: run DoStartUp's DPN step
				ESP32.ProcessESP32();
				Starlink.ProcessStarlink();
			}
			return m;
		}
		return AppStart.start();
	}

	@AfterClass
	public static void back() {
		Global.IsDPN = false;
		Global.UseStarlink = false;
		Global.GpsActive = false;
		Global.GpsSpeedmps = 0;
		// Stops the HTTP servers in the array, and only when app() created them.
		if (upd != null) for (stubs.HttpStandIn h : new stubs.HttpStandIn[] {upd, dish, up, dl}) h.stop();
		// Reopens the landscape or portrait page file, chosen by an aspect ratio above 1.2,
		// because box() replaced the loaded pages with the DPN file.
		if (pages != null) Parameters.OpenParFile(Global.AspectRatio > 1.2 ? Global.ParFileLandscape : Global.ParFilePortrait);
	}

	static boolean waitFor(BooleanSupplier c, long ms) {
		// Checks c and advances the app by 100 ms between checks; the deadline uses
		// System.currentTimeMillis, so it returns false once ms of wall-clock time pass without c
		// holding.
		for (long end = System.currentTimeMillis() + ms; !c.getAsBoolean(); AppStart.run(100))
			if (System.currentTimeMillis() > end) return false;
		return true;
	}

	/** What a box with this value code shows, on a DPN page holding boxes 539..569 (loaded as a skin would be). */
	static String box(int code) {
		try {
			if (pages == null) {
				// Generated once: a 480x800 design with one page of 31 np boxes, the box for code
				// c at y = (c - 539) * 25, each 480 wide and 25 high; for example, code 547 sits
				// at y 200.
				StringBuilder s = new StringBuilder("DESIGN,480,800\nPAGE,1,DPN\n");
				for (int c = 539; c <= 569; c++) s.append("PAR,1,np,").append(c).append(",0,").append((c - 539) * 25).append(",480,25\n");
				pages = Global.sdAppPath + "/DPN.pa1";
				Files.write(new File(pages).toPath(), s.toString().getBytes());
			}
		} catch (java.io.IOException e) {
			throw new RuntimeException(e);
		}
		// The DPN file is opened only when the code has no parameter index, that is, while another
		// page file is loaded; the box's value is then read through its index.
		if (cLib.parCode2Index("" + code) < 0) assertTrue(Parameters.OpenParFile(pages));
		return ParGetValue.GetBoxValue(cLib.parCode2Index("" + code)).trim();
	}

	/** Opens a menu and taps the row with this command. */
	static MainMenus tap(String dat, int code) {
		// Builds MainMenus from the given menu file and scans its command array for code; the scan
		// has no bound, so the code must be in the menu.
		MainMenus m = Robolectric.buildActivity(MainMenus.class,
				new Intent().putExtra("DatFile", dat).putExtra("Type", "menu")).setup().get();
		int p = 0;
		while (m.command[p] != code) p++;
		m.onListItemClick(m.getListView(), null, p, 0);
		return m;
	}

	static String message(AlertDialog d) {
		// Returns the message text Robolectric recorded for the dialog.
		return shadowOf(d).getMessage().toString();
	}

	static String lastAlert() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// Gives an empty string when no alert has been shown yet, so callers' contains checks fail
		// instead of throwing.
		return d == null ? "" : message(d);
	}

	static File downloads(String name) {
		// Resolves a name in the public Downloads directory, where the tests look for the
		// downloaded update and the dish status file.
		return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), name);
	}

	static boolean newVersionShown() {
		// Looks through every dialog shown so far, not only the latest, and matches the message
		// exactly against rs.NewVersion.
		for (android.app.Dialog d : ShadowAlertDialog.getShownDialogs())
			if (d instanceof AlertDialog && message((AlertDialog) d).equals(rs.NewVersion)) return true;
		return false;
	}

	@Test
	public void updateCheckAtStartShowsOnlyANewerVersion() throws Exception {
		app();
		// Each reset of lastUpdateCheck, together with deleting LastUpdateCheck.cfg, lets the next
		// start check again; version 3.90 must not prompt while 4.10 must, so only a number above
		// the running version prompts.
		Global.CheckUpdates = true;
		upd.versionLines = "3.90\nOld";
		Global.lastUpdateCheck = 0;
		new File(Global.InternalFilePath, "LastUpdateCheck.cfg").delete();
		AppStart.start();
		assertFalse(newVersionShown());
		upd.versionLines = "4.10\nFaster maps";
		AppStart.start(); // checked already today: no second look
		assertFalse(newVersionShown());
		Global.lastUpdateCheck = 0;
		new File(Global.InternalFilePath, "LastUpdateCheck.cfg").delete();
		AppStart.start();
		// Turned off before the assertion so it stays off even when the assertion fails.
		Global.CheckUpdates = false;
		assertTrue(newVersionShown());
	}

	@Test
	public void checkForUpdateShowsWhatsNewOrChangeLog() throws Exception {
		app();
		// The first line is the version and the rest are notes: for a newer version, lines
		// starting with ";" and everything after the ######## line are left out of the message,
		// while a version that is not newer gives "No update available" with the text after the
		// marker.
		upd.versionLines = "4.10\nFaster maps\n;comment\n########\n3.95 first";
		tap("/Update Menu/Update Menu.dat", 3022);
		String s = lastAlert();
		assertTrue(s, s.contains(rs.NewVersion) && s.contains("Faster maps\n") && !s.contains("comment") && !s.contains("first"));
		upd.versionLines = "3.95\nFaster maps\n########\n3.95 first";
		tap("/Update Menu/Update Menu.dat", 3022);
		s = lastAlert();
		assertTrue(s, s.contains("No update available") && s.contains("3.95 first") && !s.contains("Faster"));
	}

	@Test
	public void downloadUpdatePutsTheApkInDownloadsWithProgress() throws Exception {
		app();
		// A 5000-byte body with a non-zero last byte, so a truncated file would not compare equal.
		upd.apk = new byte[5000];
		upd.apk[4999] = 7;
		File f = downloads("velrelia1-release.apk");
		f.delete();
		tap("/Update Menu/Update Menu.dat", 3023);
		// The progress dialog is taken right after command 3023; it must reach 100 and be
		// dismissed by the time the success alert appears.
		ProgressDialog pd = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertTrue(waitFor(() -> lastAlert().contains("has been Downloaded"), 10000));
		assertEquals(100, pd.getProgress());
		assertFalse(pd.isShowing());
		assertArrayEquals(upd.apk, Files.readAllBytes(f.toPath()));
	}

	@Test
	public void starlinkButtonTogglesInternetTesting() throws Exception {
		app();
		Global.UseStarlink = false;
		// Records the dish's request count before the toggle; switching Starlink on must start
		// polling again, which shows as a rise in that counter.
		int asked = dish.pageRequests;
		tap("/Update Menu/Update Menu.dat", 1304);
		assertTrue(Global.UseStarlink && ParDrawButton.HasButtonActiveState(1304));
		assertTrue(waitFor(() -> dish.pageRequests > asked, 5000));
		tap("/Update Menu/Update Menu.dat", 1304);
		assertFalse(Global.UseStarlink);
		// With Starlink off, box 539 reads "Off"; UseStarlink is then set back so later tests keep
		// the polling that app() set up.
		assertEquals("Off", box(539));
		Global.UseStarlink = true;
	}

	@Test
	public void starlinkBoxesShowWhatTheDishReports() throws Exception {
		app();
		// With no outage cause the seven boxes 540..546 show the dish fields with their suffixes
		// and 546 reads "Online"; the status is also written to sl-status.txt in Downloads.
		dish.cause = null;
		dish.uptimeS = 7200;
		assertTrue(waitFor(() -> Global.slUpTimeS.contains("7200"), 8000));
		assertEquals(Arrays.asList("12-sv", "true,", "---fix", "31-p", "7200-up", "12-fp", "Online"),
				Arrays.asList(box(540), box(541), box(542), box(543), box(544), box(545), box(546)));
		assertTrue(new String(Files.readAllBytes(downloads("sl-status.txt").toPath())).contains("\"uptimeS\": \"7200\""));
		dish.cause = "NO_SCHEDULE";
		assertTrue(waitFor(() -> Global.slOutageCause.equals("NO_SCHEDULE"), 8000));
		assertEquals("NO_SCHEDULE", box(546));
		int errors = dish.errors;
		dish.status = 500; // the polling stops for good, the boxes keep what they show
		assertTrue(waitFor(() -> dish.errors > errors, 8000));
		dish.status = 200;
		dish.cause = null;
		// After the dish answers normally again, 2.5 s pass and box 546 still shows the old cause.
		AppStart.run(2500);
		assertEquals("NO_SCHEDULE", box(546));
	}

	@Test
	public void starlinkDebugReadEndsQuietlyWhenTheDishIsDown() throws Exception {
		app();
		// Binds and closes a free port so that nothing listens on it; ReadStarlinkDebug must
		// return without throwing, and the dish URL is put back in finally.
		ServerSocket s = new ServerSocket(0);
		int closed = s.getLocalPort();
		s.close();
		String url = Global.StarlinkDishUrl;
		Global.StarlinkDishUrl = "http://127.0.0.1:" + closed;
		try {
			Starlink.ReadStarlinkDebug();
		} finally {
			Global.StarlinkDishUrl = url;
		}
	}

	@Test
	public void esp32BoxesShowTheControllerAndModesAreSentAndKept() throws Exception {
		app();
		// With the controller answering, commands 1308 and then 1311 are run from the General
		// Menu, and the last line sent must become "CM2,36", where 36 is the 10 m/s GPS speed in
		// km/h (10 x 3.6).
		esp.speak();
		tap("/General Menu/General Menu.dat", 1308);
		Global.canbusSpeedControlActive = false;
		tap("/General Menu/General Menu.dat", 1311);
		Global.GpsSpeedmps = 10;
		assertTrue(waitFor(() -> "CM2,36".equals(esp.lastLine) && Global.canbusSpeedGPS.equals("36"), 8000));
		assertEquals(Arrays.asList("13.2V", "12.5A", "85%", "30A", "30A", "80%", "14.1V", "20.5A", "Bulk", "100", "98", "0",
				"1", "2", "3", "4711 / 36", "13.8V", "5.5A", "12.6V", "30 Ahrs", "Charge Mode 60 max", "2.4 hrs"),
				Arrays.asList(box(547), box(548), box(549), box(550), box(551), box(552), box(553), box(554), box(555),
						box(556), box(557), box(558), box(559), box(560), box(561), box(563), box(564), box(565),
						box(566), box(567), box(568), box(569)));
		// Only the "1 / " start of box 562 is compared.
		assertTrue(box(562).startsWith("1 / "));
		// Overwriting both modes in memory and reloading them brings back CM2 and speed control,
		// so both were saved when they were chosen.
		Global.ChargeMode = "CM0";
		Global.canbusSpeedControlActive = false;
		ESP32.LoadChargeMode();
		ESP32.LoadSpeedMode();
		assertEquals("CM2", Global.ChargeMode);
		assertTrue(Global.canbusSpeedControlActive);
		tap("/General Menu/General Menu.dat", 1311);
		// Toggling 1311 again and running 1306 makes the app send "CM0,999".
		tap("/General Menu/General Menu.dat", 1306);
		assertTrue(waitFor(() -> "CM0,999".equals(esp.lastLine), 8000));
	}

	@Test
	public void box548RestartsTheAppWhenNoDataFor20s() throws Exception {
		app();
		// The restart is checked when box 548 is read, so the box is read at each step of the
		// silence.
		Main m = (Main) Global.MapView.getContext();
		assertTrue(waitFor(() -> Global.hasReceivedData, 8000));
		box(548);
		esp.mute = true;
		assertTrue(waitFor(() -> esp.held() > 0, 8000));
		// 19 s after the last reply
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(19000 - (android.os.SystemClock.elapsedRealtime() - Global.timeLastReceivedData)));
		box(548);
		AppStart.run(100);
		// At 19 s of silence no restart intent is queued.
		assertNull(AppStart.next());
		// Two more seconds take the silence to 21 s, past 20 s, so the next started intent is Main
		// and the running Main is finishing.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		box(548);
		AppStart.run(100);
		Intent i = AppStart.next();
		// The controller is made to answer again before the assertions, so a failure does not
		// leave it muted for later tests.
		esp.speak();
		assertEquals(Main.class.getName(), i.getComponent().getClassName());
		assertTrue(m.isFinishing());
	}

	@Test
	public void esp32EndsEachConnectionAndTakesTheNextCycleFromASilentDevice() throws Exception {
		app();
		esp.speak();
		assertTrue(waitFor(() -> Global.hasReceivedData, 8000));
		esp.mute = true; // takes the line, never answers: the next cycle still comes
		assertTrue(waitFor(() -> esp.held() > 0, 8000));
		long last = Global.timeLastReceivedData; // a silent device leaves the time of its last reply
		// held counts connections the muted device keeps open; a second one means a new cycle
		// began without a reply to the first, and timeLastReceivedData must stay unchanged.
		assertTrue(waitFor(() -> esp.held() > 1, 15000));
		assertEquals(last, Global.timeLastReceivedData);
		esp.speak();

		int port = Global.ESP32Port;
		// A one-off loopback server takes the ESP32 port, reads the app's line and replies "85",
		// then expects end of stream within 3 s, which shows that the app closes its side after a
		// reply.
		ServerSocket s = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
		s.setSoTimeout(10000);
		Global.ESP32Port = s.getLocalPort();
		try {
			Socket c = s.accept(); // answers a line: the app ends the connection
			BufferedReader r = new BufferedReader(new InputStreamReader(c.getInputStream()));
			r.readLine();
			new PrintWriter(c.getOutputStream(), true).println("85");
			c.setSoTimeout(3000);
			assertEquals(-1, r.read());
			c.close();
		} finally {
			Global.ESP32Port = port;
			s.close();
		}
	}

	@Test
	public void speedTestBoxShowsTheMeasuredSpeed() throws Exception {
		app();
		Global.UseStarlink = true;
		Global.InternetOK = false;
		int served = dl.served;
		Main.fixCount = 120; // the 121st fix starts the test
		// The static listener is called directly with an empty fix; the download host's served
		// counter rising shows the speed test ran.
		Main.MyLocationListener.onLocationChanged(new Location("gps"));
		assertTrue(waitFor(() -> dl.served > served, 10000));
		AppStart.run(300);
		// Box 539 holds the measured speed as a bare number, and the wide 0.3..20 window allows
		// for the timing of the test machine.
		double mbps = Double.parseDouble(box(539)); // the host sends 1 Mbit/s
		assertTrue("" + mbps, Global.InternetOK && mbps > 0.3 && mbps < 20);
	}

	@Test
	public void pingTimesAUrlWithoutAPortOnItsProtocolsDefaultPort() throws Exception {
		Main m = app();
		final int port = dl.port();
		// The URL has port -1 and a handler whose default port is the download host's, so Ping can
		// only connect by falling back to the default port; a connectMs other than
		// Integer.MAX_VALUE shows a connection was timed.
		URL u = new URL("http", "127.0.0.1", -1, "/file.bin", new URLStreamHandler() { // a protocol whose default port is the host's
			protected URLConnection openConnection(URL u) throws IOException {
				throw new IOException("not used");
			}

			protected int getDefaultPort() {
				return port;
			}
		});
		Ping p = Ping.ping(u, m);
		assertEquals("127.0.0.1", p.ip);
		assertTrue(p.connectMs != Integer.MAX_VALUE);
	}

	@Test
	public void crashWritesExceptionsTxtAndTheUploadSendsIt() throws Exception {
		app();
		// The default handler is PostMortemReportExceptionHandler, so a thread that throws must
		// write its report to Exceptions.txt under sdAppPath.
		assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof PostMortemReportExceptionHandler);
		Thread t = new Thread(() -> {
			throw new IllegalStateException("net test crash");
		}, "crasher");
		t.start();
		t.join();
		String report = new String(Files.readAllBytes(new File(Global.sdAppPath, "Exceptions.txt").toPath()));
		assertTrue(report.contains("Uncaught exception in thread crasher") && report.contains("IllegalStateException: net test crash"));
		int n = up.received.size();
		Global.UploadLocationTime = 5; // the 6th fix in the DPN build uploads
		// One GPS event with UploadLocationTime at 5 triggers the upload, and the first body the
		// upload server receives after it must carry the crash text.
		Gps.ProcessGpsEvent(2, null, 5.0, 2.0, 0, 0, 0, 5f, System.currentTimeMillis());
		assertTrue(waitFor(() -> up.received.size() > n, 8000));
		assertTrue(new String(up.received.get(n)).contains("net test crash"));
	}

	@Test
	public void serversDownOrAnsweringErrorsGiveTheCodesMessages() throws Exception {
		app();
		// Binds and closes a free port to get an address that refuses connections; both that and
		// HTTP 500 must alert "Update check failed", and the download must alert "could not be
		// downloaded".
		ServerSocket s = new ServerSocket(0);
		int closed = s.getLocalPort();
		s.close();
		Global.UpdateUrl = "http://127.0.0.1:" + closed + "/";
		tap("/Update Menu/Update Menu.dat", 3022);
		assertTrue(lastAlert().contains("Update check failed"));
		Global.UpdateUrl = upd.base();
		upd.status = 500;
		tap("/Update Menu/Update Menu.dat", 3022);
		assertTrue(lastAlert().contains("Update check failed"));
		tap("/Update Menu/Update Menu.dat", 3023);
		assertTrue(waitFor(() -> lastAlert().contains("could not be downloaded"), 8000));
		upd.status = 200;
		Global.UploadUrl = "http://127.0.0.1:" + closed + "/";
		File report = new File(Global.sdAppPath, "Exceptions.txt");
		long size = report.length();
		// A failed upload must leave Exceptions.txt at its earlier size, so the failure itself is
		// not written as a crash.
		HttpFileUpload.UploadFile("Exceptions.txt");
		AppStart.run(500);
		assertEquals(size, report.length()); // no crash report
		Global.UploadUrl = up.url() + "/au4/TempLocation.txt";
		// With the speed-test port refused, the test started by the 121st fix must end with box
		// 539 showing "No Int.".
		Global.SpeedTestPort = closed;
		Main.fixCount = 120;
		Main.MyLocationListener.onLocationChanged(new Location("gps"));
		assertTrue(waitFor(() -> box(539).equals("No Int."), 5000));
		Global.SpeedTestPort = dl.port();
	}
}
