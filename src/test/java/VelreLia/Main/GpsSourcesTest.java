/*
 * Drives each position source the app reads through Robolectric shadows of the platform services,
 * and checks the Global fields each source fills. The sources are phone fixes through the location
 * listener, a broadcast carrying a LOCATION extra, NMEA text fed into a Bluetooth socket, a
 * simulator log and a sim track. Further tests cover accelerometer and magnetometer events,
 * battery and SMS broadcasts, and the sound pool. Every test starts the app with AppStart.start
 * and lets timers and broadcasts run with AppStart.run; the sensor test adds its sensors before
 * starting. Several tests reset the Global flags they set, since that static state carries over to
 * later tests.
 */
package VelreLia.Main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.media.SoundPool;
import android.text.format.Time;
import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowSoundPool;

/** Positions from the phone GPS, the background broadcast, a Bluetooth GPS and the simulator; sensors; SMS. */
@RunWith(VRunner.class)
public class GpsSourcesTest {
	/**
	 * Builds a GPS-provider fix with a fixed altitude of 120, speed of 10 and bearing of 45,
	 * stamped with the current clock time; callers vary only the position.
	 */
	static Location fix(double lat, double lon) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lon);
		l.setAltitude(120);
		l.setSpeed(10);
		l.setBearing(45);
		l.setTime(System.currentTimeMillis());
		return l;
	}

	/**
	 * Writes the text to the path, replacing any earlier file.
	 */
	static void write(String path, String text) throws Exception {
		try (FileWriter w = new FileWriter(path)) {
			w.write(text);
		}
	}

	/** An SMS-DELIVER PDU in UCS-2, as the radio hands it on. */
	static byte[] deliverPdu(String from, String body) {
		// Writes a zero SMSC length, then the first octet of an SMS-DELIVER, the sender's digit
		// count, and 0x91 for an international number.
		java.io.ByteArrayOutputStream b = new java.io.ByteArrayOutputStream();
		b.write(0);
		b.write(4);
		b.write(from.length());
		b.write(0x91);
		// Digits are written as swapped semi-octets, with an odd count padded by F. "61400000009"
		// becomes the pairs 61, 40, ... 9F, written as 0x16, 0x04, ... 0xF9.
		String d = from.length() % 2 == 1 ? from + "F" : from;
		for (int i = 0; i < d.length(); i += 2) b.write(Integer.parseInt("" + d.charAt(i + 1) + d.charAt(i), 16));
		// Protocol identifier 0, then data coding 8, which marks the user data as UCS-2; a fixed
		// seven-octet timestamp follows.
		b.write(0);
		b.write(8);
		b.write(new byte[] { 0x62, 0x21, 0x61, 0, 0, 0, 0 }, 0, 7);
		// The user-data length counts octets, two per character in UTF-16BE, and is written as a
		// single octet.
		byte[] ud = body.getBytes(java.nio.charset.StandardCharsets.UTF_16BE);
		b.write(ud.length);
		b.write(ud, 0, ud.length);
		return b.toByteArray();
	}

	@Test
	public void phoneFixesMoveThePositionAndTwentySecondsWithoutOneMarkGpsInactive() {
		AppStart.start();
		// GpsType 1 routes the listener's fix into the position fields.
		Global.GpsType = 1;
		Main.MyLocationListener.onLocationChanged(fix(-27.47, 153.02));
		assertTrue(Global.GpsActive);
		assertEquals(-27.47, Global.GpsLat84, 1e-9);
		assertEquals(153.02, Global.GpsLon84, 1e-9);
		assertEquals(120, Global.GpsAltitude, 1e-6);
		Main.onEndStartUp();
		// After onEndStartUp the app's timers run; a last fix time 21 s back is past the 20 s
		// limit, so 1.5 s of running marks the GPS inactive.
		Global.lastGpsTimeSystem = System.currentTimeMillis() - 21000;
		AppStart.run(1500);
		assertFalse(Global.GpsActive);
	}

	@Test
	public void theBackgroundBroadcastIsTakenAsAFix() throws Exception {
		Main main = AppStart.start();
		Global.GpsType = 1;
		// The receiver is a private field of Main. It is read by reflection so that onReceive can
		// be called directly with an intent carrying the fix under LOCATION.
		Field f = Main.class.getDeclaredField("broadcastReceiver");
		f.setAccessible(true);
		((BroadcastReceiver) f.get(main)).onReceive(main, new Intent("Hello World").putExtra("LOCATION", fix(51.5, -0.12)));
		assertEquals(51.5, Global.GpsLat84, 1e-9);
		assertTrue(Global.GpsActive);
	}

	@Test
	public void aPairedBluetoothGpsIsOfferedAndItsNmeaSentencesBecomeFixes() throws Exception {
		AppStart.start();
		BluetoothDevice gps = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
		shadowOf(gps).setName("GPS Mouse");
		// The adapter reports one bonded device and is enabled, so the paired list holds just that
		// name.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(gps));
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		BluetoothGpsManager.btFindPairedDevices();
		assertEquals(1, Global.NumPairedBluetoothDevices);
		assertEquals("GPS Mouse", Global.PairedBluetoothDevices[0]);

		// GpsType 2 together with the device's name selects that device as the Bluetooth GPS to
		// open.
		Global.GpsType = 2;
		Global.GpsTypeString = "GPS Mouse";
		BluetoothGpsManager.OpenBluetoothGPS(true);
		// The NMEA text is fed through the socket the shadow device returns for the serial-port
		// UUID.
		BluetoothSocket s = gps.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
		// The line between the two sentences is not NMEA and must be skipped. 4807.038 N is 48 +
		// 7.038 / 60 = 48.1173, and 01131.000 E is 11 + 31 / 60 = 11.5167.
		shadowOf(s).getInputStreamFeeder().write(("$GPGGA,123519,4807.038,N,01131.000,E,1,08,0.9,545.4,M,46.9,M,,*47\r\n"
				+ "not a sentence\r\n$GPRMC,123519,A,4807.038,N,01131.000,E,022.4,084.4,230394,003.1,W*6A\r\n").getBytes());
		// The sentences arrive asynchronously, so the clock advances in 100 ms steps, up to 4 s,
		// until the latitude matches.
		for (int i = 0; i < 40 && Math.abs(Global.GpsLat84 - 48.1173) > 1e-3; i++) AppStart.run(100);
		// Closes the connection and returns to the phone source before asserting, so a failing
		// check still leaves the phone source selected.
		BluetoothGpsManager.OpenBluetoothGPS(false);
		Global.GpsType = 1;
		assertEquals(48.1173, Global.GpsLat84, 1e-3);
		assertEquals(11.5167, Global.GpsLon84, 1e-3);
	}

	@Test
	public void fixesHalfASecondApartGiveTheClimbRate() throws Exception {
		AppStart.start();
		// The geoid correction is switched on only after confirming there is a geoid value here.
		// Both fixes get the same offset, so their difference stays 1 m.
		assertTrue(cLib.getGeoidValue(-27.47, 153.02) != 0);
		Global.doAltitudeGeoidFix = true;
		try {
			long t = System.currentTimeMillis();
			Gps.ProcessGpsEvent(2, null, -27.47, 153.02, 0, 0, 100, 5f, t);
			Gps.ProcessGpsEvent(2, null, -27.47, 153.02, 0, 0, 101, 5f, t + 500);
			assertEquals(2, Global.ClimbRate, 1e-6); // 1 m up in 0.5 s, in m/s
			assertFalse(Double.isNaN(Global.avgClimbRate) || Double.isInfinite(Global.avgClimbRate));
		} finally {
			Global.doAltitudeGeoidFix = false;
		}
	}

	@Test
	public void theSimulatorLogReplacesEachFixAndDevelopmentModeFollowsTheSimTrack() throws Exception {
		AppStart.start();
		// The simulator reads from the three stream fields in Global, which are chained here over
		// the log file.
		String log = Global.sdAppPath + "/simulator_gps_nmea.log";
		write(log, "$GPGSA,A,3,04,05,,09,12,,,24,,,,,2.5,1.3,2.1*39\r\n"
				+ "$GPRMC,081836,A,3751.65,S,14507.36,E,000.0,360.0,130998,011.3,E*62\r\n");
		Global.gs_fis = new FileInputStream(log);
		Global.gs_bis = new BufferedInputStream(Global.gs_fis);
		Global.gs_dis = new DataInputStream(Global.gs_bis);
		Global.Gps_Simulator = true;
		try {
			// With the simulator on, the phone fix at 1, 1 gives way to the log. 3751.65 S is -(37
			// + 51.65 / 60) = -37.8608, 14507.36 E is 145 + 7.36 / 60 = 145.1227, and the GSA
			// sentence lists five satellites.
			Main.MyLocationListener.onLocationChanged(fix(1, 1));
			assertEquals(-37.8608, Global.GpsLat84, 1e-3);
			assertEquals(145.1227, Global.GpsLon84, 1e-3);
			assertEquals(5, Global.GpsNumSats);
			// the simulator gives no fix time: no climb rate
			assertEquals(-777, Global.ClimbRate, 0);
			assertEquals(-777, Global.avgClimbRate, 0);
		} finally {
			Global.Gps_Simulator = false;
			new File(log).delete();
		}

		// Six filler lines come before the two points, each point given as latitude, longitude and
		// a third value.
		write(Global.sdAppPath + "/simtrack.plt", "h\nh\nh\nh\nh\nh\n10.0,20.0,0\n10.1,20.0,0\n");
		Global.development = true;
		try {
			Global.LoadSimTrack("simtrack.plt");
			// In development mode each phone fix is replaced by the sim track. The first point
			// holds for two fixes, and the second point follows on the third.
			Main.MyLocationListener.onLocationChanged(fix(1, 1));
			assertEquals(10.0, Global.GpsLat84, 1e-9);
			Main.MyLocationListener.onLocationChanged(fix(1, 1));
			assertEquals(10.0, Global.GpsLat84, 1e-9);
			Main.MyLocationListener.onLocationChanged(fix(1, 1));
			assertEquals(10.1, Global.GpsLat84, 1e-9);
		} finally {
			Global.development = false;
			// Setting the point count to zero drops the sim track for later tests.
			Global.simNumPoints = 0;
		}
	}

	@Test
	public void sensorsSetTheCompassHeadingAndAccelerationAndTheBatteryItsLevel() {
		Application app = RuntimeEnvironment.getApplication();
		SensorManager sm = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		// The sensors are added before AppStart.start so they already exist when the app looks for
		// them.
		Sensor acc = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER), mag = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
		shadowOf(sm).addSensor(acc);
		shadowOf(sm).addSensor(mag);
		AppStart.start();
		Global.GpsLat84 = -27.47;
		Global.GpsLon84 = 153.02;
		// A reading along z alone comes back as an acceleration of 9.81.
		shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(acc).setValues(new float[] { 0, 0, 9.81f }).setTimestamp(1).build());
		assertEquals(9.81, Global.Acceleration, 0.01);
		// the device's y axis points east: magnetic north lies along -x
		shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(mag).setValues(new float[] { -22, 0, -42 }).setTimestamp(2).build());
		Time t = new Time("gmt");
		t.setToNow();
		// Time counts months from 0, hence the + 1. Where getMagVar returns -777 the expected
		// heading is a plain 90 degrees; otherwise it is 90 plus the variation.
		double var = cLib.getMagVar(t.year, t.month + 1, t.monthDay, -27.47, 153.02);
		assertEquals(var == -777 ? 90 : 90 + var, Global.GpsCompassHeading, 0.5);

		// The broadcast reaches the app only once the clock runs, which the 200 ms step allows.
		app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 57));
		AppStart.run(200);
		assertEquals(57, Global.BatteryLevel);
	}

	@Test
	public void theGpsServiceBuildsItsNotificationChannel() {
		AppStart.start();
		// Creating the service is enough for the channel to be registered.
		Gps_Service s = Robolectric.buildService(Gps_Service.class).create().get();
		NotificationManager nm = (NotificationManager) s.getSystemService(Context.NOTIFICATION_SERVICE);
		assertNotNull(nm.getNotificationChannel("VelreLia.Main"));
	}

	@Test
	public void smsSendsThePositionToTheListedNumbersAndAnIncomingOneMakesTheSendersWaypoint() throws Exception {
		AppStart.start();
		cLib.wpDeleteAllWaypoints();
		Global.UseSMS = true;
		// The comment line and the malformed last line are passed over, and loading still returns
		// true.
		write(Global.DataFilePath + "/sms_data.txt", "; sharing\nACTIVE,TRUE\nNAME,Ann\nSEND_TO,+61400000001\nSEND_TO,+61400000002\nbad line\n");
		assertTrue(Sms.LoadSmsData2());
		// Command 1292 toggles sharing, so sharing is forced off first and must read on
		// afterwards.
		Sms.smsActive = false;
		ParDoCommand.DoCommand(-1, 1292);
		assertTrue(Sms.smsActive);
		Global.GpsLat84 = -27.5;
		Global.GpsLon84 = 153.0;
		// Command 1293 sends the current position. The shadow keeps only the last message, which
		// went to the second listed number.
		ParDoCommand.DoCommand(-1, 1293);
		ShadowSmsManager.TextSmsParams sent = shadowOf(android.telephony.SmsManager.getDefault()).getLastSentTextMessageParams();
		assertEquals("+61400000002", sent.getDestinationAddress());
		assertTrue(sent.getText(), sent.getText().startsWith("sms_VelreLia,Ann,-27.5"));

		// the system holds the permission the receiver asks of its senders
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.BROADCAST_SMS");
		// The ordered broadcast carries one PDU from another number. After 200 ms a waypoint named
		// after the sender exists, stored in map coordinates; hence the WGS84-to-map conversion in
		// the check.
		RuntimeEnvironment.getApplication().sendOrderedBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED")
				.putExtra("pdus", new Object[] { deliverPdu("61400000009", "sms_VelreLia,Bob,-27.25,153.5,12") }),
				"android.permission.BROADCAST_SMS");
		AppStart.run(200);
		int wp = cLib.wpGetWpNumberFromName("(sms) Bob");
		assertTrue(wp >= 0);
		assertEquals(cLib.latWGS842Map(-27.25, 153.5), cLib.wpGetLat(wp), 1e-6);
		// The same command switches sharing off again.
		ParDoCommand.DoCommand(-1, 1292);
		assertFalse(Sms.smsActive);
		Global.UseSMS = false;
	}

	@Test
	public void soundsPlayThroughTheSoundManager() throws Exception {
		AppStart.start();
		SoundManager.PlaySound("route_end.wav", 1);
		// mSoundPool is static and private, so it is read by reflection with a null instance; the
		// shadow reports whether the file path was played.
		Field f = SoundManager.class.getDeclaredField("mSoundPool");
		f.setAccessible(true);
		assertTrue(shadowOf((SoundPool) f.get(null)).wasPathPlayed(Global.sdAppPath + "/Sound Files/route_end.wav"));
	}

	/** The platform's SoundPool shadow keeps no record of stop: this one keeps the streams stopped. */
	@Implements(SoundPool.class)
	public static class StopRecordingSoundPool extends ShadowSoundPool {
		/**
		 * The list is static and outlives a test, so it is cleared just before the stop under
		 * check.
		 */
		static final List<Integer> stopped = new ArrayList<Integer>();

		@Implementation
		protected void stop(int streamID) {
			stopped.add(streamID);
		}
	}

	@Test
	@Config(shadows = StopRecordingSoundPool.class)
	public void stopSoundStopsTheStreamThatPlaySoundiStarted() throws Exception {
		AppStart.start();
		SoundManager.initSounds(RuntimeEnvironment.getApplication());
		SoundManager.addSound(1, "route_end.wav");
		SoundManager.addSound(2, "route_end_of_leg.wav");
		SoundManager.playSoundi(2, 0); // sample 2 plays as stream 1, the shadow's only stream number
		StopRecordingSoundPool.stopped.clear();
		// stopSound is given the sample number and must stop the stream that playSoundi recorded
		// for it: 1, not the sample number 2.
		SoundManager.stopSound(2);
		assertEquals(Arrays.asList(1), StopRecordingSoundPool.stopped);
	}
}
