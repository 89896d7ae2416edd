/*
 * Keeps a GPS track tail in static fixed-size arrays, decides which fixes to log, draws that tail
 * and the user tracks on a map Canvas, and reads and writes comma-separated .plt track files.
 * InitTrackLogs clears the tail and reloads it through cLib. LogTrackTail then filters each fix by
 * distance, bearing and speed change and shifts the arrays so the newest point sits at the end.
 * DrawTrackTail and DrawUserTracks ask cLib for screen segments in batches, all into the one
 * shared trackLines buffer, and draw lines plus spaced arrows through DrawTrackArrow. Loaded user
 * tracks are recorded in parallel list arrays capped at 100 entries.
 */
package VelreLia.Main;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.text.format.Time;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DecimalFormat;

public class TrackUnit {

	/**
	 * Parallel per-track lists indexed 0..NumUserTracks-1; each load path increments NumUserTracks
	 * after writing one slot and stops once it passes 99, so at most 100 entries are filled.
	 */
	static public String[] utListFileName=new String[100];
	static public String[] utListDesc=new String[100];
	static public int[] utListTn=new int[100];
	static public int[] utListGpxTn=new int[100];
	static public int[] utListFileType=new int[100];
	static public int NumUserTracks=0;


	/**
	 * 77777 and 7777 act as "no previous value" markers in the m-prefixed copies used by
	 * LogTrackTail: the distance is not accumulated and the first bearing difference is large.
	 */
	static double flastLat=0,flastLon=0,flastSpeed=0,ftrackDistance=77777,flastTrackBearing=7777;
	/**
	 * 1 marks the next logged point as the start of a new section; LogTrackTail stores it with
	 * that point and then resets it to 0.
	 */
	static int newSectionCode=1;

	static double mlastLat=0,mlastLon=0,mlastSpeed=0,mtrackDistance=77777,mlastTrackBearing=7777;


	//tracklogging
	static int trackMemNumPoints=0;

	/**
	 * Slots 0..2999 hold the tail, oldest first, with the newest at 2999; slot 3000 repeats the
	 * newest point.
	 */
	static double[] trackLat = new double[3001];
	static double[] trackLon = new double[3001];
	static double[] trackAlt = new double[3001];
	static double[] trackSpeed = new double[3001];
	static int[] trackCode = new int[3001];
	/**
	 * Screen segments filled by cLib as x1,y1,x2,y2 groups, so one buffer holds up to 1000 lines;
	 * both draw methods reuse it.
	 */
	static float[] trackLines = new float[4 * (1000+1)]; // max trk lines 1000 * 4


	//user tracks


	static int[] userTrackCode;
	static double[] userTrackLat;
	static double[] userTrackLon;
	static float[] userTrackLines;
	static int r;


	/**
	 * Must run before logging or drawing the tail: it starts a new section, empties slots 0..2999
	 * and lets cLib refill the arrays from the saved tail.
	 */
	public static void	InitTrackLogs () {
		newSectionCode=1;
		trackMemNumPoints=0;
		for (int i=0; i < 3000; i++) {trackLat[i]=0; trackLon[i]=0; trackAlt[i]=0; trackSpeed[i]=0; trackCode[i]=0; }

		//load the track tail data from file
		cLib.trLoadTrackTail(trackCode,trackLat,trackLon,trackAlt,trackSpeed);


	}



