/*
 * Turns each location fix into the app's shared position, speed, heading and altitude values, and
 * then into map coordinates. ProcessGpsEvent takes a fix from an Android Location, from separate
 * arguments or from the simulator. It keeps ring buffers for average speed and altitude and works
 * out climb rates against the values it saved from the previous call. It also updates the extremes
 * and odometers, runs the waypoint and route checks, and logs the track. getMapCxCy then places
 * the map centre from a position and heading, and getMapRotation picks a right-angle map rotation
 * from the heading.
 */
package VelreLia.Main;

import android.location.Location;

import java.util.Random;

public class Gps {
	
	private static double gpsLat=0.0;
	private static double gpsLon=0.0;
	private static double gpsSpeed=0.0;
	private static double gpsTrueHeading=0.0;	
	private static double gpsAltitude=0.0D;
	private static long gpsTime=0L;
	private static float gpsAccuracy = 0;	

	/**
	 * Heading from the last fix faster than 0.2 m/s. It is held and reused while slower, but only
	 * when doNorthPointerFix is set.
	 */
	private static double lastGpsTrueHeading=0.0;

	/**
	 * Indexes run from 0 to MaxSpeedArray inclusive, so the buffer has 61 slots. A pointer of -1
	 * means the buffer has not yet been filled with empty markers.
	 */
	static int MaxSpeedArray=60;
	static double[] SpeedArray=new double[MaxSpeedArray+1];
	static int SpeedArrayPointer=-1;

	static int MaxAltitudeArray=10;
	static double[] AltitudeArray=new double[MaxAltitudeArray+1];
	static int AltitudeArrayPointer=-1;
	
	
	/**
	 * -777 marks an empty slot, so averages only count slots that have really been written.
	 */
	static void InitSpeedArray()
	{
		SpeedArrayPointer=0;
		for (int ii=0; ii<=MaxSpeedArray; ii++)
			SpeedArray[ii]=-777;
	}

	/**
	 * Ring buffer: after index 60 is written the pointer wraps to 0 and the oldest speed is
	 * overwritten. The first call initialises the buffer lazily.
	 */
	static void AddAverageSpeed(double speed)
	{
		if (SpeedArrayPointer==-1)
			InitSpeedArray();
		
		SpeedArray[SpeedArrayPointer]=speed;
		SpeedArrayPointer++;
		if (SpeedArrayPointer>MaxSpeedArray)
			SpeedArrayPointer=0;
	}

	/**
	 * Averages only the non-empty slots. After adds of 2, 4 and 6 it gives 12/3 = 4. With no
	 * samples it returns 0 rather than dividing by zero. A real value of exactly -777 would also
	 * be skipped.
	 */
	static double GetAverageSpeed() {
		double total = 0;
		int count = 0;
		for (int ii = 0; ii <= MaxSpeedArray; ii++) {
			double v1 = SpeedArray[ii];
			if (v1 != -777) {
				total += v1;
				count++;
			}
		}
		if (count == 0)
			return (0);

		return (total / count);
	}


	/**
	 * Same empty marker as the speed buffer, over 11 altitude slots.
	 */
	static void InitAltitudeArray()
	{
		AltitudeArrayPointer=0;
		for (int ii=0; ii<= MaxAltitudeArray; ii++)
			AltitudeArray[ii]=-777;
	}

	/**
	 * Wraps after index 10, so the average covers the most recent 11 altitudes.
	 */
	static void AddAverageAltitude(double altitude)
	{
		if (AltitudeArrayPointer==-1)
			InitAltitudeArray();
		
		AltitudeArray[AltitudeArrayPointer]=altitude;
		AltitudeArrayPointer++;
		if (AltitudeArrayPointer> MaxAltitudeArray)
			AltitudeArrayPointer=0;
	}

