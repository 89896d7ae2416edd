/*
 * Turns the app's shared state (map centre, GPS fix, navigation target, route, battery, CAN bus
 * and Starlink readings) into the short text shown in display boxes. GetBoxValue is the entry
 * point: it reads the numeric code for a box symbol and picks a case, and many cases hand a raw
 * value to one of the Xxx2String formatters. Those formatters convert the value to the unit chosen
 * for the symbol or by the global unit settings, then pick a decimal format. Formatters report
 * their unit label through the static Units field, and the getLatLon methods report a position
 * through vLat and vLon, so each helper must run immediately before the code that reads those
 * fields. GetBoxValue then appends Units unless the symbol turns units off.
 */
package VelreLia.Main;

import android.os.Build;
import android.os.StatFs;
import android.os.SystemClock;
import android.text.format.Time;
import android.util.Log;

import java.io.File;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class ParGetValue {
	
	/**
	 * Latitude output of the getLatLon methods, read by GetBoxValue right after one of them runs;
	 * parameters named vLat in Degrees2String and EteEta2String hide this field inside those
	 * methods.
	 */
	static double vLat;
	static double vLon;
	/**
	 * Unit label left by the latest formatter call. GetBoxValue clears it on entry, so cases that
	 * call no formatter get no label.
	 */
	static String Units = "";

	
//---------------------------------------------------------------------------------------------------------

	static void getLatLonDisplayDatum() {
		// Uses the GPS fix instead of the map centre while the GPS is active and tracking, then
		// converts that map-datum point to the display datum. A position outside ±90 latitude or
		// ±360 longitude becomes 0,0 and is not converted.
		double cvLat;
		double cvLon;
		cvLat = cLib.xy2Lat(Global.mapCx, Global.mapCy);
		cvLon = cLib.xy2Lon(Global.mapCx, Global.mapCy);
		if (Global.GpsActive && Global.TrackingGps) {
			cvLat = Global.GpsLat;
			cvLon = Global.GpsLon;
		}
		if (cvLat<-90 || cvLat>90 || cvLon<-360 || cvLon>360) {
			vLat = 0;
			vLon = 0;
		} else {
			cLib.GetDisplayDatum(1);
			vLat = cLib.latMap2datum(cvLat, cvLon, cLib.GetDisplayDatum(1));
			vLon = cLib.lonMap2datum(cvLat, cvLon, cLib.GetDisplayDatum(1));
		}
	}

	/**
	 * Same source choice and 0,0 fallback as getLatLonDisplayDatum, but the coordinates stay in
	 * the map datum.
	 */
	static void getLatLon() {
		vLat = cLib.xy2Lat(Global.mapCx, Global.mapCy);
		vLon = cLib.xy2Lon(Global.mapCx, Global.mapCy);
		if (Global.GpsActive && Global.TrackingGps) {
			vLat = Global.GpsLat;
			vLon = Global.GpsLon;
		}
		if (vLat<-90 || vLat>90 || vLon<-360 || vLon>360) {
			vLat = 0;
			vLon = 0;
		}
	}

	static void getLatLon84() {
		double oLat;
		double oLon;
		oLat = cLib.xy2Lat(Global.mapCx, Global.mapCy);
		oLon = cLib.xy2Lon(Global.mapCx, Global.mapCy);
		// The map-centre point is converted to WGS84, and the GPS branch takes the WGS84 fix
		// fields instead, so both sources end in the same datum.
		vLat = cLib.latMap2WGS84(oLat, oLon);
		vLon = cLib.lonMap2WGS84(oLat, oLon);
		if (Global.GpsActive && Global.TrackingGps) {
			vLat = Global.GpsLat84;
			vLon = Global.GpsLon84;
		}
		if (vLat<-90 || vLat>90 || vLon<-360 || vLon>360) {
			vLat = 0;
			vLon = 0;
		}
	}
	
	static double getPathTotalSpace(String aPath){
		StatFs stat = new StatFs(aPath);
		// Both factors are cast to double before multiplying so a large volume does not overflow
		// int arithmetic; dividing by 1024 twice gives mebibytes, e.g. 1,000,000 blocks of 4096
		// bytes give about 3906.25.
		double sdTotalSize = (double) stat.getBlockCount() * (double) stat.getBlockSize();
		double megaTotal = sdTotalSize / 1024.0 / 1024.0;
		return megaTotal;
	}
	
	static double getPathFreeSpace(String aPath){
		StatFs stat = new StatFs(aPath);
		// Same as the total, but counts only the blocks StatFs reports as available.
		double sdAvailSize = (double) stat.getAvailableBlocks() * (double) stat.getBlockSize();
		double megaAvailable = sdAvailSize / 1024.0 / 1024.0;
		return megaAvailable;
	}
	
	
//---------------------------------------------------------------------------------------------------------
	
	public static String getSpeed1() {
		// Converts metres per second to the global speed unit: 0 is km/h, 1 mph and 2 knots, and
		// any other setting leaves 0. Only speeds strictly between 0 and 10 get one decimal, e.g.
		// 2 m/s at unit 0 is 7.2, giving "7.2", while 5 m/s is 18, giving "18".
		double Spd = 0;
		if (Global.SpeedUnit==0) {
			Spd = Global.GpsSpeedmps*3.6;
		} 
		if (Global.SpeedUnit==1) {
			Spd = Global.GpsSpeedmps*2.2369362920544025;
		}
		if (Global.SpeedUnit==2) {
			Spd = Global.GpsSpeedmps*3.6*0.539956803;
		}
		DecimalFormat df2; 
		if (Spd>0 && Spd<10) {
			df2 = new DecimalFormat("#0.0");
		} else {
			df2 = new DecimalFormat("#");
		}
		return df2.format(Spd);		
	}
	
	public static String getHeading() {
		// The "#" pattern rounds to a whole number, e.g. 123.6 becomes "124".
		double Hdg = Global.GpsTrueHeading;
		DecimalFormat df2 = new DecimalFormat("#"); 
		return df2.format(Hdg);	
	}

	public static String Acceleration2String(int Symbol, double Accel){
		DecimalFormat df2;
		df2 = new DecimalFormat(""); 
		// A magnitude that truncates to 777 yields an empty string, so -777.4 and 777.9 both show
		// nothing; this returns before Units is reset.
		if ((long)Math.abs(Accel)==777 ) return "";
		Units = "";
		// An unrecognised unit text leaves dAccel at 0 and Units empty, so the box shows a
		// formatted zero.
		String cUnit = cLib.Unit1(Symbol);
		double dAccel = 0;
		if (cUnit.equals("m/s2") && Accel!=-777) {
			dAccel = Accel;
			Units = "m/s2";
		}
		if (cUnit.equals("f/s2") && Accel!=-777) {
			dAccel = Accel*3.28084;
			Units = "f/s2";
		}
		if (cUnit.equals("g") && Accel!=-777) {
			// Multiplying by .1019716 divides by standard gravity, e.g. 9.81 m/s2 gives about 1.0
			// g.
			dAccel = Accel*.1019716;
			Units = "g";
		}
		String ret = "";
		// With "Auto", values below 1 (negatives included) get two decimals, 1 to under 100 one
		// decimal, and 100 and up none. Otherwise Decimals must hold a digit count; any other
		// non-numeric text throws NumberFormatException.
		if (cLib.Decimals(Symbol).equals("Auto")) {
			if (dAccel<1) df2 = new DecimalFormat("#0.00"); 
			if (dAccel>=1 && dAccel<100) df2 = new DecimalFormat("#0.0"); 
			if (dAccel>=100) df2 = new DecimalFormat("#"); 
			ret = df2.format(dAccel);								
		} else {
			ret = Global.f2strfixed(dAccel,Integer.parseInt(cLib.Decimals(Symbol)));	
		}
		
		return ret;
	}
	
	public static String xxAltitude2String(double Alt){
		// Formats Global.GpsAltitude as whole units, scaled to feet when AltitudeUnit is 1 and
		// left in metres otherwise.
		double mAlt = Global.GpsAltitude;
		if (Global.AltitudeUnit==0) mAlt = Global.GpsAltitude;
		if (Global.AltitudeUnit==1) mAlt = Global.GpsAltitude*3.2808;
		DecimalFormat df2 = new DecimalFormat("#"); 
		return df2.format(mAlt);
	}
	
	static String Altitude2String(int Symbol, double Alt){
		DecimalFormat df2;
		df2 = new DecimalFormat(""); 
		if ((long)Math.abs(Alt)==777 ) return "";
		Units = "";
		String cUnit;
		// Symbol -1 has no unit of its own; it and the "OziCE" unit both follow the global
		// AltitudeUnit, where 1 means feet and anything else metres.
		if (Symbol==-1) {
			cUnit = "meters";
		} else {
			cUnit = cLib.Unit1(Symbol);
		}
		if (Symbol==-1 || cUnit.equals("OziCE")) {
			if (Global.AltitudeUnit==1) {
				cUnit = "feet";
			} else {
				cUnit = "meters";
			}
		}
		double dAlt = 0;
		if (cUnit.equals("meters") && Alt!=-777) {
			dAlt = Alt;
			Units = "m";
		}
		if (cUnit.equals("feet") && Alt!=-777) {
			// Example: 1000 m in feet is 3280.9, which the Auto rule for 100 and up prints as
			// "3281" with Units "ft".
			dAlt = Alt*3.2809;
			Units = "ft";
		}
		String ret = "";
		if (cLib.Decimals(Symbol).equals("Auto")) {
			// Below 10 and from 10 to under 100 both use one decimal; negative altitudes fall in
			// the first branch, e.g. -3.27 gives "-3.3".
			if (dAlt<10) df2 = new DecimalFormat("#0.0"); 
			if (dAlt>=10 && dAlt<100) df2 = new DecimalFormat("#0.0"); 
			if (dAlt>=100) df2 = new DecimalFormat("#"); 
			ret = df2.format(dAlt);								
		} else {
			ret = Global.f2strfixed(dAlt,Integer.parseInt(cLib.Decimals(Symbol)));	
		}		
		return ret;
	}
	
	static String ClimbRate2String(int Symbol, double Climb){
		DecimalFormat df2;
		df2 = new DecimalFormat(""); 
		Units = "";
		// Units is cleared before this early return, so a 777 value leaves no stale label behind.
		if ((long)Math.abs(Climb)==777 ) return "";
		String cUnit = cLib.Unit1(Symbol);
		// Input is in metres per second: mpm multiplies by 60, and fpm by 196.85 (60 s times
		// 3.2808 ft). For example, 0.5 m/s is 98.4 fpm, printed "98.4" under Auto, while 1 m/s is
		// 196.85, printed "197".
		if (cUnit.equals("mpm")) {Climb = Climb*60; Units = "mpm";}
		if (cUnit.equals("fpm")) {Climb = Climb*196.8503937; Units = "fpm";}
		if (cUnit.equals("mps")) {Climb = Climb*1.0; Units = "mps";}
		if (cUnit.equals("fps")) {Climb = Climb*3.280839895; Units = "fps";}
		
		String ret = "";
		if (cLib.Decimals(Symbol).equals("Auto")) {
			if (Climb<10) df2 = new DecimalFormat("#0.0"); 
			if (Climb>=10 && Climb<100) df2 = new DecimalFormat("#0.0"); 
			if (Climb>=100) df2 = new DecimalFormat("#"); 
			ret = df2.format(Climb);										
		} else {
			ret = Global.f2strfixed(Climb,Integer.parseInt(cLib.Decimals(Symbol)));	
		}		
		return ret;
	}
	
	public static String getNumSats() {
		double Sats = Global.GpsNumSats;
		DecimalFormat df2 = new DecimalFormat("#"); 
		return df2.format(Sats);	
	}
	
	static String Speed2String(int Symbol, double Speed){
		DecimalFormat df2;
		df2 = new DecimalFormat("#"); 
		// Speed becomes km/h first, and every unit below is scaled from km/h: mps multiplies by
		// 1/3.6 and fps by 0.9113 to reach feet per second.
		double dSpd = Speed*3.6;
		Units = "";
		// The 777 check uses the raw input, so ±777 m/s shows nothing even though dSpd was already
		// computed.
		if ((long)Math.abs(Speed)==777 ) return "";
		String cUnit;
		// The "OziCE" unit follows the global SpeedUnit: 1 is mph, 2 knots, anything else kph.
		if (cLib.Unit1(Symbol).equals("OziCE")) {
			if (Global.SpeedUnit==1) {
				cUnit = "mph";
			} else {
				cUnit = "kph";
			}
			if (Global.SpeedUnit==2) cUnit = "knots";
		} else {
			cUnit = cLib.Unit1(Symbol);
		}
		if (cUnit.equals("kph")) {dSpd = dSpd*1.0; Units = "kph";}
		if (cUnit.equals("mph")) {dSpd = dSpd*.6213711922; Units = "mph";}
		if (cUnit.equals("knots")) {dSpd = dSpd*.5399568035; Units = "kn";}
		if (cUnit.equals("mps")) {dSpd = dSpd*0.2777777778; Units = "mps";}
		if (cUnit.equals("fps")) {dSpd = dSpd*0.9113444153; Units = "fps";}		
		
		String ret = "";
		if (cLib.Decimals(Symbol).equals("Auto")) {
			// Auto ranges: above -1 and below 10 gives one decimal with a leading zero, 10 to
			// under 100 one decimal, and 100 and up none. Values of -1 or less keep the "#"
			// pattern. Example: 10 m/s in knots is 36 km/h times 0.54, i.e. 19.44, shown as "19.4"
			// with Units "kn".
			if (dSpd>-1 && dSpd<10) df2 = new DecimalFormat("0.0"); 
			if (dSpd>=10 && dSpd<100) df2 = new DecimalFormat("#.0"); 
			if (dSpd>=100) df2 = new DecimalFormat("#"); 
			ret = df2.format(dSpd);										
		} else {
			ret = Global.f2strfixed(dSpd,Integer.parseInt(cLib.Decimals(Symbol)));	
		}
		return ret;
	}
	
	static String Distance2String(int Symbol, double Distance, int LatLon){
		DecimalFormat df2;
		df2 = new DecimalFormat("#"); 
		// This check truncates to int, so any distance of 777.x metres yields an empty string.
		if ((int)Math.abs(Distance)==777 ) return "";
		Units = "";
		String cUnit = null;
		// Symbol -1 or "OziCE" take the global DistanceUnit: 1 is miles, 2 nautical miles with
		// metres for short distances, 3 nautical miles with feet, and anything else kilometres.
		if (Symbol==-1 || cLib.Unit1(Symbol).equals("OziCE")) {
			if (Global.DistanceUnit==1) {
				cUnit = "miles";
			} else {
				cUnit = "kilometers";
			}
			if (Global.DistanceUnit==2) cUnit = "nm - meters";
			if (Global.DistanceUnit==3) cUnit = "nm - feet";
		} else {
			cUnit = cLib.Unit1(Symbol);
		}

		// Each compound unit falls back to its small unit below one large unit. Kilometres need
		// more than 1000 m, so exactly 1000 stays "1000" with "m". Miles need at least 1609.344 m,
		// so 800 m becomes 2624.7 ft and prints "2625". Nautical miles need at least 1852 m.
		if (cUnit.equals("kilometers")) {
			if (Math.abs(Distance)>1000) {
				Distance = Distance/1000; Units = "km";
			} else {
				Units = "m";
			}
		}
		if (cUnit.equals("miles")) {
			if (Math.abs(Distance)>=1609.344) {
				Distance = Distance*.0006213711922; Units = "mi";
			} else {
				Distance = Distance*3.280839895; Units = "ft";
			}
		}
		if (cUnit.equals("nm - meters")) {
			if (Math.abs(Distance)>=1852) {
				Distance = Distance*.0005399568035; Units = "nm";
			} else {
				Units = "m";
			}
		}
		if (cUnit.equals("nm - feet")) {
			if (Math.abs(Distance)>=1852) {
				Distance = Distance*.0005399568035; Units = "nm";
			} else {
				Distance = Distance*3.280839895; Units = "ft";
			}
		}
		if (cUnit.equals("meters")) {Distance = Distance*1.0; Units = "m";}
		if (cUnit.equals("feet")) {Distance = Distance*3.280839895; Units = "ft";}

		String ret = "";
		// LatLon sets the decimals below 10: 1 gives one place and 2 gives two, e.g. 1500 m in
		// kilometres is 1.5, shown "1.50" with LatLon 2. Any other LatLon keeps "#" for small
		// values. Ranges are picked by magnitude, so negative distances get the same decimals as
		// positive ones.
		if (Symbol==-1 || cLib.Decimals(Symbol).equals("Auto")) {
			if (LatLon==1 && Math.abs(Distance)<10) df2 = new DecimalFormat("0.0"); 
			if (LatLon==2 && Math.abs(Distance)<10) df2 = new DecimalFormat("0.00"); 
			if (Math.abs(Distance)>=10 && Math.abs(Distance)<100) df2 = new DecimalFormat("#.0"); 
			if (Math.abs(Distance)>=100) df2 = new DecimalFormat("#"); 
			ret = df2.format(Distance);										
		} else {
			ret = Global.f2strfixed(Distance,Integer.parseInt(cLib.Decimals(Symbol)));	
		}
		return ret;
	}
	
	
	static String Degrees2String(int Symbol, double Heading, double vLat, double vLon){
		DecimalFormat df2 = new DecimalFormat("#"); 
		// Returns "" before any logging when the heading's magnitude truncates to 777.
		if ((long)Math.abs(Heading)==777 ) return "";
		if (Global.debug) Log.d("DEBUG", "enter Degrees2string");
		Units = "";
		String cUnit = null;
		// Symbol -1 or "OziCE" follow the global HeadingUnit: 1 is magnetic, anything else true.
		if (Symbol==-1 || cLib.Unit1(Symbol).equals("OziCE")) {
			if (Global.HeadingUnit==1) {
				cUnit = "magnetic";
			} else {
				cUnit = "true";
			}
		} else {
			cUnit = cLib.Unit1(Symbol);
		}

		if (cUnit.equals("true")) {
			Units = "tr";
		} else {
			// Any unit other than "true" is treated as magnetic. The variation for today's GMT
			// date at the given point is subtracted and the result wrapped into 0 to under 360,
			// e.g. heading 10 with variation 15 gives -5, then 355. If the variation is -777, the
			// heading stays true and Units stays empty.
			Time t = new Time("gmt");
			t.setToNow();
			// month+1 turns Time's zero-based month into the 1–12 range.
			double vMag = cLib.getMagVar(t.year, t.month+1, t.monthDay, vLat, vLon);
			if (vMag!=-777) {
				Heading = Heading - vMag;
				if (Heading<0) {Heading=Heading+360;}
				if (Heading>=360) {Heading=Heading-360;}			
				Units = "mg";
			}
		}
		String ret = "";
		if (Symbol==-1 || cLib.Decimals(Symbol).equals("Auto")) {
			// Auto pads to three digits, e.g. 7 becomes "007"; otherwise the Decimals digit count
			// is passed to Global.f2strfixed000.
			df2 = new DecimalFormat("000"); 										
			ret= df2.format(Heading);										
		} else {
			ret = Global.f2strfixed000(Heading,Integer.parseInt(cLib.Decimals(Symbol)));	
		}
		if (Global.debug) Log.d("DEBUG", "exit Degrees2string");
		return ret;
	}

	/**
	 * typ 0 gives sunrise and typ 1 gives sunset. pos picks the place: 1 is the map centre or GPS,
	 * 2 is the navigation target, 3 is the last route waypoint. keepGmt 0 converts to the device
	 * time zone and 1 keeps GMT. pos 2 with no target, or pos 3 with no waypoint, returns "".
	 */
	static String getSunRiseSet(int typ,int twilight,int keepGmt, int pos){
		// Positions 2 and 3 write vLat and vLon directly. Any pos other than 1, 2 or 3 uses
		// whatever those fields last held.
		if (pos==1) getLatLon();
		if (pos==2) {
			if (Global.navLat84==-777) return "";
			vLat = Global.navLat84;
			vLon = Global.navLon84;
		}
		if (pos==3) {
			int tpoint = cLib.rtGetLastWpRoute();
			if (tpoint<0) return "";
			vLat = cLib.rtGetRouteWpLat(tpoint);
			vLon = cLib.rtGetRouteWpLon(tpoint);
		}
		String gmtTime;
		Time t = new Time("gmt");
		t.setToNow();
		// The device zone is read here so the GMT result can be switched to local time after t has
		// been overwritten.
		String LocalTimeZone = Time.getCurrentTimezone();
		gmtTime="";
		if (typ==0) gmtTime = cLib.getSunRise(t.year, t.month+1, t.monthDay, vLat, vLon, twilight);
		if (typ==1) gmtTime = cLib.getSunSet(t.year, t.month+1, t.monthDay, vLat, vLon, twilight);
		// The returned text is read as comma-separated fields: field 1 is a validity flag and
		// fields 2–7 are year, month, day, hour, minute and second. Each field has a fallback if
		// missing, and a non-numeric field throws NumberFormatException.
		int Valid    =   Integer.parseInt(Global.CommaReadString(gmtTime,1, "0"));
		int year     =   Integer.parseInt(Global.CommaReadString(gmtTime,2, "2010"));
		int month    =   Integer.parseInt(Global.CommaReadString(gmtTime,3, "1"));
		int day      =   Integer.parseInt(Global.CommaReadString(gmtTime,4, "1"));
		int hour     =   Integer.parseInt(Global.CommaReadString(gmtTime,5, "1"));
		int minute   =   Integer.parseInt(Global.CommaReadString(gmtTime,6, "1"));
		int second   =   Integer.parseInt(Global.CommaReadString(gmtTime,7, "1"));

		// month-1 goes back to Time's zero-based months. The fields are set in GMT because t was
		// built with the "gmt" zone, and switchTimezone then shows the same instant in local time
		// when keepGmt is 0.
		t.set(second,minute,hour,day,month-1,year);
		if (keepGmt==0) t.switchTimezone(LocalTimeZone);
		DateFormat df = DateFormat.getTimeInstance();
		// getTimeInstance prints only the time of day, so only hour, minute and second of this
		// Date reach the result.
		java.util.Date dd = new java.util.Date(t.year, t.month, t.monthDay, t.hour,t.minute,t.second);
		String dt  = df.format(dd);
		// Flags 1 and -1 replace the time with rs.rs(rs.Always) and rs.rs(rs.Never); any other
		// flag keeps the formatted time.
		if (Valid==1) dt = rs.rs(rs.Always);
		if (Valid==-1) dt = rs.rs(rs.Never);
		return dt;
	}

	static double getVMG() {
		// -999999 means no result, and GetBoxValue tests for it. Otherwise the value is GPS speed
		// times the cosine of the angle between the bearing to the target and the heading, e.g. 10
		// m/s with bearing 90 and heading 60 gives 10 × cos 30°, about 8.66. It turns negative
		// when heading away.
		double vVMG = -999999;
		if (Global.IsNavigating && Global.navLat84!=-777 && Global.GpsTrueHeading!=-777) {
			double brg = cLib.CircleBearing(Global.GpsLat84, Global.GpsLon84, Global.navLat84, Global.navLon84);
			vVMG = Global.GpsSpeedmps * Math.cos(((brg-Global.GpsTrueHeading) * Global.DEG2RAD));
		}
		return vVMG;
	}
	
	static double getXTE() {
		// -999999 means not navigating. Otherwise this is start-to-current distance times the sine
		// of the angle between the start-to-current and start-to-target bearings, e.g. 1000 m at
		// bearings 100 and 90 gives about 174 m. A positive value (current bearing clockwise of
		// the course) is shown as R by GetBoxValue, a negative one as L.
		double vXTE = -999999;
		if (Global.IsNavigating) {
			double dst = cLib.CircleDistanceMeters(Global.navLatStart84, Global.navLonStart84, Global.GpsLat84, Global.GpsLon84);
			double brg = cLib.CircleBearing(Global.navLatStart84, Global.navLonStart84, Global.GpsLat84, Global.GpsLon84);
			double brg2 = cLib.CircleBearing(Global.navLatStart84, Global.navLonStart84, Global.navLat84, Global.navLon84);
			vXTE = Math.sin(((brg-brg2) * Global.DEG2RAD)) * dst;
		}
		return vXTE;
	}

	
	static String EteEta2String(String kind, String zone, int Vekt, double vLat, double vLon,	double vLat84, double vLon84, double vSpd){
		String et = "";
		Units = "";
		// Returns "" with no unit unless navigating with a target. Vekt 1 measures straight from
		// (vLat, vLon) to (vLat84, vLon84). Vekt 2 ignores those four and adds GPS-to-target to
		// the remaining route from the active waypoint. Any other Vekt leaves a distance of 0.
		if (Global.IsNavigating && Global.navLat84!=-777) {
			double dst = 0;
			if (Vekt==1) dst = cLib.CircleDistanceMeters(vLat, vLon, vLat84, vLon84);
			if (Vekt==2) {
				if (Global.IsNavigating && rt2Unit.RouteActiveWp != -1) {
					double rest_dist = cLib.rtRouteDistance(rt2Unit.RouteActiveWp, rt2Unit.RouteReversed);
					dst = cLib.CircleDistanceMeters(Global.GpsLat84, Global.GpsLon84, Global.navLat84, Global.navLon84) + rest_dist;
		 		} else {
		 			dst = 0;
				}
		 	}
			long secs = 0;
			// Seconds are rounded to the nearest whole second, e.g. 9000 m at 5 m/s gives 1800 s,
			// shown as "00:30:00".
			if (vSpd>0) secs = (long)(dst/vSpd+0.5d);
			// "HH:mm:ss" wraps after a day, so anything over 24 h, or a speed of 0 or less (moving
			// away, or no VMG), is shown as text instead.
			if (vSpd<=0 || secs>(24*60*60)) {
				et = ">24hrs";
			}else{
				// ete shows the duration itself, eta the time of arrival
				long dtime = secs;
				// For eta the duration is added to the current epoch second, so formatting that
				// instant yields a clock time.
				if (kind.equals("eta")) dtime = dtime + System.currentTimeMillis()/1000;
				SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
				// A duration is formatted in GMT so 1800 s reads 00:30:00 with no zone offset. An
				// eta uses GMT only when zone is "utc" and the device zone otherwise; callers here
				// pass "tz" or "utc".
				if (kind.equals("ete") || zone.equals("utc")) {
					sdf.setTimeZone(TimeZone.getTimeZone("gmt"));
				} else {
					sdf.setTimeZone(Calendar.getInstance().getTimeZone());
				}
				et = sdf.format (new Date(dtime*1000));
				Units = "hms";
			}
		}
		return et;
	}
	
	
	
	
//-------------------------------------------------------------------------------------------------------------
	static String GetBoxValue(int Symbol) {
		DecimalFormat df2;
		String etmp="";
		Units = "";
		String cNumber;
		
		
		// The symbol's code text is parsed as an integer; a non-numeric code throws
		// NumberFormatException, and a code with no case leaves the result empty.
		cNumber = cLib.Code(Symbol);
		switch (Integer.parseInt(cNumber)) { 
	
	
		case 10://map file name
			etmp = new File(Global.MapFileName).getName();
			break;

		case 11://zoom
			float zoom;
			if (Global.MapLoadedType<9) {
				// Map types below 9 show a percentage from the zoom scale factor, e.g. 0.5 gives
				// 200. Type 9 shows the zoom level number itself, and higher types show 8. Only
				// values between 0 and 10 get a decimal.
				zoom = (float)(100.0/Global.sFactorX[Global.ZoomNum]);
			} else {
				zoom = 8.0f;
			}
			if (Global.MapLoadedType==9) zoom = Global.ZoomNum;
			if (zoom>0 && zoom<10) {
				df2 = new DecimalFormat("#0.0");
			} else {
				df2 = new DecimalFormat("#");
			}
			etmp = df2.format(zoom);
			break;

		case 110://speed
			// Live GPS values show nothing while the GPS is off; the max, min and average cases do
			// not check this.
			if (Global.GpsActive) {
				etmp = Speed2String(Symbol, Global.GpsSpeedmps);
			} else {
				etmp = "";
			} 
			break;

		case 111://max speed
			etmp = Speed2String(Symbol, Global.maxSpeed);
			break;

		case 113://average speed
			etmp = Speed2String(Symbol, Gps.GetAverageSpeed());
			break;

		case 122://acceleration
			etmp = Acceleration2String(Symbol,Global.Acceleration);
			break;
		case 123://climb rate
			double Climb = Global.ClimbRate;
			// A -777 climb skips the call, leaving the box empty.
			if (Climb!=-777) etmp = ClimbRate2String(Symbol,Climb);
			break;
		case 124://average climb rate
			double cAvg = Global.avgClimbRate;
			if (cAvg!=-777) etmp = ClimbRate2String(Symbol,cAvg);
			break;
			
		case 125://average altitude
			etmp = Altitude2String(Symbol, Gps.GetAverageAltitude());
			break;

		case 127://max acceleration
			etmp = Acceleration2String(Symbol,Global.maxAcceleration);
			break;
		case 129://min acceleration
			etmp = Acceleration2String(Symbol,Global.minAcceleration);
			break;
		case 118://max altitude
			etmp = Altitude2String(Symbol, Global.maxAltitude);
			break;
		case 120://min altitude
			etmp = Altitude2String(Symbol, Global.minAltitude);
			break;
		case 115://heading
			if (Global.GpsActive) {
				etmp = Degrees2String(Symbol, Global.GpsTrueHeading, Global.GpsLat84, Global.GpsLon84);
			} else {
				etmp = "";
			}  
			break;
		case 116://altitude
			if (Global.GpsActive) {
				etmp = Altitude2String(Symbol, Global.GpsAltitude);
			} else {
				etmp = "";
			}   
			break;
		case 50://time
			DateFormat df = DateFormat.getTimeInstance();
			java.util.Date dd = new java.util.Date();
			etmp  = df.format(dd);
			break;

		case 52://battery level
			// A level of 777 leaves the box empty; any other value is shown as a plain integer.
			if (Global.BatteryLevel!=777) {
				etmp = String.valueOf(Global.BatteryLevel);
			}
			break;

		case 51://date
			DateFormat df51 = DateFormat.getDateInstance();
			java.util.Date dd51 = new java.util.Date();
			etmp  = df51.format(dd51);
			break;

		case 55://operating system version
			etmp = Build.VERSION.RELEASE;
			break;

		case 56://product
			etmp = Build.PRODUCT ;
			break;

		case 157:
			// Each position case calls getLatLonDisplayDatum first, because the following call
			// reads the vLat and vLon it has just set.
			getLatLonDisplayDatum();
			etmp = cLib.GetPositionZone(vLat,vLon,Global.mmPositionFormat,2);
			break;
		case 159:
			getLatLonDisplayDatum();
			etmp = cLib.GetPositionNorthing(vLat,vLon,Global.mmPositionFormat,2);
			break;
		case 158:
			getLatLonDisplayDatum();
			etmp = cLib.GetPositionEasting(vLat,vLon,Global.mmPositionFormat,2);
			break;
		case 155:                                    
			getLatLonDisplayDatum();
			etmp =  cLib.GetPositionLat(vLat,vLon,Global.mmPositionFormat,2);
			break;
		case 156:
			getLatLonDisplayDatum();
			etmp = cLib.GetPositionLon(vLat,vLon,Global.mmPositionFormat,2);
			break;

		case 164:                                    
			getLatLonDisplayDatum();
			etmp =  cLib.GetPosition(vLat,vLon,Global.mmPositionFormat,2);
			break;
		case 165:
			getLatLonDisplayDatum();
			etmp = cLib.GetPosition(vLat,vLon,3,2);
			break;
		case 166:
			getLatLonDisplayDatum();
			etmp = cLib.GetPosition100m(vLat,vLon);
			break;
		case 167:
			getLatLonDisplayDatum();
			etmp =  cLib.GetPosition3digits(vLat,vLon);
			break;

		case 198:
			getLatLon();
			// Terrain height at the map centre or GPS fix: -9999 shows rs.rs(rs.NoValue), -9998
			// leaves the box empty, and anything else is formatted as an altitude.
			double vlev = cLib.srtmGetElevation(vLat,vLon);
			if (vlev==-9999) {
				etmp = rs.rs(rs.NoValue);
			} else if (vlev!=-9998)  {
				etmp = Altitude2String(Symbol, vlev);
			} 
			break;

		case 199:
			if (Global.GpsAltitude!=-777) {
				getLatLon();
				vlev = cLib.srtmGetElevation(vLat,vLon);
				if (vlev==-9999) {
					etmp = rs.NoValue;
				} else if (vlev!=-9998)  {
					// GPS altitude minus terrain height, e.g. 350 m over 200 m terrain gives 150.
					etmp = Altitude2String(Symbol, Global.GpsAltitude - vlev);
				} 
			}
			break;

		case 200:
			// Cases 200–203 give sunset at the target (pos 2) or the last route waypoint (pos 3),
			// either in local time or kept in GMT.
			etmp = getSunRiseSet(1, 0 , 0, 2);
			break;
		case 201:
			etmp = getSunRiseSet(1, 0 , 1, 2);
			break;
		case 202:
			etmp = getSunRiseSet(1, 0 , 0, 3);
			break;
		case 203:
			etmp = getSunRiseSet(1, 0 , 1, 3);
			break;
		case 204:
			etmp = cLib.srtmFileName();
			break;
		case 210:
			etmp = cLib.rtGetRouteName();
			break;

		case 310:
			if (Global.IsNavigating) etmp = Global.navName;
			break;
		case 311:
			if (Global.IsNavigating && Global.navLat84!=-777) {
				// Distance and bearing use the WGS84 position, matching the WGS84 target fields.
				getLatLon84();
				double dTmp = cLib.CircleDistanceMeters(vLat, vLon, Global.navLat84, Global.navLon84);
				etmp = Distance2String(Symbol, dTmp,2);								
			}
			break;
		case 312:
			if (Global.IsNavigating && Global.navLat84!=-777) {
				getLatLon84();
				double dTmp = cLib.CircleBearing(vLat, vLon, Global.navLat84, Global.navLon84);
				etmp = Degrees2String(Symbol, dTmp, vLat, vLon);
			}
			break;
		case 320:
			if (Global.IsNavigating) {
				double vVMG = getVMG();
				if (vVMG != -999999) {
					etmp = Speed2String(Symbol, vVMG);
				}
			}
			break;
			
		case 321:
			if (Global.IsNavigating) {
				double vXTE = getXTE();
				if (vXTE != -999999) {
					// The distance is shown unsigned, and the side letter is appended after it.
					etmp = Distance2String(Symbol, Math.abs(vXTE), 2);								
				} else {
					etmp = "";
				}
				if (vXTE<0) {
					etmp = etmp + " L";
				} else {
					etmp = etmp + " R";					
				}
			}
			break;
			
		
		case 352:
			getLatLon84();
			// Cases 352–357 pair ete and eta with the current GPS speed, the average speed and
			// getVMG; a speed of zero or less prints ">24hrs".
			etmp = EteEta2String("ete", "tz", 1, vLat, vLon, Global.navLat84, Global.navLon84, Global.GpsSpeedmps);
			break;
		case 353:
			getLatLon84();
			etmp = EteEta2String("eta", "tz", 1, vLat, vLon, Global.navLat84, Global.navLon84, Global.GpsSpeedmps);
			break;
		case 354:
			double avgSpd = Gps.GetAverageSpeed();
			getLatLon84();
			etmp = EteEta2String("ete", "tz", 1, vLat, vLon, Global.navLat84, Global.navLon84, avgSpd);
			break;
		case 355:
			double avgSpd1 = Gps.GetAverageSpeed();
			getLatLon84();
			etmp = EteEta2String("eta", "tz", 1, vLat, vLon, Global.navLat84, Global.navLon84, avgSpd1);
			break;
		case 356:
			double vmgVMG = getVMG();
			getLatLon84();
			etmp = EteEta2String("ete", "tz", 1, vLat, vLon, Global.navLat84, Global.navLon84, vmgVMG);
			break;
		case 357:
			double vmgVMG1 = getVMG();
			getLatLon84();
			etmp = EteEta2String("eta", "tz", 1, vLat, vLon, Global.navLat84, Global.navLon84, vmgVMG1);
			break;

		
		//ROUTE
		case 250:                                    
			double longtotal; // total distance of all legs
			if(rt2Unit.RouteReversed){ // if reversed, use the other starting point.
				longtotal = cLib.rtRouteDistance(499, rt2Unit.RouteReversed);
			}else{
				longtotal = cLib.rtRouteDistance(0, rt2Unit.RouteReversed);
			}
			if (longtotal>0) etmp = Distance2String(Symbol, longtotal,1);
			break;
		case 251:                                    
			// Remaining distance is GPS-to-target plus the route from the active waypoint onward,
			// the same sum EteEta2String uses for Vekt 2.
			if (Global.IsNavigating && rt2Unit.RouteActiveWp != -1) {
				double rest_dist = cLib.rtRouteDistance(rt2Unit.RouteActiveWp, rt2Unit.RouteReversed);
				etmp = Distance2String(Symbol, rest_dist + cLib.CircleDistanceMeters(Global.GpsLat84, Global.GpsLon84, Global.navLat84, Global.navLon84),1);
			}
			break;
		case 252:                                   
			if (Global.IsNavigating && rt2Unit.RouteActiveWp != -1) {
				etmp = EteEta2String("ete", "tz", 2, 0, 0, 0, 0, Global.GpsSpeedmps);
			}
			break;
		case 253:                                  
			if (Global.IsNavigating && rt2Unit.RouteActiveWp != -1) {
				etmp = EteEta2String("eta", "tz", 2, 0, 0, 0, 0, Global.GpsSpeedmps);
			}
			break;
		case 254:                                  
			if (Global.IsNavigating && rt2Unit.RouteActiveWp != -1) {
				etmp = EteEta2String("ete", "tz", 2, 0, 0, 0, 0, Gps.GetAverageSpeed());
			}
			break;
		case 255:                                  
			if (Global.IsNavigating && rt2Unit.RouteActiveWp != -1) {
				etmp = EteEta2String("eta", "tz", 2, 0, 0, 0, 0, Gps.GetAverageSpeed());
			}
			break;
		case 256:                                   
			if (Global.IsNavigating && rt2Unit.RouteActiveWp != -1) {
				etmp = EteEta2String("ete", "tz", 2, 0, 0, 0, 0, getVMG());
			}
			break;
		case 257:                                  
			if (Global.IsNavigating && rt2Unit.RouteActiveWp != -1) {
				etmp = EteEta2String("eta", "tz", 2, 0, 0, 0, 0, getVMG());
			}
			break;

		case 539:           			
			// Later checks win: Starlink disabled shows "Off" even with no internet, and no
			// internet shows "No Int." instead of the speed.
			etmp=Global.f2strfixed(Global.InternetMbps, 1);
			if(!Global.InternetOK){etmp = "No Int.";}
			if(Global.UseStarlink==false){etmp = "Off";}
			break;
			
		case 540:          
			etmp=Global.slGpsSats+"-s";
			// The satellite count is followed by "-s", and "v" is added when the validity text
			// contains "true".
			if(Global.slGpsValid.contains("true")){etmp=etmp+"v";}
			break;
			
		case 541:          
			etmp=Global.slGpsValid;
			break;
			
		case 542: 
			etmp=Global.slGpsValidTime.replace(",","")+"-fix";
			break;
			
		case 543: 
			etmp=Global.slPing.replace(",", "")+"-p";
			break;
			
		case 544: 
			etmp=Global.slUpTimeS.replace("\"","")+"-up";
			break;
			
		case 545: 
			etmp=Global.slFirstPing.replace(",","")+"-fp";
			break;
			
		case 546: 
			etmp=Global.slOutageCause;
			if(etmp.equals("--")){etmp="Online";}
			break;
			
		case 547:          
			etmp=Global.batteryVolts+"V";
			break;
			
		case 548: //battery amps
			etmp=Global.batteryAmps+"A";
			if(Global.hasReceivedData){
				// Reading this box also refreshes the elapsed milliseconds since the last received
				// data, so the restart check runs each time this box is evaluated.
				Global.elapsedTimeLastReceivedData = SystemClock.elapsedRealtime() - Global.timeLastReceivedData;
				// restart when no data has arrived for more than 20 seconds
				if (Global.elapsedTimeLastReceivedData > 20000){
					Global.restartApp();
				}
			}
			break;
			
		case 549: 
			etmp=Global.batterySoc+"%";
			break;
			
		case 550: 
			etmp=Global.DesiredAmps+"A";
			break;
			
		case 551:           			
			etmp=Global.ChangedDesiredAmps+"A";
			break;
			
		case 552: 
			etmp=Global.xxSoc+"%";
			break;
			
		case 553:           			
			etmp=Global.ws500DVolts+"V";
			break;
			
		case 554: 
			etmp=Global.ws500DAmps+"A";
			break;
			
		case 555:           			
			etmp=Global.ws500Status;
			// Codes 0 to 7 map to charger state names; any other text is shown unchanged.
			if(Global.ws500Status.equals("0")) {etmp="Disable";}
			if(Global.ws500Status.equals("1")) {etmp="Not Charging";} 
			if(Global.ws500Status.equals("2")) {etmp="Bulk";}
			if(Global.ws500Status.equals("3")) {etmp="Absorption";}
			if(Global.ws500Status.equals("4")) {etmp="Overcharge";}
			if(Global.ws500Status.equals("5")) {etmp="Equalize";}
			if(Global.ws500Status.equals("6")) {etmp="Float";}
			if(Global.ws500Status.equals("7")) {etmp="Constant";}
			break;
	
		case 556:           			
			etmp=Global.can0MsgPerSec;
			break;

		case 557:           			
			etmp=Global.can1MsgPerSec;
			break;

		case 558:           			
			etmp=Global.can0RxErrorCount;
			break;

		case 559:           			
			etmp=Global.can0TxErrorCount;
			break;

		case 560:           			
			etmp=Global.can1RxErrorCount;
			break;
			
		case 561:           			
			etmp=Global.can1TxErrorCount;
			break;
			
		case 562: 
			etmp=Global.canbusModding+"/ ndata";
			if(Global.hasReceivedData){
				etmp=Global.canbusModding+"/ rdata";
				Global.elapsedTimeLastReceivedData = SystemClock.elapsedRealtime() - Global.timeLastReceivedData;
				// Once data has arrived, the box ends up showing the modding value and the
				// milliseconds since the last data.
				etmp=Global.canbusModding +" / "+ Long.toString(Global.elapsedTimeLastReceivedData);
			}
			break;
			
		case 563: 
			etmp=Global.canbusAliveCounter+" / off "+Global.canbusSpeedGPS;
			// "off" is part of the text unless speed control is active.
			if(Global.canbusSpeedControlActive){
				etmp=Global.canbusAliveCounter+" / "+Global.canbusSpeedGPS;
			}
			break;
			
		case 564:          
			etmp=Global.ws500AVolts+"V";
			break;
			
		case 565: 
			etmp=Global.ws500AAmps+"A";
			break;
			
		case 566: 
			etmp=Global.StarterBatteryVolts+"V";
			break;
			
		case 567: 
			etmp=Global.AmpHoursUsed+" Ahrs";
			break;
			
		case 568: 
			etmp="Charge Mode ";
			// CM0 replaces the whole text, CM1 to CM4 add a suffix, and any other mode leaves just
			// "Charge Mode ".
			if(Global.ChargeMode.equals("CM0")){etmp="Charge Mode Off";}
			if(Global.ChargeMode.equals("CM1")){etmp=etmp+"60/70/80";}
			if(Global.ChargeMode.equals("CM2")){etmp=etmp+"60 max";}
			if(Global.ChargeMode.equals("CM3")){etmp=etmp+"80 max";}
			if(Global.ChargeMode.equals("CM4")){etmp=etmp+"80 turbo";}
			break;
		
		case 569: 
			try {
					// Time left is amp-hours used divided by current, shown only while the current
					// parses above 1 A. For example, 50 Ah at 10 A gives "5.0 hrs", and 5 Ah at 10
					// A is 0.5 h, shown as "30 mins". A failed parse lands in the catch and shows
					// "err".
					if(Global.batteryAmps.equals("--") || !(Double.parseDouble(Global.batteryAmps)>1)){etmp="---";}else{
						double hoursLeft = Math.abs(Double.parseDouble(Global.AmpHoursUsed) / Double.parseDouble(Global.batteryAmps));
						if(hoursLeft < 1){
							df2=new DecimalFormat("##");
							etmp=df2.format(hoursLeft*60.0)+" mins";
						}else{
							df2=new DecimalFormat("#,##0.0");
							etmp=df2.format(hoursLeft)+" hrs";
						}
					}
				} catch (Exception e) {
					e.printStackTrace();  // it might still puke up on a double parse....
					etmp="err";
			}
			break;
			
		case 402:           			//satellites
			df2 = new DecimalFormat("#");
			etmp=df2.format(Global.GpsNumSats);
			break;
			
		case 401:           			//accuracy
			etmp = Distance2String(Symbol, Global.GpsAccuracy, 2);						
			break;

		case 54:           				// Memory (available)
			Runtime runtime = Runtime.getRuntime();
			double maxMem = runtime.maxMemory();
			double totalMem = runtime.totalMemory();
			double freeMem = runtime.freeMemory();
			// Heap space still usable is the free part of the current heap plus the room it may
			// still grow, in MiB, e.g. max 256, total 100 and free 20 give 176.0.
			double sumofmem = (freeMem+(maxMem-totalMem))/1024.0/1024.0;
			df2 = new DecimalFormat("#0.0"); 										
			etmp= df2.format(sumofmem);										
			break;

		case 523:
			double sTmF = getPathTotalSpace(Global.DataFilePath);
			df2 = new DecimalFormat("#0.00"); 
			// Sizes above 1024 MiB switch to GB with two decimals, e.g. 2048 gives "2.00 GB".
			// Cases 515, 516, 526 and 527 repeat this for other paths.
			if (sTmF>1024) {
				etmp = df2.format(sTmF/1024.0)+" GB";										
			} else {
				etmp = df2.format(sTmF)+" MB";										
			}								
			break;

		case 524:
			double sFrF = getPathFreeSpace(Global.DataFilePath);
			df2 = new DecimalFormat("#0.00"); 
			if (sFrF>1024) {
				etmp = df2.format(sFrF/1024.0)+" GB";										
			} else {
				etmp = df2.format(sFrF)+" MB";										
			}								
			break;

		case 515:           			//internal storage total
			double sdTotalSize_int = getPathTotalSpace(Global.InternalFilePath);
			df2 = new DecimalFormat("#0.00"); 
			if (sdTotalSize_int>1024) {
				etmp = df2.format(sdTotalSize_int/1024.0)+" GB";										
			} else {
				etmp = df2.format(sdTotalSize_int)+" MB";										
			}								
			break;
			
		case 516:           			//internal storage free
			double sdAvailSize_intf = getPathFreeSpace(Global.InternalFilePath);
			df2 = new DecimalFormat("#0.00"); 
			if (sdAvailSize_intf>1024) {
				etmp = df2.format(sdAvailSize_intf/1024.0)+" GB";										
			} else {
				etmp = df2.format(sdAvailSize_intf)+" MB";										
			}								
			break;
			
		case 130:           			//odometer01
			etmp = Distance2String(Symbol, Global.Odometer1,2);								
			break;

		case 133:           			//odometer02
			etmp = Distance2String(Symbol, Global.Odometer2,2);								
			break;

		case 136:           			//odometer03
			etmp = Distance2String(Symbol, Global.Odometer3,2);								
			break;

		case 532:           			//Version Number
			df2 = new DecimalFormat("#0.00"); 
			etmp=df2.format(Global.VersionNumber)+Global.SubVersionNumber;
			break;			

		case 526:           			//sdcard total
			double sTmF_sd = getPathTotalSpace(Global.sdAppPath);
			df2 = new DecimalFormat("#0.00"); 
			if (sTmF_sd>1024) {
				etmp = df2.format(sTmF_sd/1024.0)+" GB";										
			} else {
				etmp = df2.format(sTmF_sd)+" MB";										
			}								
			break;
			
		case 527:           			//sdcard free
			double sFrF_sdcard = getPathFreeSpace(Global.sdAppPath);
			df2 = new DecimalFormat("#0.00"); 
			if (sFrF_sdcard>1024) {
				etmp = df2.format(sFrF_sdcard/1024.0)+" GB";										
			} else {
				etmp = df2.format(sFrF_sdcard)+" MB";										
			}								
			break;
						
		case 538:
			etmp="not used";
			break;

		// sunrise / sunset, local time
		case 16:
			// Cases 16–23 alternate sunrise (typ 0) and sunset (typ 1) at the map centre or GPS
			// fix, for twilight values 0 to 3, in local time. Cases 181–188 repeat them kept in
			// GMT.
			etmp = getSunRiseSet(0, 0 , 0, 1);
			break;
		case 17:
			etmp = getSunRiseSet(1, 0 , 0, 1);
			break;
		case 18:
			etmp = getSunRiseSet(0, 1 , 0, 1);
			break;
		case 19:
			etmp = getSunRiseSet(1, 1 , 0, 1);
			break;
		case 20:
			etmp = getSunRiseSet(0, 2 , 0, 1);
			break;
		case 21:
			etmp = getSunRiseSet(1, 2 , 0, 1);
			break;
		case 22:
			etmp = getSunRiseSet(0, 3 , 0, 1);
			break;
		case 23:
			etmp = getSunRiseSet(1, 3 , 0, 1);
			break;

		case 30://magnetic variation
			getLatLon84();
			Time t30 = new Time("gmt");
			t30.setToNow();
			// Variation is printed with one decimal, e.g. 12.34 gives "12.3"; -777 leaves the box
			// empty.
			double magVar = cLib.getMagVar(t30.year, t30.month+1, t30.monthDay, vLat, vLon);
			if (magVar!=-777) {
				df2 = new DecimalFormat("#.0");
				etmp = df2.format(magVar);
			}
			break;
		
		case 180:                                   
			DateFormat df180 = DateFormat.getTimeInstance();
			// Cases 180 and 189 show the current time and date formatted in GMT instead of the
			// device zone.
			df180.setTimeZone(TimeZone.getTimeZone("gmt"));
			java.util.Date dd180 = new java.util.Date();
			etmp  = df180.format(dd180);
			break;
		case 181:                                   
			etmp = getSunRiseSet(0, 0 , 1, 1);
			break;
		case 182:
			etmp = getSunRiseSet(1, 0 , 1, 1);
			break;
		case 183:                                   
			etmp = getSunRiseSet(0, 1 , 1, 1);
			break;
		case 184:
			etmp = getSunRiseSet(1, 1 , 1, 1);
			break;
		case 185:                                   
			etmp = getSunRiseSet(0, 2 , 1, 1);
			break;
		case 186:
			etmp = getSunRiseSet(1, 2 , 1, 1);
			break;
		case 187:                                   
			etmp = getSunRiseSet(0, 3 , 1, 1);
			break;
		case 188:
			etmp = getSunRiseSet(1, 3 , 1, 1);
			break;
		case 189:                                   
			DateFormat df189 = DateFormat.getDateInstance();
			df189.setTimeZone(TimeZone.getTimeZone("gmt"));
			java.util.Date dd189 = new java.util.Date();
			etmp  = df189.format(dd189);
			break;
		case 190:                                   //eta
			if(Global.IsNavigating&&rt2Unit.RouteActiveWp != -1) {
				// Cases 190–195 repeat the route and target eta cases with zone "utc", so the
				// arrival time is shown in GMT.
				etmp = EteEta2String("eta","utc",2, 0, 0, 0, 0, Global.GpsSpeedmps);
			}
			break;
		case 191:                                   //eta
			if(Global.IsNavigating&&rt2Unit.RouteActiveWp != -1) {
				etmp = EteEta2String("eta","utc",2, 0, 0, 0, 0, Gps.GetAverageSpeed());
			}
			break;
		case 192:                                   //eta
			if(Global.IsNavigating&&rt2Unit.RouteActiveWp != -1) {
				etmp = EteEta2String("eta","utc",2, 0, 0, 0, 0, getVMG());
			}
			break;
		case 193:                                   //eta
			getLatLon84();
			etmp = EteEta2String("eta","utc",1, vLat, vLon, Global.navLat84, Global.navLon84, Global.GpsSpeedmps);
			break;
		case 194:                                   //eta
			double vSpd = Gps.GetAverageSpeed();
			getLatLon84();
			etmp = EteEta2String("eta","utc",1, vLat, vLon, Global.navLat84, Global.navLon84, vSpd);
			break;
		case 195:                                   //eta
			double vmgUtc = getVMG();
			getLatLon84();
			etmp = EteEta2String("eta","utc",1, vLat, vLon, Global.navLat84, Global.navLon84, vmgUtc);
			break;

		case 211:
			df2 = new DecimalFormat("#"); 
			// Map rotation is rounded to a whole number.
			etmp = df2.format(Global.MapRotation);										
			break;			
			
		} 

		// The label from the last formatter call is appended after a space. A symbol with
		// DisplayUnits 0 drops it, and an empty value stays empty with no label.
		if (cLib.DisplayUnits(Symbol)==0) Units="";
    	if (etmp.length()>0) {
    		etmp = etmp + " " + Units;
		} else {
			etmp = "";
		}
    		
		return etmp;
	}	

	
}
