package VelreLia.Main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import java.text.DecimalFormat;

/**
 * Static dispatcher that maps numeric command codes to actions on the map view, menus, routes,
 * tracks and settings.
 */
public class ParDoCommand {
	
	/**
	 * Runs one command. When index is not -1, the number comes from cLib.Code(index) and the
	 * command passed in is ignored. A code that is not an integer makes parseInt throw
	 * NumberFormatException. Above 999, the number less 1000 is used by the first switch: 1030
	 * runs Zoom Out (case 30) and 3150 runs case 2150. Up to 999, the second switch is used: 131
	 * toggles Odometer 1.
	 */
	public static void DoCommand(int index, int command) {
		int lowCommand;
		float zoomPercent;
		Intent myIntent;
		
		if (index != -1) {
			// Convert code or name to command number
			command = Integer.parseInt(cLib.Code(index));
		}
			
		// Commands above 999 go to the first switch (less 1000), the others to the second switch
		if (command > 999) {
			// Only one switch acts, because the other gets 0, which matches no case in either
			// switch. So case 128 in the first switch (code 1128) and case 128 in the second (code
			// 128) are separate commands. Exactly 1000 and negative numbers do nothing.
			command -= 1000;
			lowCommand = 0;
		} else {
			lowCommand = command;
			command = 0;
		}
		
		switch (command) {
		case 30:  // Zoom Out
			// At level 0 only the message shows and nothing else changes; otherwise the level
			// drops by one before the factor is read.
			if (Global.ZoomNum == 0) {
				Global.MainViewMessageCancel();
				Global.MainViewMessage(rs.rs("No more Zooms available"));
			} else {
				if (Global.ZoomNum > 0) Global.ZoomNum--;
				Global.SaveZoomSettingsNeeded = true;
				MainView.setExitPaint(true);
				// The shown zoom is 100 divided by the scale factor. A factor of 200 gives 0.5,
				// shown as "0.5", and a factor of 5 gives 20, shown as "20". Values between 0 and
				// 10 get one decimal; the rest get none.
				zoomPercent = (float) (100.0 / Global.sFactorX[Global.ZoomNum]);
				DecimalFormat df = null;
				if ((zoomPercent > 0.0f) && (zoomPercent < 10.0f)) df = new DecimalFormat("#0.0"); else df = new DecimalFormat("#");
				Global.MainViewMessageCancel();
				Global.MainViewMessage(rs.rs("Zoom ")+df.format(zoomPercent));
				// The redraw level is set before RefreshScreen so that refresh uses it.
				Global.DrawLevel = 1;
				if (Global.MapLoadedType == 3) Global.DrawLevel = 3;  // Vector Map
				MainView.RefreshScreen();
			}
			break;
		case 31:  // Zoom In
			// The top level is NumZoomLevels-1; there only the message shows, so sFactorX is not
			// read past that index from here.
			if (Global.ZoomNum == Global.NumZoomLevels-1) {
				Global.MainViewMessageCancel();
				Global.MainViewMessage(rs.rs("No more Zooms available"));
			} else {
				if (Global.ZoomNum < Global.NumZoomLevels-1) Global.ZoomNum++;
				Global.SaveZoomSettingsNeeded = true;
				MainView.setExitPaint(true);
				zoomPercent = (float) (100.0 / Global.sFactorX[Global.ZoomNum]);
				DecimalFormat df = null;
				if ((zoomPercent > 0.0f) && (zoomPercent < 10.0f)) df = new DecimalFormat("#0.0"); else df = new DecimalFormat("#");
				Global.MainViewMessageCancel();
				Global.MainViewMessage(rs.rs("Zoom ")+df.format(zoomPercent));
				Global.DrawLevel = 1;
				if (Global.MapLoadedType == 3) Global.DrawLevel = 3;  // Vector Map
				MainView.RefreshScreen();
			}
			break;
		case 32:  // 1:1 Zoom
			// Only the level is chosen here, for a 100 scale; no message or redraw is requested.
			// The same holds for cases 100 to 128.
			Global.ZoomNum = Global.GetZoomNumber(100.0);
			Global.SaveZoomSettingsNeeded = true;
			break;
		case 38: // More Detailed Maps
			MapSearch.NextMoreDetailedMap(4);
			break;
		case 39: // More Detailed Maps (mode 5)
			MapSearch.NextMoreDetailedMap(5);
			break;
		case 40:  // Find
			myIntent = new Intent(Global.MapView.getContext(), MapFind.class);
			Global.MapView.getContext().startActivity(myIntent);
			break;
		case 41:  // Map Information
			myIntent = new Intent(Global.MapView.getContext(), MapInformation.class);
			// Any exception from starting MapInformation is dropped, and the command ends with no
			// message.
			try {
				Global.MapView.getContext().startActivity(myIntent);
			} catch(Exception ex) {
				
			}
			break;
		case 44:  // Always check for more detailed map - toggle it
			Global.AlwaysCheckMoreDetailedMap = !Global.AlwaysCheckMoreDetailedMap;
			// The last check time returns to 0 whichever way the flag turns.
			Global.lastMoreDetailedCheckTime = 0;
			Global.RefreshScreen();     //  refresh MainView
			Global.MainViewMessageCancel();
			if (Global.AlwaysCheckMoreDetailedMap) {
				Global.MainViewMessage(rs.rs("Check for more detailed map is ON"));
			} else {
				Global.MainViewMessage(rs.rs("Check for more detailed map is OFF"));
				Global.MapRotation = 0;
			}
			break;
		case 60:  // Forward Route Normal Mode
			// In development mode the simulator pointer goes back to 0 before navigation starts.
			// The direction flag is set before StartRouteNavigation.
			if (Global.development) Global.simPointer = 0;
			rt2Unit.RouteReversed = false;
			rt2Unit.StartRouteNavigation();
			MainView.RefreshScreen();
			break;
		case 61:  // Forward Route Reversed Mode
			// Same rewind as case 60; only the direction flag differs.
			if (Global.development) Global.simPointer = 0;
			rt2Unit.RouteReversed = true;
			rt2Unit.StartRouteNavigation();
			MainView.RefreshScreen();
			break;
		case 62:  // Stop navigating
			rt2Unit.StopNavigation();
			MainView.RefreshScreen();
			break;
		case 64: // Next Route Wp
			rt2Unit.NextRouteWp();
			MainView.RefreshScreen();
			break;
		case 65: // Previous Route Wp
			rt2Unit.PreviousRouteWp();
			MainView.RefreshScreen();
			break;
		case 70:  // Add Wpt  (from Actions menu)
			wpUnit.createWaypoint();
			MainView.RefreshScreen();
			break;
		case 72:  // Log Track Points to File - toggle it
			if (Global.LogTrack2File) {
				// Stopping: the native stop call goes first, then LogTrack2FileStop is set.
				// LogTrack2File itself is not cleared in this branch.
				cLib.trForceTrackLogStop(1);   //  Stop save trackpoints to file
				Global.LogTrack2FileStop = true;
			} else {
				// Starting: the stop flag is cleared before the native call, and LogTrack2File is
				// set only after it.
				Global.LogTrack2FileStop = false;
				cLib.trForceTrackLogStop(0);   //  Start save trackpoints to file
				Global.LogTrack2File = true;
				Global.MainViewMessage(rs.rs("Log Track to File is ON"));
			}
			break;
		case 73: //  Clear Track Tail
			try {
				AlertDialog.Builder builder = new AlertDialog.Builder(Global.MapView.getContext());
				// Not cancelable, so only Yes or No closes the dialog. An exception while building
				// or showing it is printed, and the command ends.
				builder.setMessage(rs.rs("Are you sure you want to Clear the Track Tail ?"))
				.setCancelable(false)
				.setPositiveButton(rs.rs("Yes"), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// A missing tail file counts as cleared. The track logs are re-initialised
						// only after a successful delete.
						if (Global.FileExists(Global.SysDataFilePath+"/TrackTail2.ttb")) {
							if (Global.DeleteFile(Global.SysDataFilePath+"/TrackTail2.ttb")) {
								TrackUnit.InitTrackLogs();
								Global.MainViewMessage(rs.rs("Track Tail Cleared"));
							} else Global.MainViewMessage(rs.rs("Track Tail could not be Cleared"));
						} else Global.MainViewMessage(rs.rs("Track Tail Cleared"));
					}
				})
				.setNegativeButton(rs.rs("No"), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
				AlertDialog alert = builder.create();
				alert.show();
			} catch(Exception ex) {
				ex.printStackTrace();
			}
			break;
		case 90:  //  NavSoft List
			myIntent = new Intent(Global.MapView.getContext(), nsList.class);
			Global.MapView.getContext().startActivity(myIntent);
			break;
		case 91:  // Quit velrelia
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(Global.MapView.getContext());
				builder.setMessage(rs.rs("Are you sure you want to quit?"))
				.setCancelable(false)
				.setPositiveButton(rs.rs("Yes"), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						Global.quit();
					}
				})
				.setNegativeButton(rs.rs("No"), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
				AlertDialog alert = builder.create();
				alert.show();
			}
			break;
		case 100:  // 2 : 1
			Global.ZoomNum = Global.GetZoomNumber(200.0);
			Global.SaveZoomSettingsNeeded = true;
			break;
		case 101:  // 3 : 2
			Global.ZoomNum = Global.GetZoomNumber(150.0);
			Global.SaveZoomSettingsNeeded = true;
			break;
		case 102:  // 5 : 1
			Global.ZoomNum = Global.GetZoomNumber(500.0);
			Global.SaveZoomSettingsNeeded = true;
			break;
		case 104:  // 3 : 4
			Global.ZoomNum = Global.GetZoomNumber(75.0);
			Global.SaveZoomSettingsNeeded = true;
			break;
		case 106:  // 1 : 2
			Global.ZoomNum = Global.GetZoomNumber(50.0);
			Global.SaveZoomSettingsNeeded = true;
			break;
		case 108:  // 1 : 4
			Global.ZoomNum = Global.GetZoomNumber(25.0);
			Global.SaveZoomSettingsNeeded = true;
			break;
		case 109:  // 1 : 10
			Global.ZoomNum = Global.GetZoomNumber(10.0);
			Global.SaveZoomSettingsNeeded = true;
			break;
		case 110:  // List All Waypoints
			myIntent = new Intent(Global.MapView.getContext(), wpList.class);
			myIntent.putExtra("0",0);
			Global.MapView.getContext().startActivity(myIntent);
			break;
		case 122: // Export Waypoints to File
			myIntent = new Intent(Global.MapView.getContext(), wpExport.class);
			Global.MapView.getContext().startActivity(myIntent);
			break;
		case 123:  //  Delete All Waypoints
			try {
				AlertDialog.Builder builder = new AlertDialog.Builder(Global.MapView.getContext());
				builder.setMessage(rs.rs("Are you sure you want to Delete ALL Waypoints ?"))
				.setCancelable(false)
				.setPositiveButton(rs.rs("Yes"), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						cLib.wpDeleteAllWaypoints();
						Global.MainViewMessage(rs.rs("Waypoints Deleted"));
					}
				})
				.setNegativeButton(rs.rs("No"), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
				AlertDialog alert = builder.create();
				alert.show();
			} catch(Exception ex) {
				ex.printStackTrace();
			}
			break;
		case 124: // Save route
			myIntent = new Intent(Global.MapView.getContext(), rt2Save.class);
			Global.MapView.getContext().startActivity(myIntent);
			break;
		case 125: // List Route
			myIntent = new Intent(Global.MapView.getContext(), rt2List.class);
			Global.MapView.getContext().startActivity(myIntent);
			break;
		case 127:  // 5 : 1
			Global.ZoomNum = Global.GetZoomNumber(500.0);
			Global.SaveZoomSettingsNeeded = true;
			break;
		case 128:  // 5 : 2
			Global.ZoomNum = Global.GetZoomNumber(250.0);
			Global.SaveZoomSettingsNeeded = true;
			break;
		case 129:  // Show Waypoints - Toggle it
			Global.ShowWaypoints = !Global.ShowWaypoints;
			MainView.RefreshScreen();     //  refresh MainView
			break;
		case 130:  // Show Routes - Toggle it
			Global.ShowRoutes = !Global.ShowRoutes;
			MainView.RefreshScreen();     //  refresh MainView
			break;
		case 132:  // Position Tracking - toggle it
			// The tracking flag flips and rotation is zeroed either way, before the refresh.
			if (Global.TrackingGps) Global.TrackingGps = false; else Global.TrackingGps = true;
			Global.MapRotation = 0;
			Global.RefreshScreen();     //  refresh MainView and all Dialogs
			Global.MainViewMessageCancel();
			if (Global.TrackingGps) {
				Global.MainViewMessage(rs.rs("GPS Position Tracking is ON"));
			} else {
				Global.MainViewMessage(rs.rs("GPS Position Tracking is OFF"));
				Global.MapRotation = 0;
			}
			break;
		case 136: // Next parameter page
			Parameters.NextPage();
			break;
		case 137: // Previous parameter page
			Parameters.PrevPage();
			break;
		case 138:  // Stop Simulator
			Main.messageHandler.sendEmptyMessage(83);
			break;
		case 151:  // Configuration Menu
			myIntent = new Intent(Global.MapView.getContext(), MainMenus.class);
			myIntent.putExtra("DatFile", "/Configuration Menu/Configuration Menu.dat");
			myIntent.putExtra("Type", "menu");
			Global.MapView.getContext().startActivity(myIntent);
			break;
		case 165: // Set Parameter page 1
			Parameters.setNewPage(1,1);
			break;
		case 166: // Set Parameter page 2
			Parameters.setNewPage(2,1);
			break;
		case 167: // Set Parameter page 3
			Parameters.setNewPage(3,1);
			break;
		case 168: // Set Parameter page 4
			Parameters.setNewPage(4,1);
			break;
		case 169: // Set Parameter page 5
			Parameters.setNewPage(5,1);
			break;
		case 170: // Set Parameter page 6
			Parameters.setNewPage(6,1);
			break;
		case 171: // Set Parameter page 7
			Parameters.setNewPage(7,1);
			break;
		case 172: // Set Parameter page 8
			Parameters.setNewPage(8,1);
			break;
		case 173: // Set Parameter page 9
			Parameters.setNewPage(9,1);
			break;
		case 174: // Set Parameter page 10
			Parameters.setNewPage(10,1);
			break;
		case 175: // Set Parameter page 11
			Parameters.setNewPage(11,1);
			break;
		case 176: // Set Parameter page 12
			Parameters.setNewPage(12,1);
			break;
		case 179: // Set Parameter page 13
			Parameters.setNewPage(13,1);
			break;
		case 180: // Set Parameter page 14
			Parameters.setNewPage(14,1);
			break;
		case 181: // Set Parameter page 15
			Parameters.setNewPage(15,1);
			break;
		case 182: // Set Parameter page 16
			Parameters.setNewPage(16,1);
			break;
		case 183: // Set Parameter page 17
			Parameters.setNewPage(17,1);
			break;
		case 184: // Set Parameter page 18
			Parameters.setNewPage(18,1);
			break;
		case 185: // Set Parameter page 19
			Parameters.setNewPage(19,1);
			break;
		case 186: // Set Parameter page 20
			Parameters.setNewPage(20,1);
			break;
		case 187: // Set Parameter page last
			// The last page comes from GetLastPage and is passed with mode 2; the fixed pages
			// use mode 1.
			Parameters.setNewPage(Global.GetLastPage(),2);
			break;
		case 201:  // Main Toolbar
			myIntent = new Intent(Global.MapView.getContext(), MainMenus.class);
			// MenuFinish is cleared before the toolbar activity starts; case 900 does the same for
			// the main menu.
			Global.MenuFinish = false ;
			myIntent.putExtra("DatFile", "/Main Toolbar/Main Toolbar.dat");
			myIntent.putExtra("Type", "toolbar");
			Global.MapView.getContext().startActivity(myIntent);
			break;
		case 204:  // Pages
			myIntent = new Intent(Global.MapView.getContext(), PageMenu.class);
			Global.MapView.getContext().startActivity(myIntent);
			break;
		case 205:  // Select Map
			myIntent = new Intent(Global.MapView.getContext(), AndroidFileBrowser.class);
			// FileType is a static on AndroidFileBrowser, so every launch sets it before starting
			// the browser.
			AndroidFileBrowser.FileType = 1;  //maps
			Global.MapView.getContext().startActivity(myIntent);
			break;
		case 210: // Show User Tracks - Toggle it
			Global.ShowUserTracks = !Global.ShowUserTracks;
			MainView.RefreshScreen();     //  refresh MainView
			break;
		case 211:  // Navigation Toolbar
			myIntent = new Intent(Global.MapView.getContext(), MainMenus.class);
			myIntent.putExtra("DatFile", "/Navigation Toolbar/Navigation Toolbar.dat");
			myIntent.putExtra("Type", "toolbar");
			Global.MapView.getContext().startActivity(myIntent);
			break;
		case 212:  // Select Simulator file
			myIntent = new Intent(Global.MapView.getContext(), AndroidFileBrowser.class);
			AndroidFileBrowser.FileType = 7;  //sim
			Global.MapView.getContext().startActivity(myIntent);
			break;
		case 216: // Full Brightness
			Main.messageHandler.sendEmptyMessage(84);
			break;
		case 217: // Auto Brightness
			Main.messageHandler.sendEmptyMessage(85);
			break;
		case 218: // Manual Brightness 100%
			// The level goes into ScreenBrightness (1.0 for 100%) before message 86 is posted.
			Global.ScreenBrightness = 1.0f;
			Main.messageHandler.sendEmptyMessage(86);
			break;
		case 219: // Manual Brightness 90%
			Global.ScreenBrightness = 0.9f;
			Main.messageHandler.sendEmptyMessage(86);
			break;
		case 220: // Manual Brightness 80%
			Global.ScreenBrightness = 0.8f;
			Main.messageHandler.sendEmptyMessage(86);
			break;
		case 221: // Manual Brightness 70%
			Global.ScreenBrightness = 0.7f;
			Main.messageHandler.sendEmptyMessage(86);
			break;
		case 222: // Manual Brightness 60%
			Global.ScreenBrightness = 0.6f;
			Main.messageHandler.sendEmptyMessage(86);
			break;
		case 223: // Manual Brightness 50%
			Global.ScreenBrightness = 0.5f;
			Main.messageHandler.sendEmptyMessage(86);
			break;
		case 224: // Manual Brightness 40%
			Global.ScreenBrightness = 0.4f;
			Main.messageHandler.sendEmptyMessage(86);
			break;
		case 225: // Manual Brightness 30%
			Global.ScreenBrightness = 0.3f;
			Main.messageHandler.sendEmptyMessage(86);
			break;
		case 226: // Manual Brightness 20%
			Global.ScreenBrightness = 0.2f;
			Main.messageHandler.sendEmptyMessage(86);
			break;
		case 227: // Manual Brightness 10%
			Global.ScreenBrightness = 0.1f;
			Main.messageHandler.sendEmptyMessage(86);
			break;
		case 228:  // List (Select) Waypoint Files
			myIntent = new Intent(Global.MapView.getContext(), wpSetList.class);
			myIntent.putExtra("0",0);
			Global.MapView.getContext().startActivity(myIntent);
			break;
		case 232: // Set Parameter plus 1
			// The target is the active page plus an offset. It is not bounded here; setNewPage
			// gets it as is.
			Parameters.setNewPage(Global.ActivePageNumber+1,1);
			break;
		case 233: // Set Parameter plus 2
			Parameters.setNewPage(Global.ActivePageNumber+2,1);
			break;
		case 234: // Set Parameter plus 3
			Parameters.setNewPage(Global.ActivePageNumber+3,1);
			break;
		case 235: // Set Parameter plus 4
			Parameters.setNewPage(Global.ActivePageNumber+4,1);
			break;
		case 236: // Set Parameter plus 5
			Parameters.setNewPage(Global.ActivePageNumber+5,1);
			break;
		case 237:  // Select Grid
			myIntent = new Intent(Global.MapView.getContext(), AndroidFileBrowser.class);
			AndroidFileBrowser.FileType = 2;  // select grid
			Global.MapView.getContext().startActivity(myIntent);
			break;
		case 240:  // Show Waypoint Names - Toggle it
			Global.ShowWpNames = !Global.ShowWpNames;
			MainView.RefreshScreen();     //  refresh MainView
			break;
		case 249:  // Course up on - toggle it
			Global.mmCourseUp = !Global.mmCourseUp;
			Global.MainViewMessageCancel();
			if (Global.mmCourseUp) {
				Global.MainViewMessage(rs.rs("Course Up is ON"));
			} else {
				Global.MainViewMessage(rs.rs("Course Up is OFF"));
				Global.MapRotation = 0;
			}
			Global.RefreshScreen();     //  refresh MainView and all Dialogs
			Global.SaveSettingsNeeded = true;
			break;
		case 250:  // Clear Route
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(Global.MapView.getContext());
				builder.setMessage(rs.rs("Are you sure you want to Clear the Route?"))
				.setCancelable(false)
				.setPositiveButton(rs.rs("Yes"), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						cLib.rtClearRoute();            //  Clear route in memory
						// Once the route in memory is cleared, the file name and number are
						// blanked and saved, so the empty route is not tied to a file.
						Global.lastRouteFileName = "";  //  Not loaded from routes file
						Global.lastRouteNum = 0;
						MySettings.SaveLastRouteFileCfg();
						MainView.RefreshScreen();     //  refresh MainView
					}
				})
				.setNegativeButton(rs.rs("No"), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
				AlertDialog alert = builder.create();
				alert.show();
			}
			break;
		case 251: //  3D Perspective On / Off
			// DrawPerspective2 runs before DrawPerspective1 is flipped. A value of 1 is reported
			// OFF and becomes 0; any other value is reported ON and becomes 1.
			Global.DrawPerspective2();
			Global.MainViewMessageCancel();
			if (Global.DrawPerspective1 == 1) {
				Global.MainViewMessage(rs.rs("3D Perspective is OFF"));
				Global.DrawPerspective1 = 0;
			} else {
				Global.MainViewMessage(rs.rs("3D Perspective is ON"));
				Global.DrawPerspective1 = 1;
			}
			Global.RefreshScreen();     //  refresh MainView and all Dialogs
			Global.SaveSettingsNeeded = true;
			break;
		case 257: // Set Parameter minus 1
			// The active page less an offset, also unbounded here; it can be 0 or negative when
			// the active page is low.
			Parameters.setNewPage(Global.ActivePageNumber-1,1);
			break;
		case 258: // Set Parameter minus 2
			Parameters.setNewPage(Global.ActivePageNumber-2,1);
			break;
		case 259: // Set Parameter minus 3
			Parameters.setNewPage(Global.ActivePageNumber-3,1);
			break;
		case 260: // Set Parameter minus 4
			Parameters.setNewPage(Global.ActivePageNumber-4,1);
			break;
		case 261: // Set Parameter minus 5
			Parameters.setNewPage(Global.ActivePageNumber-5,1);
			break;
		case 280: //  Index all maps
			MapSearch.IndexMaps2();
			Global.MainViewMessage(rs.rs("Maps Indexed"));
			break;
		case 286:  // Show Route Waypoint Names - Toggle it
			Global.ShowRouteWpNames = !Global.ShowRouteWpNames;
			MainView.RefreshScreen();     //  refresh MainView
			break;
		case 291: // Route Wp + Proximity alarm
			Global.ShowRouteWpProximity = !Global.ShowRouteWpProximity;
			Global.MainViewMessageCancel();
			if (Global.ShowRouteWpProximity) {
				Global.MainViewMessage(rs.rs("Show Route Waypoint Proximity is ON"));
			} else {
				Global.MainViewMessage(rs.rs("Show Route Waypoint Proximity is OFF"));
			}
			Global.RefreshScreen();     //  refresh MainView and all Dialogs
			break;
		case 292: // Toggle SMS ON / OFF
			// smsActive changes only when UseSMS is set; otherwise a message shows. The refresh
			// runs in both cases.
			if (Global.UseSMS) {
				Sms.smsActive = !Sms.smsActive;
				Global.MainViewMessageCancel();
				if (Sms.smsActive) {
					Global.MainViewMessage(rs.rs("SMS Messaging is ON"));
				} else {
					Global.MainViewMessage(rs.rs("SMS Messaging is OFF"));
				}
			} else {
				Global.MainViewMessage(rs.rs("SMS Messaging cannot be used in this Version"));
			}
			Global.RefreshScreen();     //  refresh MainView
			break;
		case 293: // Send SMS Position
			// Sends only while smsActive is set; otherwise only the message shows.
			if (Sms.smsActive) {
				Sms.smsSendSMSPosition2(true);
			} else {
				Global.MainViewMessage(rs.rs("SMS Messaging is turned OFF"));  // smsActive turned off
			}
			break;
		case 294:  //  Create Route Waypoint
			rt2Unit.createRouteWaypoint(false);
			break;
		case 295:  //  Create Route Waypoint Painter
			rt2Unit.createRouteWaypoint(true);
			break;
		case 296:  //  Refresh Screen
			Global.RefreshScreen();
			break;
		case 297:  //  Map Move Control - toggle it
			Global.DrawMapMoveControl = !Global.DrawMapMoveControl;
			Global.RefreshScreen();
			break;
		case 299:  //  Route Toolbar
			Global.DrawRouteCreateToolbar = !Global.DrawRouteCreateToolbar;
			// Whichever way the route toolbar turns, the map move control is switched off.
			Global.DrawMapMoveControl = false;
			Global.RefreshScreen();
			break;
		case 300: // Select Spots
			myIntent = new Intent(Global.MapView.getContext(), AndroidFileBrowser.class);
			AndroidFileBrowser.FileType = 3;  // select spot
			Global.MapView.getContext().startActivity(myIntent);
			break;
		case 301:  //  Unload All User Tracks
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(Global.MapView.getContext());
				builder.setMessage(rs.rs("Are you sure you want to Unload All User Tracks ?"))
				.setCancelable(false)
				.setPositiveButton(rs.rs("Yes"), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// Blanks the list slots for the first NumUserTracks entries. The count is
						// then set to 0 and all tracks are cleared in cLib.
						for (int k=0; k<TrackUnit.NumUserTracks; k++) {
							TrackUnit.utListFileName[k] = "";
							TrackUnit.utListDesc[k] = "";
							TrackUnit.utListTn[k] = 0;
							TrackUnit.utListGpxTn[k] = 0;
							TrackUnit.utListFileType[k] = 0;
						}
						TrackUnit.NumUserTracks = 0;
						cLib.trClearAllTracks();
						Global.MainViewMessage(rs.rs("All User Tracks Unloaded"));
						Global.MenuRefresh = true;
					}
				})
				.setNegativeButton(rs.rs("No"), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
				AlertDialog alert = builder.create();
				alert.show();
			}
			break;
		case 302:  // Load Skin Menu
			myIntent = new Intent(Global.MapView.getContext(), MainMenus.class);
			myIntent.putExtra("DatFile", "/General Menu/Load Skin Menu.dat");
			myIntent.putExtra("Type", "menu");
			Global.MapView.getContext().startActivity(myIntent);
			break;
		case 303:  // Load Best Map
			MapSearch.mmLoadBestMap();
			MainView.RefreshScreen();
			break;
		case 304: //  Toggle Starlink
			// The refresh is requested before the flag flips. GetStarlinkData runs only when
			// switching on, and these two messages skip rs.rs.
			MainView.RefreshScreen();
			Global.UseStarlink = !Global.UseStarlink;
			Global.MainViewMessageCancel();
			if (Global.UseStarlink) {
				Global.MainViewMessage("Internet Testing On");
				Starlink.GetStarlinkData();
			} else {
				Global.MainViewMessage("Internet Testing Off");
			}
			break;
		case 305: //  Restart App
			Global.restartApp();
			break;
		case 306: //  Charge Mode 0
			// Charge modes are stored as the strings "CM0" to "CM4" and saved through ESP32 at
			// once.
			Global.ChargeMode = "CM0";
			ESP32.SaveChargeMode();
			break;
		case 307: //  Charge Mode 1
			Global.ChargeMode = "CM1";
			ESP32.SaveChargeMode();
			break;
		case 308: //  Charge Mode 2
			Global.ChargeMode = "CM2";
			ESP32.SaveChargeMode();
			break;
		case 309: //  Charge Mode 3
			Global.ChargeMode = "CM3";
			ESP32.SaveChargeMode();
			break;
		case 310: //  Charge Mode 4
			Global.ChargeMode = "CM4";
			ESP32.SaveChargeMode();
			break;
		case 311: //  CAN bus Speed Control - toggle it
			// The flag flips before SaveSpeedMode, so the new value is the one saved.
			Global.canbusSpeedControlActive = !Global.canbusSpeedControlActive;
			ESP32.SaveSpeedMode();
			break;
		case 802:  // Save Track Tail2
			TrackUnit.SaveTrackTail();
			Global.MainViewMessage(rs.rs("Track Tail Saved"));
			break;
		case 803:  // List All Waypoints
			myIntent = new Intent(Global.MapView.getContext(), wpList.class);
			// Same list as case 110, but with extra "0" set to 1 instead of 0; case 537 in the
			// second switch sends 1 as well.
			myIntent.putExtra("0",1);
			Global.MapView.getContext().startActivity(myIntent);
			break;
		case 804:  // List All User Tracks
			myIntent = new Intent(Global.MapView.getContext(), UserTrackList.class);
			myIntent.putExtra("0",0);
			Global.MapView.getContext().startActivity(myIntent);
			break;
		case 900:  // Main Menu
			myIntent = new Intent(Global.MapView.getContext(), MainMenus.class);
			Global.MenuFinish = false ;
			myIntent.putExtra("DatFile", "/Main Menu/Main Menu.dat");
			myIntent.putExtra("Type", "menu");
			Global.MapView.getContext().startActivity(myIntent);
			break;
		case 902:  // Operations Menu
			myIntent = new Intent(Global.MapView.getContext(), MainMenus.class);
			myIntent.putExtra("DatFile", "/Operations Menu/Operations Menu.dat");
			myIntent.putExtra("Type", "menu");
			Global.MapView.getContext().startActivity(myIntent);
			break;
		case 903:  // Waypoints Menu
			myIntent = new Intent(Global.MapView.getContext(), MainMenus.class);
			myIntent.putExtra("DatFile", "/Waypoints Menu/Waypoints Menu.dat");
			myIntent.putExtra("Type", "menu");
			Global.MapView.getContext().startActivity(myIntent);
			break;
		case 904:  // Tracks Menu
			myIntent = new Intent(Global.MapView.getContext(), MainMenus.class);
			myIntent.putExtra("DatFile", "/Tracks Menu/Tracks Menu.dat");
			myIntent.putExtra("Type", "menu");
			((Activity) Global.MapView.getContext()).startActivityForResult(myIntent,1);
			break;
		case 905:  // Map Menu
			myIntent = new Intent(Global.MapView.getContext(), MainMenus.class);
			myIntent.putExtra("DatFile", "/Map Menu/Map Menu.dat");
			myIntent.putExtra("Type", "menu");
			Global.MapView.getContext().startActivity(myIntent);
			break;
		case 906:  // Navigation Menu
			myIntent = new Intent(Global.MapView.getContext(), MainMenus.class);
			myIntent.putExtra("DatFile", "/Navigation Menu/Navigation Menu.dat");
			myIntent.putExtra("Type", "menu");
			Global.MapView.getContext().startActivity(myIntent);
			break;
		case 907:  // Update Menu
			myIntent = new Intent(Global.MapView.getContext(), MainMenus.class);
			myIntent.putExtra("DatFile", "/Update Menu/Update Menu.dat");
			myIntent.putExtra("Type", "menu");
			Global.MapView.getContext().startActivity(myIntent);
			break;
		case 908:  //  Select Map from MRU Map list
			myIntent = new Intent(Global.MapView.getContext(), MruMapList.class);
			Global.MapView.getContext().startActivity(myIntent);
			break;
		case 909: //  Route Menu
			myIntent = new Intent(Global.MapView.getContext(), MainMenus.class);
			myIntent.putExtra("DatFile", "/Route Menu/Route Menu.dat");
			myIntent.putExtra("Type", "menu");
			Global.MapView.getContext().startActivity(myIntent);
			break;
		case 910:  // General Menu
			myIntent = new Intent(Global.MapView.getContext(), MainMenus.class);
			myIntent.putExtra("DatFile", "/General Menu/General Menu.dat");
			myIntent.putExtra("Type", "menu");
			Global.MapView.getContext().startActivity(myIntent);
			break;
		case 991: // GPX Menu
			myIntent = new Intent(Global.MapView.getContext(), MainMenus.class);
			myIntent.putExtra("DatFile", "/GPX Menu/GPX Menu.dat");
			myIntent.putExtra("Type", "menu");
			Global.MapView.getContext().startActivity(myIntent);
			break;
		case 2150:  // Select XYZ Tile Layer
			myIntent = new Intent(Global.MapView.getContext(), AndroidFileBrowser.class);
			AndroidFileBrowser.FileType = 8;
			Global.MapView.getContext().startActivity(myIntent);
			break;
		case 2151:  // Select WMS Layer
			myIntent = new Intent(Global.MapView.getContext(), AndroidFileBrowser.class);
			AndroidFileBrowser.FileType = 13;
			Global.MapView.getContext().startActivity(myIntent);
			break;
		case 2152:  // Select WMTS Layer
			myIntent = new Intent(Global.MapView.getContext(), AndroidFileBrowser.class);
			AndroidFileBrowser.FileType = 14;
			Global.MapView.getContext().startActivity(myIntent);
			break;
		case 2153:  // Export GPX File
			myIntent = new Intent(Global.MapView.getContext(), Gpx_Export.class);
			Global.MapView.getContext().startActivity(myIntent);
			break;
		}
		
		switch (lowCommand) {
		case 112:  // Reset Max Speed
			// Only asks. Each question carries its own command number with the text; nothing is
			// reset here.
			Global.AskQuestion(112, rs.rs(rs.ResetMaxSpeed));
			break;
		case 114:  // Reset Average Speed
			Global.AskQuestion(114, rs.rs(rs.ResetAverageSpeed));
			break;
		case 119:  // Reset Max Altitude
			Global.AskQuestion(119, rs.rs(rs.ResetMaxAltitude));
			break;
		case 121:  // Reset Min Altitude
			Global.AskQuestion(121, rs.rs(rs.ResetMinAltitude));
			break;
		case 128:  //  Reset Max Acceleration
			Global.AskQuestion(128, rs.rs(rs.ResetMaxAcceleration));
			break;
		case 140:  //  Reset Min Acceleration
			Global.AskQuestion(140, rs.rs(rs.ResetMinAcceleration));
			break;
		case 537:  //  List All Waypoints
			myIntent = new Intent(Global.MapView.getContext(), wpList.class);
			myIntent.putExtra("0",1);
			Global.MapView.getContext().startActivity(myIntent);
			break;
		case 131:   // Odometer 1 On / Off - toggle it
			// Each odometer toggle flips its flag, shows the new state, refreshes and marks
			// settings for saving.
			Global.Odometer1On = !Global.Odometer1On;
			if (Global.Odometer1On) {
				Global.MainViewMessage(rs.rs(rs.OdometerOn));
			} else {
				Global.MainViewMessage(rs.rs(rs.OdometerOFF));
			}
			MainView.RefreshScreen();
			Global.SaveSettingsNeeded = true;
			break;
		case 132:  //  Ask to Reset Odometer 1
			Global.AskQuestion(132, rs.rs(rs.ResetOdometer));
			break;
		case 134:   // Odometer 2 On / Off - toggle it
			Global.Odometer2On = !Global.Odometer2On;
			if (Global.Odometer2On) {
				Global.MainViewMessage(rs.rs(rs.OdometerOn));
			} else {
				Global.MainViewMessage(rs.rs(rs.OdometerOFF));
			}
			MainView.RefreshScreen();
			Global.SaveSettingsNeeded = true;
			break;
		case 135:  //  Ask to Reset Odometer 2
			Global.AskQuestion(135, rs.rs(rs.ResetOdometer));
			break;
		case 137:   // Odometer 3 On / Off - toggle it
			Global.Odometer3On = !Global.Odometer3On;
			if (Global.Odometer3On) {
				Global.MainViewMessage(rs.rs(rs.OdometerOn));
			} else {
				Global.MainViewMessage(rs.rs(rs.OdometerOFF));
			}
			MainView.RefreshScreen();
			Global.SaveSettingsNeeded = true;
			break;
		case 138:  //  Ask to Reset Odometer 3
			Global.AskQuestion(138, rs.rs(rs.ResetOdometer));
			break;
		case 160: //  Reset Odometer 1 Now
			// Resets at once with no question, unlike cases 132, 135 and 138.
			Global.Odometer1 = 0.0;
			Global.MainViewMessage(rs.rs(rs.OdometerReset));
			MainView.RefreshScreen();
			break;
		case 161: //  Reset Odometer 2 Now
			Global.Odometer2 = 0.0;
			Global.MainViewMessage(rs.rs(rs.OdometerReset));
			Global.RefreshScreen();
			break;
		case 162: //  Reset Odometer 3 Now
			Global.Odometer3 = 0.0;
			Global.MainViewMessage(rs.rs(rs.OdometerReset));
			MainView.RefreshScreen();
			break;
		}
		
		return;
	}
	
}
