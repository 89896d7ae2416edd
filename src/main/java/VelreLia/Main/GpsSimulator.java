package VelreLia.Main;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Replays a recorded NMEA log as if it came from a GPS receiver, keeping the latest fix in static
 * fields shared across the app.
 */
public class GpsSimulator {
    private static final String LOG_TAG = "GpsSimulator";

		
    public static double gpsLat = 0;
    public static double gpsLon = 0;
    public static double gpsTrueHeading = 0;
    public static double gpsSpeed = 0;
    public static double gpsAltitude = 0;
    private static float gpsAccuracy = 0;
    private static long gpsTime = 0;
	private static long fixTimestamp = 0;
	private static String fixTime;

	private static boolean hasRMC = false;
	private static boolean hasGGA = false;
		

	private static float precision = 10;
		
	
    /**
     * Each call advances the replay to the next $GPRMC line once an RMC fix has been accepted, so
     * one call yields one fix. Reaching the end of the data reopens the log from the start.
     */
    static void ReadGpsSimulatorFile() {
        String line;		
		boolean gps_position_good = false;
		TextUtils.SimpleStringSplitter att = new TextUtils.SimpleStringSplitter(',');

        do{
		    try{
		        while (Global.gs_dis.available() != 0) {
				    line = Global.gs_dis.readLine();
    			    parseNmeaSentence(line);
					// Split the sentence at the commas
					// (e.g. "$GPGSA,A,3,01,20,19,13,,,,,,,,,40.4,24.4,32.2*0A")
					att.setString(line);
					// Get the first token (sentence tag)
					String tag = att.next();
							
					 // hasRMC is set inside parseNmeaSentence for this same line, so parsing must
					 // come first. The raw line keeps its '$', unlike the tag in
					 // parseNmeaSentence. Once hasRMC is true it stays true.
					 if(hasRMC && tag.equals("$GPRMC")){
						gps_position_good = true;
					    break;
				     }
				}
			} 
			catch (IOException e) {
				e.printStackTrace();
			}
		    // This break ends the outer loop after one pass.
		    break;
						
		} while(true);
		
		// End of the log reached (or read error): reopen it from the start
		if(!gps_position_good){			
		    // A failure while closing is only printed; the log is still reopened below.
		    try {
				Global.gs_fis.close();
				Global.gs_bis.close();
				Global.gs_dis.close();
			} catch (IOException e) {
				e.printStackTrace();
			}

	    	try {
		    	// Add Simulator GPS Log file Info				
				Global.gs_fis= new FileInputStream(Global.sdAppPath + "/simulator_gps_nmea.log");
				Global.gs_bis = new BufferedInputStream(Global.gs_fis);
				Global.gs_dis= new DataInputStream(Global.gs_bis);					
				// Set only when the file opened; on FileNotFoundException the old, closed streams
				// stay in Global.
				Global.Gps_Simulator = true;
			} catch (FileNotFoundException e) {
				e.printStackTrace();
	    	}	
		}
	 
	}
	

