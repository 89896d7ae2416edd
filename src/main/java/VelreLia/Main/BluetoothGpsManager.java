/*
 * Keeps one background reader for an external GPS, started and stopped through OpenBluetoothGPS.
 * While running, the worker finds the paired device whose name or address equals GpsTypeString,
 * connects, and feeds each trimmed line to processNmea. When the link ends or fails, it closes the
 * socket and retries about every 5 seconds. processNmea keeps the last GGA HDOP in accuracy. For
 * each valid RMC line it copies the simulator parser's fields and posts onFix to the UI thread.
 * onFix feeds Gps.ProcessGpsEvent and redraws while tracking.
 */
package VelreLia.Main;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.UUID;

/**
 * A paired Bluetooth GPS receiver (GpsType 2, chosen by name in cfg_gps): lists the paired devices and
 * reads NMEA from the chosen one over a serial (SPP) socket on a worker thread, reconnecting when the
 * link drops. Each RMC fix goes to Gps.ProcessGpsEvent on the UI thread, as the location listener does.
 */
public class BluetoothGpsManager
{
	private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
	/**
	 * Read by the worker and changed by callers on other threads, so it is volatile.
	 */
	private static volatile boolean running = false;
	/**
	 * Published so that a stop from another thread can close the socket. Closing it makes a
	 * blocking connect or read fail, which ends the worker's inner loop.
	 */
	private static volatile BluetoothSocket socket;
	private static Thread worker;
	/**
	 * HDOP times 10 from the last GGA line, e.g. HDOP 1.2 gives 12. It stays 0 until the first GGA
	 * arrives and carries over to the following RMC fixes.
	 */
	private static float accuracy = 0;

	static void btFindPairedDevices()
	{
		// Reset first, so no adapter, Bluetooth off or a refused permission leaves an empty list.
		Global.NumPairedBluetoothDevices = 0;
		Set<BluetoothDevice> devices = bondedDevices();
		if (devices == null) return;
		String[] names = new String[devices.size()];
		int n = 0;
		for (BluetoothDevice d : devices)
			names[n++] = d.getName() != null ? d.getName() : d.getAddress();
		// The array is reused when large enough. Slots past n keep old names, so readers must stop
		// at NumPairedBluetoothDevices.
		if (Global.PairedBluetoothDevices == null || Global.PairedBluetoothDevices.length < n)
			Global.PairedBluetoothDevices = names;
		else
			System.arraycopy(names, 0, Global.PairedBluetoothDevices, 0, n);
		Global.NumPairedBluetoothDevices = n;
	}

	static synchronized void OpenBluetoothGPS(boolean start)
	{
		running = start;
		if (!start)
		{
			closeSocket();
			return;
		}
		// A start soon after a stop can find the old worker still alive. That worker keeps running
		// because running is true again, so only one reader ever exists.
		if (worker != null && worker.isAlive()) return;
		worker = new Thread(new Runnable()
		{
			public void run()
			{
				readLoop();
			}
		}, "BluetoothGps");
		worker.setDaemon(true);
		worker.start();
	}

	private static Set<BluetoothDevice> bondedDevices()
	{
		try
		{
			BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
			if (adapter == null || !adapter.isEnabled()) return null;
			return adapter.getBondedDevices();
		}
		catch (SecurityException e)
		{
			return null;
		}
	}

	private static void readLoop()
	{
		while (running && !Global.Stopped)
		{
			try
			{
				BluetoothDevice device = null;
				Set<BluetoothDevice> devices = bondedDevices();
				if (devices != null)
					for (BluetoothDevice d : devices)
						if (Global.GpsTypeString.equals(d.getName()) || Global.GpsTypeString.equals(d.getAddress())) device = d;
				if (device != null)
				{
					BluetoothSocket s = device.createRfcommSocketToServiceRecord(SPP_UUID);
					// Stored before the blocking connect so that a stop during connect can close
					// it.
					socket = s;
					s.connect();
					BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.US_ASCII));
					String line;
					while (running && (line = in.readLine()) != null)
						processNmea(line.trim());
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			// Runs on a normal end of stream as well as on errors. The wait that follows is 50
			// steps of 100 ms and ends early once running is false.
			closeSocket();
			// wait before trying again (device off, out of range or link dropped)
			for (int i = 0; i < 50 && running; i++)
				Global.Sleep(100);
		}
	}

	private static void closeSocket()
	{
		BluetoothSocket s = socket;
		socket = null;
		if (s == null) return;
		try
		{
			s.close();
		}
		catch (Exception e)
		{
		}
	}

	/** One NMEA line: the simulator's parser keeps the fix; an RMC line with a valid fix hands it on. */
	static void processNmea(String line)
	{
		String body = GpsSimulator.parseNmeaSentence(line);
		if (body == null) return;
		// Field 1 is the sentence tag with its '$', e.g. "$GPRMC".
		String tag = Global.CommaReadString(body, 1, "");
		if (tag.equals("$GPGGA"))
		{
			String hdop = Global.CommaReadString(body, 9, "");
			if (!hdop.equals("")) accuracy = (float)(Global.Value(hdop) * 10.0);
		}
		// RMC status field 3 must be "A". Void fixes ("V") and every other sentence type stop
		// here.
		if (!tag.equals("$GPRMC") || !Global.CommaReadString(body, 3, "").equals("A")) return;
		// Stays 0 when the time field cannot be parsed.
		long t = 0;
		try
		{
			t = GpsSimulator.parseNmeaTime(Global.CommaReadString(body, 2, ""));
		}
		catch (Exception e)
		{
		}
		// Copied now because the next sentence overwrites the simulator's fields before the posted
		// runnable runs.
		final double lat = GpsSimulator.gpsLat, lon = GpsSimulator.gpsLon, speed = GpsSimulator.gpsSpeed;
		final double bearing = GpsSimulator.gpsTrueHeading, alt = GpsSimulator.gpsAltitude;
		final float acc = accuracy;
		final long time = t;
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			public void run()
			{
				onFix(lat, lon, speed, bearing, alt, acc, time);
			}
		});
	}

	private static void onFix(double lat, double lon, double speed, double bearing, double alt, float acc, long time)
	{
		// Fixes posted during start-up, or after the GPS type has changed, are dropped here on the
		// UI thread.
		if (Global.StartingUp || Global.GpsType != 2) return;
		Global.lastGpsTimeSystem = System.currentTimeMillis();
		Global.GpsActive = true;
		Global.GpsStarted = true;
		Gps.ProcessGpsEvent(2, null, lat, lon, speed, bearing, alt, acc, time);
		if (Global.TrackingGps)
		{
			MapSearch.mmCheck4NewMap(Global.GpsLat84, Global.GpsLon84);
			Gps.getMapRotation(Global.GpsTrueHeading);
			if (Global.DrawSuspend == false && Global.DrawMapOnly == false)
			{
				Global.DrawLevel = 1;
				if (Global.MapLoadedType == 3) Global.DrawLevel = 3;
				MainView.RefreshScreen();
			}
		}
	}
}
