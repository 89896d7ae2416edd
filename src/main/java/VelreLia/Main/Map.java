/*
 * Opens map files through cLib and prepares the shared Global state for them: a format check, the
 * recently used map list, the zoom factor table in Global.sFactorX and the starting map centre.
 * OpenMap saves the current zoom factor in OldsFactorX before the map changes. mapGetScales then
 * rebuilds the table for the loaded type and uses that saved factor to pick the matching level, so
 * the zoom carries over when the new table holds the same factor.
 */
package VelreLia.Main;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class Map {
	static double OldsFactorX = 1;
	
	
	/**
	 * Returns 0 when the file cannot be opened or read, or when its third line ends in a .png,
	 * .jpg or .tif extension in any case, and 1 otherwise.
	 */
	public static int CheckMapLoadedType( String filename ) {
		File file = new File( filename );
		FileInputStream fis;
		try {
			fis = new FileInputStream ( file );
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return 0;
		}
		BufferedReader bufReader = new BufferedReader(new InputStreamReader(fis));
		String line = null;
		try {
			bufReader.readLine();
			bufReader.readLine();
			line = bufReader.readLine(); // image
			fis.close();
			// Without an image line or its extension the file is left to the map loader.
			if (line == null || line.lastIndexOf(".") < 0) return 1;
			String extension = line.substring(line.lastIndexOf("."));
			extension = extension.toUpperCase();
			if (extension.equals(".PNG") || extension.equals(".JPG") || extension.equals(".TIF")) {
				Global.MainViewMessage(rs.rs("Maps in JPG, PNG or TIF format cannot be loaded"));	
				return 0;
			}
		} catch (IOException e) {
			e.printStackTrace();
			try {
				fis.close();
			} catch (IOException e2) {
			}
			return 0;
		}
		return 1;
	}

	public static int OpenMap( String MapName ) {
		if (Global.FileExists(MapName) == false) return 0;

		if (Global.has64bitLibrary) {
			if (CheckMapLoadedType( MapName ) == 0) return 0;
		}

		OldsFactorX = Global.sFactorX[Global.ZoomNum];
		
		cLib.CloseOZF();
		Global.MapLoadedType = cLib.getTrack( MapName );
		Global.MapFileName = MapName;

		if ( Global.MapLoadedType > 0 ) {
			
			// move the map to the top of the recently used list
			String[] MruList = new String[32];
			for (int ii=0; ii<32; ii++) {
				MruList[ii] = ""; 
			}
			int pos = 0;
			// Copies the list without MapName, then shifts it down one place and puts MapName
			// first: [A, B, C] becomes [B, A, C] when B is opened. Only 31 entries are shifted, so
			// when MapName was not listed the last entry drops off.
			for (int ii=0; ii<32; ii++) {
				if ( !MapName.equals( Global.mruMapList2[ii] ) ) {
					MruList[pos++] = Global.mruMapList2[ii];
				}
			}
			for (int ii=0; ii<31; ii++) {
				Global.mruMapList2[ii+1] = MruList[ii];
			}
			Global.mruMapList2[0] = MapName;
			MySettings.SaveMruMapList();
			
		}
        
		if (Global.MapLoadedType == 9) {
			Global.Zoom100 = GetZoomNumber( 1 );
			Global.ZoomNum = GetZoomNumber( OldsFactorX );
			Global.ZoomNum = 3;
			Global.SaveZoomSettingsNeeded = true;
		}
        
		Global.DrawLevel = 1;
		
		if ( Global.MapLoadedType == 1) {		// VelreLiaMap
			mapGetScales();
			Global.ImageWidth = cLib.GetImageWidth();
			Global.ImageHeight = cLib.GetImageHeight();
		}

		if ( Global.MapLoadedType == 3 ) {		// Ozfx3 format file
			mapGetScales();
			Global.ImageWidth = cLib.GetImageWidth();
			Global.ImageHeight = cLib.GetImageHeight();
			Global.DrawLevel = 3;
		}
		
		if ( Global.MapLoadedType == 4 ) {		// Online map
			mapGetScales();
			Global.ImageWidth = cLib.GetImageWidth();
			Global.ImageHeight = cLib.GetImageHeight();
		}
		
		if ( Global.MapLoadedType > 0) {
			Global.LastMap = MapName;
			Global.SaveMapSettingsNeeded = true;
			Global.mapCx = Global.ImageWidth/2;
			Global.mapCy = Global.ImageHeight/2;
			// A WGS84 position whose latitude and longitude sum to zero is not converted; the map
			// position is set to 0, 0 instead.
			if ( Global.GpsLat84 + Global.GpsLon84 == 0 ) {
				Global.GpsLat = 0;
				Global.GpsLon = 0;
			} else {
				Global.GpsLat = cLib.latWGS842Map( Global.GpsLat84, Global.GpsLon84 );
				Global.GpsLon = cLib.lonWGS842Map( Global.GpsLat84, Global.GpsLon84 );
			}
				
			if ( Global.MapLoadedType == 9 ) {
				// Type 9 maps start a quarter width right of the middle: a width of 800 gives
				// mapCx 600.
				Global.mapCx = Global.ImageWidth/2 + (Global.ImageWidth/4);
				Global.mapCy = Global.ImageHeight/2;
			}	
		}

		return 0;
	}

	
	/**
	 * Factors are compared after truncation to tenths, so 1.333333333 and 1.33333333 both give 13
	 * and match. Falls back to Global.Zoom100 when no level matches.
	 */
	public static int GetZoomNumber( double zoomFactor ) {
		for (int ii=0; ii<Global.NumZoomLevels; ii++) {
			if ( (int)(Global.sFactorX[ii]*10) == (int)(10*zoomFactor)) {
				return ii;
			}
		}
		return Global.Zoom100;
		
	}
	
	
	public static void mapGetScales() {		
		if ( Global.MapLoadedType == 0 ) return;
		if ( Global.MapLoadedType == 1 ) {
			// 100 bytes hold 25 native-order floats, the count entry and up to 24 scales, so tot
			// can be at most 23.
			ByteBuffer bb = ByteBuffer.allocateDirect( 100 );
			bb.order(ByteOrder.nativeOrder());
			FloatBuffer bbs = bb.asFloatBuffer();	
			cLib.OzfGetScales(bbs);
			bbs.rewind();
			
			// first value is the index of the last scale (the count less one), the scales follow
			int tot = (int)bbs.get(0);
			int j = -1;
			// Entries are read from last to first, and each known value b becomes the factor 100 /
			// b; other values are skipped. Traced: a buffer of 1, 1.0, 10.0 gives tot 1, reads
			// 10.0 then 1.0, and sets sFactorX[0] = 10 and sFactorX[1] = 100.
			for (int i=tot; i>=0; i--) {
				float b = bbs.get(i+1);
				if (b == 1.00) { 
					j++;
					Global.sFactorX[j] = 100;
				}
				if (b == 2.50) { 
					j++;
					Global.sFactorX[j] = 40;
				}
				if (b == 5.00) { 
					j++;
					Global.sFactorX[j] = 20;
				}
				if (b == 10.00) { 
					j++;
					Global.sFactorX[j] = 10;
				}
				if (b == 20.00) { 
					j++;
					Global.sFactorX[j] = 5;
				}
				if (b == 25.00) { 
					j++;
					Global.sFactorX[j] = 4;
				}
				// Truncation matches any value from 33 up to below 34, such as 33.33.
				if ((int)b == 33) { 
					j++;
					Global.sFactorX[j] = 3;
				}
			}			
			// Eight fixed factors follow the map's own scales, so in the example above they fill
			// indices 2 to 9 and NumZoomLevels is 10. With no recognised scale j stays -1, and
			// only the eight remain.
			Global.sFactorX[j+1] = 2;
			Global.sFactorX[j+2] = 1.33333333;
			Global.sFactorX[j+3] = 1;
			Global.sFactorX[j+4] = 0.66666667;
			Global.sFactorX[j+5] = 0.5;
			Global.sFactorX[j+6] = 0.4;
			Global.sFactorX[j+7] = 0.2;
			Global.sFactorX[j+8] = 0.1;
			Global.NumZoomLevels = j+9;
			Global.Zoom100 = GetZoomNumber(1d);
			Global.ZoomNum = GetZoomNumber( OldsFactorX );
			Global.SaveZoomSettingsNeeded = true;
		}
		
		if ( Global.MapLoadedType == 3 ) {		// Ozfx3 format file
			// Fixed table for this type, with factor 1 at index 6, which GetZoomNumber then
			// returns as Zoom100.
			Global.sFactorX[0] = 100;
			Global.sFactorX[1] = 20;
			Global.sFactorX[2] = 10;
			Global.sFactorX[3] = 4;
			Global.sFactorX[4] = 2;
			Global.sFactorX[5] = 1.333333333;
			Global.sFactorX[6] = 1;
			Global.sFactorX[7] = 0.66666667;
			Global.sFactorX[8] = 0.5;
			Global.sFactorX[9] = 0.4;
			Global.sFactorX[10] = 0.2;
			Global.NumZoomLevels = 11;
			Global.Zoom100 = GetZoomNumber(1);
			Global.ZoomNum = GetZoomNumber( OldsFactorX );
			Global.SaveZoomSettingsNeeded = true;
		}	
		
		if ( Global.MapLoadedType == 4 ) {		// online map
			Global.sFactorX[0] = 2;
			Global.sFactorX[1] = 1.333333333;
			Global.sFactorX[2] = 1;
			Global.sFactorX[3] = 0.66666667;
			Global.sFactorX[4] = 0.5;
			Global.sFactorX[5] = 0.4;
			Global.sFactorX[6] = 0.2;
			Global.NumZoomLevels = 7;
			Global.Zoom100 = GetZoomNumber(1);
			Global.ZoomNum = GetZoomNumber( OldsFactorX );
			Global.SaveZoomSettingsNeeded = true;
		}
	}

}