    /**
     * Parses a NMEA 0183 sentence. The sentence must carry a checksum
     * field; the checksum is only logged, not verified.
     * 
     * The data from GGA and RMC sentences is used to modify the GPS fix.
     * 
     * @param sentence The NMEA 0183 sentence.
     * @return The matched sentence, or null if it has no valid NMEA form.
     * @throws SecurityException 
     */
    public static String parseNmeaSentence(String sentence) throws SecurityException {
		Log.v(LOG_TAG, 
				"data: " 
				+ System.currentTimeMillis()
				+ " " 
				+ sentence);
        

		// Get a part of the sentence between $ and * characters
		Pattern p = Pattern.compile("\\$([^*$]*)(?:\\*([0-9A-F][0-9A-F]))");
		// The whole line must match: '$', a body with no '*' or '$', then '*' and exactly two
		// uppercase hex digits. Anything else returns null and leaves the fix untouched.
		Matcher m = p.matcher(sentence);
		boolean result = m.matches();
        if (result) {
	        	
			// Group 0 is the full sentence including '$' and checksum; group 1 is the body only.
			String dataPreserved = m.group(0);
			Log.v(LOG_TAG,
					"data: " 
					+ System.currentTimeMillis()
					+ " " 
					+ m.group(1)
					+ " cheksum: "
					+ m.group(2)
					+ " control: "
					+ String.format("%02X", computeChecksum(m.group(1))));
			
			// Split the sentence at the commas
			// (e.g. "$GPGSA,A,3,01,20,19,13,,,,,,,,,40.4,24.4,32.2*0A")
			TextUtils.SimpleStringSplitter att = new TextUtils.SimpleStringSplitter(',');
			// The body has no leading '$', so tags are compared as "GPGGA", not "$GPGGA".
			att.setString(m.group(1));
			// Get the first token (sentence tag) and do the
			// sentence-specific parsing
			String tag = att.next();
			// GGA = Global Positioning System Fix Data
			if (tag.equals("GPGGA")) {
				String time = att.next();
			    String lat = att.next();
		    	String latdir = att.next();
		    	String lon = att.next();
		    	String londir = att.next();
		        String quality = att.next();
		        String satellites = att.next();
		        String dilution = att.next();
		        String geodalt = att.next();
		        String geoaltmean = att.next();

				
		    	// Quality "0" means no fix, so only a nonzero quality updates the fix.
		    	if(quality != null && !quality.equals("")  && !quality.equals("0")) {                	

    	    	    if(!time.equals(fixTime)) {
    		    	}

					if(time != null && !time.equals("")) {
						 try {
					    	gpsTime = parseNmeaTime(time);
						 } catch (NumberFormatException e) {
					    	e.printStackTrace();
						 } catch (ParseException e) {
					    	e.printStackTrace();
						 }
	                }
					
			    	if(lat != null && !lat.equals("")) {
						 
					    	gpsLat = parseNmeaLatitude(lat, latdir);
	                }
			    	if(lon != null && !lon.equals("")) {
						 
			                gpsLon = parseNmeaLongitude(lon, londir);
	                }

					if(dilution != null && !dilution.equals("")) {
						 
					    	// Example: dilution "1.2" times precision 10 gives an accuracy of
					    	// 12.0. Non-numeric text here throws NumberFormatException out of this
					    	// method.
					    	gpsAccuracy =  Float.parseFloat(dilution) * precision;
	                }
			    	if(geodalt != null && !geodalt.equals("")) {
						 
					        gpsAltitude = Double.parseDouble(geodalt);
			    	}
			    	if(satellites != null && !satellites.equals("")) {
						 
					        Bundle extras = new Bundle();
					        extras.putInt("satellites", Integer.parseInt(satellites));
			    	}


					hasGGA = true;
		    	}
		    	else if(quality.equals("0")) {
					               
		    	}
			// RMC = Recommended Minimum Sentence C
			} else if (tag.equals("GPRMC")) {

				String time = att.next();
		    	String status = att.next();
		    	String lat = att.next();
		    	String latdir = att.next();
		    	String lon = att.next();
		    	String londir = att.next();
		    	String speed = att.next();
		        String trackangle = att.next();
		    	String date = att.next();
		    	String magneticvar = att.next();
		    	String magneticvardir = att.next();

		        
		    	// Only status "A" (a valid fix) updates the fix; "V" (void) is skipped below.
		    	if(status != null && status.equals("A")) {
                	
    	    	    // record the fix time when it changes
    	    	    if(!time.equals(fixTime)) {
    		    			            			    		
    		    	        // fixTimestamp is recomputed only when the RMC time string differs
    		    	        // from the previous one.
    		    	        fixTime = time;
                            
                            try {
    		    	        	fixTimestamp = parseNmeaTime(time);
		    			    } catch (NumberFormatException e) {
    		    	        	e.printStackTrace();
		    			    } catch (ParseException e) {
    		    	        	e.printStackTrace();
		    			    }
    	    	    }

				    if(time != null && !time.equals("")) {
					        try {
				        	    gpsTime = parseNmeaTime(time);
					        } catch (NumberFormatException e) {
				                e.printStackTrace();
					        } catch (ParseException e) {
				                e.printStackTrace();
					        }

                    }
            		
			    	if(lat != null && !lat.equals("")) {
					        gpsLat = parseNmeaLatitude(lat, latdir);
                    }
			    	if(lon != null && !lon.equals("")) {
		                gpsLon = parseNmeaLongitude(lon, londir);
                    }

			    	if(speed != null && !speed.equals("")) {
                        // The RMC speed field is in knots. Example: "10" gives 10 / 3.6 * 1.852 =
                        // 5.144 m/s.
                        gpsSpeed = parseNmeaSpeed(speed, "N");
                    }

			    	if(trackangle != null && !trackangle.equals("")) {
					        // Degrees true, stored without conversion.
					        gpsTrueHeading =  Float.parseFloat(trackangle);
			    	}

			        
			    	// Lets ReadGpsSimulatorFile stop at the following $GPRMC line.
			    	hasRMC = true;
		    	}
		    	else if(status.equals("V")) {
    	    		              

		    	}		    	
			} else if (tag.equals("GPGSA")) {

			    // Rebuilds the in-use satellite flags from the whole sentence body.
			    GetGpsSatsInUse(m.group(1));

				String mode = att.next();
		        String fix_status = att.next();
		        for (int i = 0; i < 12; i++) {
                    if("1".equals(fix_status)){
                     	break;
                    }
		            String satellite = att.next();
		        }
                String PDOP = att.next();
                String HDOP = att.next();
                String VDOP = att.next();

			} else if (tag.equals("GPVTG")) {
				String ttrack = att.next();
				String t = att.next();
				String mtrack = att.next();
				String mUnit = att.next();
				String knots = att.next();
				String n = att.next();
				String kph = att.next();
				String k = att.next();
			// GLL = Geographic Position - Latitude/Longitude
			} else if (tag.equals("GPGLL")) {
            	String lat = att.next();
		    	String latdir = att.next();
		    	String lon = att.next();
		    	String londir = att.next();
		        String time = att.next();
                String s = att.next();
			}
			else if(tag.equals("GPGSV")){
                
                GetGpsSats(m.group(1));
		    }
			
	        return dataPreserved;
		}

        return null;
	}


