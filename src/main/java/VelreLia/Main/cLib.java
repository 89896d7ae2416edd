/*
 * Declares the Java side of the native VelreLia library as a flat set of static calls, grouped by
 * comments into app setup, waypoints, tracks, GPX import, routes, maps and datums, display
 * parameters, gauges, the search database and tile loading. The class keeps no Java state, so
 * every value lives in the native library, and calls with no index argument, such as
 * rtGetRouteNumWp or nsGetName, can only answer from state left there by earlier calls. Most
 * getters name an item by a plain int such as WpNo, TrNo, ParNo, GaugeNo or PageNumber rather than
 * by an object. The library is loaded once when the class is first used, before any of these calls
 * can link.
 */
package VelreLia.Main;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;

/**
 * Java binding for the native VelreLia library. Every method is static native, so JNI finds
 * each one by this package, class and method name. Renaming or moving the class or a method, or
 * changing a parameter type, breaks that link, and the first call then throws
 * UnsatisfiedLinkError.
 */
public class cLib
{
	/**
	 * Runs once, when the class is first initialized, so the library is already in memory when the
	 * first native call here is resolved; later calls reuse the loaded library.
	 */
	static
	{
        try
        {
            // System.loadLibrary maps the bare name to the platform file, libVelreLia.so on
            // Android, and searches the app's native library path; by the standard JNI naming
            // rule, wpNumWaypoints then resolves to the native symbol
            // Java_VelreLia_Main_cLib_wpNumWaypoints.
            System.loadLibrary("VelreLia");
        }
        catch( final Exception e)
        {
            // Only the stack trace is printed, so the class still finishes initializing; if a
            // caught exception stops the load, each native method fails with UnsatisfiedLinkError
            // only when it is first called.
            e.printStackTrace();
        }
	}

	// Initializing the App
	public static native int InitializeCPPcode(String sdAppPath, String sdDataFolder, String sdMapFolder, 
		String ApplicationName, String Version, String br_model, String br_device, String TimeZoneName,
		String DeviceID, int DensityCPP, float ScaledDensityCPP);

	// Update any app settings
	public static native int setExitPaint(boolean CapScreen);
	/**
	 * Takes the same zone name as the TimeZoneName argument of InitializeCPPcode, on its own.
	 */
	public static native int setTimeZone(String TimeZoneName);
	/**
	 * Takes the four folder paths together; the settings screen calls it after every path change
	 * with Global.sdAppPath, InternalFilePath, MapFilePath and DataFilePath, and there is no
	 * parameter here for a second map path.
	 */
	public static native int SdAppPath(String sdAppPath, String InternalFilePath, String MapFilePath, String DataFilePath);
	public static native String srtmFileName();
	/**
	 * Latitude comes before longitude, as with the other lat, lon pairs in this class.
	 */
	public static native double srtmGetElevation(double lat, double lon);