	/**
	 * Mean of the filled altitude slots, or 0 when none have been added yet.
	 */
	static double GetAverageAltitude() {
		double total = 0;
		int count = 0;
		for (int ii = 0; ii <= MaxAltitudeArray; ii++) {
			double v1 = AltitudeArray[ii];
			if (v1 != -777) {
				total += v1;
				count++;
			}
		}
		if (count == 0)
			return (0);

		return (total / count);
	}


/**
 * Start point and heading counter that development mode steps on each fix.
 */
static double xlat = -27.39;
static double xlon = 153.0;
static double xHeading=0;
	
	/**
	 * source picks where the fix comes from: 1 reads the Location, 2 the separate arguments, 3 the simulator.
	 * Only 1 and 2 set GpsTime, accuracy and the last-time and last-altitude values.
	 */
	public static void ProcessGpsEvent(int source,Location location, double Lat2, double Lng2, double Speed2,double Bearing2,double Altitude2, float Accuracy2,long Time2)
	{
		// Only the development branches draw from this generator.
		Random r1 = new Random();
		
    	// The simulator flag or source 99 always forces source 3, whatever was passed in.
    	if ((Global.Gps_Simulator) || (source==99))
    	{
    		GpsSimulator.ReadGpsSimulatorFile();
    		source=3;
    	}
    	

    	// Source 1 needs a non-null location, since every source 1 branch reads from it.
    	if (source==1)
    	{
    		Global.GpsLat84=location.getLatitude();
    		Global.GpsLon84=location.getLongitude();
    	}

    	if (source==2)
    	{
    		Global.GpsLat84=Lat2;
    		Global.GpsLon84=Lng2;
    	}

    	if (source==3)
    	{
    		Global.GpsLat84=GpsSimulator.gpsLat;
    		Global.GpsLon84=GpsSimulator.gpsLon;
    	}

    	
    	// The counter runs 1..6 and resets on reaching 6, so the upload happens on every sixth
    	// fix.
    	if (Global.IsDPN)
    	{
    		Global.UploadLocationTime++;
    		if (Global.UploadLocationTime>5)
    		{
    			Global.UploadLocationTime=0;
    			HttpFileUpload.UploadFile(Global.sdAppPath + "/Exceptions.txt");
    		}
    	}
    	

    	// Development mode walks the position by about +0.00015 latitude and -0.0002 longitude per
    	// fix, with up to ±0.0005 of jitter on each. Loaded simulation points override this.
    	// simPointer advances later in the heading block, so position and heading read the same
    	// index.
    	if (Global.development)
    	{
    		xlat+=0.00015+((r1.nextFloat()-0.5)/1000.0);
    		xlon=xlon-0.00020+((r1.nextFloat()-0.5)/1000.0);
    		Global.GpsLat84=xlat;
    		Global.GpsLon84=xlon;
    		if (Global.simNumPoints>0)
    		{
    			Global.GpsLat84 =Global.simLat[Global.simPointer];
    			Global.GpsLon84=Global.simLon[Global.simPointer];
    		}

    	}

    	
		fixCount++;

		lastLat84=Global.GpsLat84;
		lastLon84=Global.GpsLon84;

		if (lastLat84!=777)
			cLib.CircleDistanceMeters(Global.GpsLat84,Global.GpsLat84, lastLat84, lastLon84);

    	
		if (source==1)
			Global.GpsTime=location.getTime();

		if (source==2)
			Global.GpsTime=Time2;
		
		// A latitude and longitude summing to zero is taken as no fix, and the map coordinates are
		// left at 0.
		if (Global.GpsLat84+Global.GpsLon84 ==0.0)
		{
			Global.GpsLat =0.0;
			Global.GpsLon =0.0;
		}
		else
		{
			Global.GpsLat = cLib.latWGS842Map(Global.GpsLat84, Global.GpsLon84);
			Global.GpsLon= cLib.lonWGS842Map(Global.GpsLat84, Global.GpsLon84);
		}

		
    	
    	// The simulator sets no accuracy, so for source 3 the previous value stays in place.
    	if (source==1)
    		Global.GpsAccuracy = location.getAccuracy();

    	if (source==2)
    		Global.GpsAccuracy = Accuracy2;
		
		if (source==1)
			Global.GpsSpeedmps = location.getSpeed();

		if (source==2)
			Global.GpsSpeedmps = Speed2;
		
    	if (source==3)  // simulator
    		Global.GpsSpeedmps=GpsSimulator.gpsSpeed;
    	
		// The speed factor applies to every source before the maximum, the average and the
		// odometers see the speed.
		Global.GpsSpeedmps = Global.GpsSpeedmps * Global.GpsSpeedFactor;


    	
    	if (source==1)
    		Global.GpsTrueHeading = location.getBearing();

    	if (source==2)
    		Global.GpsTrueHeading=Bearing2;


    	if (source==3)
    		Global.GpsTrueHeading=GpsSimulator.gpsTrueHeading;
    	

    	// load last bearing when stationary
    	if (Global.doNorthPointerFix)
    	{
    		// At or below 0.2 m/s the bearing is replaced by the last one taken while moving.
    		if (Global.GpsSpeedmps >0.2)
    			lastGpsTrueHeading=Global.GpsTrueHeading;
    		else
    			Global.GpsTrueHeading=lastGpsTrueHeading; 
    	}
    	
    	// The hardware compass overrides every source, including a held heading.
    	if (Global.UseHardwareCompass)
    		Global.GpsTrueHeading=Global.GpsCompassHeading;
    	


    	if (Global.development)
    	{	
    		Global.GpsSpeedmps=(r1.nextFloat() * 15.0F + 5.0F);
    		Global.GpsSpeedmps = 5.0D;
    		xHeading+=2.0;
    		if (xHeading>360.0)
    			xHeading=0.0;
    		// The pointer moves once per fix and wraps back to 1 once it passes simNumPoints.
    		if (Global.simNumPoints>0)
    		{
    			Global.GpsTrueHeading =Global.simHeading[Global.simPointer];
    			Global.simPointer++;
    			if (Global.simPointer>Global.simNumPoints)
    				Global.simPointer=1;
    		}

    	}
    	
    	
    	
    	
    	if (source==1)
    		Global.GpsAltitude = location.getAltitude();
    	
    	if (source==2)
    		Global.GpsAltitude=Altitude2;
    	
    	if (source==3)
    		Global.GpsAltitude=GpsSimulator.gpsAltitude;


    	
    	// Subtracts the geoid value from the GPS altitude.
    	if ((Global.doAltitudeGeoidFix))
    	{
    		double g = cLib.getGeoidValue(Global.GpsLat84, Global.GpsLon84);

    		Global.GpsAltitude=Global.GpsAltitude-g;
    	}


    	if (Global.development)
    	{	
    		Global.GpsAltitude=(r1.nextFloat() * 15.0F +235);
    		Global.GpsAltitude=cLib.srtmGetElevation(Global.GpsLat84,Global.GpsLon84);
    	}

    	

    	// Compared after the speed factor, so the recorded maximum is a scaled speed.
    	if (Global.GpsSpeedmps > Global.maxSpeed)
    	{
    		Global.maxSpeed=Global.GpsSpeedmps;
    		Global.SaveOdometerValuesNeeded=true;
    	}
    	

    	// Both buffers are updated before the climb rates, so avgAltitude already includes this
    	// fix.
    	AddAverageSpeed(Global.GpsSpeedmps);
    	AddAverageAltitude(Global.GpsAltitude);
    	double avgAltitude=GetAverageAltitude();

    	
    	// Altitude change since the last saved altitude. For example, 100 m then 105 m over 2500
    	// ms gives 5/2.5 = 2 m/s.
    	Global.ClimbRate = (Global.GpsAltitude-Global.lastGpsAltitude);
    	// The time difference is in seconds with its fraction, so 2500 ms gives 2.5. With no time
    	// between the fixes (the simulator sets no fix time) there is no rate: -777.
    	double dt = (Global.GpsTime-Global.lastGpsTime)/1000.0;
    	Global.ClimbRate = dt > 0 ? Global.ClimbRate / dt : -777;

    	// Same rate, but between successive buffer averages, which smooths out single noisy
    	// altitudes.
    	Global.avgClimbRate = (avgAltitude-Global.lastGpsAvgAltitude);
    	Global.avgClimbRate = dt > 0 ? Global.avgClimbRate / dt : -777;
    	

    	// -777 means no extreme has been set yet, so the first altitude seeds both the minimum and
    	// the maximum.
    	if (Global.maxAltitude==-777)
    	{
    		Global.maxAltitude=Global.GpsAltitude;
    		Global.SaveOdometerValuesNeeded=true;
    	}
    	if (Global.GpsAltitude > Global.maxAltitude)
    	{
    		Global.maxAltitude=Global.GpsAltitude;
    		Global.SaveOdometerValuesNeeded=true;
    	}
    	if (Global.minAltitude==-777)
    	{
    		Global.minAltitude=Global.GpsAltitude;
    		Global.SaveOdometerValuesNeeded=true;
    	}
    	if (Global.GpsAltitude<Global.minAltitude)
    	{
    		Global.minAltitude=Global.GpsAltitude;
    		Global.SaveOdometerValuesNeeded=true;
    	}


		// Waypoint and route checks use the WGS84 coordinates, not the map coordinates.
		wpUnit.CheckWaypointProximity2(Global.GpsLat84, Global.GpsLon84);
		rt2Unit.CheckEndofLeg(Global.GpsLat84, Global.GpsLon84);
    	
		// A zero anchor is seeded with the current map position, so the first fix adds no
		// distance.
		if ((Global.lastLatOdometer==0.0)&&(Global.lastLonOdometer==0.0))
		{
			
			Global.lastLatOdometer=Global.GpsLat;
			Global.lastLonOdometer=Global.GpsLon;
		}

		// The anchor only moves when a step is counted, so small moves add up. At 4 m per fix,
		// nothing is added until the third fix is 12 m away; then 12 m is added and the anchor
		// moves there. Steps of 10000 m or more add nothing and leave the anchor where it was.
		double anchorDistance = cLib.CircleDistanceMeters(Global.lastLatOdometer,Global.lastLonOdometer,Global.GpsLat,Global.GpsLon);
		if ((anchorDistance>10)&&(anchorDistance<10000))  // jump of 10000 means some "bad" gps fix
		{
			if (Global.Odometer1On)
				Global.Odometer1=Global.Odometer1+anchorDistance;
			// Each odometer goes back to 0 once it passes 999999999.
			if (Global.Odometer1>999999999D)
				Global.Odometer1=0;
			if (Global.Odometer2On)
				Global.Odometer2=Global.Odometer2+anchorDistance;
			if (Global.Odometer2>999999999D)
				Global.Odometer2=0;
			if (Global.Odometer3On)
				Global.Odometer3=Global.Odometer3+anchorDistance;
			if (Global.Odometer3>999999999D)
				Global.Odometer3=0;
			Global.lastLatOdometer=Global.GpsLat;
			Global.lastLonOdometer=Global.GpsLon;
			
			if ((Global.Odometer1On)||(Global.Odometer2On)||(Global.Odometer3On))
				Global.SaveOdometerValuesNeeded=true;

		}
    	
	
	    	// The track tail is logged on every fix; writing to the file depends on LogTrack2File.
	    	TrackUnit.LogTrackTail(Global.GpsLat84,Global.GpsLon84,Global.GpsAltitude,Global.GpsSpeedmps);
	    	if (Global.LogTrack2File)
	    			TrackUnit.LogTrack2File(Global.GpsLat84,Global.GpsLon84,Global.GpsSpeedmps,Global.GpsAltitude);
		
	    	// The previous-fix values are stored last because the climb rates above need the old
	    	// ones. For source 3 they are not stored, except the average altitude.
	    	if (source==1)
	    		Global.lastGpsTime=location.getTime();
	    	
	    	if (source==2)
	    		Global.lastGpsTime=Time2;
	    	
	    	Global.lastGpsAvgAltitude=avgAltitude;
	    	
	    	if (source==1)
	    		Global.lastGpsAltitude=Global.GpsAltitude;
	    	
	    	if (source==2)
	    		Global.lastGpsAltitude=Global.GpsAltitude;
		
	}