    /**
     * Reads four satellite blocks of four fields each, starting at position 5. Numbers outside
     * 0..99 are skipped, which keeps the array index in range. Each accepted slot gets a new
     * record, dropping that satellite's earlier values.
     */
    static void GetGpsSats(String sent) 
    {
        int MessageNo;
        int NumSatsInView;
        int SatNo;

        MessageNo = Global.str2int(Global.CommaReadString(sent, 2, "0"));
        NumSatsInView = Global.str2int(Global.CommaReadString(sent, 3, "0"));
        for (int i = 0; i < 4; i++) 
        {
            SatNo =  Global.str2int(Global.CommaReadString(sent, i * 4 + 5, "-1"));
            if ((SatNo < 0) || (SatNo >= 100))
            {
                continue;
            }
            ParDrawGpsSatellites.Sats[SatNo] = new ParDrawGpsSatellites.SATSRECORD();
            ParDrawGpsSatellites.Sats[SatNo].elevation = (float)Global.Value(Global.CommaReadString(sent, i * 4 + 6, "0"));
            ParDrawGpsSatellites.Sats[SatNo].azimuth = (float)Global.Value(Global.CommaReadString(sent, i * 4 + 7, "0"));
            ParDrawGpsSatellites.Sats[SatNo].snr = (float)Global.Value(Global.CommaReadString(sent, i * 4 + 8, "0"));
        }
    }

	/**
	 * All 100 flags and the count are reset first, so satellites missing from this sentence drop
	 * out. Up to 12 numbers are read from positions 4 to 15; empty fields default to -1 and are
	 * skipped. A duplicate number is counted twice but flagged once.
	 */
	static void GetGpsSatsInUse(String sent) 
    {
        int SatNo;


        // Calculate The Sats in Use
		Global.GpsNumSats = 0;
        for(int sss=0; sss < 100; sss++)
		    ParDrawGpsSatellites.SatInUse[sss] = false;
        for (int i = 0; i < 12; i ++)
    	{
            SatNo        = Global.str2int(Global.CommaReadString(sent, i + 4, "-1"));
	    	if ((SatNo < 0)||(SatNo >= 100)) continue;
	    	Global.GpsNumSats++;
	    	ParDrawGpsSatellites.SatInUse[SatNo] = true;    	
    	}	
    }


    /**
     * Parses a NMEA 0183 format latitude string into a double precision
     * decimal format.
     *
     * @param latString latitude data, i.e. "4348.6124"
     * @param nsString direction of angle, "N" for North or "S" for South
     * @return latitude in decimal format
     */
    public static double parseNmeaLatitude(String latString, String nsString) {
        double lat = 0;

        if(latString != null && nsString != null && !latString.equals("") && !nsString.equals("")) {

            // ddmm.mmmm form. Example: "4348.6124" / 100 = 43.486124; 43 + 0.486124 / 0.6 =
            // 43.810207.
            double latDegrees = Double.parseDouble(latString) / 100.0;

            // determine biggest integer but smaller decimal part of GPS coordinates
            double latDegreesInt = Math.floor(latDegrees);

            // use decimal places to create fractional part in degrees
            double latDegreesFrac = latDegrees - latDegreesInt;

            // convert decimal part from minutes to degrees, add to degrees
            latDegreesInt += latDegreesFrac / 0.6;

            // A direction other than "N" or "S" leaves the result at 0.
            if (nsString.equals("S")) {
                lat = -latDegreesInt;
            } else if (nsString.equals("N")) {
                lat = latDegreesInt;
            }
        }

        return lat;
    }