	/**
	 * Draws a filled triangle at the segment midpoint pointing along the segment. Example: from
	 * (0,0) to (10,0) with width 8 and length 6 gives unit direction (1,0), midpoint (5,0), tip
	 * (13,0) and base corners (-3,6) and (-3,-6).
	 */
	public static void DrawTrackArrow(Canvas cv, Paint pnt, float lastX, float lastY, float thisX, float thisY, float arrowWidth, float arrowLength) {
		float vecX = thisX-lastX;
		float vecY=thisY-lastY;
		float mag = (float)Math.sqrt(vecX*vecX+vecY*vecY);
		float normX=vecX/mag;
		float normY=vecY/mag;
		float midX=(lastX+thisX)/2;
		float midY=(lastY+thisY)/2;
		float arrowTipX=midX+arrowWidth*normX;
		float arrowTipY=midY+arrowWidth*normY;
		// Rotating the unit direction by 90 degrees gives the perpendicular offset of the two base
		// corners, scaled by arrowLength.
		float arrowLeftX=-vecY/mag*arrowLength;
		float arrowLeftY=normX*arrowLength;
		float arrowRightX=-arrowLeftX;
		float arrowRightY=-arrowLeftY;
		// normX/normY are reused as the backward offset, so the base sits arrowWidth behind the
		// midpoint while the tip sits arrowWidth ahead.
		normX=-arrowWidth*normX;
		normY=-arrowWidth*normY;

		Path path = new Path();
		path.setFillType(Path.FillType.EVEN_ODD);
		path.moveTo(arrowTipX,arrowTipY);
		path.lineTo(midX+arrowLeftX+normX,midY+arrowLeftY+normY);
		path.lineTo(midX+arrowRightX+normX,midY+arrowRightY+normY);
		path.close();
		cv.drawPath(path,pnt);


	}

	/**
	 * Draws the logged tail as lines plus optional direction arrows, calling cLib repeatedly until
	 * it reports no more points; the Paint is left with stroke width 1.
	 */
	public static void DrawTrackTail (Canvas cv, Paint pnt) {

		//.trk .plt track tail
		//need to pass all track points in here, because trGetTrackTailPoints function makes the connecting points
		int i;int np;
		float minDistance;
		float lx=0,ly=0;
		boolean firstCall=true;
		boolean firstArrow;
		float arrowLength, arrowWidth;
		boolean doit;
		boolean more;

		// Arrow size and spacing are scaled by screen density so they keep the same physical size
		// across displays.
		arrowWidth=Global.trackArrowSize*0.5f*Global.Density;
		arrowLength=0.75f*arrowWidth;
		minDistance=Global.trackMinArrowPixelSeparation2*Global.Density;

		pnt.setColor(Global.mmTrackTailColor);
		pnt.setStrokeWidth(Global.mmTrackTailWidth*Global.Density);

		// a result above 49999 means more points follow in a further call
		do {
			// firstCall is true only on the first request, so the cLib call can tell a fresh pass
			// from a continuation; each reply overwrites trackLines.
			np=cLib.trGetTrackTailPoints(firstCall,trackCode,trackLat,trackLon,trackLines, Global.wMapWidth2, Global.wMapHeight2, Global.mapCx, Global.mapCy, Global.sFactorX[Global.ZoomNum], Global.MapRotation,Global.ppf,Global.DrawPerspective2());
			more=false;
			if (np>49999) {more=true; np=np-50000; }
			// np counts floats, not points, which is also what drawLines expects for its count
			// argument.
			if (np>2) {
				cv.drawLines(trackLines, 0, np, pnt);

				//then draw arrows
				if (Global.drawTrackArrows) {

					lx=0;ly=0;firstArrow=true;
					// Starting at 4 and stepping 8 skips the first segment and then looks at every
					// second segment as an arrow candidate.
					for (i=4; i < np; i=i+8) {
						float startX=trackLines[i];float startY=trackLines[i+1];float endX=trackLines[i+2];float endY=trackLines[i+3];
						doit=false;
						float midX=(startX+endX)/2;float midY=(startY+endY)/2;
						// (0,0) doubles as the marker for "no anchor yet", so the first candidate
						// only sets the anchor midpoint.
						if (lx==0 && ly==0) {lx=midX; ly=midY; }
						else {
							float dx=midX-lx;
							float dy=midY-ly;
							float distance=(float)Math.sqrt(dx*dx+dy*dy);
							// The first arrow needs only a quarter of the spacing. Example:
							// minDistance 100 px places it once a midpoint is more than 25 px from
							// the anchor; later arrows need more than 100 px.
							if (distance>(firstArrow==true ? 0.25f : 1f)*minDistance) {firstArrow=false; doit=true; }
						}

						if (doit) {
							DrawTrackArrow(cv,pnt, startX,startY,endX,endY,arrowWidth,arrowLength);
							lx=midX;ly=midY;
						}


					}
				}
			}
			// Cleared after the first batch so that any further loop passes ask cLib to continue.
			firstCall=false;
		}
		while(more==true);


		// Resets the shared Paint so later drawing that uses the same object is not left with the
		// tail width.
		pnt.setStrokeWidth(1);

	}

