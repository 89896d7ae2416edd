/*
 * Sends the current GPS position as a comma-separated text to the configured numbers, on demand or
 * from a background timer, and turns incoming texts with the same marker into waypoints.
 * LoadSmsData2 fills the shared static settings from sms_data.txt and must succeed before
 * InitializeSms2 starts the timer. onReceive joins all parts of an incoming message and hands the
 * text to ProcessSMS2.
 */
package VelreLia.Main;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class Sms extends BroadcastReceiver
{
	static boolean smsActive;
	static boolean smsAutoSend;
	static String smsID = "";
	static String smsFriendlyName = "xxx";
	static boolean smsPutAltInDesc;

	static int smsSendInterval = 10; // Mins
	static int smsStaticLock = 25; // Meters

	static String smsSendToPhoneNumber[] = new String[20];
	static int smsNumTo = 0;

	private static Timer smsTimer;
	static long smsNextTime = 0;

	static double smsLastLat = 0;
	static double smsLastLon = 0;
	// ***********************************************************************

	public static void InitializeSms2()
	{
		if (!LoadSmsData2())
			return;

		smsNextTime = System.currentTimeMillis() + smsSendInterval * 60 * 1000;

		smsTimer = new Timer();
		// The task first runs after 30 s and then every 20 s, so a due send happens at most about
		// 20 s after smsNextTime.
		smsTimer.schedule(new TimerTask()
		{
			@Override
			public void run()
			{
				smsTimerMethod2();
			}
		}, 30000, 20000);
	}

	// ***********************************************************************

	private static void smsTimerMethod2()
	{
		if (!smsAutoSend)
			return;

		if (System.currentTimeMillis() < smsNextTime)
			return;

		// A false result (too little movement or a failed send) leaves smsNextTime unchanged, so
		// the next tick 20 s later tries again.
		if (smsSendSMSPosition2(false))
		{
			smsNextTime = System.currentTimeMillis() + smsSendInterval * 60 * 1000;
		}
	}

	// ***********************************************************************

	public static boolean smsSendSMSPosition2(boolean Manual)
	{
		// Returning true when inactive or without numbers lets the timer move on to the next
		// interval instead of retrying every tick.
		if (!smsActive)
			return true;

		if (smsNumTo == 0)
		{
			Global.MainViewMessage(rs.rs("SMS Position - No phone numbers to send to!"));
			return true;
		}

		// Automatic sends are skipped while the position is within smsStaticLock meters of the
		// last sent one; manual sends ignore this.
		if (!Manual)
			if (cLib.CircleDistanceMeters(Global.GpsLat84, Global.GpsLon84, smsLastLat, smsLastLon) < smsStaticLock)
				return false;

		smsLastLat = Global.GpsLat84;
		smsLastLon = Global.GpsLon84;

		// The marker sms_VelreLia is appended to the ID so onReceive can recognise the text; the
		// name, latitude and longitude with 10 decimals, and altitude with 2 follow as comma
		// fields.
		String txt = Global.Comma2dot(smsID) + "sms_VelreLia";
		txt = txt + "," + Global.Comma2dot(smsFriendlyName);
		txt = txt + "," + Global.Comma2dot(Global.f2strfixed(Global.GpsLat84, 10));
		txt = txt + "," + Global.Comma2dot(Global.f2strfixed(Global.GpsLon84, 10));
		txt = txt + "," + Global.Comma2dot(Global.f2strfixed(Global.GpsAltitude, 2));

		try
		{
			PendingIntent sentIntent = PendingIntent.getActivity(Global.MapView.getContext(), 0, new Intent(Global.MapView.getContext(), Sms.class), PendingIntent.FLAG_IMMUTABLE);

			SmsManager sms = SmsManager.getDefault();
			// Every number receives the same text; an exception on any of them ends the loop and
			// returns false.
			for (int i = 0; i < smsNumTo; i++)
				sms.sendTextMessage(smsSendToPhoneNumber[i], null, txt, sentIntent, null);
			Global.MainViewMessage(rs.rs("SMS position Sent"));
		}
		catch (Exception E)
		{
			return false;
		}
		return true;
	}

	// ***********************************************************************

	public static boolean LoadSmsData2()
	{
		String s;
		// Reset before reading, so a missing or unreadable file leaves SMS inactive with no
		// recipients.
		smsID = "";
		smsActive = false;
		smsAutoSend = false;
		smsNumTo = 0;

		if (!Global.FileExists(Global.DataFilePath + "/sms_data.txt"))
			return false;

		try
		{
			FileInputStream fstream = new FileInputStream(Global.DataFilePath + "/sms_data.txt");
			BufferedInputStream bis = new BufferedInputStream(fstream);
			DataInputStream dis = new DataInputStream(bis);

			while (dis.available() != 0)
			{
				s = dis.readLine();

				s = s.trim();
				if (s.length() != 0)
				{
					// Lines starting with ';' are comments; others are read as KEYWORD,value with
					// the keyword matched case-insensitively, e.g. INTERVAL,15 sets 15 minutes.
					if (!s.substring(0, 1).equals(";"))
					{
						String Keyword = Global.CommaReadString(s, 1, "").toUpperCase();

						if (Keyword.equals("ACTIVE"))
							if (Global.CommaReadString(s, 2, "xxx").toUpperCase().equals("TRUE"))
								smsActive = true;

						if (Keyword.equals("AUTO_SEND"))
							if (Global.CommaReadString(s, 2, "xxx").toUpperCase().equals("TRUE"))
								smsAutoSend = true;

						if (Keyword.equals("ALT_IN_DESC"))
							if (Global.CommaReadString(s, 2, "xxx").toUpperCase().equals("TRUE"))
								smsPutAltInDesc = true;

						if (Keyword.equals("ID"))
							smsID = Global.CommaReadString(s, 2, "");

						if (Keyword.equals("NAME"))
							smsFriendlyName = Global.CommaReadString(s, 2, "xxx");

						if (Keyword.equals("INTERVAL"))
							smsSendInterval = Global.str2int(Global.CommaReadString(s, 2, "10"));

						if (Keyword.equals("STATIC_LOCK"))
							smsStaticLock = Global.str2int(Global.CommaReadString(s, 2, "25"));

						if (Keyword.equals("SEND_TO"))
							if (smsNumTo < 20)
							{
								smsSendToPhoneNumber[smsNumTo] = Global.CommaReadString(s, 2, "");
								smsNumTo++;
							}
					}
				}
			}
			fstream.close();
			bis.close();
			dis.close();
			return true;
		}
		catch (FileNotFoundException e1)
		{
			e1.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		return false;
	}

	// ***********************************************************************

	public static void ProcessSMS2(String msg)
	{
		double mapLat, mapLon, lat, lon, alt;

		// The text is the whole string built by onReceive, so fields 2 to 5 hold the name,
		// latitude, longitude and altitude in the order smsSendSMSPosition2 writes them.
		String waypointName = "(sms) " + Global.CommaReadString(msg, 2, "xxx");

		lat = Global.Value(Global.CommaReadString(msg, 3, "0"));
		lon = Global.Value(Global.CommaReadString(msg, 4, "0"));
		alt = Global.Value(Global.CommaReadString(msg, 5, "0"));

		mapLat = cLib.latWGS842Map(lat, lon);
		mapLon = cLib.lonWGS842Map(lat, lon);

		// A waypoint with this name is reused if present, so repeated messages from one sender
		// move one waypoint rather than adding new ones.
		int wpNum = cLib.wpGetWpNumberFromName(waypointName);
		if (wpNum == -1)
		{
			int color = Global.DefaultWpColor;
			double creationTime = Global.getDelphiTimeLocal();
			wpNum = cLib.createWaypoint(mapLat, mapLon, alt, color, "", creationTime);
			cLib.wpSetWaypointName(wpNum, waypointName);
		}

		if (wpNum > -1)
		{
			if (smsPutAltInDesc == true)
			{
				String waypointDescription = cLib.wpGetDescription(wpNum);
				// An earlier altitude prefix is removed first: '(Alt = 120) camp' becomes 'camp',
				// then '(Alt = 135) camp' for a new altitude of 135.
				if (waypointDescription.indexOf("(Alt = ") == 0)
					waypointDescription = waypointDescription.substring(waypointDescription.indexOf(")") + 2);

				waypointDescription = "(Alt = " + Global.f2strfixed(alt, 0) + ") " + waypointDescription;

				cLib.wpSetWaypointDescription(wpNum, waypointDescription);
			}

			cLib.wpSetWaypointLatLon(wpNum, mapLat, mapLon);
		}

		Global.RefreshScreen();
	}

	// ***********************************************************************

	@Override
	public void onReceive(Context context, Intent intent)
	{
		if (!smsActive)
			return;

		Bundle bundle = intent.getExtras();
		SmsMessage[] msgs = null;
		String str = "";
		if (bundle != null)
		{
			Object[] pdus = (Object[]) bundle.get("pdus");
			msgs = new SmsMessage[pdus.length];
			for (int i = 0; i < msgs.length; i++)
			{
				msgs[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
				str += "SMS from " + msgs[i].getOriginatingAddress();
				str += " :";
				str += msgs[i].getMessageBody().toString();
				str += "\n";
			}
			if (str.indexOf("sms_VelreLia") > -1)
			{
				// Aborting keeps a recognised position message from reaching later receivers of
				// this ordered broadcast.
				this.abortBroadcast();
				Global.MainViewMessage(rs.rs("SMS position Received"));
				ProcessSMS2(str);
			}
		}
	}
}