    /**
     * Parses a NMEA 0183 format longitude string into a double precision
     * decimal format.
     *
     * @param lonString longitude data, i.e. "09419.9796"
     * @param ewString direction of angle, "E" for East or "W" for West
     * @return longitude in decimal format
     */
    public static double parseNmeaLongitude(String lonString, String ewString) {
        double lon = 0;

    	if (lonString != null && ewString != null && !lonString.equals("") && !ewString.equals("")) {

            // Example: "09419.9796" gives 94 + 0.199796 / 0.6 = 94.332993, negated for "W".
            double lonDegrees = Double.parseDouble(lonString) / 100.0;

            // determine biggest integer but smaller decimal part of GPS coordinates
            double lonDegreesInt = Math.floor(lonDegrees);

            // use decimal places to create fractional part in degrees
            double lonDegreesFrac = lonDegrees - lonDegreesInt;

            // convert decimal part from minutes to degrees, add to degrees
            lonDegreesInt += lonDegreesFrac / 0.6;

            if (ewString.equals("W")) {
                lon = -lonDegreesInt;
            } else if (ewString.equals("E")) {
                lon = lonDegreesInt;
            }
    	}

    	return lon;
    }


	
    /**
     * Parses a NMEA 0183 format speed string into a float precision
     * format.
     * 
     * @param speedString Speed value in the given unit
     * @param unit Unit of measurement: K for km/h, N for knots
     * @return Speed in m/s, or 0 for an unknown unit
     */
    public static float parseNmeaSpeed(String speedString, String unit) {
    	float speed = 0.0f;
    	if(speedString != null && unit != null && !speedString.equals("") && !unit.equals("")) {
    		// Divides by 3.6 for every unit; knots are then multiplied by 1.852. Example: 36 km/h
    		// gives 10 m/s. Non-numeric text throws NumberFormatException.
    		speed = Float.parseFloat(speedString) / 3.6f;
    		if(unit.equals("K")) {
    			// km/h -> m/s divide by 3.6
    		}
    		else if(unit.equals("N")) {
    			// knots -> m/s multiply by 1.852
    			speed = speed * 1.852f;
    		}
    		else {
    			// An unknown unit yields 0.
    			speed = 0.0f;
    		}
    	}   	
    	return speed;
    }
 
	
    /**
     * Parses a NMEA 0183 sentence time string into a UNIX UTC
     * timestamp. The system date is used as a basis for this value.
     * 
     * @param timeString Time string, i.e. "2231" or "223142.000" or "223142.00"
     * @return UNIX timestamp in milliseconds
     */
    public static long parseNmeaTime(String timeString) throws NumberFormatException, ParseException {
    	String dateformat = "HHmmss.SSS";
    	SimpleDateFormat format = new SimpleDateFormat(dateformat);
    	format.setTimeZone(TimeZone.getTimeZone("GMT"));
        long dateTimereturn = 0;

    	if(timeString != null) {
			try {
                // now holds the current wall-clock time.
                long now = System.currentTimeMillis();
	    	    // Takes UTC midnight of today and adds the time of day. The null locale keeps '.'
	    	    // as the decimal point, and zero padding to 10 characters fits HHmmss.SSS.
	    	    // Example: "223142.5" becomes "223142.500".
	    	    dateTimereturn = now
					    - (now % (86400 * 1000))
				      + format.parse(String.format((Locale) null, "%010.3f", Double.parseDouble(timeString))).getTime();
    			// Chooses the day nearest to now. Example: at 00:30 UTC, a sentence at 23:59 is
    			// 23.5 h ahead, so it is moved to yesterday.
    			if (dateTimereturn - now > 43200 * 1000){ // 12h
	    	        // More than 12h ahead: the time belongs to the previous day
	    	        dateTimereturn -= 86400 * 1000;
	   	    	}
	   	    	else if (now - dateTimereturn > 43200 * 1000){ // 12h
	    	        // More than 12h behind: the time belongs to the next day
	    	      	dateTimereturn += 86400 * 1000;
	    	    }
			}
			catch(android.net.ParseException pe)
			{   			
				// Only android.net.ParseException is caught here; java.text.ParseException from
				// format.parse reaches the caller.
				Log.e(LOG_TAG, "Error while parsing NMEA time", pe);
			}
    	}
    	// A null string returns 0.
    	return dateTimereturn;
    }
    
    /**
     * Calculates an 8-bit XOR checksum for a string.
     *
     * @param s         The string.
     * @return         The value of the 8-bit XOR checksum of s.
     */
    public static byte computeChecksum(String s)
    {
        byte ret = 0;
		
		char[] cArray = s.toCharArray();
		for (char c : cArray) {
	    	// Each char is XORed and then truncated to its low 8 bits. Example: "AB" gives 0x41 ^
	    	// 0x42 = 0x03.
	    	ret = (byte)(ret ^ c);
    	}
        return ret;
    }
}
