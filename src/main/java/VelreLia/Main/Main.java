/*
 * Starts the app and runs its main screen. onCreate checks storage and permission state, builds
 * the MainView, and registers the sensor and broadcast listeners. It then works through the
 * permission chain (onRequestPermissionsResult, RunMain1, RunMain2, RunMain3), which ends in
 * RunMain. RunMain sets the storage paths and, on first launch, collects device identifiers and
 * starts StartupSplashThread, whose DoStartUp loads assets, settings, maps, waypoints and tracks
 * off the UI thread and then posts message 40 so that onEndStartUp starts the one-second
 * ParUpdateTimer loop. Shared state lives mostly in static Global fields, with Global.StartingUp
 * deciding which callbacks act until DoStartUp clears it, while other code reaches the UI through
 * messageHandler's numeric codes.
 */
package VelreLia.Main;

import VelreLia.Main.util.ObfuscatedString;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.GnssStatus;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.StrictMode;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.format.Time;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Surface;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class Main extends Activity {

    /**
     * Created and started in RunMain on first launch; when its countdown of
     * Global.MapButtonTimeout milliseconds ends, it switches Global.MapButtonsOn off.
     */
    static MapButtonTimer MapButtonCounter;
    /**
     * Set in RunMain only when the internal receiver (GpsType 1) is used, and gpsListener reads
     * satellite status through it, so it is null before then.
     */
    public static LocationManager lm;
    /**
     * Carries the one-second reposts of ParUpdateTimer; onEndStartUp posts the first run after
     * startup loading has finished.
     */
    private static Handler mhandler = new Handler();
    public static Toast Message = null;
    /**
     * Counts fixes accepted by MyLocationListener and is used to space out the Starlink download
     * test.
     */
    static long fixCount = 0;
    /**
     * Runs once a second on mhandler. It marks GPS inactive when fixes stop arriving and redraws
     * the map while no fix is coming in, since fixes trigger their own redraws in
     * MyLocationListener. It also refreshes the window title when the loaded map changes, then
     * reposts itself.
     */
    private static Runnable ParUpdateTimer = new Runnable()
    {
        public void run()
        {
        	if (Global.debug25) Global.WriteException("mrun 1");
        	
            // Returning here skips the repost at the end, so the loop stops. The loop keeps
            // running because onEndStartUp first posts it only after DoStartUp has already set
            // StartingUp to false.
            if(Global.StartingUp == true) return;
            if(Global.GpsActive==true){
            	
            	// A fix older than 20000 ms marks GPS inactive. Example: last fix at 10,000 ms and
            	// now at 31,000 ms gives 21,000, which is over the limit, so GpsActive becomes
            	// false and the next tick takes the redraw branch.
            	long t1 = System.currentTimeMillis();
                long elapsedTimeMillis = t1-Global.lastGpsTimeSystem;
                if(elapsedTimeMillis>20000) Global.GpsActive=false;
            }
            else
            {
            	if(Global.DrawSuspend==false && Global.DrawMapOnly==false)
            	{
            		// DrawLevel 1 is used for a plain redraw, and maps with MapLoadedType 3 get
            		// DrawLevel 3 instead; MyLocationListener makes the same choice before its own
            		// redraw.
            		Global.DrawLevel = 1;
            		if(Global.MapLoadedType==3) Global.DrawLevel = 3;
            		MainView.RefreshScreen();
            	}
            }
            if (Global.debug25) Global.WriteException("mrun 2");
            
            // The title is rebuilt when the open map file differs from the one last shown, or when
            // other code sets DrawTitleNeeded. Storing lastMapFileName afterwards keeps this block
            // from running every second.
            if(Global.lastMapFileName.equals(Global.MapFileName) == false || Global.DrawTitleNeeded==true)
            {
            	Global.DrawTitleNeeded = false;
                String mapName="";
                mapName = mapName + cLib.getMapName();
                // The title belongs to the activity that owns Global.MapView, so the view's
                // context is cast back to Main.
                Main TheView = (Main)Global.MapView.getContext();
                TheView.setTitle(mapName);
                Global.lastMapFileName=Global.MapFileName;
            }
            
            if (Global.debug25) Global.WriteException("mrun 3");
            
            mhandler.postDelayed(this,1000);
            
            if (Global.debug25) Global.WriteException("mrun 4");
        }  
    };

    /**
     * Receives internal GPS fixes, which RunMain requests with zero minimum time and distance.
     * Fixes are ignored while StartingUp is true. Otherwise each fix refreshes the fields
     * ParUpdateTimer checks and goes to Gps.ProcessGpsEvent; when tracking is on, it can also
     * switch maps, rotate the map and redraw.
     */
    public static final LocationListener MyLocationListener = new LocationListener() {
    
		@Override
        public void onLocationChanged(Location location) {
    		if (Global.debug25) Global.WriteException("loc 1");
    		
            if (location != null) {
            	if (Global.StartingUp == true) return;
            	
            	// fixCount counts fixes and is reset to 0 after 120.
            	fixCount=fixCount+1;
            	// ParUpdateTimer's 20-second check reads these timestamps and flags, and setting
            	// GpsActive also stops its idle-redraw branch.
            	Global.lastGpsTimeSystem = System.currentTimeMillis();            	
            	Global.GpsActive=true;
            	Global.GpsStarted=true;
            	
            	// The satellite count comes from the provider's extras under the key "satellites".
            	// A missing key reads as 0, and a count of 0 leaves the previous GpsNumSats in
            	// place.
            	Bundle bun = location.getExtras(); 
            	if (bun != null) {
	            	int nsat=bun.getInt("satellites");
	            	if(nsat>0) Global.GpsNumSats=nsat;
            	}
            	
            	// Only GpsType 1 forwards the fix for processing; with other types this listener
            	// still updates the liveness fields above.
            	if(Global.GpsType==1){
            		Gps.ProcessGpsEvent(1,location,0,0,0,0,0,0,0);
            	}
            	
	        	if(Global.TrackingGps==true)
	        	{
	        		
	        		// The map check and the rotation use whatever Global.GpsLat84, GpsLon84 and
	        		// GpsTrueHeading hold at this point, before the redraw below.
	        		MapSearch.mmCheck4NewMap(Global.GpsLat84,Global.GpsLon84);
	        		Gps.getMapRotation(Global.GpsTrueHeading);
	        		
	        		if(Global.DrawSuspend==false && Global.DrawMapOnly==false)
	            	{
	            		Global.DrawLevel = 1;
	            		if(Global.MapLoadedType==3) Global.DrawLevel = 3;
	            		MainView.RefreshScreen();
	            	}
	        		
	        	}
	        	if(Global.ALPHAtextExpired==476548){
	        		int counter=Global.ALPHAtextExpiredCounter;
	        	}
	        	// fixCount is incremented before this check, so the reset happens on the 121st
	        	// fix: 120 > 120 is false, 121 > 120 is true. At one fix per second, for example,
	        	// Ping.TestDownload then runs about every two minutes when UseStarlink is set.
	        	if(fixCount>120) {
	        		fixCount=0;
	        		if(Global.UseStarlink) {
	        			Ping.TestDownload();
	        		}

	        	}
	        			
            }
        	if (Global.debug25) Global.WriteException("loc 2");
        }
        public void onProviderDisabled(String provider) {
        }
        public void onProviderEnabled(String provider) {
        }
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }
    };
    
    /**
     * Tracks whether the GPS engine is running, through the older GpsStatus API: a STOPPED event
     * clears GpsStarted and FIRST_FIX sets it. Satellite status events return at once. Any
     * exception from getGpsStatus, including one caused by lm still being null, is caught and ends
     * the call.
     */
    private static final GpsStatus.Listener gpsListener = new GpsStatus.Listener() {
		public void onGpsStatusChanged(int event) {
			if (Global.debug25) Global.WriteException("gstat 1");
			GpsStatus status;
			try {
				status = lm.getGpsStatus(null);
			} catch (Exception e) {
				return;
			}
			if (status == null) {
				return;
			}
			switch (event) {
			case GpsStatus.GPS_EVENT_STOPPED:
				Global.GpsStarted = false;
				break;
			case GpsStatus.GPS_EVENT_FIRST_FIX:
				Global.GpsStarted = true;
				break;
			case GpsStatus.GPS_EVENT_SATELLITE_STATUS:
				return;
			}	
			if (Global.debug25) Global.WriteException("gstat 2");
		}
    };
    
    /**
     * Dispatches UI work by msg.what, so background code such as StartupSplashThread, RunMain and
     * onEndStartUp sends empty messages here instead of touching views itself. The no-argument
     * Handler runs these on the looper that was current when this class was initialized.
     */
    static Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            
            if (Global.debug25) Global.WriteException("mh 1");
            
            
            // Codes 330 and 331 acquire and release the screen wake lock. WakeLockIsOn guards both
            // so that acquire and release stay paired: a default wake lock is reference counted,
            // and an extra release throws, which the catch would only log.
            if(msg.what==330){
            	try{
                	if(Global.cfgWakeLockOn==true && Global.WakeLockIsOn==false){
                		Global.WakeLockIsOn=true;
                		Global.wakeLock.acquire();
                	}
	            } catch (Exception e) {
	            	e.printStackTrace();
	    		}
            }
            
            if(msg.what==331){
            	try
            	{
	              	if(Global.WakeLockIsOn==true){
	              		Global.WakeLockIsOn=false;
	              		Global.wakeLock.release();
	              	}
	            } catch (Exception e) {
	            	e.printStackTrace();
	    		}
            }
        
            // Code 700 opens the most-recently-used map list activity from the MapView's context.
            if(msg.what==700)
            {
            	Intent i = new Intent(Global.MapView.getContext(), MruMapList.class);
            	Global.MapView.getContext().startActivity(i);
            }            
            // StartupSplashThread sends 40 after DoStartUp returns, so onEndStartUp runs on this
            // handler's thread once startup loading is done.
            if(msg.what==40)
            {
            	onEndStartUp();            	
            }
            if(msg.what==4) MainView.RefreshScreen();
            // Code 5 redraws at DrawLevel 1 and then asks Global to fetch tiles in the background.
            if(msg.what==5) {
            	Global.DrawLevel = 1;
            	MainView.RefreshScreen();
            	Global.backgroundGetTiles();	
            }
            // RunMain sends 54330 when the saved map path does not exist and has been reset to the
            // default Maps folder.
            if(msg.what==54330){
		        	   String MessageText=rs.rs("The Map File Path is incorrect and has been reset. Please change Path in Configuration");
		    	       AlertDialog.Builder builder1 = new AlertDialog.Builder(Global.MapView.getContext());
			           builder1.setMessage(MessageText)
					   .setCancelable(false)
			           .setNegativeButton(rs.rs("Close"),new DialogInterface.OnClickListener()
							   {
							   public void onClick(DialogInterface dialog, int id)
							   {
								dialog.cancel();
							   }
							   }
					   );
			           AlertDialog alert1 = builder1.create();
					   alert1.show();
            }
            // onEndStartUp sends 1263 when Global.check4Update returns 1.
            if(msg.what==1263){
		        	
		        	   String MessageText=rs.rs(rs.NewVersion);
		        	   AlertDialog.Builder builder3 = new AlertDialog.Builder(Global.MapView.getContext());
			           builder3.setMessage(MessageText)
			           .setCancelable(false)
			           .setNegativeButton(rs.rs("Close"),new DialogInterface.OnClickListener()
							   {
							   public void onClick(DialogInterface dialog, int id)
							   {
								dialog.cancel();
							   }
			           }
			           );
			           AlertDialog alert3 = builder3.create();
				       alert3.show();
		      }
            // Codes 6 and 7 step the parameter pages forward and back.
            if(msg.what==6){
		    	   Parameters.NextPage();
		    }
            if(msg.what==7){
		    	   Parameters.PrevPage();
		    }
            if(msg.what==50){
            	Global.ParDrawBusy=false;
            } 
            // Code 83 opens the options menu, which onCreateOptionsMenu fills from a .dat file.
            if(msg.what==83){
            	Activity ac = ((Activity)Global.MapView.getContext());
            	ac.openOptionsMenu();
            } 
            // Code 84 lowers window brightness by 0.1, with a floor of 0.1. Example: 0.15 becomes
            // 0.05, which is raised to 0.1. A window that follows the system setting reports a
            // negative value, which this step also turns into 0.1.
            if(msg.what==84){
            	
            	Activity TheView = (Activity)Global.MapView.getContext();
            	WindowManager.LayoutParams lp = TheView.getWindow().getAttributes();
            	Global.ScreenBrightness=lp.screenBrightness;
            	Global.ScreenBrightness=(float) (Global.ScreenBrightness-0.1);
            	if(Global.ScreenBrightness<0.1) Global.ScreenBrightness = (float) (0.1);
            	lp.screenBrightness = Global.ScreenBrightness;
            	TheView.getWindow().setAttributes(lp);
            	
            } 
            // Code 85 raises brightness by 0.1, capped at 1. Example: a system brightness of 128
            // gives 128/255 ≈ 0.502, which becomes about 0.602; 0.95 becomes 1.05 and is capped at
            // 1.
            if(msg.what==85){
            	 
            	Activity TheView = (Activity)Global.MapView.getContext();
            	WindowManager.LayoutParams lp = TheView.getWindow().getAttributes();
            	Global.ScreenBrightness=lp.screenBrightness;
            	// A window that follows the system setting starts from the system brightness (0..255).
            	if(Global.ScreenBrightness<0) Global.ScreenBrightness=Settings.System.getInt(TheView.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 255)/255f;
            	Global.ScreenBrightness=(float) (Global.ScreenBrightness+0.1);
            	if(Global.ScreenBrightness>1) Global.ScreenBrightness = 1;
            	lp.screenBrightness = Global.ScreenBrightness;
            	TheView.getWindow().setAttributes(lp);
            	
            } 
            // Code 86 applies the stored Global.ScreenBrightness to the window without changing
            // it, so the window returns to the last level kept in Global.
            if(msg.what==86){
            	
            	Activity TheView = (Activity)Global.MapView.getContext();
            	WindowManager.LayoutParams lp = TheView.getWindow().getAttributes();
            	lp.screenBrightness = Global.ScreenBrightness;
            	TheView.getWindow().setAttributes(lp);
            	
            } 
            
            if(msg.what==1269){
            	Global.MainViewMessage(rs.rs("Saving Track Tail"));
            }
            // Code 63 sets the title to a caller-supplied Global.TitleString. Code 64 rebuilds the
            // title from the current map name and records lastMapFileName, as ParUpdateTimer does.
            if(msg.what==63) 
            {
            	Main TheView = (Main)Global.MapView.getContext();
                TheView.setTitle(Global.TitleString);
            }
            if(msg.what==64) 
            {
            	String mapName="";
                mapName = mapName + cLib.getMapName();
                Main TheView = (Main)Global.MapView.getContext();
                TheView.setTitle(mapName);
                Global.lastMapFileName=Global.MapFileName;
            }
            
            // Code 71 acts only when storage was found at startup. The dialog appears when
            // cLib.sxzSetUTM returns anything other than the constant compared here. Its only
            // button stops GPS tracking and clears LicenseNagShowing, which is set just before
            // show().
            if(msg.what==71 && Global.SDfound==true) 
            {
            	int License_X5 = cLib.sxzSetUTM(57975);              
                if(License_X5 != 56656556){
                	
                	AlertDialog.Builder builder5 = new AlertDialog.Builder(Global.MapView.getContext());
    		        builder5.setTitle(rs.rs(rs.TrialVersion));
    		        builder5.setMessage(rs.rs(rs.NagString))
    		        	.setCancelable(false)
    		        	.setPositiveButton((new ObfuscatedString(new long[]
    		        			{ -554747191544767494L, 5494970217154917466L }).toString()), new DialogInterface.OnClickListener()
    		               {
    		               public void onClick(DialogInterface dialog, int id)
    		               {  MainView.LicenseNagShowing = false;
    		                  Global.TrackingGps=false;
    		               	  dialog.cancel();
    		               }
    		               }
    		               );
    		        
    		        // If create or show throws, the exception is logged and the handler goes on to
    		        // its remaining checks.
    		        AlertDialog alert5 = null;
    		        
    		        try {
						alert5 = builder5.create();
						MainView.LicenseNagShowing = true;
						alert5.show();
					} catch (Exception e) {
						e.printStackTrace();
					}
                    
                }	
            }
            
            if (Global.debug25) Global.WriteException("mh 2");
        }
    };
    
    /**
     * Set in onCreate; it stays null when onCreate returns early during the all-files-access flow,
     * which is why onResume and onStop check it.
     */
    private SensorManager sensorMan = null;
    
    /**
     * initialize() runs during first startup, and onDestroy restores the previous default
     * exception handler.
     */
    protected PostMortemReportExceptionHandler mDamageReport = new PostMortemReportExceptionHandler(this);

    LowPassFilter filterYaw = new LowPassFilter(0.1f);
	LowPassFilter filterPitch = new LowPassFilter(0.03f);
	LowPassFilter filterRoll = new LowPassFilter(0.03f);
	/**
	 * Hold the latest accelerometer and magnetometer readings, copied in by sensorlistener and
	 * combined in computeOrientation; each array holds zeros until its sensor reports.
	 */
	float[] m_lastMagFields = new float[3];
	float[] m_lastAccels = new float[3];
	/**
	 * The rotation matrix uses the 16-float (4x4) form, and getOrientation writes azimuth, pitch
	 * and roll in radians into the first three entries of the orientation array.
	 */
	private float[] m_rotationMatrix = new float[16];
	private float[] m_orientation = new float[4];
	public float Declination = 0;
	public float Pitch = 0;
	/**
	 * Holds the azimuth plus display rotation, in degrees 0..359, before magnetic variation is
	 * applied.
	 */
	public float Heading = 0;
	public float Roll = 0;
	
	/**
	 * Keeps Global.BatteryLevel at the "level" extra of each battery-changed broadcast; a missing
	 * extra gives 0. onCreate registers it only on API 26 and up.
	 */
	private BroadcastReceiver mBatInfoReceiver = new BroadcastReceiver() {
	    @Override
	    public void onReceive(Context arg0, Intent intent) {
	 	   Global.BatteryLevel = intent.getIntExtra("level", 0);     
	        }
	    };
       
    /**
     * Receives the accelerometer and magnetometer events registered in onCreate and onResume. Each
     * accelerometer event updates a smoothed change-in-magnitude value and its running minimum and
     * maximum. An event from either sensor then recomputes the compass heading.
     */
    private SensorEventListener sensorlistener = new SensorEventListener() {

        public volatile float direction =0;
        
        public volatile float rollingZ = 0;
        public volatile float kFilteringFactor = 0.05f;
        public float aboveOrBelow = 0;
        public volatile float inclination;
        
        // mAccelCurrent and mAccelLast hold consecutive acceleration magnitudes, and mAccel is
        // their smoothed difference. All three start at 0, so the first event's delta is the full
        // magnitude, about 9.8 at rest.
        private float mAccelCurrent;
        private float mAccelLast;
        private float mAccel;


        public void onSensorChanged(SensorEvent event) {
        	
        	if (Global.debug25) Global.WriteException("sensor 1");
            
            int type = event.sensor.getType();
            
            switch (type) {
            case Sensor.TYPE_ACCELEROMETER:
	            
            	 // computeOrientation needs the latest reading of both sensors, so this event's
            	 // values are kept.
            	 System.arraycopy(event.values, 0, m_lastAccels, 0, 3);
 				
            	 float x = event.values[0];
 					float y = event.values[1];
 					float z = event.values[2];

            	  // mAccel decays by a factor of 0.9 per event and adds the latest change in
            	  // magnitude, so it stays near 0 at rest and spikes on jolts. Example: with
            	  // mAccel at 0, magnitudes 9.81 then 12.00 give a delta of 2.19 and mAccel 2.19;
            	  // going back to 9.81 gives 2.19*0.9 - 2.19 = -0.219.
            	  mAccelLast = mAccelCurrent;
                  mAccelCurrent = (float) Math.sqrt(x*x + y*y + z*z);
                  float delta = mAccelCurrent - mAccelLast;
                  mAccel = mAccel * 0.9f + delta;
                  
                  Global.Acceleration=mAccel;
                  
                  // -777 marks an unset extreme, so the first reading seeds both the maximum and
                  // the minimum. Any change to either sets SaveOdometerValuesNeeded so that the
                  // new extremes get saved.
                  if(Global.maxAcceleration==-777){
                  	Global.maxAcceleration=Global.Acceleration;
                  	Global.SaveOdometerValuesNeeded=true;
                  }
                  if(Global.Acceleration > Global.maxAcceleration)
                  {
                  	Global.maxAcceleration=Global.Acceleration;
                  	Global.SaveOdometerValuesNeeded=true;
                  }
                  
                  if(Global.minAcceleration==-777){
                	    Global.minAcceleration=Global.Acceleration;
                     	Global.SaveOdometerValuesNeeded=true;
                  }
                  if(Global.Acceleration < Global.minAcceleration)
                  {
                    	Global.minAcceleration=Global.Acceleration;
                    	Global.SaveOdometerValuesNeeded=true;
                  }

	            break;

			case Sensor.TYPE_MAGNETIC_FIELD:
	
				System.arraycopy(event.values, 0, m_lastMagFields, 0, 3);	    		
				break;

			// Events from other sensor types return before the heading is recomputed.
			default:
				return;
            }
           
            computeOrientation();
 
        	if (Global.debug25) Global.WriteException("sensor 2");
            
        }

        // Builds a rotation matrix from the last accelerometer and magnetometer readings. Only
        // when getRotationMatrix succeeds are Heading and Global.GpsCompassHeading recomputed, so
        // a failed call keeps the previous values.
        private void computeOrientation() 
    	{
    		if (SensorManager.getRotationMatrix(m_rotationMatrix, null, m_lastAccels, m_lastMagFields)) {
    			SensorManager.getOrientation(m_rotationMatrix, m_orientation);
    			

    			float azimuth       = (float) Math.toDegrees(m_orientation[0]);
    			
    			int rotationDeg     = 0;
    			// The sensor frame is fixed to the device, so the display rotation is added to the
    			// azimuth to give a heading relative to the screen's current upright direction.
    			Display display     = getWindowManager().getDefaultDisplay(); 
    			int rotation        = display.getRotation();
    			
    			switch (rotation) {
    				case Surface.ROTATION_0: rotationDeg=0; break;
    				case Surface.ROTATION_90: rotationDeg=90; break;
    				case Surface.ROTATION_180: rotationDeg=180; break;
    				case Surface.ROTATION_270: rotationDeg=270; break;
    			}
    			
    			// Azimuth is in -180..180 and rotationDeg in 0..270, so the sum lies in -180..450. One add
    			// or subtract of 360 always brings it into 0..359. Example: -170 + 90 = -80, which
    			// becomes 280.
    			Heading      = azimuth+rotationDeg;
    	        if(Heading<0) Heading=Heading+360;
    	        if(Heading>=360) Heading=Heading-360;
    			
    			// Magnetic variation depends on date and position. Time.month counts from 0, hence
    			// the +1, and the current GPS position comes from Global.
    			Time MyTime = new Time("gmt");
    			MyTime.setToNow();
    			
    			double MagVar = cLib.getMagVar(
    					MyTime.year, 
    					MyTime.month+1, 
    					MyTime.monthDay, 
    					Global.GpsLat84,
    					Global.GpsLon84
    					);
    			
    			// -777 means no magnetic variation is available
    			double Corrected = Heading;
    			// Example: a heading of 355 with variation 12 gives 367, wrapped to 7; a heading
    			// of 5 with variation -12 gives -7, wrapped to 353.
    			if (MagVar!=-777)
    			{
    				Corrected = Heading+MagVar;
    				if (Corrected < 0) Corrected = Corrected+360;
    				if (Corrected >= 360) Corrected = Corrected-360;
    			}
    			
    			Global.GpsCompassHeading=Corrected;
    		}
    	}
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }

    };
    
    /**
     * Receives fixes as broadcasts on the action that onCreate registers when background GPS is
     * used, with the Location in the "LOCATION" extra. Unlike MyLocationListener, it has no
     * StartingUp check and starts no map search or redraw; it only updates the liveness fields and
     * forwards the fix for GpsType 1.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        	Global.lastGpsTimeSystem = System.currentTimeMillis();
        	Global.GpsActive=true;
        	Global.GpsStarted=true;
        	Location location = (Location) intent.getParcelableExtra("LOCATION");
        	if(Global.GpsType==1){
        		Gps.ProcessGpsEvent(1,location,0,0,0,0,0,0,0);
        	}
        }
    };
    
    /**
     * Reacquires the screen wake lock when the setting asks for it. WakeLockIsOn prevents a second
     * acquire while the lock is already held, which keeps it paired with the release in onStop.
     */
    public void onStart() {
		super.onStart();
		
        try {
        	if(Global.cfgWakeLockOn==true && Global.WakeLockIsOn==false)
        	{
        		Global.WakeLockIsOn=true;
        		Global.wakeLock.acquire();
        	}
        } catch (Exception e) {
        	e.printStackTrace();
		}
        
	}
    
    public void onStop()
    {
    	
    	// A Main that onCreate left unset during the all-files-access flow has no sensor manager.
    	if(sensorMan!=null) sensorMan.unregisterListener(sensorlistener);
    	
    	// Saving waits until DoStartUp has cleared StartingUp, so a stop during startup loading
    	// does not save its in-between state.
    	if(Global.StartingUp==false)
    	{
    		MySettings.SaveCurrentState();
    		cLib.trSaveTrackTail(TrackUnit.trackCode, TrackUnit.trackLat, TrackUnit.trackLon, TrackUnit.trackAlt, TrackUnit.trackSpeed);    		
    	}
    	
    	try
    	{
          	if(Global.WakeLockIsOn==true){
          		Global.WakeLockIsOn=false;
          		Global.wakeLock.release();
          	}
        } catch (Exception e) {
        	e.printStackTrace();
		}

    	super.onStop();
    }
    
    @Override
    public void onDestroy() {
	  // Releases sound resources, unhooks the crash handler and clears Global.MapView, so the
	  // static field no longer refers to this activity's view.
	  SoundManager.cleanup();
      // Restore old default exception handler
      mDamageReport.restoreOriginalHandler();
      mDamageReport = null;
      Global.MapView = null;

      super.onDestroy();
      
	}
	
    @Override
    public void onResume() {

    	super.onResume();
    	
    	// sensorMan is null when onCreate returned early during the all-files-access flow, and
    	// then no listeners are registered.
    	if(sensorMan==null) return;
    	
    	sensorMan.registerListener(
                sensorlistener, 
                sensorMan.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                SensorManager.SENSOR_DELAY_NORMAL);
    	
    	sensorMan.registerListener(
                sensorlistener, 
                sensorMan.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD),
                SensorManager.SENSOR_DELAY_NORMAL);
    	
    }

    @Override
    public void onPause() {
      super.onPause();

    }

    /**
     * Asks for the app-specific external "Data" folder, which getExternalFilesDir creates if
     * needed. A null return for unavailable storage throws inside the try and is only logged.
     */
    private void createAppFolder() {
    	String appFolderPath = "";
        try {

        	appFolderPath = getExternalFilesDir("Data").getAbsolutePath();

		} catch (Exception e) {
			e.printStackTrace();
		}
		}

    /**
     * Computes a Luhn check digit for a digit string, using Global.Value for each digit's value.
     * The first loop adds every digit once. The second walks every other digit from the right and
     * adds mult[d], which turns d into the digit sum of 2d: for 7, 2*7 = 14 gives 1+4 = 5, and 7 +
     * (-2) = 5. Example: 7992739871 sums to 62, the walked digits 1, 8, 3, 2, 9 add 1-1+3+2+0 = 5,
     * the total is 67, so the result is 10-7 = 3.
     */
    private int Calculate(String str) {
        int sum = 0; // Final sum
        
        for (int i = 0; i < str.length(); i++) {
           sum += (int) Global.Value(str.substring(i, i + 1));
        }

        int[] mult = {0, 1, 2, 3, 4, -4, -3, -2, -1, 0}; // Multiplication table

        for (int i = str.length() - 1; i >= 0; i -= 2) {
           int j = (int) Global.Value(str.substring(i, i + 1));  // Convert character to int
           sum += mult[j]; // Add result from lookup table to sum
        }

        // A sum ending in 0 gives 10 here, which is mapped to 0 below so the result is always a
        // single digit.
        int checkDigit = 10 - (sum % 10);

        return (checkDigit != 10) ? checkDigit : 0;
     }

    /**
     * Splits off the last character as the check digit and compares it with Calculate applied to
     * the rest. Example: 79927398713 is valid and 79927398710 is not. A one-character input gives
     * an empty id, for which Calculate returns 0.
     */
    private boolean IMEI_Validate(String imei) {
        int checkDigit = (int) Global.Value(imei.substring(imei.length() - 1, imei.length()));
        String id = imei.substring(0, imei.length() - 1);

        int calculatedCheckDigit = Calculate(id);

        return (checkDigit == calculatedCheckDigit);
     }

    /**
     * Reads the storage card's serial by running cat on its sysfs serial file, using mmcblk1 when
     * that block device directory exists and mmcblk0 otherwise. The first output line is
     * upper-cased; no output, or an IOException, yields an empty string.
     */
    String getSDcardSerial() {
    	
    	String serial = "";
        try {

        	File d= new File("/sys/block/mmcblk1");
    		if( d.exists()==true && d.isDirectory()==true){
    			serial="mmcblk1";
    		}else
    		{
    			serial="mmcblk0";
    		}
    		
        	
        	Process p = Runtime.getRuntime().exec(
                    "cat /sys/block/" + serial + "/device/serial");
            BufferedReader ir = new BufferedReader(new InputStreamReader(
                    p.getInputStream()));

            serial = ir.readLine();
            ir.close();
            p.destroy();
            
            if(serial!=null) serial=serial.toUpperCase();
            if(serial==null) serial = "";
            
            
        } catch (IOException ex) {
            ex.printStackTrace();
            serial = "";
        }

        return serial;
    }
    
    /**
     * Fills the Global device-identifier fields that RunMain later passes to
     * cLib.InitializeCPPcode. DeviceID_MAIN joins a hardware serial with a string of build
     * properties. The serial comes from the ro.serialno system property below Android 10 and falls
     * back to ANDROID_ID.
     */
    private void getAndroidID(){
    	// All identifiers are cleared first, so values from an earlier call cannot carry over; any
    	// left empty are set to "xx" at the end.
    	Global.DeviceID_GMAIL="";
    	Global.DeviceID_SIM="";
    	Global.DeviceID_SERIAL="";
    	Global.DeviceID_ANDROID="";
    	Global.DeviceID_MODEL="";
    	Global.DeviceID_MAIN="";
    
    	if(Global.NewIDType==true) MySettings.LoadIDFileCfg();
    	
    	// Below Android 10, get_Build_Serial supplies a serial through its own code; from Android
    	// 10 on, the build serial is not read here.
    	if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) get_Build_Serial.getSerialB();
    	
    	Global.DeviceID_ANDROID=Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
    	
    	// DeviceID_MODEL2 is model plus product, and DeviceID_MODEL appends Global.IDNum to the
    	// same text.
    	Global.DeviceID_MODEL2=Build.MODEL+Build.PRODUCT;
		Global.DeviceID_MODEL=Build.MODEL+Build.PRODUCT+Global.IDNum;
		
		String MidString = Build.MODEL+"|"+Build.HOST+"|"+Build.BRAND+"|"+Build.TAGS+"|"+Build.BOARD+"|"+Build.PRODUCT;
    	
		String serial = null;  
    	
    	
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.Q){	
    	   
        	try {
        		// android.os.SystemProperties is not public API, so it is reached by reflection;
        		// any failure leaves serial null, which is handled below.
        		Class<?> c = Class.forName("android.os.SystemProperties");
        		Method get = c.getMethod("get", String.class);
        		serial = (String) get.invoke(c, "ro.serialno");
        	} catch (Exception ignored) {}
    	}
        
        if(serial==null) serial="";
        // Serials of 5 characters or fewer are discarded. Example: "ABC12" becomes "" and
        // ANDROID_ID is used instead; the text "null" is treated as empty too.
        if(serial.length()<=5) serial="";
        if(serial.equals("")) {
        	serial=Settings.Secure.getString(getContentResolver(),Settings.Secure.ANDROID_ID);
        	if(serial==null) serial="";
        	if(serial.equals("null")) serial="";
        }
        
        // AndroidIDx separates the serial and the build string with "|", while DeviceID_MAIN joins
        // them directly. Example: serial S1234567 and MidString M give "S1234567|M" and
        // "S1234567M".
        String Else = serial+"|"+MidString;
        Global.AndroidIDx = Else;
        Global.DeviceID_1=MidString;
        Global.DeviceID_MAIN = serial + MidString;
        
        cLib.setTimeZone("10");
        
    	// An identifier that is null, or still holds the "" literal assigned at the top, becomes
    	// "xx" before RunMain passes it on.
    	if(Global.DeviceID_SIM==null ||Global.DeviceID_SIM==""){
    		Global.DeviceID_SIM="xx";
    	}
    	if(Global.DeviceID_GMAIL==null || Global.DeviceID_GMAIL==""){
    		Global.DeviceID_GMAIL="xx";
    	}
    	if(Global.DeviceID_SERIAL==null ||Global.DeviceID_SERIAL==""){
    		Global.DeviceID_SERIAL="xx";
    	}
    	if(Global.DeviceID_ANDROID==null ||Global.DeviceID_ANDROID==""){
    		Global.DeviceID_ANDROID="xx";
    	}
    	if(Global.DeviceID_MODEL==null ||Global.DeviceID_MODEL==""){
    		Global.DeviceID_MODEL="xx";
    	}
    	if(Global.DeviceID_1==null ||Global.DeviceID_1==""){
    		Global.DeviceID_1="xx";
    	}	
    }
    
    /**
     * Returns what the package manager reports for GPS hardware; RunMain shows a warning dialog
     * when the result is false.
     */
    private boolean hasGpsSensor() {
		boolean mGpsSensor;
		PackageManager localPackageManager = getPackageManager();
		mGpsSensor = localPackageManager
		.hasSystemFeature(PackageManager.FEATURE_LOCATION_GPS);
		return mGpsSensor;
		}
    
    /**
     * Returns the first entry in the primary external storage listing that is not the directory
     * itself, or the directory when there is no such entry. File listings have no guaranteed
     * order, so which entry comes first depends on the file system.
     */
    public File getExternalSDCardDirectory()
    {
    	File dExt = Environment.getExternalStorageDirectory();
    	for (File tf : dExt.listFiles())
    	{
    	  if (tf.compareTo (dExt) == 0){
    		  continue;
    	  }else
    	  {
    		  dExt = tf;
    		  break;
    	  }
    	}
    	return dExt;
    }
    
    
    

    /**
     * Runs on each creation of the activity; blocks guarded by StartingUp run only before
     * DoStartUp has finished. It always builds a new MainView and registers the sensors. It then
     * either continues to RunMain1 or requests location permission (and, below Android 11, storage
     * permission) with request code 1.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
    	
		super.onCreate(savedInstanceState);
		
		// RunMain2 sets StartingMXS while the all-files-access settings screen is open. A Main
		// created during that time does nothing beyond super.onCreate and leaves sensorMan null.
		if(Global.StartingMXS==true) return;
		
		if(Global.StartingUp==true)
		{
			mDamageReport.initialize();
		}

		if(Global.StartingUp==true)
		{
			// Orientation stays locked while startup loads, and DoStartUp releases it to FULL_USER
			// at the end.
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
		}
		
		if(Global.mapDpiFactor==1.0) Global.useNewDpiMap=false;
	   	Global.IntsdPath=Environment.getExternalStorageDirectory().toString();
	   	
	   	cLib.set64bitStatus(Global.has64bitLibrary);
		
		// With background GPS on API 26 and up, fixes arrive as broadcasts to broadcastReceiver,
		// registered non-exported for this action. Gps_Service is started as well when
		// useGpsService is set.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			if(Global.StartingUp==true && Global.UseBackgroundGps==true)
			{
				IntentFilter gpsFilter = new IntentFilter("Hello World");
				registerReceiver(broadcastReceiver, gpsFilter, Context.RECEIVER_NOT_EXPORTED);
				if(Global.useGpsService==true){					
					Intent serviceIntent = new Intent(this,Gps_Service.class);
					startService(serviceIntent);
				}
			}
	    }
		
	    DecimalFormat twoDForm = new DecimalFormat("#0.00");
        if(Global.StartingUp==true) setTitle("VelreLia Version " + twoDForm.format(Global.VersionNumber) + Global.SubVersionNumber);
        
        // is the external storage available and mounted?
	   	if(Global.StartingUp==true && Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)==false )
	    {
	    	Global.Stopped=true;
	    	Global.SDfound=false;
	    	ShowAlertSD();
	    }
	   	
	   	if(Global.StartingUp==true)
	    {
	    	// When the "always finish activities" developer setting is 1, Android destroys
	    	// activities as soon as the user leaves them. The app then refuses to run, and
	    	// ShowAlertDNKA closes it.
	    	if( Settings.System.getInt(getContentResolver(), Settings.Global.ALWAYS_FINISH_ACTIVITIES, 0) == 1 ) 
			{
		    	Global.Stopped=true;
		    	Global.SDfound=false;
		    	ShowAlertDNKA();
				}
	    }
	   	
	   	// Any previous MainView is dropped, so Global.MapView refers to the view of the newest
	   	// Main.
	   	if(Global.MapView!=null) Global.MapView=null;
	   	
		Global.MapView=new MainView(this);
		setContentView(Global.MapView);
		
		this.registerForContextMenu(Global.MapView);
				
		// register power manager and keep screen on
		Global.pm=(PowerManager)getSystemService(Context.POWER_SERVICE);
		// A SCREEN_BRIGHT_WAKE_LOCK keeps the screen on at full brightness while held. Acquire and
		// release go through the WakeLockIsOn checks in onStart, onStop, DoStartUp and messages
		// 330 and 331.
		Global.wakeLock=Global.pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "MyWakelock");
		
		Message = new Toast(this);
		
		// Register for compass data
		sensorMan = (SensorManager)getSystemService(SENSOR_SERVICE);
		
		sensorMan.registerListener(
		        sensorlistener, 
		        sensorMan.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
		        SensorManager.SENSOR_DELAY_NORMAL);
		
		sensorMan.registerListener(
		        sensorlistener, 
		        sensorMan.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD),
		        SensorManager.SENSOR_DELAY_NORMAL);
		
		try {
            PackageManager m = this.getPackageManager();
            Global.PackageFolder = m.getApplicationInfo(this.getPackageName(), 0).dataDir;
        } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
        }
        
	   	if(Global.development) this.setTitle("VelreLia Version " + 
            	twoDForm.format(Global.VersionNumber)+ " " + Global.SubVersionNumber + "  DEVELOPMENT");
	   
		Global.expired5=16;
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
		    registerReceiver(mBatInfoReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED), Context.RECEIVER_NOT_EXPORTED);
	    }
		
	   	// Global keeps the DisplayMetrics size, while AspectRatio and getParFileName use the width
	   	// and height from Display.
	   	Display display = this.getWindowManager().getDefaultDisplay(); 
		int width = display.getWidth();
		int height = display.getHeight();
	
		DisplayMetrics metrics = new DisplayMetrics();
	    this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int screenHeight = metrics.heightPixels;  
		int screenWidth  = metrics.widthPixels;
		
		Global.ScreenWidth=screenWidth;
		Global.ScreenHeight=screenHeight;
		
		Global.Density=this.getResources().getDisplayMetrics().density;
		if(Global.StartingUp==true) 
		{
			// Stored scale positions are multiplied by display density once, at first startup, and
			// the int cast truncates. Example: 20 at density 2.625 gives 52.5, stored as 52.
			Global.scalePosX1=(int) (Global.scalePosX1 * Global.Density);
			Global.scalePosY1=(int) (Global.scalePosY1 * Global.Density);
			Global.scalePosX1stored=(int) (Global.scalePosX1stored * Global.Density);
			Global.scalePosY1stored=(int) (Global.scalePosY1stored * Global.Density);
		}
		
		// Width over height, for example 2400x1080 gives about 2.22. DoStartUp opens the landscape
		// parameter file when this value is above 1.2.
		Global.AspectRatio=(width*1.0)/height;
		
		if(Global.StartingUp==true) 
		{
			Global.getParFileName(width,height);
		}
		
		// SplashBmpLock guards SplashBmp, which DoStartUp later clears from its background thread
		// under the same lock. RGB_565 uses 2 bytes per pixel instead of 4.
		if(Global.SDfound==true && Global.StartingUp==true){
			Global.ProgramStartTime = System.currentTimeMillis();
			
			Global.LicenseNagStartTime = System.currentTimeMillis();
			
			BitmapFactory.Options opt = new BitmapFactory.Options();
			opt.inPreferredConfig = Bitmap.Config.RGB_565;
			
			Global.SplashBmpLock.lock();
			Global.StartMessage="Loading VelreLia ....";
			Global.SplashBmp  = BitmapFactory.decodeResource(getResources(), R.drawable.image3,opt);	
			Global.SplashBmpLock.unlock();
			
		}
		
		// permitAll turns off StrictMode thread checks, so disk and network calls made on this
		// thread are not flagged.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        
        // Only permissions not yet granted are requested. The order matters, because
        // onRequestPermissionsResult reads grantResults[0] as location and grantResults[1] as
        // storage.
        List<String> permissionsNeeded = new ArrayList<String>();
        
        // Request permissions at runtime.
		if (ContextCompat.checkSelfPermission(Main.this, Manifest.permission.ACCESS_FINE_LOCATION)!= PackageManager.PERMISSION_GRANTED) {
			permissionsNeeded.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.R){
			if (ContextCompat.checkSelfPermission(Main.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_GRANTED) {
				permissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
	        }
		}
		
		if(permissionsNeeded.isEmpty()){
			RunMain1();
        }else
        {
			ActivityCompat.requestPermissions(Main.this,
                    permissionsNeeded.toArray(new String[permissionsNeeded.size()]),
                    1);
        }
	}
    
    /**
     * Sets up storage paths and folders and opens the GPS simulator log if present. On first
     * launch it also collects device IDs, initializes native code, loads the language and starts
     * StartupSplashThread. It then configures the GPS source chosen by GpsType. RunMain1,
     * RunMain2, RunMain3 or the pre-Android-11 permission result lead here.
     */
    public void RunMain(){
    	
    	// The storage card serial is read only when useSDserial is set, and any failure leaves it
    	// empty.
    	if(Global.useSDserial==true){
	    //SD Card serial
	    String serial="";
	    try
	    {
	    	serial=getSDcardSerial();
	    	
	    }catch(Exception e)
	    {
	    	serial="";
	    }
	    Global.Sd_Serial = serial;
        
	    }
	    
	    createAppFolder();
	   	
	    Global.InternalFilePath = this.getFilesDir().getAbsolutePath();
	   	
	    // getExternalFilesDirs lists the primary volume first, so index 1 is taken as the external
	    // SD card and indexes 2 to 4 as further volumes. Each block sits in its own try, so a null
	    // entry or a path without "/Android" leaves that block's globals unset.
	    File[] storages = getExternalFilesDirs(null);
	    
	    if(storages.length>1) {
	    	try {

				int k=1;

				String parentPath = storages[k].getParent();
				String filesPath = storages[k].getAbsolutePath();
				// Example: /storage/1CE3-1F01/Android/data/pkg/files gives the volume path
				// /storage/1CE3-1F01 and the name 1CE3-1F01. ExtsdPath is cut from the parent the
				// same way, which also gives /storage/1CE3-1F01.
				String volumePath = filesPath.substring(0, filesPath.lastIndexOf("/Android"));
				String volumeName = volumePath.substring(volumePath.lastIndexOf("/") + 1);

    			Global.ExtsdPath = parentPath.substring(0, parentPath.lastIndexOf("/Android"));
				if (volumeName.length() >= 3) {

					// filter out overscanned partitions like '1CE3-1F01'
					boolean overscanned = false;
					// A 9-character name with '-' at index 4 has the XXXX-XXXX volume ID form.
					// Such names, and names shorter than 3 characters, are not stored, although
					// the path above already is.
					if (volumeName.length() == 9) {
						String fifthChar = volumeName.substring(4, 5);
						if (fifthChar.equals("-")) overscanned = true;
					}
					if (overscanned == false) Global.ExtsdPathName = volumeName;
				}

			} catch (Exception e2) {

			}
	    }

	    if(storages.length>2) {
	    	try {

				int k=2;

				String parentPath = storages[k].getParent();
				String filesPath = storages[k].getAbsolutePath();
				String volumePath = filesPath.substring(0, filesPath.lastIndexOf("/Android"));
				String volumeName = volumePath.substring(volumePath.lastIndexOf("/") + 1);

    			Global.ExtOtherPath1 = parentPath.substring(0, parentPath.lastIndexOf("/Android"));
				if (volumeName.length() >= 3) {

					// filter out overscanned partitions like '1CE3-1F01'
					boolean overscanned = false;
					if (volumeName.length() == 9) {
						String fifthChar = volumeName.substring(4, 5);
						if (fifthChar.equals("-")) overscanned = true;
					}
					if (overscanned == false) Global.ExtOtherPath1Name = volumeName;
				}

			} catch (Exception e2) {

			}
	    }

	    if(storages.length>3) {
	    	try {
				int k=3;
				String parentPath = storages[k].getParent();
				String filesPath = storages[k].getAbsolutePath();
				String volumePath = filesPath.substring(0, filesPath.lastIndexOf("/Android"));

				String volumeName = volumePath.substring(volumePath.lastIndexOf("/") + 1);
    			Global.ExtOtherPath2 = parentPath.substring(0, parentPath.lastIndexOf("/Android"));

				if (volumeName.length() >= 3) {

					// filter out overscanned partitions like '1CE3-1F01'
					boolean overscanned = false;
					if (volumeName.length() == 9) {
						String fifthChar = volumeName.substring(4, 5);
						if (fifthChar.equals("-")) overscanned = true;
					}
					if (overscanned == false) Global.ExtOtherPath2Name = volumeName;
				}

			} catch (Exception e2) {

			}
	    }

	    if(storages.length>4) {
	    	try {

				int k=4;

				String parentPath = storages[k].getParent();
				String filesPath = storages[k].getAbsolutePath();
				String volumePath = filesPath.substring(0, filesPath.lastIndexOf("/Android"));
				String volumeName = volumePath.substring(volumePath.lastIndexOf("/") + 1);

    			Global.ExtOtherPath3 = parentPath.substring(0, parentPath.lastIndexOf("/Android"));
				if (volumeName.length() >= 3) {

					// filter out overscanned partitions like '1CE3-1F01'
					boolean overscanned = false;
					if (volumeName.length() == 9) {
						String fifthChar = volumeName.substring(4, 5);
						if (fifthChar.equals("-")) overscanned = true;
					}
					if (overscanned == false) Global.ExtOtherPath3Name = volumeName;
				}

			} catch (Exception e2) {

			}
	    }
	    
	    // Default folders are built under the primary storage root; LoadFilePaths and
	    // LoadMapFilePath2 can then replace these defaults with saved paths.
	    Global.IntsdPath=Environment.getExternalStorageDirectory().toString();
	   	Global.sdAppPath=Global.IntsdPath+"/VelreLia";
	   	Global.MakeFolder(Global.sdAppPath + "/System Files");
		Global.SysMapFilePath=Global.IntsdPath+"/VelreLia/Maps";
	    Global.MapFilePath=Global.IntsdPath+"/VelreLia/Maps";
	    Global.MapFilePath2=Global.IntsdPath+"/VelreLia/Maps";
	    Global.LastMap=Global.IntsdPath+"/VelreLia/Maps/world.map";
	    Global.SysDataFilePath=Global.IntsdPath+"/VelreLia/Data";
	    Global.MakeFolder(Global.SysDataFilePath);
	    Global.MakeFolder(Global.SysDataFilePath + "/Waypoints");
	    Global.MakeFolder(Global.SysDataFilePath + "/Auto Load Tracks");
	    Global.DataFilePath=Global.IntsdPath+"/VelreLia/Data";
	    Global.NameSearchFilePath=Global.IntsdPath+"/VelreLia/Name Search";
	   		    
	    Global.MakeFolder(Global.MapFilePath);
	    MySettings.LoadFilePaths();
	    MySettings.LoadMapFilePath2();
	    // A saved map path that no longer exists is reset to the default, and message 54330 tells
	    // the user.
	    if(Global.FileExists(Global.MapFilePath)==false) 
	    {
	    	Global.MapFilePath=Global.IntsdPath+"/VelreLia/Maps";
	    	
	       	messageHandler.sendEmptyMessage(54330);
	    }
	    Global.WriteDebug2("Debug b1");
	    Global.lastMapOpenFolder=Global.MapFilePath;
	   		    
	    Global.MakeFolder(Global.DataFilePath);
	    Global.MakeFolder(Global.NameSearchFilePath);
	   		   
	    Global.expired5 = cLib.SdAppPath(Global.sdAppPath,Global.InternalFilePath,Global.MapFilePath,Global.DataFilePath);
	    Global.expired5=16;
	    
	    // A 1.dev file in the app folder turns on development mode, which onCreate's title and
	    // DoStartUp's simtrack loading read.
	    if(Global.FileExists(Global.sdAppPath+"/1.dev")==true) Global.development=true;
	    
	    // A recorded NMEA log in the app folder switches to simulated GPS; the three streams stay
	    // open in Global for whatever code reads them.
	    if(Global.FileExists(Global.sdAppPath+"/simulator_gps_nmea.log")==true)
	    {
	    	try {
				Global.gs_fis = new FileInputStream(Global.sdAppPath+"/simulator_gps_nmea.log");
				Global.gs_bis = new BufferedInputStream(Global.gs_fis);
			    Global.gs_dis = new DataInputStream(Global.gs_bis);
			    Global.Gps_Simulator=true;
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
			}
	    }
	    
       if (Global.SDfound==true){
	    	  
	       	// This block runs only while StartingUp is true; it is the only place that starts
	       	// DoStartUp and the map button timer.
	       	if(Global.StartingUp==true){
	       	
	       	Global.MakeFolder(Global.sdAppPath + "/System Data/Menus/Options Menu");
	       	
	   		getAndroidID();
	   		
	   		try {
	        	cLib.InitializeCPPcode(Global.DeviceID_1,Global.DeviceID_MAIN,Global.DeviceID_GMAIL,
	        			Global.DeviceID_SIM,Global.DeviceID_SERIAL,Global.DeviceID_ANDROID,
	   				 	Global.DeviceID_MODEL,Global.DeviceID_MODEL2,Global.Sd_Serial,Build.VERSION.SDK_INT,Global.Density);
	        } catch (Exception e1) {
	            e1.printStackTrace();
			}
	       	
      		Global.WriteDebug2("Debug b4");
      		
      		Global.StartMessage=rs.rs("Loading Language ....");
      		MainView.RefreshScreen();

      		MySettings.LoadLastLanguageFileCfg();
      		rs.LoadStrings(Global.lastLanguageFileName);
      		MainView.RefreshScreen();
          	
            // When cLib.sxzCheckWpFileExists reports false, MyCount opens the datum_entry activity
            // after 3000 ms, and onActivityResult checks the result.
            Global.regOK = cLib.sxzCheckWpFileExists("","", 2,49856);

            if(Global.regOK==false)
            {
          	  MyCount counter = new MyCount(3000, 1000);
          	  counter.start();
            }
	        	
	        	StartupSplashThread();
	        	// MapButtonTimer turns the map buttons off after MapButtonTimeout ms; its 1000 ms
	        	// tick does nothing.
	        	MapButtonCounter = new MapButtonTimer(Global.MapButtonTimeout,1000);
	        	MapButtonCounter.start();
	        }
	        
	       	Global.WriteDebug2("Debug b5");
	    	
	    	MySettings.LoadGpsType();
	    	
	    	// From Android 12, Bluetooth access needs BLUETOOTH_CONNECT, so without it the
	    	// internal GPS is used whatever the saved GpsType.
	    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {

	    		if (ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED){
	    	        Global.GpsType = 1;
	    	    }
	    		
	    	}
	    	
	       	Global.WriteDebug2("Debug b6");
			
			try {
		            if(Global.GpsType==1){
					
			        Boolean hadGps = hasGpsSensor();
			        
			        // Missing GPS hardware only produces a warning and setup continues; a device
			        // with hardware but the provider switched off is offered the location
			        // settings.
			        if(hadGps==false) buildAlertMessageNoPhysicalGps();
			        
  	       			try { 
  	       				lm = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
  	       			} catch (Exception e1) {
  	       				e1.printStackTrace();
  	       			}
					
					
					if(lm!=null){
	            	if(lm.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER)==false && hadGps==true){	
	            		buildAlertMessageNoEnabledGps();
	            	}
					}
		        
	            	if(lm!=null){		        
		            	// Zero minimum time and distance request every fix the provider reports;
		            	// the result of getLastKnownLocation is not stored.
		            	lm.requestLocationUpdates( (LocationManager.GPS_PROVIDER), 0, (float) 0, MyLocationListener);
		            	lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
	            	}
	            	
	            	// request the satellite data
	            	
	            	GnssStatus.Callback mGnssStatusCallback = new GnssStatus.Callback() {
	            		@Override
	            		public void onSatelliteStatusChanged(GnssStatus status) {
	            		
	                    // Copies up to 300 satellites into ParDrawGpsSatellites, replacing each
	                    // record with a new one; entries past the current count keep their earlier
	                    // contents.
	                    int count = status.getSatelliteCount();

	                    if(count > 300){
	                    	count=300;
	                    }
	                    
	                    for (int i = 0; i < count; i++) {
	                            ParDrawGpsSatellites.Sats[i] = new ParDrawGpsSatellites.SATSRECORD();
	                    	    ParDrawGpsSatellites.Sats[i].Svid = status.getSvid(i);
	                    	    ParDrawGpsSatellites.Sats[i].azimuth = status.getAzimuthDegrees(i);
	                            ParDrawGpsSatellites.Sats[i].snr = status.getCn0DbHz(i);
	                            ParDrawGpsSatellites.Sats[i].elevation = status.getElevationDegrees(i);
	                            ParDrawGpsSatellites.Sats[i].constellation = status.getConstellationType(i);
	                            ParDrawGpsSatellites.Sats[i].usedInFix = status.usedInFix(i);
	                            ParDrawGpsSatellites.SatInUse[i] = status.usedInFix(i);  
	                            
	                        }
	            		
	            		}
	            	};
	            	// A SecurityException here is ignored, and fix updates continue without
	            	// satellite details.
	            	try
	        		{
	            	lm.registerGnssStatusCallback(mGnssStatusCallback);
	        		} catch (SecurityException e2) {
	        			
	        		}
	             }
				  
			       	Global.WriteDebug2("Debug b5b");
			        
			       	// GpsType 2 opens a Bluetooth GPS instead. Any exception thrown during GPS
			       	// setup is caught below and shows a single toast.
			       	if(Global.GpsType==2)
			        {
			        	BluetoothGpsManager.OpenBluetoothGPS(true); //Connects Bluetooth GPS
			        }
		    	} catch (Exception e) {
		        Toast.makeText(this, rs.rs("GPS could not be initialized"), Toast.LENGTH_LONG).show();
				}
	     }
    	
    }
	
    
    /**
     * Lists the detected storage paths one per line for diagnosis; a path that was never set shows
     * as "null".
     */
    public void ShowAlertDebug(){
        AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
        String MessageText="";
        MessageText= MessageText+ Global.IntsdPath+"\n";
        MessageText= MessageText+ Global.ExtsdPath+"\n";
        MessageText= MessageText+ Global.ExtOtherPath1+"\n";
        MessageText= MessageText+ Global.ExtOtherPath2+"\n";
        MessageText= MessageText+ Global.ExtOtherPath3+"\n";
		builder1.setMessage(
				MessageText)
		   .setCancelable(false)
           .setNegativeButton(rs.rs("Close"),new DialogInterface.OnClickListener()
	               {
	               public void onClick(DialogInterface dialog, int id)
	               {
	                  dialog.cancel();
	                  setResult(1);
	               }
	               }
		   );
           AlertDialog alert1 = builder1.create();
		   alert1.show();
		   return;
       }
    /**
     * The dialog's only button kills the process, so missing storage ends the app once the user
     * closes the dialog.
     */
    public void ShowAlertSD(){
        AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
		builder1.setMessage(
				rs.rs("The SD Card is not mounted"))
		   .setCancelable(false)
           .setNegativeButton(rs.rs("Close Application"),new DialogInterface.OnClickListener()
	               {
	               public void onClick(DialogInterface dialog, int id)
	               {
	                  dialog.cancel();
	                  setResult(1);
	                  android.os.Process.killProcess(android.os.Process.myPid());
        				System.exit(0);
	               }
	               }
		   );
           AlertDialog alert1 = builder1.create();
		   alert1.show();
		   return;
       }
    /**
     * As with ShowAlertSD, the only button kills the process, because the app will not run with
     * this developer option on.
     */
    public void ShowAlertDNKA(){
        AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
		builder1.setMessage(
				rs.rs("The option 'Do not keep activities' (also called 'Immediately destroy activities') is set ON in Android Developer Options. The option 'Do not keep activites' is a developer option and should not be set under normal user-conditions. VelreLia will not run with this option set ON."))
		   .setCancelable(false)
           .setNegativeButton(rs.rs("Close Application"),new DialogInterface.OnClickListener()
	               {
	               public void onClick(DialogInterface dialog, int id)
	               {
	                  dialog.cancel();
	                  setResult(1);
	                  android.os.Process.killProcess(android.os.Process.myPid());
      				  System.exit(0);	                  
	               }
	               }
		   );
           AlertDialog alert1 = builder1.create();
		   alert1.show();
		   return;
       }
    /**
     * Runs on the startup thread. It creates folders, copies bundled assets (passing the previous
     * version), decodes bitmaps, loads settings and parameter pages, then opens the last map and
     * loads waypoints, tracks and the route before clearing StartingUp. Progress is shown through
     * Global.StartMessage and MainView.RefreshScreen, and StartupSplashThread posts message 40
     * after this returns.
     */
    public void DoStartUp(){
		
    	Global.WriteDebug2("Debug DoStartup");
    	
    	try {
			// Pauses 1250 ms before any loading; an interrupt only cuts the wait short.
			Thread.sleep(1250);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
		
		if(Global.IsDPN)
		{
			Global.appContext=this.getApplicationContext();
		
		}
		
		
		Global.StartMessage=rs.rs("Loading Configuration ....");
		MainView.RefreshScreen();
		
		// LastVersion keeps the value from the previous run for the calls below, even though the
		// current version is saved right away.
		float LastVersion = MySettings.LoadVersionNumber();
	
		if(LastVersion!=Global.VersionNumber){
			MySettings.SaveVersionNumber();
		}
		
		Global.WriteDebug2("Debug 1");

		Global.MakeFolder(Global.sdAppPath + "/Maps");
		Global.MakeFolder(Global.sdAppPath + "/Name Search");
		Global.MakeFolder(Global.sdAppPath + "/Sound Files");
		Global.MakeFolder(Global.sdAppPath + "/System Data");
	    Global.MakeFolder(Global.sdAppPath + "/System Data/Menus");
	    Global.MakeFolder(Global.sdAppPath + "/System Data/Menus/Main Menu");
	    Global.MakeFolder(Global.sdAppPath + "/System Data/Menus/Operations Menu");	    
	    Global.MakeFolder(Global.sdAppPath + "/System Data/Menus/Configuration Menu");
	    Global.MakeFolder(Global.sdAppPath + "/System Data/Menus/Map Menu");
	    Global.MakeFolder(Global.sdAppPath + "/System Data/Menus/GPX Menu");
	    Global.MakeFolder(Global.sdAppPath + "/System Data/Menus/Navigation Menu");
	    Global.MakeFolder(Global.sdAppPath + "/System Data/Menus/General Menu");
	    Global.MakeFolder(Global.sdAppPath + "/System Data/Menus/Options Menu");
	    Global.MakeFolder(Global.sdAppPath + "/System Data/Menus/Tracks Menu");
	    Global.MakeFolder(Global.sdAppPath + "/System Data/Menus/Update Menu");
	    Global.MakeFolder(Global.sdAppPath + "/System Data/Menus/Waypoints Menu");
	    Global.MakeFolder(Global.sdAppPath + "/System Data/Menus/Route Menu");
	    Global.MakeFolder(Global.sdAppPath + "/System Data/Toolbars");
	    Global.MakeFolder(Global.sdAppPath + "/System Data/Toolbars/Main Toolbar");
	    Global.MakeFolder(Global.sdAppPath + "/System Data/Toolbars/Navigation Toolbar");
	    
	    Global.WriteDebug2("Debug 2");
	    
		Global.CopyAssets("VelreLia",LastVersion);
		Global.CopyAssets("Maps",LastVersion);
		Global.CopyAssets("Name Search",LastVersion);
		Global.CopyAssets("Sound Files",LastVersion);
		Global.CopyAssets("System Data/Menus/Main Menu",LastVersion);
		Global.CopyAssets("System Data/Menus/General Menu",LastVersion);	
		Global.CopyAssets("System Data/Menus/Operations Menu",LastVersion);
		Global.CopyAssets("System Data/Menus/GPX Menu",LastVersion);
		Global.CopyAssets("System Data/Menus/Configuration Menu",LastVersion);
		Global.CopyAssets("System Data/Menus/Map Menu",LastVersion);
		Global.CopyAssets("System Data/Menus/Navigation Menu",LastVersion);
	    Global.CopyAssets("System Data/Menus/Options Menu",LastVersion);
	    Global.CopyAssets("System Data/Menus/Tracks Menu",LastVersion);
	    Global.CopyAssets("System Data/Menus/Update Menu",LastVersion);
	    Global.CopyAssets("System Data/Menus/Waypoints Menu",LastVersion);
	    Global.CopyAssets("System Data/Menus/Route Menu",LastVersion);
	    Global.CopyAssets("System Data/Toolbars/Main Toolbar",LastVersion);
	    Global.CopyAssets("System Data/Toolbars/Navigation Toolbar",LastVersion);
	    
	    Global.WriteDebug2("Debug 3");
		
		// After a version change, the language strings are reloaded once the asset copies above
		// are done.
		if (LastVersion != Global.VersionNumber) {
			rs.LoadStrings(Global.lastLanguageFileName);
			
			MainView.RefreshScreen();

		}
		
		Global.WriteDebug2("Debug 4");
		
		Global.SaveRawResource(this.getBaseContext().getResources().openRawResource(R.raw.world_cities_zip ),7,LastVersion);
		Global.SaveRawResource(this.getBaseContext().getResources().openRawResource(R.raw.world_cities_types ),8,LastVersion);
		
		Global.WriteDebug2("Debug 5");
		
		BitmapFactory.Options opt1 = new BitmapFactory.Options();
		opt1.inPreferredConfig = Bitmap.Config.RGB_565;
		// Setting inDensity and inTargetDensity to 1 stops density scaling, so these bitmaps keep
		// their pixel size.
		opt1.inTargetDensity=1;
		opt1.inDensity=1;

		Global.WriteDebug2("Debug b5a");
		
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.loading_tile,opt1);
        // 32*32*32 = 32768 bytes, which holds 16384 RGB_565 pixels in native byte order.
        // copyPixelsToBuffer throws if the bitmap needs more, for example anything larger than
        // 128x128.
        ShortBuffer sb1 = ByteBuffer.allocateDirect(32*32*32).order(ByteOrder.nativeOrder()).asShortBuffer();
        bitmap.copyPixelsToBuffer(sb1);
        
        cLib.SetLoadTile(sb1);
        
        Global.SatEarth = BitmapFactory.decodeResource(getResources(), R.drawable.satearth,opt1);
		
		Global.WriteDebug2("Debug 6");
		
	    BitmapFactory.Options opt6 = new BitmapFactory.Options();
		opt6.inPreferredConfig = Bitmap.Config.RGB_565;
		
        Global.bHighlightmb    = BitmapFactory.decodeResource(getResources(), R.drawable.button_circle_g,opt6);
        Global.bNextPage = BitmapFactory.decodeResource(getResources(), R.drawable.page_right,opt6);
    	Global.bPrevPage = BitmapFactory.decodeResource(getResources(), R.drawable.page_left,opt6);
    	Global.bConfig = BitmapFactory.decodeResource(getResources(), R.drawable.options_menu,opt6);
    	Global.bGpsTracking = BitmapFactory.decodeResource(getResources(), R.drawable.gps_tracking,opt6);
    	
    	Global.bR1 = BitmapFactory.decodeResource(getResources(), R.drawable.mvbr1,opt6);
    	Global.bR2 = BitmapFactory.decodeResource(getResources(), R.drawable.mvbr2,opt6);
    	Global.bL1 = BitmapFactory.decodeResource(getResources(), R.drawable.mvbl1,opt6);
    	Global.bL2 = BitmapFactory.decodeResource(getResources(), R.drawable.mvbl2,opt6);
    	Global.bU1 = BitmapFactory.decodeResource(getResources(), R.drawable.mvbu1,opt6);
    	Global.bU2 = BitmapFactory.decodeResource(getResources(), R.drawable.mvbu2,opt6);
    	Global.bD1 = BitmapFactory.decodeResource(getResources(), R.drawable.mvbd1,opt6);
    	Global.bD2 = BitmapFactory.decodeResource(getResources(), R.drawable.mvbd2,opt6);
    	
    	Global.bARW = BitmapFactory.decodeResource(getResources(), R.drawable.tb_routewp_add,opt6);
		Global.bIRW = BitmapFactory.decodeResource(getResources(), R.drawable.tb_routewp_insert,opt6);
		Global.bSRW = BitmapFactory.decodeResource(getResources(), R.drawable.tb_routewp_list,opt6);
	
		Global.bSR = BitmapFactory.decodeResource(getResources(), R.drawable.tb_route_save,opt6);
    	Global.bCR = BitmapFactory.decodeResource(getResources(), R.drawable.tb_route_clear,opt6);
		Global.bMMV = BitmapFactory.decodeResource(getResources(), R.drawable.tb_move_show,opt6);
		
    	Global.bRQ = BitmapFactory.decodeResource(getResources(), R.drawable.tb_route_close,opt6);
		
		Global.WriteDebug2("Debug 7");
       
    	// Indexes 0 through 10, eleven entries, start at page 1.
    	for(int i=0;i<=10;i++){
        	Global.LastPage[i]=1;
        }
              
        TrackUnit.InitTrackLogs();     
        
		Global.WriteDebug2("Debug 8");
        
		MySettings.LoadConfiguration();
		
		Global.WriteDebug2("Debug 9");
		
	    MySettings.LoadNorthPointerFix();
	    MySettings.LoadGpsSpeedFactor();
	    MySettings.LoadCurrentState();
	    MySettings.LoadMruMapList();
	    MySettings.LoadLastNameSearchFileCfg();
 	    
		Global.WriteDebug2("Debug 10");
		
		// Saved paths that no longer exist fall back to the defaults, and a missing last map falls
		// back to world.map.
		if(Global.FileExists(Global.DataFilePath)==false) Global.DataFilePath=Global.IntsdPath+"/VelreLia/Data";
		if(Global.FileExists(Global.NameSearchFilePath)==false) Global.NameSearchFilePath=Global.IntsdPath+"/VelreLia/Name Search";
		
		if(Global.FileExists(Global.LastMap)==false) Global.LastMap = Global.IntsdPath+"/VelreLia/Maps/world.map";
      
       	//catch missing par files and generate new ones
		
		if(Global.FileExists(Global.ParFileLandscape)==false)
        {
         	Display display = this.getWindowManager().getDefaultDisplay(); 
        	int width = display.getWidth();
        	int height = display.getHeight();
        	Global.getParFileName(width,height); 
        }
		// getParFileName works from the current display size, as in onCreate, and runs again for
		// each missing file.
		if(Global.FileExists(Global.ParFilePortrait)==false)
        {
         	Display display = this.getWindowManager().getDefaultDisplay(); 
        	int width = display.getWidth();
        	int height = display.getHeight();
        	Global.getParFileName(width,height); 
        }
		
		Global.LoadPointerFile(Global.UserPointerFileName);

		Global.WriteDebug2("Debug 11");
		
		// If configuration loading turned the wake-lock setting off while the lock is held, the
		// lock is released here.
		try
		{
			if(Global.cfgWakeLockOn==false && Global.WakeLockIsOn==true){
          		Global.WakeLockIsOn=false;
          		Global.wakeLock.release();
          	}
        } catch (Exception e) {
        	e.printStackTrace();
		}
		
	    SoundManager.getInstance();
	    SoundManager.initSounds(this);
        SoundManager.loadSounds();
        
        Global.WriteDebug2("Debug 12");
        
        Global.License_X2 = cLib.sxzSetUTM(57975);   
        Parameters.InitParameterFields();
        
        Global.WriteDebug2("Debug 13");
        
	    // Example: 2400x1080 gives 2.22, above 1.2, so the landscape parameter file opens;
	    // 1080x2400 gives 0.45 and opens the portrait one.
	    if(Global.AspectRatio>1.2)
        {
        	Parameters.OpenParFile(Global.ParFileLandscape);
        }else{
        	Parameters.OpenParFile(Global.ParFilePortrait);
        }
		Parameters.GotoPage();
        
		Global.WriteDebug2("Debug 14");
		
	    cLib.CheckIfSdExists();
	    
	    Global.StartMessage=rs.rs("Loading Waypoints ....");
		MainView.RefreshScreen();
		
		// The map configuration is loaded before the last map is opened, and the saved zoom is
		// loaded after it.
		MySettings.LoadLastMapCfg();
		
		Map.OpenMap(Global.LastMap);
        
		MySettings.LoadLastZoomCfg();
		
        MainView.RefreshScreen();
     	        
        Global.WriteDebug2("Debug 15");
        
        cLib.wpLoadBinaryWaypoints();
        
        Global.WriteDebug2("Debug b15a");
        
        if(Global.IndexMapsStart){
        	Global.StartMessage=rs.rs("Indexing Maps ....");
      		MainView.RefreshScreen(); 
            MapSearch.IndexMaps2();
         }
        
        Global.StartMessage=rs.rs("Loading Tracks ....");
  		MainView.RefreshScreen();
               
        // All tracks held in native code are cleared before tracks are loaded from the folder and
        // from the saved list.
        cLib.trClearAllTracks();
        TrackUnit.LoadUserTracksFromFolder();
        TrackUnit.LoadUserTracks(); 
       
     	
        Global.WriteDebug2("Debug b15b");	
     		    
      	//load last Route
        MySettings.LoadLastRouteFileCfg();
        // A route is loaded only when a route file name was saved.
        if(Global.lastRouteFileName.length()>0) cLib.rtLoadRouteFile(Global.lastRouteFileName,Global.lastRouteNum);
         
       Global.WriteDebug2("Debug 16");
       
      if (Global.UseSMS) Sms.InitializeSms2();
      
      Global.License_X3 = cLib.sxzSetLatLon(94628);
      
      //kill the start splash
      Global.SplashBmpLock.lock();
      Global.SplashBmp  = null;
      Global.SplashBmpLock.unlock();
       
      // MaxPirateWaypoints drops to 3 when regOK is true and cLib.sxzSetLatLon returned any value
      // other than the constant compared here.
      if (Global.License_X3 != 383388383 && Global.regOK==true)
      {
    	  Global.MaxPirateWaypoints=3;
       }
     
      //Run simtrack if exists
      if(Global.development) Global.LoadSimTrack("simtrack.plt");
      
      // Clearing StartingUp enables MyLocationListener, ParUpdateTimer, the saving in onStop and
      // the rest of onConfigurationChanged; the orientation lock from onCreate is lifted right
      // after.
      Global.StartingUp=false;

	  setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_USER);
	  
	  Parameters.ParViewWidth=Global.MapView.getWidth();
	  Parameters.ParViewHeight=Global.MapView.getHeight();
      
      MainView.RefreshScreenClear();
      
      Global.WriteDebug2("Debug 17");
      
      if(Global.IsDPN) ESP32.ProcessESP32();
      if(Global.IsDPN && Global.UseStarlink) Starlink.ProcessStarlink();
      
    }
    /**
     * Runs through message 40 after DoStartUp. It starts ParUpdateTimer one second later and, when
     * CheckUpdates is set, calls Global.check4Update and posts 1263 on result 1. newDate is passed
     * by value, so nothing check4Update does can change it here.
     */
    public static void onEndStartUp(){
    	
       mhandler.postDelayed(ParUpdateTimer,1000);
    	
       if(Global.CheckUpdates==true){
    	   boolean newDate=false;
      	int rc = Global.check4Update(newDate);
      	if(rc==1){
	    	   //alert
      		messageHandler.sendEmptyMessage(1263);
	       }
       }
    	
    }
    /**
     * DoStartUp runs on a new thread so that loading does not block the UI thread; message 40 then
     * brings control back through messageHandler.
     */
    protected void StartupSplashThread(){
        final Thread StartupThread = new Thread() {
            public void run() {
            	DoStartUp();
            	messageHandler.sendEmptyMessage(40);
                
            }
        };
        StartupThread.start();   
    }
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		  super.onConfigurationChanged(newConfig);
		  
		  if(Global.StartingUp==true) return;
		  

	  }
    private void buildAlertMessageNoPhysicalGps() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(rs.rs("This device does not have GPS (GNSS) hardware."))
               .setCancelable(false)
               .setNegativeButton(rs.rs("Ok"), new DialogInterface.OnClickListener() {
                   public void onClick(final DialogInterface dialog, final int id) {
                       dialog.cancel();
                       return;
                   }
               });
        final AlertDialog alert = builder.create();
        alert.show();
    }
    /**
     * "Yes" opens the system location settings with request code 0, and onActivityResult quits
     * only when the result code is 1.
     */
    private void buildAlertMessageNoEnabledGps() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(rs.rs("Your GPS seems to be disabled, do you want to enable it?"))
               .setCancelable(false)
               .setPositiveButton(rs.rs("Yes"), new DialogInterface.OnClickListener() {
                   public void onClick(final DialogInterface dialog, final int id) {
                	   Intent i = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
              	      startActivityForResult(i,0);
                   }
               })
               .setNegativeButton(rs.rs("No"), new DialogInterface.OnClickListener() {
                   public void onClick(final DialogInterface dialog, final int id) {
                            dialog.cancel();
                   }
               });
        final AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Result code 1 quits the app. This applies to activities started with request code 0, such as
     * datum_entry from MyCount and the location settings screen.
     */
    @Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	
    	if (Global.debug25) Global.WriteException("oar 1");
    	
	     super.onActivityResult(requestCode, resultCode, data);
	     if(resultCode==1){
	    	 Global.quit();
	     }

	     if (Global.debug25) Global.WriteException("oar 2");
	     
	}
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

    	// Back, I, O and the volume keys are consumed, so Back does not close the activity and the
    	// volume keys do not change the volume.
    	if(keyCode==KeyEvent.KEYCODE_BACK || keyCode==KeyEvent.KEYCODE_I || keyCode==KeyEvent.KEYCODE_O 
    			|| keyCode==KeyEvent.KEYCODE_VOLUME_UP || keyCode==KeyEvent.KEYCODE_VOLUME_DOWN
    			){
    		
        	return true;	
    	}
    	return super.onKeyDown(keyCode, event);

    }
    
    /**
     * Adds a menu item for each comma-separated line whose first field is "b1"; field 2 is the
     * item ID and field 3 is the title key passed to rs.rs. Example: "b1,120,Settings" adds item
     * 120 titled rs.rs("Settings"). Other lines are skipped, and a missing file leaves the menu
     * empty.
     */
    void LoadDatFile(String FileName, Menu menu){
    	
           FileInputStream fis;
           BufferedInputStream bis;
           DataInputStream dis;
           
           try {
               fis = new FileInputStream(FileName);
               bis = new BufferedInputStream(fis);
               dis = new DataInputStream(bis);
           } catch (FileNotFoundException e) {
               // Could not find the config file
               e.printStackTrace();
               return;
           }
           
           int MenuCount=0;
           
           try 
           {
              // available() stays non-zero while bytes remain to be read, and each pass reads one
              // line.
              while (dis.available() != 0) 
              {
               	  String nextS = dis.readLine();
               	  
        		  String Group = Global.CommaReadString(nextS,1,"");
        		  
        		  if(Group.equals("b1"))
        		  {
        				  int ItemId = Integer.parseInt(Global.CommaReadString(nextS,2,"0"));
        				  
        				  menu.add(0, ItemId, 2, rs.rs(Global.CommaReadString(nextS,3,"0")));
        				  
        				  MenuItem item; 
 						  
        				  if(Global.setOptionMenuTextColor==true)
        				  {
        				  // MenuCount counts only the items added here, and onCreateOptionsMenu
        				  // clears the menu first, so index MenuCount is the item just added.
        				  item=menu.getItem(MenuCount);
   						  String s = (String) item.getTitle();
   						  SpannableString ss1= new SpannableString(s);
   						  ss1.setSpan(new ForegroundColorSpan(Color.WHITE), 0, ss1.length(), 0);
   						  item.setTitle(ss1);
        				  }
   						  
   						  MenuCount++;
        			  
        		  }
        		
        		  
        	  }
              fis.close();  
              bis.close();
              dis.close();
              
              
           } catch (IOException e) { 
               e.printStackTrace();
               return;
           }
    }
    
    @Override 
    
    public boolean onCreateOptionsMenu(Menu menu) {

        super.onCreateOptionsMenu(menu);
        menu.clear();

        // A user menu file under "User Menus" replaces the shipped Options Menu.dat when it
        // exists.
        String  FileNameUser = Global.sdAppPath + "/System Data/User Menus/Options Menu/Options Menu.dat"; 
		String  FileName = Global.sdAppPath + "/System Data/Menus/Options Menu/Options Menu.dat";
		
		if(Global.FileExists(FileNameUser)==false) FileNameUser=FileName;
         
		LoadDatFile(FileNameUser, menu);
		        
        return true;
    }
    /**
     * Every item ID goes to ParDoCommand.DoCommand with -1 as the first argument; both superclass
     * calls still run, and the result of onOptionsItemSelected is returned.
     */
    @Override 
    public boolean onMenuItemSelected(int FeatureId, MenuItem item) {

    	super.onMenuItemSelected(FeatureId, item);
    	ParDoCommand.DoCommand(-1, item.getItemId());
    	return super.onOptionsItemSelected(item);
    	
    }
    @Override 
    public boolean onKeyUp(int KeyCode, KeyEvent event) {
    	 
    	if(KeyCode==KeyEvent.KEYCODE_ENTER)
    	{
        	return true; 	
    	}
        return super.onKeyUp(KeyCode, event);     
    }
    
    public void ShowAlertPermissions(){
        AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
        
        String MessageText="";
        
        // From Android 11, storage comes through all-files access, so only location is named;
        // earlier versions need both permissions.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R){
        	MessageText= MessageText+ rs.rs("VelreLia requires the -Precise- Location access permission to run.\n\n");
        	MessageText= MessageText+ rs.rs("Please run VelreLia again and grant the permission.\n\n");
        }else
        {
        	MessageText= MessageText+ rs.rs("VelreLia requires the Location and File access permission to run.\n\n");
        }
        
        MessageText= MessageText+ rs.rs("VelreLia will now close.\n");
        
		builder1.setMessage(MessageText)
		   .setCancelable(false)
           .setNegativeButton(rs.rs("Close Application"),new DialogInterface.OnClickListener()
	               {
	               public void onClick(DialogInterface dialog, int id)
	               {
	                  dialog.cancel();
	                  setResult(1);
	                  android.os.Process.killProcess(android.os.Process.myPid());
	      				  System.exit(0);
	               }
	               }
		   );
           AlertDialog alert1 = builder1.create();
		   alert1.show();
		   return;
       }
    public void ShowAlertPermissionPhone(){
        AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
        String MessageText="";
        MessageText= MessageText+ rs.rs("VelreLia requires the Phone permission to run.\n\n");
        MessageText= MessageText+ rs.rs("This permission is needed to read the phone identity to create a Device ID. The ID is used to generate an activation license after purchase.\n\n");
        MessageText= MessageText+ rs.rs("VelreLia does not use it for any other purpose.\n\n");
        MessageText= MessageText+ rs.rs("VelreLia will now close. Please run again and allow the permission.\n");

		builder1.setMessage(MessageText)
		   .setCancelable(false)
           .setNegativeButton(rs.rs("Close Application"),new DialogInterface.OnClickListener()
	               {
	               public void onClick(DialogInterface dialog, int id)
	               {
	                  dialog.cancel();
	                  setResult(1);
	                  android.os.Process.killProcess(android.os.Process.myPid());
        				  System.exit(0);
	               }
	               }
		   );
           AlertDialog alert1 = builder1.create();
		   alert1.show();
		   return;
       }
     
 
    /**
     * Handles request code 1 from onCreate. A single granted result continues to RunMain1. With
     * two results, Android 11 and up needs only grantResults[0] (location), while earlier versions
     * need both and then call RunMain directly, which is what RunMain1 does there anyway. Any
     * other outcome shows ShowAlertPermissions, which closes the app.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 1:
            	
	           // An empty result, as when the request is interrupted, returns without a decision,
	           // so neither RunMain nor the close dialog runs.
	           if(permissions.length==0) return;
    	
	           int pcount = grantResults.length;
	           if(pcount>0)
	           {
	           	
	        	   if(pcount==1){
	        		   if(grantResults[0] == PackageManager.PERMISSION_GRANTED){
	        			   RunMain1();
	        			   return;
	        		   }
	        	   }
	           }
	           
	           if(pcount==2){
	        	   if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R){
		        	   if(grantResults[0] == PackageManager.PERMISSION_GRANTED){
		        		   RunMain1();
		        		   return;
	        	   }
	           	}else
	           	{
	           		if(grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
	           			RunMain();
		        		 return;
		        	   }
	        		   
	           	}
	           }
	      	   ShowAlertPermissions();
	      	   return;
        }
    }

    /**
     * Starts the launcher activity again with CLEAR_TOP and then finishes this one after any
     * transition.
     */
    public void restartApp() {
        Context context = getBaseContext();

        Intent mStartActivity = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(mStartActivity);

        ActivityCompat.finishAfterTransition(this);
    }
    /**
     * The OK button continues to RunMain2, which opens the system screen for all-files access.
     */
    public void ShowAlertManageExternalStorageMessage(){
        AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
        String MessageText="";
        MessageText= MessageText+ rs.rs("VelreLia needs the -Access to Manage all Files- permission to access Maps and Data.\n\n");
        MessageText= MessageText+ rs.rs("The next screen allows you to set this permission.\n");

		builder1.setMessage(MessageText)
		   .setCancelable(false)
           .setNegativeButton(rs.rs("OK"),new DialogInterface.OnClickListener()
	               {
	               public void onClick(DialogInterface dialog, int id)
	               {
	                  dialog.cancel();
	                  RunMain2();
	               }
	               }
		   );
           AlertDialog alert1 = builder1.create();
		   alert1.show();
		   return;
    }
    
    /**
     * Shown after RunMain2. Its OK button clears StartingMXS, and RunMain3 then checks again
     * whether access was granted.
     */
    public void ShowAlertDummyMXS(){
        AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
        String MessageText="";
        MessageText= MessageText+ rs.rs("If the -Access to Manage all Files- permission has been allowed VelreLia will run.\n\n");
        MessageText= MessageText+ rs.rs("If the permission has NOT been allowed VelreLia will close.");

		builder1.setMessage(MessageText)
		   .setCancelable(false)
           .setNegativeButton(rs.rs("OK"),new DialogInterface.OnClickListener()
	               {
	               public void onClick(DialogInterface dialog, int id)
	               {
	                  dialog.cancel();
	                  Global.StartingMXS=false;
	                  RunMain3();
	               }
	               }
		   );
           AlertDialog alert1 = builder1.create();
		   alert1.show();
		   return;
    }
    
    public void ShowAlertMXSnotGranted(){
        AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
        String MessageText="";
        MessageText= MessageText+ rs.rs("VelreLia needs the -Access to Manage all Files- permission to access Maps and Data.\n\n");
        MessageText= MessageText+ rs.rs("Please run VelreLia again and grant the permission.\n\n");
        MessageText= MessageText+ rs.rs("VelreLia will now close.\n");

		builder1.setMessage(MessageText)
		   .setCancelable(false)
           .setNegativeButton(rs.rs("OK"),new DialogInterface.OnClickListener()
	               {
	               public void onClick(DialogInterface dialog, int id)
	               {
	                  dialog.cancel();
	                  setResult(1);
	                  android.os.Process.killProcess(android.os.Process.myPid());
        				  System.exit(0);
	               }
	               }
		   );
           AlertDialog alert1 = builder1.create();
		   alert1.show();
		   return;
    }
    
    /**
     * On Android 11 and up, RunMain needs all-files access. Without it, the user goes through
     * ShowAlertManageExternalStorageMessage, RunMain2, ShowAlertDummyMXS and RunMain3. Earlier
     * versions go straight to RunMain.
     */
    public void RunMain1(){
    	
    	if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R){
    		
    		//We need to add permission MANAGE_EXTERNAL_STORAGE
    		if(Environment.isExternalStorageManager()) {
    		    // perform action when allow permission success
    			RunMain();
    		} else {
    		   ShowAlertManageExternalStorageMessage();
    		}
    		
        }else
        {
			RunMain();
        }
    	
    }
    /**
     * Sets StartingMXS before opening the settings screen, so any Main created meanwhile returns
     * early from onCreate. ShowAlertDummyMXS is shown after either branch.
     */
    public void RunMain2(){
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R){    		
			//We need to add permission MANAGE_EXTERNAL_STORAGE
    		if(Environment.isExternalStorageManager()) {
    		    // perform action when allow permission success
    			RunMain();
    		} else {
    			Global.StartingMXS=true;
    		    Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
    		    Uri uri = Uri.fromParts("package", getPackageName(), null);
    		    intent.setData(uri);
    		    startActivity(intent);
    		}

    		}
    	ShowAlertDummyMXS();
    }
    /**
     * Final check after the settings screen: granted access runs RunMain, and otherwise
     * ShowAlertMXSnotGranted closes the app. Below Android 11 it does nothing.
     */
    public void RunMain3(){
    	
    	if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R){
    		
    		//We need to add permission MANAGE_EXTERNAL_STORAGE
    		if(Environment.isExternalStorageManager()) {
    		    // perform action when allow permission success
    			RunMain();
    		} else {
    		   ShowAlertMXSnotGranted();
    		}
    		
        }else
        {
        	return;
        }
    	
    }
    static void SetMainTitle(String message)
	{
		
	}
    /**
     * A 3000 ms countdown that RunMain starts when regOK is false. When it ends, it forces regOK
     * to false if Global.Alpha is set, then opens datum_entry for a result with request code 0.
     * Ticks do nothing.
     */
    public class MyCount extends CountDownTimer {
   	     public MyCount(long millisInFuture, long countDownInterval) {
   	         super(millisInFuture, countDownInterval);
   	     }

   	     @Override
   	     public void onFinish() {
   	    	Intent i = new Intent(getApplication(), datum_entry.class);
			if(Global.Alpha==true) Global.regOK=false;
			startActivityForResult(i,0);
   	     }

   	     @Override
   	     public void onTick(long millisUntilFinished) {

   	     }
   	 }
    
    /**
     * Hides the map buttons by clearing Global.MapButtonsOn when the countdown ends; the tick does
     * nothing, so only the total duration passed by RunMain matters.
     */
    public class  MapButtonTimer extends CountDownTimer {
  	     public MapButtonTimer(long millisInFuture, long countDownInterval) {
  	         super(millisInFuture, countDownInterval);
  	     }

  	     @Override
  	     public void onFinish() {
  	    	 
  	    	 if (Global.debug25) Global.WriteException("mbt 1");
  	    	 
  	    	 Global.MapButtonsOn=false;
  	   	     }

  	     @Override
  	     public void onTick(long millisUntilFinished) {
  	    
  	     }
  	 }
    
}