	// Waypoints
	public static native int wpNumWaypoints();
	/**
	 * Returns nothing, so whatever it works out for the given point and WpNumber stays on the
	 * native side for later calls to read.
	 */
	public static native void wpCalcWpNearest(double lat, double lon, int WpNumber);
	public static native int wpCheckProximityWaypoints(double lat, double lon);
	public static native int wpGetWpNumberFromName(String WpName);
	public static native int wpLoadBinaryWaypoints();
	public static native int wpNumWaypointSets();
	public static native int wpDeleteAllWaypoints();
	public static native void wpDeleteWaypoint(int WpNo);
	public static native int wpDeleteWaypointSet(String SetName);
	public static native void wpExportWaypoints(String FullPath);
	public static native int wpGetBackColor(int WpNo);
	public static native double wpGetCurrentDistance(int WpNo);
	public static native String wpGetDescription(int WpNo);
	/**
	 * The four wpGetDistSortArray calls take a SortIndex, a position in that array, rather than a
	 * WpNo, so a caller steps through positions and reads the four values at each one.
	 */
	public static native int wpGetDistSortArrayApproaching(int SortIndex);
	public static native double wpGetDistSortArrayBearing(int SortIndex);
	public static native double wpGetDistSortArrayDistance(int SortIndex);
	public static native int wpGetDistSortArrayIndex(int SortIndex);
	public static native int wpGetForeColor(int WpNo);
	public static native double wpGetLat(int WpNo);
	public static native double wpGetLon(int WpNo);
	public static native String wpGetName(int WpNo);
	public static native int wpGetProximity(int WpNo);
	public static native String wpGetProximityFile(int WpNo);
	public static native int wpGetProximityTime(int WpNo);
	public static native String wpGetSetName(int WpNo);
	public static native double wpGetTime(int WpNo);
	public static native int wpImportWpFile(String FullPath);
	/**
	 * WpNumbers is filled with no length passed beside it; the view arguments Width, Height,
	 * CentreX, CentreY, scale, angle, ppf and Perspective are the same list the two track point
	 * calls take, so one set of view values can feed all three.
	 */
	public static native int wpScreenWps(int WpNumbers[], int Width, int Height, int CentreX, int CentreY, double scale, int angle, double ppf, boolean Perspective);
	/**
	 * Colours go in as long here but come back from wpGetBackColor and wpGetForeColor as int, and
	 * createWaypoint takes an int, so the caller converts between the two widths across these
	 * calls.
	 */
	public static native void wpSetBackColor(int WpNo, long Color);
	public static native void wpSetForeColor(int WpNo, long Color);
	public static native void wpSetProximityFile(int WpNo, String WavFile);
	public static native void wpSetProximityTime(int WpNo, int PromixityTime);
	/**
	 * The time is a double, the same type wpGetTime returns and createWaypoint takes.
	 */
	public static native void wpSetWaypointDateTime(int WpNo, double TimeStamp);
	public static native void wpSetWaypointDescription(int WpNo, String Description);
	public static native void wpSetWaypointElevation(int WpNo, double Elevation);
	public static native void wpSetWaypointLatLon(int WpNo, double Lat, double Lon);
	public static native void wpSetWaypointName(int WpNo, String Name);
	public static native void wpSetWaypointProximity(int WpNo, int Proximity);
	/**
	 * Takes latitude, longitude, altitude, colour, set name and time in one call and returns an
	 * int, while each wpSet method changes one field of an existing WpNo.
	 */
	public static native int createWaypoint(double lat, double lon, double Altitude, int Color, String SetName, double Time);	

	// Tracks
	public static native int getTrack(String FileName);
	public static native int trClearAllTracks();
	public static native void trClearTrack(int TrNo);
	public static native void trDeleteTrack(int TrNo);
	/**
	 * StartTime is an int here, while the Time values passed by trkAddTrackPoint and
	 * trLogTrack2File are doubles.
	 */
	public static native void trForceTrackLogStop(int StartTime);
	public static native int trGetTrackColor(int TrNo);
	public static native double trGetTrackDistance(int TrNo);
	public static native double trGetTrackElevEnd(int TrNo);
	public static native double trGetTrackElevFall(int TrNo);
	public static native double trGetTrackElevMax(int TrNo);
	public static native double trGetTrackElevMin(int TrNo);
	public static native double trGetTrackElevRise(int TrNo);
	public static native double trGetTrackElevStart(int TrNo);
	/**
	 * The tail arrays and the output array go in with no count beside them. Nothing on this side
	 * checks their lengths.
	 */
	public static native int trGetTrackTailPoints(boolean FirstCall, int TrCode[], double Lat[], double Lon[], float Lines[], int Width, int Height, int CentreX, int CentreY, double scale, int angle, double ppf, boolean Perspective);
	public static native int trGetTrackWidth(int TrNo);
	public static native double trGetUserTrackLat1(int TrNo);
	public static native double trGetUserTrackLon1(int TrNo);
	/**
	 * As with the tail points, Lines goes in with no length beside it, and it is not
	 * checked here.
	 */
	public static native int trGetUserTrackPoints(boolean FirstCall, int TrNo, float Lines[], int Width, int Height, int CentreX, int CentreY, double scale, int angle, double ppf, boolean Perspective);
	public static native int trLoadTrackFile(String FullPath, int ReductionFactor);
	/**
	 * trLoadTrackTail and trSaveTrackTail take the same five arrays in the same order, so one set
	 * of arrays can be saved and loaded back; no lengths travel with them.
	 */
	public static native int trLoadTrackTail(int ntp[], double LatX[], double LonY[], double Alt[], double vals[]);
	/**
	 * Besides the double Time, the date parts Year, Month, Day and Week go in as strings, and
	 * DistanceUnit and FileChange are plain int codes.
	 */
	public static native void trLogTrack2File(double Lat, double Lon, double Speed, double Alt, int TimeZoneBias, double LogDistance, int DistanceUnit, int FileChange, double Time, String Year, String Month, String Day, String Week);	
	public static native int trNumTrackPointsLoaded();
	public static native int trNumUserTrackPoints(int TrNo);
	public static native int trReduceTrack(int TrNo, int MaxPoints);
	public static native int trSaveTrackFile(String FullPath, int TrNo);
	public static native int trSaveTrackTail(int ntp[], double LatX[], double LonY[], double Alt[], double vals[]);
	public static native void trSetTrackColor(int TrNo, int TrColor);
	public static native void trSetTrackWidth(int TrNo, int TrWidth);
	/**
	 * Relation is an int passed with each point, and the point goes to the track given by TrNo.
	 */
	public static native int trkAddTrackPoint(int TrNo, double Latitude, double Longitude, int Relation, double Altitude, double Time);
	public static native int trkCreateNewTrack();

