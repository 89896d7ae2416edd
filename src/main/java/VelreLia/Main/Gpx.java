/*
 * Imports GPX waypoints and tracks into the map data held by cLib, and exports its waypoints back
 * to a GPX file. decodeGPX reads wpt elements through a DOM, while decodeGPX_all uses GPXParser
 * and can load waypoints, tracks or both. Waypoint latitude and longitude are converted to map
 * coordinates before wpUnit creates them. Track points go to cLib as read, and each imported track
 * is colored, reduced and recorded in the TrackUnit lists. WriteGPX_wps reverses the waypoint
 * conversion when writing.
 */
package VelreLia.Main;

import VelreLia.Main.gpx.GPXParser;
import VelreLia.Main.gpx.Track;
import VelreLia.Main.gpx.TrackPoint;
import VelreLia.Main.gpx.TrackSegment;
import VelreLia.Main.gpx.WayPoint;

import android.graphics.Color;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.joda.time.DateTime;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlPullParserException;

public class Gpx {

	/**
	 * Returns the first text child of the first sibling whose name matches tagName ignoring case;
	 * a matching node without text is passed over. Gives an empty string when nothing matches:
	 * children <name>Hut</name> searched with tag NAME give Hut.
	 */
	public static String getNodeValue(String tagName, NodeList nodes ) {
	    for ( int x = 0; x < nodes.getLength(); x++ ) {
	        Node node = nodes.item(x);
	        String nm = node.getNodeName();
	        if (nm.equalsIgnoreCase(tagName)) {
		        NodeList childNodes = node.getChildNodes();
		        for ( int y = 0; y < childNodes.getLength(); y++ ) {
			        Node data = childNodes.item(y);
			        if ( data.getNodeType() == Node.TEXT_NODE ) {
			        	return data.getNodeValue();
			        }
		        }
	        }	
	    }
	    return "";
	}
	

