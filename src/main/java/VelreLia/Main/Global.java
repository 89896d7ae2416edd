package VelreLia.Main;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.locks.ReentrantLock;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;

/**
 * Shared state and helpers of the whole app. Everything is static. Fields read by several threads
 * are volatile. -777 means "no value" for doubles, as everywhere in the app.
 */
public class Global {

	// Lifecycle, version, licensing, build flags
	public static boolean Alpha = false;
	public static int ALPHAtextExpired = 0;
	public static int ALPHAtextExpired2 = 0;
	public static int ALPHAtextExpiredCounter = 0;
	public static Context appContext = null;
	public static boolean debug = false;
	public static boolean debug25 = false;
	public static boolean development = false;
	public static int expired5 = 16;
	public static boolean has64bitLibrary = false;
	public static boolean IsDPN = false;
	public static int License_X2 = 0;
	public static int License_X3 = 0;
	public static long LicenseNagStartTime = 0;
	public static int MaxPirateWaypoints = Integer.MAX_VALUE;
	public static boolean NewIDType = false;
	public static String PackageFolder = "";
	public static boolean polaris = false;
	public static long ProgramStartTime = 0;
	public static boolean regOK = false;
	public static boolean SDfound = true;
	public static boolean StartingMXS = false;
	public static volatile boolean StartingUp = true;
	public static volatile boolean Stopped = false;
	public static String SubVersionNumber = "";
	public static int targetSdkVersion = 0;
	public static boolean UseBackgroundGps = false;
	public static boolean useGpsService = false;
	public static boolean useSDserial = false;
	public static boolean UseSMS = false;
	public static float VersionNumber = 3.95f;
	// Paths, files, storage
	public static String DataFilePath = "";
	public static String ExtOtherPath1 = "";
	public static String ExtOtherPath1Name = "";
	public static String ExtOtherPath2 = "";
	public static String ExtOtherPath2Name = "";
	public static String ExtOtherPath3 = "";
	public static String ExtOtherPath3Name = "";
	public static String ExtsdPath = "";
	public static String ExtsdPathName = "";
	public static String InternalFilePath = "";
	public static String IntsdPath = "";
	public static String lastLanguageFileName = "";
	public static String LastMap = "";
	public static String lastMapOpenFolder = "";
	public static String lastNameSearchFileName = "";
	public static String lastRouteFileName = "";
	public static int lastRouteNum = 0;
	public static String MapFilePath = "";
	public static String MapFilePath2 = "";
	public static String mntPath = "";
	public static String[] mruMapList2 = new String[32];
	public static String NameSearchFilePath = "";
	public static String sdAppPath = "";
	public static String SysDataFilePath = "";
	public static String SysMapFilePath = "";
	// Device identity
	public static String AndroidIDx = "";
	public static String DeviceID_1 = "";
	public static String DeviceID_ANDROID = "";
	public static String DeviceID_GMAIL = "";
	public static String DeviceID_MAIN = "";
	public static String DeviceID_MODEL = "";
	public static String DeviceID_MODEL2 = "";
	public static String DeviceID_SERIAL = "";
	public static String DeviceID_SIM = "";
	public static String IDNum = "";
	public static String Sd_Serial = "";
	// Display metrics, Android objects, bitmaps, locks
	public static double AspectRatio = 0;
	public static int BatteryLevel = 777;
	public static float Density = 1f;
	public static MainView MapView = null;
	public static ReentrantLock ParDrawLock = new ReentrantLock();
	public static PowerManager pm = null;
	public static Bitmap SatEarth = null;
	public static Bitmap ScreenBmp3 = null;
	public static Bitmap ScreenBmp4 = null;
	public static float ScreenBrightness = -1f;
	public static int ScreenHeight = 0;
	public static int ScreenWidth = 0;
	public static Bitmap SplashBmp = null;
	public static ReentrantLock SplashBmpLock = new ReentrantLock();
	public static boolean WakeLockIsOn = false;
	public static PowerManager.WakeLock wakeLock = null;
	// Map state: file, zoom, centre, rotation, perspective
	public static boolean AlwaysCheckMoreDetailedMap;
	public static boolean ClickLoadMap = false;
	public static int DrawPerspective1;
	public static int ImageHeight = 0;
	public static int ImageWidth = 0;
	public static boolean IndexMapsStart;
	public static String lastMapFileName = "";
	public static double LastMapPosLat = 0;
	public static double LastMapPosLon = 0;
	public static long lastMoreDetailedCheckTime = 0;
	public static int mapCx = 0;
	public static int mapCy = 0;
	public static double mapDpiFactor = 1.0;
	public static String MapFileName = "";
	public static Bitmap MapImageBmp = null;
	public static int MapLoadedType = 0;
	public static int MapRotation = 0;
	public static boolean mmCourseUp;
	public static int MoreDetailedCheckTime = 30;
	public static String NewMapFile = "";
	public static int NumZoomLevels = 11;
	public static int PerspectiveStyle = 1;
	public static double ppf = 1.5;
	public static int sch = 0;
	public static int scv = 0;
	public static double[] sFactorX = {100, 20, 10, 4, 2, 1.333333333, 1, 0.66666667, 0.5, 0.4, 0.2, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
	public static int tMapCx = 0;
	public static int tMapCy = 0;
	public static boolean useNewDpiMap = true;
	public static int Zoom100 = 6;
	public static int ZoomNum = 6;
	// Map window & page geometry
	public static int bMapBW = 0;
	public static int bMapHeight2 = 0;
	public static int bMapWidth2 = 0;
	public static int bMapX = 0;
	public static int bMapY = 0;
	public static int CanvasTop = 0;
	public static float deltaX = 0f;
	public static float deltaY = 0f;
	public static long MapBorderColor = 0;
	public static int MapSizeFactor = 0;
	public static int PageBackgroundColor = 0xFFFFFFFF;
	public static int sh = 0;
	public static int sw = 0;
	public static int wMapHeight2 = 0;
	public static int wMapWidth2 = 0;
	public static int wMapX = 0;
	public static int wMapY = 0;
	// Render loop & drawing control
	public static volatile int DrawLevel = 1;
	public static volatile boolean DrawMapOnly = false;
	public static volatile boolean DrawSuspend = false;
	public static boolean DrawTitleNeeded = false;
	public static long lastPaintTime = 0;
	public static volatile boolean MapIsPainting = false;
	public static long PaintTime = 0;
	public static volatile boolean ParDrawBusy = false;
	public static volatile boolean ScreenIsPainting = false;
	public static String StartMessage = "";
	public static String TitleString = "";
	// On-screen buttons, toolbars, touch state
	public static Bitmap bARW = null;
	public static int bARWx = 0;
	public static int bARWy = 0;
	public static Bitmap bConfig = null;
	public static int bConfigX = 0;
	public static float bConfigY = 0f;
	public static Bitmap bCR = null;
	public static int bCRx = 0;
	public static int bCRy = 0;
	public static Bitmap bD1 = null;
	public static int bD1x = 0;
	public static int bD1y = 0;
	public static Bitmap bD2 = null;
	public static int bD2x = 0;
	public static int bD2y = 0;
	public static Bitmap bGpsTracking = null;
	public static float bGpsTrackingX = 0f;
	public static float bGpsTrackingY = 0f;
	public static Bitmap bHighlightmb = null;
	public static Bitmap bIRW = null;
	public static int bIRWx = 0;
	public static int bIRWy = 0;
	public static Bitmap bL1 = null;
	public static int bL1x = 0;
	public static int bL1y = 0;
	public static Bitmap bL2 = null;
	public static int bL2x = 0;
	public static int bL2y = 0;
	public static Bitmap bMMV = null;
	public static int bMMVx = 0;
	public static int bMMVy = 0;
	public static Bitmap bNextPage = null;
	public static float bNextPageX = 0f;
	public static float bNextPageY = 0f;
	public static Bitmap bPrevPage = null;
	public static float bPrevPageX = 0f;
	public static float bPrevPageY = 0f;
	public static Bitmap bR1 = null;
	public static int bR1x = 0;
	public static int bR1y = 0;
	public static Bitmap bR2 = null;
	public static int bR2x = 0;
	public static int bR2y = 0;
	public static Bitmap bRQ = null;
	public static int bRQx = 0;
	public static int bRQy = 0;
	public static Bitmap bSR = null;
	public static Bitmap bSRW = null;
	public static int bSRWx = 0;
	public static int bSRWy = 0;
	public static int bSRx = 0;
	public static int bSRy = 0;
	public static Bitmap bU1 = null;
	public static int bU1x = 0;
	public static int bU1y = 0;
	public static Bitmap bU2 = null;
	public static int bU2x = 0;
	public static int bU2y = 0;
	public static volatile int ButtonPressed = -1;
	public static long DPNbuttonPressTime = 0;
	public static boolean DrawMapMoveControl = false;
	public static boolean Drawmenubar = true;
	public static boolean DrawRouteCreateToolbar = false;
	public static boolean MapButtonsOn = true;
	public static long MapButtonTimeout = 10000;
	public static volatile boolean MenuFinish = false;
	public static volatile boolean MenuRefresh = false;
	public static boolean MouseDown = false;
	public static boolean MouseMoved = false;
	public static int mvcD1 = 50;
	public static int mvcD2 = 200;
	public static int ObjectPressedNumber = -1;
	public static boolean setOptionMenuTextColor = false;
	public static int startx = 0;
	public static int starty = 0;
	// GPS fix, sensors, statistics, odometers
	public static double Acceleration = -777;
	public static double avgClimbRate = -777;
	public static double ClimbRate = -777;
	public static boolean doAltitudeGeoidFix;
	public static boolean doNorthPointerFix;
	public static float GpsAccuracy = 0f;
	public static volatile boolean GpsActive = false;
	public static double GpsAltitude = -777;
	public static double GpsCompassHeading = 0;
	public static double GpsLat = 0;
	public static double GpsLat84 = 0;
	public static double GpsLon = 0;
	public static double GpsLon84 = 0;
	public static int GpsNumSats = 0;
	public static double GpsSpeedFactor = 1.0;
	public static double GpsSpeedmps = 0;
	public static boolean GpsStarted = false;
	public static long GpsTime = 0;
	public static double GpsTrueHeading = -777;
	public static int GpsType = 1;
	public static String GpsTypeString = "Internal GPS";
	public static double lastGpsAltitude = 0;
	public static double lastGpsAvgAltitude = 0;
	public static long lastGpsTime = 0;
	public static long lastGpsTimeSystem = 0;
	public static double lastLatOdometer = 0.0;
	public static double lastLonOdometer = 0.0;
	public static double maxAcceleration = -777;
	public static double maxAltitude = -777;
	public static double maxSpeed = 0;
	public static double minAcceleration = -777;
	public static double minAltitude = -777;
	public static double Odometer1 = 0;
	public static boolean Odometer1On = false;
	public static double Odometer2 = 0;
	public static boolean Odometer2On = false;
	public static double Odometer3 = 0;
	public static boolean Odometer3On = false;
	public static boolean TrackingGps = true;
	public static int UploadLocationTime = 0;
	public static boolean UseHardwareCompass;
	// GPS simulator & Bluetooth GPS
	public static boolean Gps_Simulator = false;
	public static BufferedInputStream gs_bis = null;
	public static DataInputStream gs_dis = null;
	public static FileInputStream gs_fis = null;
	public static int NumPairedBluetoothDevices = 0;
	public static String[] PairedBluetoothDevices = new String[50];
	public static double[] simHeading = new double[1];
	public static double[] simLat = new double[1];
	public static double[] simLon = new double[1];
	public static int simNumPoints = 0;
	public static int simPointer = 0;
	// Navigation & routes
	public static boolean IsNavigating = false;
	public static int navGpsLineColor;
	public static boolean navGpsLineDraw;
	public static int navGpsLineWidth;
	public static double navLat84 = -777.0;
	public static double navLatStart84 = -777.0;
	public static int navLineStartColor;
	public static boolean navLineStartDraw = true;
	public static int navLineStartWidth;
	public static double navLon84 = -777.0;
	public static double navLonStart84 = -777.0;
	public static String navName = "unknown";
	public static int navWp = -1;
	public static boolean RouteCheck90;
	public static int RouteLineColor;
	public static int RouteLineHighlightColor;
	public static int RouteLineWidth;
	public static int RouteWpColor;
	public static int RouteWpProximity;
	public static int RouteWpSize;
	public static int RouteWpTextSize;
	public static boolean ShowRoutes = true;
	public static boolean ShowRouteWpNames;
	public static boolean ShowRouteWpProximity;
	// Waypoints
	public static boolean AllowWpDragging;
	public static boolean CheckWpProximity;
	public static int DefaultWpColor;
	public static boolean NameSearchLeft;
	public static boolean ShowWaypoints = true;
	public static boolean ShowWpDesc;
	public static boolean ShowWpNames;
	public static boolean ShowWpProximity;
	public static int wpEditPosFormat;
	public static int WpNameSize;
	public static boolean WpSearchLeft;
	public static int WpSize;
	// Tracks & track logging
	public static boolean drawTrackArrows;
	public static int FileLogDistance;
	public static boolean LogTrack2File;
	public static boolean LogTrack2FileStop = false;
	public static int mmTrackTailColor;
	public static int mmTrackTailWidth;
	public static boolean ShowTrackTail;
	public static boolean ShowUserTracks = true;
	public static int trackArrowSize;
	public static int TrackLogFileChange = 0;
	public static int trackMinArrowPixelSeparation2;
	public static int TrackTailLogDistance;
	public static boolean useGpxTracks = true;
	public static int UserTrackPointReductionFactor;
	// Units, position formats, scale bar
	public static int AltitudeUnit;
	public static final double DEG2RAD = Math.PI / 180.0;
	public static int DistanceUnit;
	public static int HeadingUnit;
	public static int mmPositionFormat;
	public static int mmPositionFormatNumber = 5;
	public static String Position_Format;
	public static String[] PositionFormats = {"Degrees", "Degrees Minutes", "Degrees Minutes Seconds", "UTM", "MGRS"};
	public static int scaleHeight = 0;
	public static boolean scaleMoving = false;
	public static int scalePosX1;
	public static int scalePosX1stored;
	public static int scalePosY1;
	public static int scalePosY1stored;
	public static boolean scaleShow;
	public static int scaleWidth = 0;
	public static int SpeedUnit;
	// Pointer, range rings, compass, map overlays
	public static boolean doDrawCompassMap;
	public static boolean DrawRangeRings;
	public static int mmPointerColor;
	public static int mmPointerSize;
	public static boolean mmPointerSolid;
	public static int mmProjectedLineColor;
	public static int mmProjectedLineWidth;
	public static int mmScreenPosition;
	public static boolean mmShowProjectedLine;
	public static double[] pp1x = {0, 10, 4, 4, -4, -4, -10};
	public static double[] pp1y = {-20, 0, 0, 16, 16, 0, 0};
	public static int RangeRingsColor;
	public static int RangeRingsInterval;
	public static int RangeRingsNumber;
	public static int RangeRingsWidth;
	public static boolean UsePointerFromFile;
	public static String UserPointerFileName;
	public static int UserPointerNum = 0;
	public static double[] userpp1x = new double[0];
	public static double[] userpp1y = new double[0];
	// General settings & save-needed flags
	public static boolean ButtonVibrate;
	public static boolean cfgWakeLockOn;
	public static boolean CheckUpdates;
	public static String DataFileCodePage;
	public static volatile boolean SaveMapSettingsNeeded = false;
	public static volatile boolean SaveOdometerValuesNeeded = false;
	public static volatile boolean SaveSettingsNeeded = false;
	public static volatile boolean SaveZoomSettingsNeeded = false;
	// Pages & parameter (.pa1) files
	public static int ActivePageNumber = 1;
	public static int[] LastPage = new int[11];
	public static int NewPageNumber = 1;
	public static boolean NewParFile = false;
	public static String ParFileLandscape = "";
	public static String ParFilePortrait = "";
	// Language / translation
	public static String transLanguageID = "UTF-8";
	public static String transLanguageName = "English";
	public static String transName1 = "";
	public static String transName2 = "";
	public static String transName3 = "";
	public static String transVersion = "";
	// DPN vehicle telemetry (ESP32/CAN), Starlink, internet test
	public static String AmpHoursUsed = "--";
	public static String batteryAmps = "--";
	public static String batterySoc = "--";
	public static String batteryVolts = "--";
	public static String can0MsgPerSec = "--";
	public static String can0RxErrorCount = "--";
	public static String can0TxErrorCount = "--";
	public static String can1MsgPerSec = "--";
	public static String can1RxErrorCount = "--";
	public static String can1TxErrorCount = "--";
	public static String canbusAliveCounter = "--";
	public static String canbusModding = "--";
	public static boolean canbusSpeedControlActive = false;
	public static String canbusSpeedGPS = "--";
	public static String ChangedDesiredAmps = "--";
	public static String ChargeMode = "CM0";
	public static String DesiredAmps = "--";
	public static long elapsedTimeLastReceivedData = 0;
	public static volatile boolean hasReceivedData = false;
	public static volatile double InternetMbps = 0;
	public static volatile boolean InternetOK = false;
	public static String slFirstPing = "--";
	public static String slGpsSats = "--";
	public static String slGpsValid = "--";
	public static String slGpsValidTime = "--";
	public static String slOutageCause = "--";
	public static String slPing = "--";
	public static String slUpTimeS = "--";
	public static String StarterBatteryVolts = "--";
	public static volatile long timeLastReceivedData = 0;
	public static boolean UseStarlink = false;
	public static String ws500AAmps = "--";
	public static String ws500AVolts = "--";
	public static String ws500DAmps = "--";
	public static String ws500DVolts = "--";
	public static String ws500Status = "--";
	public static String xxSoc = "--";
	// Update check / version text
	public static int lastUpdateCheck = 0;
	public static int numVersionLines = 0;
	public static String[] Versionlines = new String[0];

	// ---- Fixed addresses of the code, as settings (tests point them at 127.0.0.1)
	public static String UpdateUrl = "https://downloads.example/android/";
	public static String ESP32Host = "192.168.1.133";
	public static String StarlinkHost = "192.168.1.207";
	public static String StarlinkDishUrl = "http://dishy.starlink.com";
	public static String UploadUrl = "http://www.uploads.example/au4/TempLocation.txt";
	public static String SpeedTestHost = "www.mapsoftware.example";
	public static String SpeedTestUrl = "https://dl.google.com/drive-file-stream/GoogleDriveSetup.exe";
	public static int ESP32Port = 80;
	public static int SpeedTestPort = 80;

	private static volatile boolean restartPending = false;
	private static volatile boolean tilesLoading = false;
	private static int[] rowPix = new int[0], srcPix = new int[0], dstPix = new int[0];
	/** The open map's image: a region decoder (PNG, JPEG, WebP), else the whole image at imgSample (BMP, GIF). */
	private static BitmapRegionDecoder imgDecoder;
	private static Bitmap imgWhole;
	private static String imgMap = "", imgPath = "";
	private static int imgSample;

	static
	{
		Arrays.fill(mruMapList2, "");
		Arrays.fill(LastPage, 1);
		SetDefaults();
	}

	/** First-run values of every setting that MySettings saves; scale bar positions in dp. */
	private static void SetDefaults()
	{
		ButtonVibrate = false; AlwaysCheckMoreDetailedMap = false; IndexMapsStart = false; CheckUpdates = false;
		cfgWakeLockOn = true; doAltitudeGeoidFix = false; doNorthPointerFix = false; UseHardwareCompass = false;
		mmPointerColor = 0xFFFF0000; mmPointerSize = 5; mmPointerSolid = true; mmScreenPosition = 0;
		UsePointerFromFile = false; UserPointerFileName = "";
		ShowTrackTail = true; mmTrackTailColor = 0xFF0000FF; mmTrackTailWidth = 3; LogTrack2File = false;
		TrackTailLogDistance = 10; FileLogDistance = 10; UserTrackPointReductionFactor = 1;
		drawTrackArrows = false; trackMinArrowPixelSeparation2 = 100; trackArrowSize = 10;
		SpeedUnit = 0; DistanceUnit = 0; AltitudeUnit = 0; HeadingUnit = 0;
		mmPositionFormat = 2; Position_Format = PositionFormats[2];
		DataFileCodePage = "Windows CP1252 - West European Latin";
		ShowWpNames = true; ShowWpDesc = false; ShowWpProximity = false; CheckWpProximity = false;
		AllowWpDragging = false; DefaultWpColor = 0xFFFF0000; WpSize = 10; WpNameSize = 14;
		mmShowProjectedLine = false; mmProjectedLineWidth = 3; mmProjectedLineColor = 0xFF00A000;
		navGpsLineDraw = true; navGpsLineWidth = 5; navGpsLineColor = 0xFFFF00FF;
		navLineStartWidth = 3; navLineStartColor = 0xFF808080;
		RouteWpColor = 0xFF0000C0; RouteWpSize = 10; ShowRouteWpNames = true; RouteWpTextSize = 14;
		ShowRouteWpProximity = false; RouteWpProximity = 100; RouteCheck90 = false;
		RouteLineWidth = 4; RouteLineColor = 0xFF0000C0; RouteLineHighlightColor = 0xFFFF8000;
		DrawRangeRings = false; RangeRingsColor = 0xFF800080; RangeRingsWidth = 2; RangeRingsNumber = 3;
		RangeRingsInterval = 1000; doDrawCompassMap = false;
		// the scale bar 70 above the map window's bottom: clear of the route toolbar (top) and the menubar (bottom)
		scaleShow = true; scalePosX1 = scalePosX1stored = 10; scalePosY1 = scalePosY1stored = -70;
		mmCourseUp = false; DrawPerspective1 = 0; NameSearchLeft = false; WpSearchLeft = false; wpEditPosFormat = 1;
	}

	// ---- Text and numbers

	static String int2str(int i)
	{
		return String.valueOf(i);
	}

	/** The trimmed text as int; 0 when it is empty or no number. */
	static int str2int(String s)
	{
		try
		{
			return Integer.parseInt(s.trim());
		}
		catch (Exception e)
		{
			return (int) Value(s);
		}
	}

	/** The trimmed text as double (a decimal comma is taken as a point); 0 when it is no number. */
	static double Value(String s)
	{
		try
		{
			return Double.parseDouble(s.trim().replace(',', '.'));
		}
		catch (Exception e)
		{
			return 0;
		}
	}

	/** Field n (1 = before the first comma) of a comma separated line; def when missing or empty. */
	static String CommaReadString(String s, int n, String def)
	{
		return ReadField(s, n, def, ',');
	}

	static String AsteriskReadString(String s, int n, String def)
	{
		return ReadField(s, n, def, '*');
	}

	private static String ReadField(String s, int n, String def, char sep)
	{
		if (s == null || n < 1) return def;
		int start = 0;
		for (int i = 1; i < n; i++)
		{
			start = s.indexOf(sep, start) + 1;
			if (start == 0) return def;
		}
		int end = s.indexOf(sep, start);
		String f = end < 0 ? s.substring(start) : s.substring(start, end);
		return f.length() == 0 ? def : f;
	}

	static String Comma2dot(String s)
	{
		return s.replace(',', '.');
	}

	/** v with exactly decimals fraction digits, e.g. (3.14159, 2) gives "3.14". */
	static String f2strfixed(double v, int decimals)
	{
		return Fixed("0", v, decimals);
	}

	/** As f2strfixed with at least 3 integer digits, e.g. (5, 1) gives "005.0". */
	static String f2strfixed000(double v, int decimals)
	{
		return Fixed("000", v, decimals);
	}

	private static String Fixed(String pattern, double v, int decimals)
	{
		if (decimals > 0) pattern += "." + "0000000000000000".substring(0, Math.min(decimals, 16));
		return new DecimalFormat(pattern).format(v);
	}

	/** Opaque ARGB colour. */
	static int RGB(int r, int g, int b)
	{
		return 0xFF000000 | (r << 16) | (g << 8) | b;
	}

	static long RGBA(long a, int r, int g, int b)
	{
		return (a << 24) | (r << 16) | (g << 8) | b;
	}

	// ---- Times. Delphi times are days since 1899-12-30 (as in Gpx.java).

	static double getDelphiTimeUTC()
	{
		return System.currentTimeMillis() / 86400000.0 + 25569.0;
	}

	static double getDelphiTimeLocal()
	{
		long now = System.currentTimeMillis();
		return (now + TimeZone.getDefault().getOffset(now)) / 86400000.0 + 25569.0;
	}

	static String DelphiTime2ISOTime(double t)
	{
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
		f.setTimeZone(TimeZone.getTimeZone("UTC"));
		return f.format(new Date(Math.round((t - 25569.0) * 86400000.0)));
	}

	/** Minutes to add to local time to get UTC (the Windows bias), e.g. -600 at UTC+10. */
	static int getTimeZoneBias()
	{
		return -TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 60000;
	}

	/** A file name without folder, e.g. ("wp", "gpx") gives "wp_20240131_154501.gpx". */
	static String getFileNameDateTime(String prefix, String ext)
	{
		return prefix + "_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + "." + ext;
	}

	static void Sleep(long ms)
	{
		try
		{
			Thread.sleep(ms);
		}
		catch (InterruptedException e)
		{
		}
	}

	// ---- Positions as text

	static String LatLon2Deg(double deg)
	{
		return String.format(Locale.US, "%.7f", deg);
	}

	/** e.g. -33.5 gives "-33 30.0000" */
	static String LatLon2DegMin(double deg)
	{
		long t = Math.round(Math.abs(deg) * 600000.0);
		return String.format(Locale.US, "%s%02d %07.4f", deg < 0 ? "-" : "", t / 600000, (t % 600000) / 10000.0);
	}

	/** e.g. -33.50424 gives "-33 30 15.26" */
	static String LatLon2DegMinSec(double deg)
	{
		long t = Math.round(Math.abs(deg) * 360000.0);
		return String.format(Locale.US, "%s%02d %02d %05.2f", deg < 0 ? "-" : "", t / 360000, (t / 6000) % 60,
				(t % 6000) / 100.0);
	}

	/**
	 * Degrees from 1 to 3 numbers (degrees, minutes, seconds), signed by '-' or by S/W. The marks
	 * ° ' " : and N/E are allowed. -777 when the text is no position.
	 */
	static double parseLatLon(String s)
	{
		if (s == null) return -777;
		String t = s.trim().toUpperCase(Locale.US);
		boolean neg = t.startsWith("-") || t.indexOf('S') >= 0 || t.indexOf('W') >= 0;
		String[] p = t.replaceAll("[-+NSEW\u00B0'\":]", " ").trim().split("\\s+");
		if (p.length < 1 || p.length > 3 || p[0].length() == 0) return -777;
		double d = 0, f = 1;
		try
		{
			for (int i = 0; i < p.length; i++)
			{
				double v = Double.parseDouble(p[i].replace(',', '.'));
				if (v < 0 || (i > 0 && v >= 60)) return -777;
				d += v / f;
				f *= 60;
			}
		}
		catch (NumberFormatException e)
		{
			return -777;
		}
		if (d > 180) return -777;
		return neg ? -d : d;
	}

	/**
	 * Latitude (part 0) or longitude (part 1) of UTM text such as "56 H 334567 6251234" (zone,
	 * band letter, easting, northing), through cLib.UTMtoDeg(zone, easting, north, northing, 0)
	 * with north 1 for bands N..X and 0 for C..M, which returns "lat,lon" or "". -777 on error.
	 */
	static double parseUTM(String s, int part)
	{
		if (s == null) return -777;
		Matcher m = Pattern.compile("^\\s*(\\d{1,2})\\s*([C-HJ-NP-X])\\b\\D*?(\\d+(?:\\.\\d*)?)\\D+?(\\d+(?:\\.\\d*)?)")
				.matcher(s.toUpperCase(Locale.US));
		if (!m.find()) return -777;
		int zone = Integer.parseInt(m.group(1));
		if (zone < 1 || zone > 60) return -777;
		double north = m.group(2).charAt(0) >= 'N' ? 1 : 0;
		String r = cLib.UTMtoDeg(zone, (int) Math.round(Double.parseDouble(m.group(3))), north,
				Double.parseDouble(m.group(4)), 0);
		String v = CommaReadString(r, part + 1, "");
		if (v.length() == 0) return -777;
		try
		{
			return Double.parseDouble(v.trim());
		}
		catch (NumberFormatException e)
		{
			return -777;
		}
	}

	// ---- Files

	static boolean FileExists(String path)
	{
		return path != null && new File(path).exists();
	}

	static void MakeFolder(String path)
	{
		new File(path).mkdirs();
	}

	static boolean DeleteFile(String path)
	{
		return new File(path).delete();
	}

	static long getFileDate(String path)
	{
		return new File(path).lastModified();
	}

	static void setFileDate(String path, long time)
	{
		new File(path).setLastModified(time);
	}

	/** Writes in to the file path and closes in. */
	private static void SaveStream(InputStream in, String path, boolean close) throws IOException
	{
		OutputStream out = new FileOutputStream(path);
		try
		{
			byte[] b = new byte[16384];
			int n;
			while ((n = in.read(b)) > 0) out.write(b, 0, n);
		}
		finally
		{
			out.close();
			if (close) in.close();
		}
	}

	/** Appends a time-stamped line to sdAppPath/Exceptions.txt; never throws. */
	static synchronized void WriteException(String msg)
	{
		if (sdAppPath.length() == 0) return;
		try
		{
			FileWriter w = new FileWriter(sdAppPath + "/Exceptions.txt", true);
			w.write(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date()) + " " + msg + "\r\n");
			w.close();
		}
		catch (Exception e)
		{
		}
	}