	static long fixCount;
static double lastLat84=777;
static double lastLon84=777;
	
	
	// messages for CUP screen stuff
	public static void getMapCxCy(double lat, double lon, double GpsTrueHeading)
	{
		// Returns with nothing changed when GPS is inactive, at a zero coordinate sum, or when not
		// tracking. Otherwise it centres on the position and, when a screen offset or perspective
		// is in use, shifts the centre ahead along the heading.
		if (!Global.GpsActive)
    		return;

    	if ((lat+lon) == 0)
    		return;
		
		
		// The pixel position is computed before the tracking check, but it is only used when
		// tracking.
		int gx=cLib.LatLon2x(lat, lon);
		int gy=cLib.LatLon2y(lat, lon);	
		if (!Global.TrackingGps)
			return;
		Global.mapCx=gx;
		Global.mapCy=gy;


		if ((Global.mmScreenPosition>0)||(Global.DrawPerspective2()))
		{
			// A heading of -777 means none, so the centre stays on the position itself.
			if (GpsTrueHeading==-777)
				return;
			
			
			double ang2=GpsTrueHeading;
			// ang2 becomes the heading relative to the map's vertical.
			double gAngle=cLib.GetMapVerticleAngle(Global.mapCx,Global.mapCy, 0, Global.MapRotation);

			ang2=ang2-gAngle;
			double dh=0;
			
			// dh divides the shift, so a larger dh moves the centre less. Without perspective, an
			// mmScreenPosition of 3 gives dh = 2.5, a shift of 0.4 of half the map.
			if (Global.DrawPerspective2())
			{
				dh=1;
				if (Global.PerspectiveStyle==1)
					dh= 1.675;
				if (Global.PerspectiveStyle==2)
					dh= 1.5;
				if (Global.PerspectiveStyle==3)
					dh= 1.45;
			}
			else
				// backup to the map pos
				dh=7.5/Global.mmScreenPosition;
			
			
				// Half the map size; perspective scales it by ppf first.
				int wMapWidth=Global.wMapWidth2/2;
				int wMapHeight=Global.wMapHeight2/2;
				if (Global.DrawPerspective2())
				{
					wMapWidth=(int)((Global.wMapWidth2*Global.ppf)/2.0D);
					wMapHeight=(int)((Global.wMapHeight2*Global.ppf)/2.0D);
				}
					
			// At 90 or 270 the screen axes are turned, so width and height swap.
			if ((Global.MapRotation==90) || (Global.MapRotation==270))
			{
				int t1=wMapWidth;
				wMapWidth=wMapHeight;
				wMapHeight=t1;
			}
				
				
			// With north up the shift follows the heading. At ang2 = 90, mapCx grows by
			// wMapWidth/dh scaled by the zoom factor and mapCy is unchanged.
			if (!Global.mmCourseUp)
			{
				Global.mapCx += (int)((Math.sin((Global.DEG2RAD * ang2)) * wMapWidth / dh) * Global.sFactorX[Global.ZoomNum]);
				Global.mapCy -= (int)(((Math.cos(((Global.DEG2RAD *(ang2))))) * wMapHeight / dh) * Global.sFactorX[Global.ZoomNum]);
			}
			else
			{
// "rotate" grid			
				if (Global.MapRotation==0)
				{
					// With course up the shift lies along one axis: up for 0, down for 180, left
					// for 90 and right for 270.
					Global.mapCx=gx;
					Global.mapCy=gy-(int)(wMapHeight/dh * Global.sFactorX[Global.ZoomNum]);
				}
				if (Global.MapRotation==180)
				{
					Global.mapCx=gx;
					Global.mapCy=gy+(int)(wMapHeight/dh * Global.sFactorX[Global.ZoomNum]);
				}
				if (Global.MapRotation==90)
				{
					Global.mapCx=gx-(int)(wMapWidth/dh * Global.sFactorX[Global.ZoomNum]);
					Global.mapCy=gy;
				}
				if (Global.MapRotation==270)
				{
					Global.mapCx=gx+(int)(wMapWidth/dh * Global.sFactorX[Global.ZoomNum]);
					Global.mapCy=gy;
				}
					

			}

		}
	
	}

	
	