	/**
	 * Creates a waypoint for each wpt element, stamped with the file name and the current time
	 * from Global.getDelphiTimeUTC. Parser and I/O errors are only printed, and 0 is returned all
	 * the same.
	 */
	public static int decodeGPX( String filePath ) {
		File file = new File( filePath );
		String fn = file.getName();

		DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance(); 
		DocumentBuilder dBuilder;

		try {
		    dBuilder = dbFactory.newDocumentBuilder();
		    FileInputStream fis = new FileInputStream ( file );
		    Document doc = dBuilder.parse( fis );

		   Element el = doc.getDocumentElement();
		   NodeList nList = el.getElementsByTagName("wpt");
		
		   for (int temp = 0; temp < nList.getLength(); temp++) { 
			   Node nNode = nList.item(temp);
			   NamedNodeMap attributes = nNode.getAttributes();
			   
			   NodeList childList = nNode.getChildNodes();
			   String name = getNodeValue("name", childList);
			   if (name.length() == 0) {
				   // Unnamed waypoints take their index in the wpt list as name, so the third
				   // becomes Global.int2str(2).
				   name = Global.int2str(temp);
			   }
			   String desc = getNodeValue("desc", childList);
			   if (desc.length() == 0) {
				   desc = getNodeValue("cmt", childList);
			   }
			   
			   String lats = attributes.getNamedItem("lat").getTextContent();
			   String lons = attributes.getNamedItem("lon").getTextContent();

			   
			   Double lati = Double.parseDouble(lats);
			   Double loni = Double.parseDouble(lons);
			   
			   Double map_x = cLib.latWGS842Map( lati, loni );
			   Double map_y = cLib.lonWGS842Map( lati, loni );
			   
			   double DelphiTimeUTC = Global.getDelphiTimeUTC();
			   
			   // Name and description are only set when the returned number is not negative.
			   int num = wpUnit.createWaypoint2( map_x, map_y, -777d, fn, DelphiTimeUTC );
			   if (num > -1) {
				   cLib.wpSetWaypointName( num, name );
				   cLib.wpSetWaypointDescription( num, desc );
			   }
		   } 
		   fis.close();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
			
		return 0;
	}

	/**
	 * Remainder kept in 0..d-1 for positive d: mod(-1, 6) gives 5, where -1 % 6 gives -1.
	 */
	private static int mod(int i, int d) {
		int n = i%d;
		return n < 0 ? n + d : n;
	}
	
	/**
	 * option 1 loads waypoints and tracks, 2 only waypoints and 3 only tracks; other values load
	 * nothing. Returns -1 when parsing failed, trkAddTrackPoint's result when loading stops early,
	 * and 0 otherwise.
	 */
	public static int decodeGPX_all( String filepath, int option ) {

	    GPXParser   p = new GPXParser();
	    VelreLia.Main.gpx.Gpx parsedGpx = null;
	    try {
	        FileInputStream in = new FileInputStream( filepath );
	        parsedGpx = p.parse(in);
	        in.close();
	    } catch (IOException e) {
	        e.printStackTrace();
	    } catch (XmlPullParserException e) {
			e.printStackTrace();
		}
	 
	    if (parsedGpx == null) {
	    	Global.MainViewMessage(rs.rs("Error reading GPX File"));
	    	return -1;
	    } else {
	    	// Shared by every waypoint and track point, so unreadable track coordinates also fall
	    	// back to the previous point's, even one from an earlier track or from the waypoints.
	    	double lat = 0;
	    	double lon = 0;
	    	String name;
	    	String desc;
	    	double elev;
	 
	    	if (option == 1 || option == 2) {
	    		List<WayPoint> wayPoints;
        	    wayPoints = parsedGpx.getWayPoints();
        	    int wpc = wayPoints.size();
        	    for (int i = 0; i < wpc; i++) {
        	    	name = "";
        	    	elev = 0;
        	    	desc = "";
	        	    WayPoint wp = wayPoints.get(i);
	        	    // on failure the previous coordinates are kept
	        	    try {name = wp.getName(); } catch(Exception e) { name = "";}
	        	    try {lat = wp.getLatitude(); } catch(Exception e) {}
	        	    try {lon = wp.getLongitude(); } catch(Exception e) {}
	        	    try {elev = wp.getElevation(); } catch(Exception e) { elev = 0;}
        	    	// Feet per metre: an elevation of 100 gives 328.084.
        	    	double elevFt = elev * 3.28084;
	        	    try {desc = wp.getDesc(); } catch(Exception e) { desc = "";}
	        	    double excelTime = 0;
	        	    try {
	        	    	DateTime dt = wp.getTime();
	        	    	if (dt != null) {
	        	    		long time = dt.getMillis();
	        	    		// Epoch milliseconds become days with fractions, plus 25569: 0 ms
	        	    		// gives 25569.0 and 43,200,000 ms gives 25569.5. Without a time the
	        	    		// value stays 0.
	        	    		excelTime = time / 1000.0 / 60.0 / 60.0 / 24.0 + 25569.0;
	        	    	}
	        	    } catch(Exception e) { excelTime = 0;}
	        	    
	        	    if (name == null || name.length() == 0) name = Global.int2str(i);
	        	    if (desc == null || desc.length() == 0) desc = "";
				   
	        	    Double map_x = cLib.latWGS842Map( lat, lon );
				    Double map_y = cLib.lonWGS842Map( lat, lon );

				    // Here the waypoint's own time and the fixed source label gpx are stored,
				    // where decodeGPX uses the file name and the current time.
				    int num = wpUnit.createWaypoint2( map_x, map_y, -777d, "gpx", excelTime );
				    if (num > -1) {
				    	cLib.wpSetWaypointName( num, name );
				    	cLib.wpSetWaypointDescription( num, desc );
				    	cLib.wpSetWaypointElevation( num, elevFt );
				    }
        	    }
        	}

	    	if (option == 1 || option == 3) {
        	    int pointNum;
	        	List<Track> tracks = parsedGpx.getTracks();
	        	for (int i=0; i<tracks.size(); i++) {
	        		Track track = tracks.get(i);
	          	 	Log.d("Gpx", "track " + i + ":");
	          	 	String trkName = "";
	          	 	try {
	          	 		trkName = track.getTrackName();
	          	 	} catch(Exception e){
	          	 	}
	          	 	if (trkName == null || trkName.length() == 0) trkName = "Unnamed";
					int trackNumber = cLib.trkCreateNewTrack();
					// Colors cycle through six, starting at red: track number 1 gives s = 0 (red),
					// 2 gives blue and 7 gives red again; mod keeps s in range for numbers below
					// 1.
					int s = mod(trackNumber - 1, 6);
					int c = Color.RED;
					if (s == 1) c = Color.BLUE;
					if (s == 2) c = Color.GREEN;
					if (s == 3) c = Color.MAGENTA;
					if (s == 4) c = Color.YELLOW;
					if (s == 5) c = Color.CYAN;
					cLib.trSetTrackColor( trackNumber, c );    
					cLib.trSetTrackWidth( trackNumber, 2 );
		      		List<TrackSegment> trackSegments = track.getTrackSegments();
		      		// Counted per track across all its segments, so the 100000 limit applies to
		      		// each track separately.
		      		pointNum = 0;
	        		for (int j=0; j<trackSegments.size(); j++) {
	        			TrackSegment trackSegment = trackSegments.get(j);
	        	     	Log.d("Gpx", "  segment " + j + ":");
						// Reset per segment, so the flag passed to trkAddTrackPoint is 1 only for
						// a segment's first point.
						boolean fst = true;
						for (TrackPoint trackPoint: trackSegment.getTrackPoints()) {
				        	try {lat = trackPoint.getLatitude(); } catch(Exception e) {}
				        	try {lon = trackPoint.getLongitude(); } catch(Exception e) {}
				        	try {elev = trackPoint.getElevation(); } catch(Exception e) { elev = 0;}
				        	double excelTime = 0;
				        	try {
				        		DateTime dt = trackPoint.getTime();
				        		if (dt != null) {
				        			long time = dt.getMillis();
				        			excelTime = time / 1000.0 / 60.0 / 60.0 / 24.0 + 25569.0;
				        		}
				        	} catch(Exception e) { excelTime = 0;}
				        	
						    int resA = cLib.trkAddTrackPoint( 102, lat , lon, fst?1:0, elev, excelTime);
						    pointNum++;
						    fst = false;
						    // Either early return leaves the current track created but neither
						    // reduced nor listed, and skips all later points and tracks.
						    if (resA == 99) {
						    	Global.MainViewMessage(rs.rs("Could not create Track Point"));
						    	Global.Sleep(2000);
						    	return resA;
						    }
						    if (pointNum > 100000) {
						    	Global.MainViewMessage(rs.rs("Number of TrackPoints Exceeded"));
						    	Global.Sleep(2000);
						    	return resA;
						    }
	        			}
	        		}
						// A track without points is created but not listed. Otherwise its entry
						// goes to index NumUserTracks of each parallel TrackUnit array, with i+1
						// as its one-based position in the file, before the count is raised.
						if (pointNum > 0) {
							cLib.trReduceTrack( trackNumber, Global.UserTrackPointReductionFactor );    
							TrackUnit.utListFileName[TrackUnit.NumUserTracks] = filepath;
			        		TrackUnit.utListDesc[TrackUnit.NumUserTracks] = "(Track " + Global.int2str(i+1) + ") - " + trkName;
				        	TrackUnit.utListTn[TrackUnit.NumUserTracks] = trackNumber;
				        	TrackUnit.utListGpxTn[TrackUnit.NumUserTracks] = i+1;
				        	TrackUnit.utListFileType[TrackUnit.NumUserTracks] = 1;
				        	TrackUnit.NumUserTracks++;
						}
	        	}
	    	}
	    }
		return 0;
	}

	// Escapes text for use as XML element content
	private static String escapeXml(String text) {
		if (text == null) return null;
		// & is replaced first so the ampersands of the entities added next are not escaped again.
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
	
	/**
	 * Writes each named waypoint under Global.DataFilePath as GPX 1.0, returning 1 on success and
	 * 0 when the directory is not writable or writing fails. FileWriter truncates any existing
	 * file, which createNewFile leaves in place.
	 */
	public static int WriteGPX_wps( String filename, int overwrite) {
		try {
		    File root = new File(Global.DataFilePath);
		    if (root.canWrite()) {
		        File gpxfile = new File(Global.DataFilePath, filename);
		        gpxfile.createNewFile();
		        FileWriter fileWriter = new FileWriter(gpxfile);
		        BufferedWriter bufWriter = new BufferedWriter(fileWriter);
		        
		        bufWriter.write( "<gpx" + "\n" );
		        bufWriter.write( "version=\"1.0\"" + "\n" );
		        bufWriter.write( "creator=\"VelreLia Version 3954s - http://www.gpsmaps.example\"" + "\n" );
		        bufWriter.write( "xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"" + "\n" );
		        bufWriter.write( "xmlns=\"http://www.topografix.com/GPX/1/0\"" + "\n" );
		        bufWriter.write( "xsi:schemaLocation=\"http://www.topografix.com/GPX/1/0 http://www.topografix.com/GPX/1/0/gpx.xsd\">" );
		        bufWriter.write( "\n" );
		        
		        int numWpts = cLib.wpNumWaypoints();
		        // a deleted waypoint leaves its slot empty: walk the slots until numWpts named ones are written
		        for( int i=0, n=0; n<numWpts && i<100000; i++ ) {		
		        	String nm = cLib.wpGetName(i);
		        	if (nm.length() == 0) continue;
		        	n++;
		        	// Waypoints are stored as map coordinates, so they are converted back to WGS84
		        	// before Global.LatLon2Deg formats them.
		        	double map_x = cLib.wpGetLat(i);
		        	double map_y = cLib.wpGetLon(i);
					double wpLat = cLib.latMap2WGS84(map_x,map_y);
					double wpLon = cLib.lonMap2WGS84(map_x,map_y);
					String latlon = "lat=\"" + Global.LatLon2Deg(wpLat) + "\"" + " lon=\"" + Global.LatLon2Deg(wpLon) + "\"";
					String Desc = cLib.wpGetDescription( i );
					String time = "<time>"+ Global.DelphiTime2ISOTime(cLib.wpGetTime( i ))+"</time>\n";
					bufWriter.write( "<wpt "+ latlon + ">\n<name>"+ escapeXml(nm)+ "</name>\n<desc>" + escapeXml(Desc) + "</desc>\n"+time+"</wpt>\n" );
		        }
		        
		        bufWriter.write( "</gpx>\n" );
		  
		        bufWriter.close();
		    } else {
		    	return 0;
		    }
		} catch(IOException e) {
		     Log.e("Cant write", "Could not write file " + e.getMessage());
		     return 0;
		}
		return 1;
	}
	
}