	/** Start-up progress markers, logged only in debug or development mode. */
	static void WriteDebug2(String msg)
	{
		if (debug || development) WriteException(msg);
	}

	/**
	 * Copies the asset folder assetDir with its subfolders to sdAppPath/assetDir ("VelreLia" to
	 * sdAppPath itself). After a version change every file is overwritten, otherwise only missing
	 * files are copied. A missing asset folder copies nothing.
	 */
	static void CopyAssets(String assetDir, float lastVersion)
	{
		Context c = MapView != null ? MapView.getContext() : appContext;
		if (c == null) return;
		CopyAssetFolder(c.getAssets(), assetDir, assetDir.equals("VelreLia") ? sdAppPath : sdAppPath + "/" + assetDir,
				lastVersion != VersionNumber);
	}

	private static void CopyAssetFolder(AssetManager am, String src, String dst, boolean overwrite)
	{
		try
		{
			String[] names = am.list(src);
			if (names == null || names.length == 0) return;
			MakeFolder(dst);
			for (String n : names)
			{
				String[] sub = am.list(src + "/" + n);
				if (sub != null && sub.length > 0)
					CopyAssetFolder(am, src + "/" + n, dst + "/" + n, overwrite);
				else if (overwrite || !FileExists(dst + "/" + n))
					SaveStream(am.open(src + "/" + n), dst + "/" + n, true);
			}
		}
		catch (IOException e)
		{
			WriteException("CopyAssets " + src + ": " + e);
		}
	}