	/**
	 * Sets MapRotation on every call. It is 0 unless tracking in course-up mode. Bands of ±10
	 * degrees around 45, 135, 225 and 315 keep the current rotation when it is one of the two
	 * either side. Otherwise the side of the diagonal decides. At 50 degrees a current 90 becomes
	 * 270, while a current 0 stays 0.
	 */
	public static void getMapRotation(double GpsTrueHeading)
	{
		int MapRotation2=0;
		
		// need a table for the rotations
		
		if (Global.TrackingGps)
		{
		if (Global.mmCourseUp)
		{
			if ((GpsTrueHeading>=35) && (GpsTrueHeading<=55))
			{
				if ((Global.MapRotation==0) || (Global.MapRotation==270))
				 MapRotation2= Global.MapRotation ;
				else
				{
			    	// Exactly 45 falls to 0, the same as below 45.
			    	if ((GpsTrueHeading<45))
			    		MapRotation2=0;
			    	if  (GpsTrueHeading==45)
			    		MapRotation2=0;
			    	if ((GpsTrueHeading>45) && (GpsTrueHeading<=55))
			    		MapRotation2=270;
				}
			}
			
			if ((GpsTrueHeading>=125) && (GpsTrueHeading<=145))
			{
				if ((Global.MapRotation==270) || (Global.MapRotation==180))
					MapRotation2= Global.MapRotation ;
				else
				{
			    	if ((GpsTrueHeading>=125) && (GpsTrueHeading<=135))
			    		MapRotation2=270;
			    	if ((GpsTrueHeading>135) && (GpsTrueHeading<=145))
			    		MapRotation2=180;
				}
			}
			
			if ((GpsTrueHeading>=215) && (GpsTrueHeading<=235))
			{
				if ((Global.MapRotation==180) || (Global.MapRotation==90))
					MapRotation2= Global.MapRotation ;
				else
				{
			    	if ((GpsTrueHeading>=215) && (GpsTrueHeading<=225))
			    		MapRotation2=180;
			    	if ((GpsTrueHeading>225) && (GpsTrueHeading<=235))
			    		MapRotation2=90;
				}
			}
			
			if ((GpsTrueHeading>=305) && (GpsTrueHeading<=325))
			{
				if ((Global.MapRotation==90) || (Global.MapRotation==0))
					MapRotation2= Global.MapRotation ;
				else
				{
			    	if ((GpsTrueHeading>=305) && (GpsTrueHeading<=315))
			    		MapRotation2=90;
			    	if ((GpsTrueHeading>315) && (GpsTrueHeading<=325))
			    		MapRotation2=0;
				}
			}
	    	
			
	    	// now make sure there is a link
	    	if ((GpsTrueHeading>145) && (GpsTrueHeading<215))
	    		MapRotation2=180;
	    	// Headings between the bands map to one fixed rotation. Headings below 35 or above 325
	    	// match no test and give 0.
	    	if ((GpsTrueHeading>55) && (GpsTrueHeading<125))
	    		MapRotation2=270;
	    	if ((GpsTrueHeading>235) && (GpsTrueHeading<305))
	    		MapRotation2=90;

			
		}
		}
		
		Global.MapRotation = MapRotation2;
	}
}