	// XML
	public static native int gpxLoadGpxFile(String FullPath);

	// Used by Routes
	public static native int rtAddWp2Route(double lat, double lon);
	/**
	 * Of the route calls only rtLoadRouteFile takes a route number; the others have no way to name
	 * a route, so they work on route state kept natively, and their WpNo arguments index waypoints
	 * within it.
	 */
	public static native void rtClearRoute();
	public static native int rtFindNearestWpRoute(double lat, double lon);
	public static native void rtDeleteRouteWaypoint(int WpNo);
	public static native int rtGetLastWpRoute();
	public static native String rtGetRouteName();
	public static native int rtGetRouteNumWp();
	public static native double rtGetRouteWpLat(int WpNo);
	public static native double rtGetRouteWpLon(int WpNo);
	public static native double rtRouteDistance(int WpNo, boolean ShowRefWp);
	public static native String rtGetWpName(int WpNo);
	public static native int rtInsertRouteWp(double lat, double lon);
	public static native int rtLoadRouteFile(String fn, int RouteNo);
	public static native void rtSaveRoute(String FullPath);
	public static native void rtSetRouteName(String RouteName);
	public static native void rtSetWaypointLatLon(int WpNo, double lat, double lon);
	public static native void rtSetWaypointName(int WpNo, String WpName);

	// Maps
	public static native String getMapName();
	public static native double getMapScaleX();
	public static native String getFindMaps(int MapNo);
	public static native int freeFindMaps();
	public static native double getGeoidValue(double lat, double lon);
	public static native double getMagVar(int Year, int Month, int Day, double lat, double lon);
	public static native String getSizeCode(int s0, int s1);
	/**
	 * getSunRise and getSunSet take the same arguments, including an int kind, and return
	 * text, not a time value.
	 */
	public static native String getSunRise(int year, int month, int day, double latf, double lonf, int kind);
	public static native String getSunSet(int year, int month, int day, double latf, double lonf, int kind);
	public static native int FindMaps(double lat, double lon);
	public static native String SearchMaps(int MapClick, double TouchLat, double TouchLon);
	public static native boolean CreateMapIndexes(String FileName);
	public static native boolean CreateMapIndexes2(String s);
	/**
	 * Each converter returns one coordinate, so moving a point takes two calls with the same pair,
	 * for example latWGS842Map(lat, lon) and then lonWGS842Map(lat, lon); the Map2WGS84 pair is
	 * called the same way.
	 */
	public static native double latWGS842Map(double lat, double lon);
	public static native double lonWGS842Map(double lat, double lon);
	public static native double latMap2WGS84(double lat, double lon);
	public static native double lonMap2WGS84(double lat, double lon);
	/**
	 * These two take latitude before longitude for each point, like the other methods here.
	 */
	public static native double CircleBearing(double lat1, double lon1, double lat2, double lon2);
	public static native double CircleDistanceMeters(double xlat1, double xlon1, double xlat2, double xlon2);
	public static native String mmCheck4NewMap(double lat, double lon, boolean ChangeMap);
	public static native double LoadWp2(int w0);
	public static native void LoadWp3(ShortBuffer ss, int right, int lon, int lat, int datum, double m2xkm, int width, int height, int MapNumber);
	/**
	 * allocNativeBuffer returns a ByteBuffer and freeNativeBuffer takes a ByteBuffer back, each
	 * with an int beside it; allocNativeMemoryBlock returns only an int, not a buffer.
	 */
	public static native ByteBuffer allocNativeBuffer(long byte_count, int i);
	public static native int allocNativeMemoryBlock(long byte_count);
	public static native void freeNativeBuffer(ByteBuffer buffer, int i);
	public static native int LoadParameters(String FullPath, String s1, boolean LoadMapDefs);
	public static native String mmCheck4BestMap(double lat, double lon);
	/**
	 * These four each take a datum number as the third argument after the coordinate pair.
	 */
	public static native double latDatum2Map(double upperleftlat, double lon, int datum);
	public static native double latMap2datum(double upperleftlat, double lon, int datum);
	public static native double lonDatum2Map(double upperleftlat, double lon, int datum);
	public static native double lonMap2datum(double upperleftlat, double lon, int datum);	
	public static native double xy2Lat(int x, int y);
	public static native double xy2Lon(int x, int y);