	/**
	 * Saves a raw resource into NameSearchFilePath: id 7 is the default "world cities.names" (a
	 * zip is unpacked there), id 8 is "world cities.types". Only after a version change or when
	 * the file is missing. Closes in.
	 */
	static void SaveRawResource(InputStream in, int id, float lastVersion)
	{
		boolean overwrite = lastVersion != VersionNumber;
		String f = NameSearchFilePath + (id == 7 ? "/world cities.names" : "/world cities.types");
		try
		{
			MakeFolder(NameSearchFilePath);
			BufferedInputStream b = new BufferedInputStream(in);
			b.mark(4);
			boolean zip = b.read() == 'P' && b.read() == 'K';
			b.reset();
			if (id == 7 && zip)
			{
				ZipInputStream z = new ZipInputStream(b);
				ZipEntry e;
				while ((e = z.getNextEntry()) != null)
				{
					f = NameSearchFilePath + "/" + new File(e.getName()).getName();
					if (!e.isDirectory() && (overwrite || !FileExists(f))) SaveStream(z, f, false);
				}
			}
			else if ((id == 7 || id == 8) && (overwrite || !FileExists(f))) SaveStream(b, f, false);
		}
		catch (IOException e)
		{
			WriteException("SaveRawResource " + id + ": " + e);
		}
		try
		{
			in.close();
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * Default page files: sdAppPath/Portrait.pa1 and sdAppPath/Landscape.pa1 (copied from the
	 * "VelreLia" assets). Before sdAppPath is known the default storage folder is used.
	 */
	static void getParFileName(int width, int height)
	{
		String p = sdAppPath.length() > 0 ? sdAppPath : Environment.getExternalStorageDirectory() + "/VelreLia";
		ParFilePortrait = p + "/Portrait.pa1";
		ParFileLandscape = p + "/Landscape.pa1";
	}

	/**
	 * Pointer polygon of a .MMP text file: one "x,y" vertex a line in pointer units (size 5,
	 * density 1, -y ahead); lines starting with ';' and unreadable lines are skipped. Fewer than 3
	 * vertices leave UserPointerNum 0.
	 */
	static void LoadPointerFile(String path)
	{
		UserPointerNum = 0;
		ArrayList<double[]> pts = new ArrayList<double[]>();
		try
		{
			BufferedReader r = new BufferedReader(new FileReader(path));
			String l;
			while ((l = r.readLine()) != null)
			{
				l = l.trim();
				if (l.startsWith(";")) continue;
				String x = CommaReadString(l, 1, ""), y = CommaReadString(l, 2, "");
				try
				{
					pts.add(new double[] { Double.parseDouble(x.trim()), Double.parseDouble(y.trim()) });
				}
				catch (NumberFormatException e)
				{
				}
			}
			r.close();
		}
		catch (IOException e)
		{
		}
		if (pts.size() < 3) return;
		double[] px = new double[pts.size()], py = new double[pts.size()];
		for (int i = 0; i < px.length; i++)
		{
			px[i] = pts.get(i)[0];
			py[i] = pts.get(i)[1];
		}
		userpp1x = px;
		userpp1y = py;
		UserPointerNum = px.length;
	}

	/**
	 * Development GPS track: the points of a .plt file (relative to sdAppPath) after its 6 header
	 * lines, in simLat/simLon 1..simNumPoints (0 repeats point 1), with the bearing to the next
	 * point in simHeading.
	 */
	static void LoadSimTrack(String fileName)
	{
		String path = fileName.startsWith("/") ? fileName : sdAppPath + "/" + fileName;
		ArrayList<double[]> pts = new ArrayList<double[]>();
		try
		{
			BufferedReader r = new BufferedReader(new FileReader(path));
			String l;
			for (int i = 0; i < 6 && r.readLine() != null; i++);
			while ((l = r.readLine()) != null)
			{
				try
				{
					pts.add(new double[] { Double.parseDouble(CommaReadString(l, 1, "").trim()),
							Double.parseDouble(CommaReadString(l, 2, "").trim()) });
				}
				catch (NumberFormatException e)
				{
				}
			}
			r.close();
		}
		catch (IOException e)
		{
			return;
		}
		int n = pts.size();
		if (n == 0) return;
		double[] la = new double[n + 1], lo = new double[n + 1], he = new double[n + 1];
		for (int i = 1; i <= n; i++)
		{
			la[i] = pts.get(i - 1)[0];
			lo[i] = pts.get(i - 1)[1];
		}
		for (int i = 1; i < n; i++) he[i] = cLib.CircleBearing(la[i], lo[i], la[i + 1], lo[i + 1]);
		he[n] = n > 1 ? he[n - 1] : 0;
		la[0] = la[1];
		lo[0] = lo[1];
		he[0] = he[1];
		simLat = la;
		simLon = lo;
		simHeading = he;
		simPointer = 0;
		simNumPoints = n;
	}

	// ---- Messages, dialogs, app control

	/** Runs r on the UI thread: at once when called there, else posted to the main looper. */
	private static void OnMain(Runnable r)
	{
		if (Looper.myLooper() == Looper.getMainLooper()) r.run();
		else new Handler(Looper.getMainLooper()).post(r);
	}

	/** Shows msg in the one reused toast of MainView; callable from any thread. */
	static void MainViewMessage(final String msg)
	{
		OnMain(new Runnable() {
			public void run()
			{
				if (MainView.Message == null || MainView.btn == null) return;
				MainView.btn.setText(msg);
				MainView.Message.show();
			}
		});
	}

	static void MainViewMessageCancel()
	{
		OnMain(new Runnable() {
			public void run()
			{
				if (MainView.Message != null) MainView.Message.cancel();
			}
		});
	}

	/** Redraws MainView and lets open menus refresh their text. */
	static void RefreshScreen()
	{
		MenuRefresh = true;
		MainView.RefreshScreen();
	}

	/** Yes/No question; Yes resets the statistic of the command code (ParDoCommand). */
	static void AskQuestion(final int code, final String question)
	{
		if (MapView == null) return;
		OnMain(new Runnable() {
			public void run()
			{
				new AlertDialog.Builder(MapView.getContext()).setMessage(question).setCancelable(false)
						.setPositiveButton(rs.rs("Yes"), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id)
							{
								Reset(code);
							}
						}).setNegativeButton(rs.rs("No"), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id)
							{
								dialog.cancel();
							}
						}).create().show();
			}
		});
	}

	private static void Reset(int code)
	{
		switch (code)
		{
		case 112: maxSpeed = 0; break;
		case 114: Gps.InitSpeedArray(); break;
		case 119: maxAltitude = -777; break;
		case 121: minAltitude = -777; break;
		case 128: maxAcceleration = -777; break;
		case 140: minAcceleration = -777; break;
		case 132: Odometer1 = 0; break;
		case 135: Odometer2 = 0; break;
		case 138: Odometer3 = 0; break;
		default: return;
		}
		if (code == 132 || code == 135 || code == 138) MainViewMessage(rs.rs(rs.OdometerReset));
		SaveOdometerValuesNeeded = true;
		RefreshScreen();
	}

	/** Saves state and the track tail, stops the GPS and the wake lock, and ends the app. */
	static void quit()
	{
		if (!StartingUp)
		{
			Main.messageHandler.sendEmptyMessage(1269);
			MySettings.SaveCurrentState();
			cLib.trSaveTrackTail(TrackUnit.trackCode, TrackUnit.trackLat, TrackUnit.trackLon, TrackUnit.trackAlt,
					TrackUnit.trackSpeed);
		}
		try
		{
			if (Main.lm != null) Main.lm.removeUpdates(Main.MyLocationListener);
			if (WakeLockIsOn)
			{
				WakeLockIsOn = false;
				wakeLock.release();
			}
		}
		catch (Exception e)
		{
		}
		if (MapView != null) ((Activity) MapView.getContext()).finish();
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	/** Restarts the Main activity on the UI thread; calls while one is pending are ignored. */
	static void restartApp()
	{
		if (restartPending || MapView == null) return;
		restartPending = true;
		OnMain(new Runnable() {
			public void run()
			{
				restartPending = false;
				((Main) MapView.getContext()).restartApp();
			}
		});
	}

	/** Puts every saved setting back to its first-run value and saves it. */
	static void ResetSettings()
	{
		SetDefaults();
		scalePosX1 = scalePosX1stored = (int) (scalePosX1 * Density);
		scalePosY1 = scalePosY1stored = (int) (scalePosY1 * Density);
		cLib.SetDisplayDatum(0);
		MySettings.SaveConfiguration();
		MySettings.SaveCurrentState();
		MySettings.SaveNorthPointerFix();
		SaveSettingsNeeded = true;
		RefreshScreen();
	}

	/**
	 * Reads UpdateUrl + "velrelia1-version.txt" into Versionlines: line 0 holds the newest version
	 * number. 1 = newer than VersionNumber, 0 = not newer, -1 = check failed. Without force it
	 * checks at most once a day (lastUpdateCheck = day number).
	 */
	static int check4Update(boolean force)
	{
		int day = (int) (System.currentTimeMillis() / 86400000L);
		if (!force)
		{
			MySettings.LoadLastUpdateCheck();
			if (lastUpdateCheck == day) return 0;
		}
		ArrayList<String> lines = new ArrayList<String>();
		try
		{
			HttpURLConnection c = (HttpURLConnection) new URL(UpdateUrl + "velrelia1-version.txt").openConnection();
			c.setConnectTimeout(5000);
			c.setReadTimeout(5000);
			if (c.getResponseCode() != 200) return -1;
			BufferedReader r = new BufferedReader(new InputStreamReader(c.getInputStream(), "UTF-8"));
			String l;
			while ((l = r.readLine()) != null) lines.add(l.trim());
			r.close();
		}
		catch (Exception e)
		{
			return -1;
		}
		Matcher m = Pattern.compile("\\d+(\\.\\d+)?").matcher(lines.isEmpty() ? "" : lines.get(0));
		if (!m.find()) return -1;
		Versionlines = lines.toArray(new String[0]);
		numVersionLines = Versionlines.length;
		lastUpdateCheck = day;
		MySettings.SaveLastUpdateCheck();
		return Float.parseFloat(m.group()) > VersionNumber ? 1 : 0;
	}

	// ---- Drawing helpers

	static int TextHeight(Paint p, String s)
	{
		Rect b = new Rect();
		p.getTextBounds(s, 0, s.length(), b);
		return b.height();
	}

	static int TextWidth(Paint p, String s)
	{
		return (int) p.measureText(s);
	}

	static void freeBitmap(Bitmap b)
	{
		if (b != null) b.recycle();
	}

	static Bitmap getResizedBitmap(Bitmap bm, float newWidth, float newHeight)
	{
		if (bm == null || bm.getWidth() == 0 || bm.getHeight() == 0) return null;
		Matrix m = new Matrix();
		m.postScale(newWidth / bm.getWidth(), newHeight / bm.getHeight());
		return Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), m, false);
	}

	// ---- Pages and zoom

	/** Pushes page on the page history. */
	static void AddLastPage(int page)
	{
		System.arraycopy(LastPage, 0, LastPage, 1, LastPage.length - 1);
		LastPage[0] = page;
	}

	/** Pops the previous page from the history; 1 when it is empty. */
	static int GetLastPage()
	{
		int p = LastPage[0];
		System.arraycopy(LastPage, 1, LastPage, 0, LastPage.length - 1);
		LastPage[LastPage.length - 1] = 1;
		return p > 0 ? p : 1;
	}

	/** Zoom index for a zoom percentage, e.g. 200 gives the index of sFactorX 0.5. */
	static int GetZoomNumber(double percent)
	{
		return Map.GetZoomNumber(100.0 / percent);
	}

	// ---- Map geometry. The work bitmap transform is the one of vl_map2screen (velrelia.h).

	/** Metres per map pixel in x at lat,lon of the loaded map (y for MapScaleY2). */
	static double MapScaleX2(double lat, double lon)
	{
		return MapScale(lat, lon, 100, 0);
	}

	static double MapScaleY2(double lat, double lon)
	{
		return MapScale(lat, lon, 0, 100);
	}

	private static double MapScale(double lat, double lon, int dx, int dy)
	{
		int x = cLib.LatLon2x(lat, lon), y = cLib.LatLon2y(lat, lon);
		double d = cLib.CircleDistanceMeters(cLib.xy2Lat(x, y), cLib.xy2Lon(x, y), cLib.xy2Lat(x + dx, y + dy),
				cLib.xy2Lon(x + dx, y + dy)) / 100.0;
		if (d > 0 && !Double.isInfinite(d)) return d;
		d = cLib.getMapScaleX();
		return d > 0 ? d : 1;
	}

	/** Width (which 1) or height (2) of the work bitmap: the map window, times ppf with perspective. */
	private static double WorkSize(int which)
	{
		double s = which == 1 ? wMapWidth2 : wMapHeight2;
		return DrawPerspective2() ? s * ppf : s;
	}

	/** Map pixel -> work bitmap pixel, x (which 1) or y (2). */
	static int RotateXYmap2Screen(int mx, int my, int which)
	{
		double s = sFactorX[ZoomNum], t = MapRotation * DEG2RAD;
		double dx = (mx - mapCx) / s, dy = (my - mapCy) / s;
		if (which == 1) return (int) Math.floor(WorkSize(1) / 2 + dx * Math.cos(t) - dy * Math.sin(t) + 0.5);
		return (int) Math.floor(WorkSize(2) / 2 + dx * Math.sin(t) + dy * Math.cos(t) + 0.5);
	}

	/** View pixel (inside the map window) -> map pixel, x (which 1) or y (2). */
	static int RotateXYscreen2Map(int sx, int sy, int which)
	{
		double s = sFactorX[ZoomNum], t = MapRotation * DEG2RAD;
		double px = sx - wMapX - WorkSize(1) / 2, py = sy - wMapY - WorkSize(2) / 2;
		if (which == 1) return (int) Math.floor(mapCx + s * (px * Math.cos(t) + py * Math.sin(t)) + 0.5);
		return (int) Math.floor(mapCy + s * (-px * Math.sin(t) + py * Math.cos(t)) + 0.5);
	}

	/** True while the 3-D perspective view is on. */
	static boolean DrawPerspective2()
	{
		return DrawPerspective1 == 1;
	}

	/** sch/scv = the map pixel at the top-left corner of the work bitmap. */
	static void CalcSchScv2(int mode)
	{
		double s = sFactorX[ZoomNum], t = MapRotation * DEG2RAD, px = -WorkSize(1) / 2, py = -WorkSize(2) / 2;
		sch = (int) Math.floor(mapCx + s * (px * Math.cos(t) + py * Math.sin(t)) + 0.5);
		scv = (int) Math.floor(mapCy + s * (-px * Math.sin(t) + py * Math.cos(t)) + 0.5);
	}

	/**
	 * Draws the part of the open map's image under the window into MapImageBmp, decoded by the
	 * platform and sampled down when zoomed out; grey outside the image, and a light colour where
	 * the image lies but cannot be decoded. sch,scv is the map pixel at the bitmap's top-left corner.
	 */
	static void GetImageBmp(int sch, int scv, double sFactor, int drawLevel)
	{
		Bitmap b = MapImageBmp;
		if (b == null) return;
		int w = b.getWidth(), h = b.getHeight(), iw = 0, ih = 0;
		b.eraseColor(0xFFD8D8D8);
		if (MapLoadedType > 0)
		{
			iw = cLib.GetImageWidth();
			ih = cLib.GetImageHeight();
		}
		if (iw <= 0 || ih <= 0) return;
		if (rowPix.length < w)
		{
			rowPix = new int[w];
			Arrays.fill(rowPix, 0xFFF4F0E0);
		}
		double t = MapRotation * DEG2RAD, cx = sFactor * Math.cos(t), cy = -sFactor * Math.sin(t);
		for (int y = 0; y < h && !MainView.ExitPaint; y++)
		{
			// map x = ax + cx*px and map y = ay + cy*px along this row
			double ax = sch + sFactor * Math.sin(t) * y, ay = scv + sFactor * Math.cos(t) * y;
			double lo = 0, hi = w;
			double[] r = { ax, cx, iw, ay, cy, ih };
			for (int k = 0; k < 6; k += 3)
			{
				double a = r[k], c = r[k + 1], max = r[k + 2];
				if (Math.abs(c) < 1e-12)
				{
					if (a < 0 || a >= max) hi = -1;
				}
				else
				{
					double p1 = -a / c, p2 = (max - a) / c;
					lo = Math.max(lo, Math.min(p1, p2));
					hi = Math.min(hi, Math.max(p1, p2));
				}
			}
			int x0 = (int) Math.ceil(lo), x1 = (int) Math.ceil(hi);
			if (x1 > w) x1 = w;
			if (x1 > x0) b.setPixels(rowPix, 0, w, x0, y, x1 - x0, 1);
		}
		if (!MapFileName.equals(imgMap))
		{
			// another map: its image is line 3 of the .map, as named, else that file name beside the .map
			if (imgDecoder != null) imgDecoder.recycle();
			imgDecoder = null;
			imgWhole = null;
			imgSample = 0;
			imgMap = MapFileName;
			String img = "", l;
			try
			{
				BufferedReader r = new BufferedReader(new FileReader(MapFileName));
				for (int i = 0; i < 3 && (l = r.readLine()) != null; i++) img = l;
				r.close();
			}
			catch (IOException e)
			{
			}
			imgPath = img.startsWith("/") && new File(img).exists() ? img : new File(new File(MapFileName).getParentFile(),
					img.substring(Math.max(img.lastIndexOf('/'), img.lastIndexOf('\\')) + 1)).getPath();
			try
			{
				imgDecoder = BitmapRegionDecoder.newInstance(imgPath, false);
			}
			catch (IOException e)
			{
			}
		}
		int n = 1;
		while (n * 2 <= sFactor) n *= 2;
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inSampleSize = n;
		Matrix m = new Matrix(); // bitmap pixel -> map pixel
		m.setRotate(-MapRotation);
		m.postScale((float) sFactor, (float) sFactor);
		m.postTranslate(sch, scv);
		RectF f = new RectF(0, 0, w, h);
		m.mapRect(f);
		Rect r = new Rect();
		f.roundOut(r);
		Bitmap part = null;
		if (imgDecoder != null)
		{
			if (r.intersect(0, 0, iw, ih)) part = imgDecoder.decodeRegion(r, o);
		}
		else
		{
			if (imgSample != n) imgWhole = BitmapFactory.decodeFile(imgPath, o); // once a map and zoom, even when it fails
			imgSample = n;
			part = imgWhole;
			r.set(0, 0, iw, ih);
		}
		if (part != null)
		{
			Matrix d = new Matrix(); // part pixel -> bitmap pixel
			m.invert(d);
			d.preTranslate(r.left, r.top);
			d.preScale((float) r.width() / part.getWidth(), (float) r.height() / part.getHeight());
			new Canvas(b).drawBitmap(part, d, new Paint(Paint.FILTER_BITMAP_FLAG));
		}
		if (MapLoadedType == 4) backgroundGetTiles();
	}

	/**
	 * Tilts the work bitmap (bmpW x bmpH, ppf times the window) into a perspective view of
	 * winW x winH in its top-left corner: the top row shows the whole far width, the bottom row
	 * the near middle at scale 1.
	 */
	static void RenderPerspective(int bmpW, int bmpH, int winW, int winH)
	{
		Bitmap b = MapImageBmp;
		if (b == null || winW <= 0 || winH <= 0 || winW > bmpW || winH > bmpH) return;
		if (srcPix.length < bmpW * bmpH) srcPix = new int[bmpW * bmpH];
		if (dstPix.length < winW * winH) dstPix = new int[winW * winH];
		b.getPixels(srcPix, 0, bmpW, 0, 0, bmpW, bmpH);
		double k = (double) bmpW / winW - 1;
		for (int v = 0; v < winH; v++)
		{
			double t = (v + 0.5) / winH, sc = (1 + k) / (1 + k * t);
			int sy = Math.min(bmpH - 1, (int) (bmpH * t * sc)) * bmpW;
			for (int u = 0; u < winW; u++)
			{
				int sx = (int) (bmpW / 2.0 + (u + 0.5 - winW / 2.0) * sc);
				dstPix[v * winW + u] = srcPix[sy + Math.max(0, Math.min(bmpW - 1, sx))];
			}
		}
		b.setPixels(dstPix, 0, winW, 0, 0, winW, winH);
	}

	/**
	 * Online maps (MapLoadedType 4): loads missing tiles of the map window on a worker thread
	 * through cLib.LoadMapTiles(map x, map y, width, height in map pixels, 0, 0), which returns
	 * true when new tiles came in; Main message 5 then redraws (and calls this again).
	 */
	static void backgroundGetTiles()
	{
		if (MapLoadedType != 4 || tilesLoading) return;
		tilesLoading = true;
		final double s = sFactorX[ZoomNum];
		final int x = sch, y = scv, w = (int) (WorkSize(1) * s), h = (int) (WorkSize(2) * s);
		new Thread(new Runnable() {
			public void run()
			{
				boolean got = false;
				try
				{
					got = cLib.LoadMapTiles(x, y, w, h, 0, 0);
				}
				finally
				{
					tilesLoading = false;
				}
				if (got) Main.messageHandler.sendEmptyMessage(5);
			}
		}).start();
	}
}