	/**
	 * Logs a fix only when it is far enough from the last logged one, turns more than 10 degrees,
	 * or shows a large relative speed change. A logged fix is shifted into the tail, and the tail
	 * is saved through cLib at most every 10 minutes.
	 */
	public static void LogTrackTail(double latdeg, double londeg, double altm, double speedMps) {

		if (!Global.GpsActive) return;

		// While the distance still holds its marker it stays at 77777, which passes the distance
		// tests below, so the first fix after start is logged.
		if (mtrackDistance != 77777) mtrackDistance += cLib.CircleDistanceMeters(mlastLat, mlastLon, latdeg, londeg);

		double bearing = cLib.CircleBearing(mlastLat, mlastLon, latdeg, londeg);
		double speedDiffKph = Math.abs(mlastSpeed - speedMps) * 3.6; // Convert to km/h

		boolean moved = (mlastLat != latdeg) || (mlastLon != londeg);
		mlastLat = latdeg;
		mlastLon = londeg;

		// Handle very low TrackTailLogDistance values
		double minDistance = Global.TrackTailLogDistance < 10.0 ? Global.TrackTailLogDistance : 10.0;

		boolean shouldLog = moved && !(mtrackDistance < minDistance);

		double speedChangePercent = 0.0;
		if (speedDiffKph > 7.5) { // Only when difference > 2.083 m/s
			if (speedMps > 0) {
				// Worked example: last speed 10 m/s and new speed 5 m/s give 18 km/h of
				// difference, which passes the 7.5 test; the change is 5/5*100 = 100 percent,
				// above 20, so the point is logged even without movement.
				speedChangePercent = (Math.abs(mlastSpeed - speedMps) / speedMps) * 100.0;
			}
		}

		if (!((shouldLog && (mtrackDistance >= Global.TrackTailLogDistance ||
							Math.abs(bearing - mlastTrackBearing) > 10)) ||
			speedChangePercent > 20)) {
			return;
		}

		// For distance units 1 and 3 the accumulated distance is scaled by 0.3048 before the 1500
		// section-break test.
		if (Global.DistanceUnit == 1 || Global.DistanceUnit == 3) {
			mtrackDistance *= 0.3048;
		}

		if (mtrackDistance > 1500) {
			newSectionCode = 1;
		}

		// Resetting here means distance and bearing are measured from the last logged point, not
		// from the last received fix.
		mtrackDistance = 0;
		mlastTrackBearing = bearing;
		mlastSpeed = speedMps;

		// Counts filled slots up to 3000; beyond that the shift below drops the oldest point.
		if (trackMemNumPoints < 3000) trackMemNumPoints += 1;

		//shift all except the last point
		System.arraycopy(trackLat, 1, trackLat, 0, 2999);
		System.arraycopy(trackLon, 1, trackLon, 0, 2999);
		System.arraycopy(trackAlt, 1, trackAlt, 0, 2999);
		System.arraycopy(trackSpeed, 1, trackSpeed, 0, 2999);
		System.arraycopy(trackCode, 1, trackCode, 0, 2999);

		//store the new point
		trackCode[0] = 0;
		trackLat[2999] = latdeg;
		trackLon[2999] = londeg;
		trackAlt[2999] = altm;
		trackSpeed[2999] = speedMps;
		trackCode[2999] = newSectionCode;

		//always write down a dummy point at the end of the list
		trackLat[3000] = latdeg;
		trackLon[3000] = londeg;
		trackAlt[3000] = altm;
		trackSpeed[3000] = speedMps;
		trackCode[3000] = newSectionCode;

		// Only the first point after a section break carries code 1.
		newSectionCode = 0;

		// Save track tail every 10 minutes
		if (System.currentTimeMillis() > lastTrackTailSaveTime + (10 * 60 * 1000)) {
			cLib.trSaveTrackTail(trackCode, trackLat, trackLon, trackAlt, trackSpeed);
			lastTrackTailSaveTime = System.currentTimeMillis();
		}
	}

	static long lastTrackTailSaveTime = 0;