	// Display
	public static native long ActiveTitleBackColor(int ParNo);
	public static native int h(int ParNo);
	public static native int w(int ParNo);
	public static native int x(int ParNo);
	public static native int y(int ParNo);
	public static native int bw(int ParNo);
	public static native long BorderColor(int ParNo);
	public static native int BorderRadius(int ParNo);
	public static native boolean ButtonCanBeActive(int ParNo);
	public static native int ButtonStyle(int ParNo);
	public static native int LeftRightMap(int ParNo);	
	public static native int TopBelowMap(int ParNo);
	public static native int RightRightMap(int ParNo);
	public static native int BottomBelowMap(int ParNo);
	public static native int LatLon2x(double lat, double lon);
	public static native int LatLon2y(double lat, double lon);
	public static native int MaxPages();
	public static native String NameText(int ParNo);
	public static native long OriginalParBackColor(int ParNo);
	public static native int GetImageHeight();
	public static native int GetImageWidth();
	public static native int FindDisplayDatumNum(String lls);	
	public static native int GetDatumJ(String lls);
	public static native int GetDatumT(int DatumNum, int Item);
	public static native void SetDataFileCodepage(String codepageNum);
	public static native int MapNumber(int ParNo);
	public static native int OnMap(int ParNo);
	public static native long ParBackColor(int ParNo);
	public static native int ParBackStyle(int ParNo);
	public static native int ParFontSize(int ParNo);
	public static native long ParForeColor(int ParNo);	
	public static native int ParStyle(int ParNo);
	public static native int parCode2Index(String chrCode);
	public static native void set64bitStatus(boolean q64bit);
	
	public static native String PageName(int PageNumber);
	public static native int PageNo(int ParNo);
	public static native void SetDisplayDatum(int DatumNum);
	public static native String GetDatumString(int DatumNum);
	/**
	 * The GetPosition family takes the point plus a position format and a vers flag.
	 * GetPosition100m and GetPosition3digits take only the point.
	 */
	public static native String GetPosition(double NewLatX, double NewLonY, int PositionFormat, int vers);
	public static native String GetPosition100m(double NewLatX, double NewLonY);
	public static native String GetPosition3digits(double NewLatX, double NewLonY);
	public static native String GetPositionEasting(double NewLatX, double NewLonY, int PositionFormat, int vers);
	public static native String GetPositionLat(double NewLatX, double NewLonY, int PositionFormat, int vers);	
	public static native String GetPositionLon(double NewLatX, double NewLonY, int PositionFormat, int vers);
	public static native String GetPositionNorthing(double NewLatX, double NewLonY, int PositionFormat, int vers);
	public static native String GetPositionZone(double NewLatX, double NewLonY, int PositionFormat, int vers);
	public static native int GetDisplayDatum(int DatumNum);
	public static native String Code(int ParNo);
	public static native String Decimals(int ParNo);
	public static native int DisplayUnits(int ParNo);	
	public static native int DrawStyle(int ParNo);
	public static native int GlyphStyle(int ParNo);
	public static native String Justification(int ParNo);
	public static native String Type(int ParNo);
	public static native String TitleText(int ParNo);
	public static native int TitleBackStyle(int ParNo);	
	public static native int TitleFontSize(int ParNo);
	public static native long TitleForeColor(int ParNo);
	public static native int TitleBackColor(int ParNo);
	public static native String Unit1(int ParNo);	
	public static native int PageHasMap(int PageNo);
	public static native int PageHasNearestWp(int PageNo);
	public static native int PageHasSatellites(int PageNo);
	public static native String getMACAddr();
	public static native String UTMtoDeg(int zone, int easting, double north, double UtmNorthing, int vers);