	/**
	 * Passes the fix to cLib together with date parts as zero-padded strings (year 4 digits,
	 * month, day and week 2 digits), which match the parts used in the log file names.
	 */
	public static void LogTrack2File(double m1lat, double m1lon, double m1speed, double m1alt) {

		if (!Global.GpsActive) return;


		Time today = new Time();  // Use current device time
		today.setToNow();

		DecimalFormat df = new DecimalFormat("0000");
		String y = df.format(today.year);

		DecimalFormat dfm = new DecimalFormat("00");
		// Time.month runs 0-11, hence the +1; the week is the ISO week number 01-53.
		String mth=dfm.format(today.month+1);

		DecimalFormat dfd = new DecimalFormat("00");
		String day=dfd.format(today.monthDay);

		DecimalFormat dfa = new DecimalFormat("00");
		String week=dfa.format(today.getWeekNumber());

		// d is the current UTC time as returned by Global.getDelphiTimeUTC, passed together with
		// the time zone bias.
		double d=Global.getDelphiTimeUTC();

		cLib.trLogTrack2File(m1lat,m1lon,m1speed,m1alt, Global.getTimeZoneBias(), Global.FileLogDistance,
				Global.DistanceUnit, Global.TrackLogFileChange,
				d, y, mth, day, week);


		// A pending stop request is always consumed; logging is switched off and the message shown
		// only if it was still on.
		if (Global.LogTrack2FileStop) {
			Global.LogTrack2FileStop=false;
			if (Global.LogTrack2File) {
				Global.LogTrack2File=false;
				Global.MainViewMessage(rs.rs("Log Track to File is OFF"));
			}
		}

	}



	/**
	 * Builds the path of the current track log file. With mode 0 it is always TrackLog.plt. Mode 1
	 * gives "TrackLog YYYY-MM-DD daily.plt", mode 3 "TrackLog YYYY-MM- monthly.plt" and mode 4
	 * "TrackLog YYYY- yearly.plt", where the words come from rs.rs. A value outside 0 to 4 yields
	 * "TrackLog .plt".
	 */
	static String GetTrackLogFileName () {
		//Global.TrackLogFileChange
		//0 change never
		//1 change daily
		//2 change week
		//3 change month
		//4 change year

		String s;

		if (Global.TrackLogFileChange==0) {
			s=Global.DataFilePath+"/TrackLogs/TrackLog.plt";
			return s;
		}

		s=Global.DataFilePath+"/TrackLogs/TrackLog ";

		Time today = new Time();  // Use current device time
		today.setToNow();

		if (Global.TrackLogFileChange==1) { //daily;
			DecimalFormat df = new DecimalFormat("0000");
			s=s+df.format(today.year)+"-";

			DecimalFormat dfm = new DecimalFormat("00");
			s=s+dfm.format(today.month+1)+"-";

			DecimalFormat dfd = new DecimalFormat("00");
			s=s+dfd.format(today.monthDay);
			s=s+" "+rs.rs("daily");

		}

		// The weekly name is year-month followed by the ISO week number 01-53.
		if (Global.TrackLogFileChange==2) { //week
			DecimalFormat df = new DecimalFormat("0000");
			s=s+df.format(today.year)+"-";

			DecimalFormat dfm = new DecimalFormat("00");
			s=s+dfm.format(today.month+1)+" ";

			DecimalFormat dfd = new DecimalFormat("00");
			s=s+dfd.format(today.getWeekNumber());
			s=s+" "+rs.rs("weekly");

		}

		if (Global.TrackLogFileChange==3) { //month
			DecimalFormat df = new DecimalFormat("0000");
			s=s+df.format(today.year)+"-";

			DecimalFormat dfm = new DecimalFormat("00");
			s=s+dfm.format(today.month+1)+"-";

			s=s+" "+rs.rs("monthly");

		}

		if (Global.TrackLogFileChange==4) { //year
			DecimalFormat df = new DecimalFormat("0000");
			s=s+df.format(today.year)+"-";
			s=s+" "+rs.rs("yearly");

		}

		s=s+".plt";
		return s;
	}