	// Gauges
	public static native int GaugeBorderColor(int GaugeNo);
	public static native int GaugeBorderWidth(int GaugeNo);
	public static native int GaugeColor(int GaugeNo);
	public static native int GaugeDecimals(int GaugeNo);
	public static native int GaugeFontSize(int GaugeNo);
	public static native int GaugeMajorTicks(int GaugeNo);
	/**
	 * GaugeMax and GaugeMin return text, not numbers, so any arithmetic on them needs them parsed
	 * first.
	 */
	public static native String GaugeMax(int GaugeNo);
	public static native String GaugeMin(int GaugeNo);
	public static native int GaugeMinorTicks(int GaugeNo);
	public static native int GaugeNeedleColor(int GaugeNo);
	public static native int GaugePinColor(int GaugeNo);
	public static native String GaugeText(int GaugeNo);
	public static native int GaugeTextColor(int GaugeNo);
	public static native int GaugeTickColor(int GaugeNo);
	
	// GPS
	public static native int sxzSetLatLon(int latLon);
	public static native int sxzSetUTM(int utm);
	public static native boolean sxzCheckWpFileExists(String WpFileName, String WpFilePath, int SxZMode, int PrivateWpOptions);
	

	// Find and Search Database
	public static native int nsOpenDatabase(String sSearchDbPathName);
	public static native void nsCloseDatabase();
	public static native int nsSearch(String sSearchName, boolean spell, boolean MatchFromLeft);	
	public static native void nsLoadRecord(int Record);
	public static native void nsLoadSearchRecord(int RecNo);
	/**
	 * nsGetName, nsGetLat, nsGetLon and nsGetType take no argument, so they read whatever record
	 * the native side holds; the calls here that take a record number are nsLoadRecord and
	 * nsLoadSearchRecord.
	 */
	public static native String nsGetName();
	public static native double nsGetLat();
	public static native double nsGetLon();
	public static native String nsGetType();
	
	public static native int DesignW();
	public static native int DesignH();
	public static native boolean CheckIfSdExists();
	public static native void CloseOZF();
	public static native String StdGlyphCode(int GlyphCode);
	/**
	 * OzfGetScales, SetLoadTile and the two page glyph calls pass NIO buffers with no separate
	 * size argument beside them.
	 */
	public static native int OzfGetScales(FloatBuffer ActScale);
	public static native boolean LoadMapTiles(int w0, int w1, int w2, int w3, int xnumstrtiles4, int ynumstrtiles4);
	public static native void SetLoadTile(ShortBuffer ActZoom);
	/**
	 * GetPageGlyphMemory and SetPageGlyphMemory share one signature, two ints plus an IntBuffer,
	 * and both return boolean.
	 */
	public static native boolean GetPageGlyphMemory(int w0, int w1, IntBuffer intwp);
	public static native boolean SetPageGlyphMemory(int w0, int w1, IntBuffer intwp);
	public static native int Return66();
	public static native long Return77();
	public static native int SubPageNo(int PageNumber);
	
	/**
	 * The only counts passed with the two byte buffers are maxWp and maxChar.
	 */
	public static native void FindWps(ByteBuffer wpNameBuf, ByteBuffer wpCodeBuf,
	              int maxWp, int maxChar, int wpSet, int backAngle);
	
	/**
	 * Writes into one buffer with maxCount passed beside it and returns an int; scale is a double
	 * while the position and design sizes are ints.
	 */
	public static native int getWps(ByteBuffer buffer, int maxCount, int page, int bearing, int wpSet, double scale, int col, int row, int cxDesign, int cyDesign);
	
	// Free Function
	public static native void testozf();
	public static native int TestECWLoad(String path);
	public static native double GetMapVerticleAngle(int x, int y, int mode, int rotation);
	
}