	/**
	 * Appends one point to the current log file and first writes the six-line header if the file
	 * is new, so a file created on the first point already has its header.
	 */
	static void WriteTrackLog (double latd, double lond, double altm, double sogm, int cnum) {

		String s, filename;
		String fullfilename;
		BufferedWriter out=null;


		filename = GetTrackLogFileName();
		// GetTrackLogFileName already returns the full path
		fullfilename = filename;

		if (!Global.FileExists(fullfilename)) {

			// The TrackLogs folder is created on demand before the FileWriter opens a file inside
			// it.
			if (!Global.FileExists(Global.DataFilePath+"/TrackLogs")) Global.MakeFolder(Global.DataFilePath+"/TrackLogs");

			// Create file with header
			try {

				out = new BufferedWriter(new FileWriter(fullfilename, false));
				out.write("VelreLia Track Point File Version 2.0");
				out.write("\r\n");
				out.write("WGS 84");
				out.write("\r\n");
				out.write("Altitude is in Feet");
				out.write("\r\n");
				out.write("Reserved 3");
				out.write("\r\n");
				// The fifth header line ends with the time zone bias as a whole number;
				// SaveUserTrack rewrites this line and LoadUserTrack2TrackTail skips all six
				// header lines.
				out.write("0,2,255,OziCE Track Log File,1,,,,");

				Time today = new Time();  // Use current time
				today.setToNow();
				int dd2=Global.getTimeZoneBias();

				DecimalFormat df2 = new DecimalFormat("#");
				s = df2.format(dd2);
				out.write(s);

				out.write("\r\n");
				out.write("0");
				out.write("\r\n");
				out.flush();

			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (out != null) {
					try {out.close(); } catch (IOException e) {}
				}
			}

		}

		// Append the point
		try {

			out = new BufferedWriter(new FileWriter(fullfilename, true));


			DecimalFormat df = new DecimalFormat("#.#######");
			// DecimalFormat uses the locale's decimal separator, so commas become dots to keep the
			// comma-separated fields apart. Example: 51.5 becomes "51.5" even under a comma
			// locale.
			s = df.format(latd).replace(',','.') + "," + df.format(lond).replace(',','.') + ",";

			DecimalFormat df2 = new DecimalFormat("#");
			s = s + df2.format(cnum) + ",";

			DecimalFormat df3 = new DecimalFormat("#.#");
			// Altitude is stored in feet with one decimal: 100 m becomes 328.084, written as
			// "328.1".
			s = s + df3.format(altm * 3.28084).replace(',','.') + ","; //convert to feet

			DecimalFormat df4 = new DecimalFormat("#.#######");
			out.write(s + df4.format(sogm).replace(',','.') + ",");

			out.write("\r\n");
			out.flush();

		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {out.close(); } catch (IOException e) {}
			}
		}
	}

	/**
	 * Draws track slots 1 to 100 from cLib, each with its own width and colour, using the same
	 * batched line and arrow drawing as DrawTrackTail.
	 */
	public static void DrawUserTracks (Canvas cv, Paint pnt) {
		int i,np;
		float minDistance;
		float lx=0,ly=0;
		boolean doit,firstCall,firstArrow,more;
		float arrowLength, arrowWidth;
		// user track
		int n;
		float width;

		arrowWidth=Global.trackArrowSize*0.5f*Global.Density;
		arrowLength=0.75f*arrowWidth;
		minDistance=Global.trackMinArrowPixelSeparation2*Global.Density;
		pnt.setAntiAlias(true);


		pnt.setStrokeWidth(Global.mmTrackTailWidth*Global.Density);
		for (n=1; n<=100; n++) {

			firstCall=true;
			width=cLib.trGetTrackWidth(n);
			// Example: stored width 2 at density 2 gives 2*2*1.7+0.5 = 7.3 px.
			width=(width*Global.Density)*1.7F+0.5F;
			int c=cLib.trGetTrackColor(n);

			// the native color is stored as BGR
			pnt.setARGB(255,Color.blue(c),Color.green(c),Color.red(c));
			pnt.setStrokeWidth(width);
			// Restores full opacity after setting the colour.
			pnt.setAlpha(255);


			do {
				np=cLib.trGetUserTrackPoints(firstCall,n,trackLines, Global.wMapWidth2, Global.wMapHeight2, Global.mapCx, Global.mapCy, Global.sFactorX[Global.ZoomNum], Global.MapRotation,Global.ppf,Global.DrawPerspective2());
				more=false;
				if (np>49999) {more=true; np=np-50000; }
				if (np>2) {
					cv.drawLines(trackLines,0,np,pnt);

					//then draw arrows
					if (Global.drawTrackArrows) {

						// The arrow anchor resets for each batch, so spacing is measured only
						// within one batch of segments.
						lx=0;ly=0;firstArrow=true;
						for (i=4; i < np; i=i+8) {
							float startX=trackLines[i];float startY=trackLines[i+1];float endX=trackLines[i+2];float endY=trackLines[i+3];
							doit=false;
							float midX=(startX+endX)/2;float midY=(startY+endY)/2;
							if (lx==0 && ly==0) {lx=midX; ly=midY; }
							else {
								float dx=midX-lx;
								float dy=midY-ly;
								float distance=(float)Math.sqrt(dx*dx+dy*dy);
								if (distance>(firstArrow==true ? 0.25f : 1f)*minDistance) {firstArrow=false; doit=true; }
							}

							if (doit) {
								DrawTrackArrow(cv,pnt, startX,startY,endX,endY,arrowWidth,arrowLength);
								lx=midX;ly=midY;
							}


						}
					}
				}
				firstCall=false;
			}
			while(more==true);


		}

		pnt.setStrokeWidth(1);

	}


	/**
	 * Returns the lower-cased text after the last dot, or null when there is none. A leading dot
	 * alone (".gpx") or a trailing dot also gives null; "Track.GPX" gives "gpx".
	 */
	public static String getFileExtension(File file) {
		String name = file.getName();
		int lastIndexOf = name.lastIndexOf('.');
		if (lastIndexOf > 0 && lastIndexOf < name.length() - 1) {
			return name.substring(lastIndexOf + 1).toLowerCase();
		}
		return null;
	}

	public static String getFileExtensionStr(String filename) {
		int lastIndexOf = filename.lastIndexOf('.');
		if (lastIndexOf > 0 && lastIndexOf < filename.length() - 1) {
			return filename.substring(lastIndexOf + 1).toLowerCase();
		}
		return null;
	}




	/**
	 * Reads TrackLoadList.txt, one path per line relative to DataFilePath. It skips blank lines
	 * and lines starting with ';', and stops when the list passes 99 entries.
	 */
	public static void LoadUserTracks () {
		String s;

		s=Global.DataFilePath + "/TrackLoadList.txt";
		if (!Global.FileExists(s)) return;


		try
		{
			String fn;
			FileInputStream fs;
			fs = new FileInputStream (s);

			BufferedInputStream bis=new BufferedInputStream(fs);
			DataInputStream dis=new DataInputStream(bis);

			while((dis.available() !=0))
			{
				fn=dis.readLine().trim();


				if (fn.length()==0) continue;
				// The length check above must come first, since substring(0,1) throws on an empty
				// string.
				if (fn.substring(0,1).equals(";")) continue;

				fn=Global.DataFilePath + "/" + fn;
				if (Global.FileExists(fn)) {
					String upperName=fn.toUpperCase();


					if (upperName.endsWith(".GPX")) {
						// GPX files are handed to Gpx.decodeGPX_all without any list entry here;
						// the cap check below still counts NumUserTracks, so entries made during
						// that call also count.
						Gpx.decodeGPX_all(fn, 3);
					}
					else {


						// The value returned by cLib is stored as the track number for this list
						// entry.
						int ret = cLib.trLoadTrackFile(fn, Global.UserTrackPointReductionFactor);

						utListFileName[NumUserTracks] = fn;
						utListDesc[NumUserTracks] = fn;
						utListTn[NumUserTracks] = ret;
						utListFileType[NumUserTracks] = 0;
						NumUserTracks++;
					}
				}

				if (NumUserTracks > 99){
					break;
				}
			}

			fs.close ();
			bis.close ();
			dis.close ();

		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();


		}
		catch (IOException e)
		{

			e.printStackTrace();

		}


	}

	/**
	 * Scans the "Auto Load Tracks" folder and loads each .gpx and .plt file in the order that
	 * listFiles returns them. Any exception, including a null listing, ends loading silently.
	 */
	public static void LoadUserTracksFromFolder() {
		// Check directory for .plt and .gpx files then auto load
		String newFile;
		String fileExt;

		newFile=Global.DataFilePath +"/Auto Load Tracks";
		if (!Global.FileExists(newFile)) return;


		try {
			int reti=0;
			File sdCard = new File(Global.DataFilePath);
			File directory2 = new File (sdCard,"Auto Load Tracks");
			// Get all files in directory
			File[] files = directory2.listFiles();
			for (File file : files) {
				if (file.isFile()) { // Make sure it is a file.
					String fileName = file.getName();
					fileExt = TrackUnit.getFileExtension(file);
					if ("gpx".equals(fileExt)) {
						reti=Gpx.decodeGPX_all(Global.DataFilePath+"/Auto Load Tracks/" + fileName, 3);
						// The cap is rechecked after GPX decoding so the .plt branch does not
						// write past slot 99.
						if (NumUserTracks>99) return;
					}


					if ("plt".equals(fileExt)) {
						newFile=Global.DataFilePath +"/Auto Load Tracks/" + fileName;
						if (Global.FileExists(newFile))
							reti=cLib.trLoadTrackFile(newFile, Global.UserTrackPointReductionFactor);

						utListFileName[NumUserTracks]=newFile;
						// Unlike LoadUserTracks, entries loaded from the folder get an empty
						// description.
						utListDesc[NumUserTracks]="";
						utListTn[NumUserTracks]=reti;
						utListFileType[NumUserTracks]=0;
						NumUserTracks++;
						if (NumUserTracks>99) return;
					}
				}
			}
		} catch (Exception e) {
			return;
		}



	}


	/**
	 * Rewrites line index 4 of a .plt file with a new width and colour. It copies every line to
	 * temp.txt, then deletes the original and renames the copy into its place.
	 */
	public static void SaveUserTrack(int i, int lineWidth, int color) {

		if (!utListFileName[i].substring(utListFileName[i].lastIndexOf(".")).toUpperCase().equals(".PLT")) {
			Global.MainViewMessage(rs.rs("Save can only be done for VelreLia .plt files"));
			return;
		}

		try {
			BufferedReader br = null;
			BufferedWriter  bw =null;
			FileWriter fw  =null;

			File sdCard = new File(Global.DataFilePath);
			File file = new File(utListFileName[i]);
			File file2 = new File(sdCard,"temp.txt");


			file2.createNewFile();

			fw = new FileWriter(file2);

			br = new BufferedReader(new FileReader(file));
			bw = new BufferedWriter(fw);
			String line;
			int lineNum=0;

			while ((line = br.readLine()) != null) {
				// line 5 holds the track width and color
				if (lineNum==4) {
					String head =Global.CommaReadString(line,1,"");
					String tail=Global.CommaReadString(line,4,"");
					// The colour is packed with red and blue swapped and alpha 0, mirroring the
					// swap used when DrawUserTracks reads track colours.
					line=head+","+Global.int2str(lineWidth)+","+Global.int2str(Color.argb(0,Color.blue(color),Color.green(color),Color.red(color)))+","+tail;
				}
				bw.write(line);
				bw.write("\r\n");
				lineNum++;
			}
			br.close();
			bw.close();
			fw.close();

			// All streams are closed before the delete and rename.
			file.delete();


			file2.renameTo(file);

		} catch (IOException e) {

			e.printStackTrace();

		}




	}


	/**
	 * Writes the whole in-memory tail to a new time-stamped .plt file in TrackLogs, using the same
	 * header as WriteTrackLog. Points are written oldest first, and each line has latitude,
	 * longitude, section code and altitude in feet, without speed.
	 */
	public static void SaveTrackTail() {
		//.plt format Track tail

		String fileNameDateTime=Global.getFileNameDateTime("tt","plt");

		String s;
		String fullfilename;
		BufferedWriter out=null;

		fullfilename = Global.DataFilePath+ "/TrackLogs/" + fileNameDateTime;

		if (!Global.FileExists(fullfilename)) {

			if (!Global.FileExists(Global.DataFilePath+"/TrackLogs")) Global.MakeFolder(Global.DataFilePath+"/TrackLogs");

			// Create file with header
			try {

				out = new BufferedWriter(new FileWriter(fullfilename, false));
				out.write("VelreLia Track Point File Version 2.0");
				out.write("\r\n");
				out.write("WGS 84");
				out.write("\r\n");
				out.write("Altitude is in Feet");
				out.write("\r\n");
				out.write("Reserved 3");
				out.write("\r\n");
				out.write("0,2,255,OziCE Track Log File,1,,,,");

				Time today = new Time();  // Use current time
				today.setToNow();
				int dd2=Global.getTimeZoneBias();

				DecimalFormat df2 = new DecimalFormat("#");
				s = df2.format(dd2);
				out.write(s);

				out.write("\r\n");
				out.write("0");
				out.write("\r\n");
				out.flush();

			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (out != null) {
					try {out.close(); } catch (IOException e) {}
				}
			}

		}

		// Append the points
		try {

			out = new BufferedWriter(new FileWriter(fullfilename, true));

			// Only slots 0..2999 are written; the duplicate in slot 3000 is left out.
			for (int ii=0; ii<3000;ii++) {

				double lat,lon,alt;
				int cnum;
				lat=trackLat[ii];
				lon=trackLon[ii];
				alt=trackAlt[ii];
				// Negative altitudes are written as 0.
				if (alt<0) alt=0;
				alt *= 3.28084; //convert to feet


				cnum=trackCode[ii];

				DecimalFormat df = new DecimalFormat("#.#######");


				// Empty slots are zeroed by InitTrackLogs, so lat+lon of 0 marks them and they are
				// skipped.
				if (lat+lon !=0) {

					String str = df.format(lat);
					str = str.replace(',','.');
					s = str + ",";

					str = df.format(lon);
					str = str.replace(',','.');
					s = s + str + ",";

					DecimalFormat df2 = new DecimalFormat("#");
					s = s + df2.format(cnum) + ",";

					DecimalFormat df3 = new DecimalFormat("#.#");
					str = df3.format(alt);
					str = str.replace(',','.');
					out.write(s + str + ",");

					out.write("\r\n");

				}
			}
			out.flush();

		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {out.close(); } catch (IOException e) {}
			}
		}
	}



	/**
	 * Replaces the tail with up to 3000 points from a fixed file in "Auto Load Tracks" and saves
	 * it through cLib. Points fill slots from 0 upward, altitude is turned from feet back to
	 * metres and speed is set to 0.
	 */
	public static void LoadUserTrack2TrackTail() {

		try
		{
			File sdCard = new File(Global.DataFilePath+ "/Auto Load Tracks");
			File file = new File (sdCard,"aaa_alt_test_4.plt");

			BufferedReader br = new BufferedReader(new FileReader(file));
			int i; String s;


			for (i=0;i<3000; i++) {
				trackLat[i]=0;
				trackLon[i]=0;
				trackAlt[i]=0;
				trackSpeed[i]=0;
				trackCode[i]=0;
			}

			//skip the first 6.
			for (i=0; i <6; ++i) {

				br.readLine();
			}

			i=0;

			while (i < 3000 && (s = br.readLine()) != null)
			{

				String s1s,s2s,s3s,s4s    ;
				// Fields 1 to 4 are latitude, longitude, section code and altitude in feet, the
				// order WriteTrackLog and SaveTrackTail use.
				s1s=Global.CommaReadString(s,1,"");
				s2s=Global.CommaReadString(s,2,"");
				s3s=Global.CommaReadString(s,3,"");
				s4s=Global.CommaReadString(s,4,"");

				double lat,lon,alt;
				int code;

				lat=Double.parseDouble(s1s);
				lon=Double.parseDouble(s2s);
				code=(int)Double.parseDouble(s3s);
				alt=Double.parseDouble(s4s);

				trackLat[i]=lat;
				trackLon[i]=lon;

				if (alt<0) alt=0;
				// Negative values were clamped to 0 first. Example: 328.1 ft becomes about 100.0
				// m.
				alt=alt * 0.3048;  //convert to meters
				trackAlt[i]=alt;
				trackCode[i]=code;
				trackSpeed[i]=0;

				i++;

			}
			br.close();

			cLib.trSaveTrackTail(trackCode,trackLat,trackLon,trackAlt,trackSpeed);
		}
		catch (IOException e)
		{

			e.printStackTrace();

		}

	}


}
