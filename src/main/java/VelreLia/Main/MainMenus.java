/*
 * Shows one list screen in one of two modes, chosen by the "Type" intent extra: a menu or toolbar
 * of command buttons read from a comma-separated data file ("menu" or "toolbar"), or up to 100
 * routes read from a route file ("rte"). For menus, onCreate resolves the file path, sizes the
 * parallel button arrays with DatFileCountButtons and only then fills them with LoadDatFile;
 * MyCustomAdapter reads those arrays by position to draw each row. onListItemClick handles some
 * command codes itself (dialogs, settings screens, file browsers, downloads) and hands the rest to
 * ParDoCommand.DoCommand. Two timers poll the shared Global.MenuFinish and Global.MenuRefresh
 * flags, and worker threads report back through handler so dialogs and the list are only touched
 * on the activity's own thread.
 */
package VelreLia.Main;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.DecimalFormat;
import java.util.Timer;
import java.util.TimerTask;

public class MainMenus extends ListActivity {

	/**
	 * Picks the list mode. It stays empty when the intent has no extras, and then neither mode is
	 * set up and no adapter is installed.
	 */
	String MenuType = "";
	String MenuTitle = "Menu";
	/**
	 * File name from the intent. For menus and toolbars it is appended straight after a folder
	 * name, so it needs its own leading separator; for routes it is used as a full path.
	 */
	String DatFile;
	/**
	 * Folder of the resolved menu file. Glyph images named in the file are loaded relative to it.
	 */
	String DatFilePath;
	/**
	 * title1, title2, glyph, command, doFinish and pagebmp are parallel arrays indexed by list
	 * position, all created with the length from DatFileCountButtons.
	 */
	String[] title1;
	String[] title2;
	String[] glyph;
	int[] command;
	String[] doFinish;
	Bitmap[] pagebmp;
	Activity mActivity;
	/**
	 * Route arrays have fixed 100 slots. Slot n holds the (n+1)th "R" record of the route file,
	 * and numwp, firstWpName and lastWpName hold that route's waypoint count and names.
	 */
	String [] rname = new String[100];
	String [] rnum = new String[100];
	String [] firstWpName = new String[100];
	String [] lastWpName = new String[100];
	int [] numwp = new int[100];	
	private ProgressDialog mProgressDialog;
	/**
	 * Percentage written by the download thread in DownloadFile and read by handler when it gets
	 * message 3.
	 */
	private static int mProgressStatus = 0;
	ProgressDialog myProgressDialog;
	private PopupWindow pw;
	static double vLat;
	static double vLon;
	Vibrator vibrator;
	/**
	 * Counts the refresh messages TimerMethod has sent since the last list click.
	 */
	int refreshCount = 0;
	private Timer myTimer;
	private Timer myTimer2;


	/**
	 * Created on the thread that builds the activity, so these actions run where views and dialogs
	 * may be touched. 0 dismisses the map-indexing dialog, 1 redraws the list, 3 moves the
	 * download bar to mProgressStatus, 4 dismisses it, and 5 and 6 report download success or
	 * failure.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {

			if (msg.what == 0) {
				myProgressDialog.dismiss();
			}

			if (msg.what == 1) {
				BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
				listAdapter.notifyDataSetChanged();
			}

			if (msg.what == 3) {
				mProgressDialog.setProgress(mProgressStatus);
			}

			if (msg.what == 4) {
				mProgressDialog.dismiss();
			}

			// Both download paths send 4 before 5 or 6, so the progress bar is already dismissed
			// when this alert opens.
			if (msg.what == 5) {
				String message1 = rs.rs("VelreLia has been Downloaded and put in the 'Download' folder.");
				String message2 = rs.rs("In the Files app (or another File Manager), navigate to 'Internal Storage' then open the 'Download' folder.");
				String message3 = rs.rs("Click on the .apk file to install.");
				ShowAlertDownloadUpdate(message1 + "\n\n" + message2 + "\n\n" + message3);
			} 
			if (msg.what == 6) {
				String message1 = rs.rs("VelreLia could not be downloaded.\n\nUnknown Reason.");
				ShowAlertDownloadUpdate(message1);
			} 
			if (msg.what == 9264) {
				rs.rs("Cannot install update");
			}
			super.handleMessage(msg);
		}
	};



	/**
	 * Counts "b1" records so onCreate can size the button arrays before LoadDatFile fills them. It
	 * leaves out the buttons that LoadDatFile skips under Global.polaris, so the arrays hold
	 * exactly the buttons loaded. A missing file gives 0 and an empty list.
	 */
	@SuppressWarnings("deprecation")
	int DatFileCountButtons(String path) {

		int retval = 0;
		String record = "";
		try {
			FileInputStream fs = new FileInputStream(path);
			BufferedInputStream bs = new BufferedInputStream(fs);
			DataInputStream in = new DataInputStream(bs);

			// The loop ends when available() reports no bytes left. readLine on DataInputStream is
			// deprecated, which is why the warning is suppressed.
			while (in.available() != 0) {
				record = in.readLine();
				String tag = Global.CommaReadString(record, 1, "");
				if (tag.equals("b1")) {
					String title = Global.CommaReadString(record, 3, "0");
					if (Global.polaris && (title.equals("Route") || title.equals("Routes")
							|| title.equals("Load Page File (portrait)"))) continue;
					retval = retval + 1;
				}				
			}

			fs.close();
			bs.close();
			in.close();

			return retval;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return retval;
		} catch (IOException e) {
			e.printStackTrace();
			return retval;
		}
	}

	/**
	 * Fills the arrays that onCreate sized with DatFileCountButtons. It applies the same polaris
	 * filter, so p finishes equal to the array length. A "t1" record sets MenuTitle, and each kept
	 * "b1" record becomes one button: field 2 is the numeric command, fields 3 and 4 are the two
	 * text lines translated through rs.rs, field 5 is the glyph file name and field 6 is the
	 * finish flag that a click compares with "1". Example: under polaris, a file with t1, b1
	 * "Route" and b1 "Map" gives a count of 1, and "Map" lands in index 0.
	 */
	void LoadDatFile(String path) {

		String record = "";
		try {
			FileInputStream fs = new FileInputStream(path);
			BufferedInputStream bs = new BufferedInputStream(fs);
			DataInputStream in = new DataInputStream(bs);
			int p = 0;

			while (in.available() != 0) {
				record = in.readLine();
				String tag = Global.CommaReadString(record, 1, "");
				if (tag.equals("t1")) {
					MenuTitle = rs.rs(Global.CommaReadString(record, 2, "0"));
				}
				// Under Global.polaris, buttons whose field 3 title, as written in the file before
				// translation, matches one of these are dropped. p advances only for kept buttons,
				// so the arrays stay packed from index 0.
				if (Global.polaris)
				{
					if (tag.equals("b1")) {
						String title = Global.CommaReadString(record, 3, "0");
						if ((title.equals("Route")) ||
								(title.equals("Routes")) ||
								(title.equals("Load Page File (portrait)"))
								) continue;
					}
				}
				if (tag.equals("b1")) {
					String com = Global.CommaReadString(record, 2, "0");
					command[p] = Integer.parseInt(com);
					title1[p] = rs.rs(Global.CommaReadString(record, 3, "0"));
					title2[p] = rs.rs(Global.CommaReadString(record, 4, ""));
					glyph[p] = Global.CommaReadString(record, 5, "");
					doFinish[p] = Global.CommaReadString(record, 6, "0");
					p = p + 1;
				}
			}

			fs.close();
			bs.close();
			in.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * An "R" record opens a new route slot, taking the route number from field 2 (kept as text for
	 * cLib.rtLoadRouteFile) and the name from field 3. Each following "W" record adds a waypoint
	 * whose field 5 name becomes the route's first name (only while numwp is 0) and always its
	 * last name. p starts at -1 so the first route lands in slot 0, and a 101st "R" stops reading.
	 * Example: R, W a, W b, W c gives numwp 3, first "a", last "c".
	 */
	@SuppressWarnings("deprecation")
	void LoadRouteFile(String path) {

		
		String record = "";
		try {
			FileInputStream fs = new FileInputStream(path);
			BufferedInputStream bs = new BufferedInputStream(fs);
			DataInputStream in = new DataInputStream(bs);
			int p = -1;

			while (in.available() != 0) {
				record = in.readLine();
				String cmd = Global.CommaReadString(record, 1, "");
				if (cmd.equals("R")) {
					p = p + 1;
					if (p > 99) break;
					numwp[p] = 0;
					rnum[p] = Global.CommaReadString(record, 2, "");
					rname[p] = Global.CommaReadString(record, 3, "");
					firstWpName[p] = "";
					lastWpName[p] = "";
				}
				if (cmd.equals("W")) {
					String waypoint = Global.CommaReadString(record, 5, "");
					if (numwp[p] == 0) {
						firstWpName[p] = waypoint;						
					}	
					lastWpName[p] = waypoint;					
					numwp[p]++;
				}

			}

			fs.close();
			bs.close();
			in.close();

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		setContentView(R.layout.main_menus);

		// Clears flags that an earlier screen may have left set; otherwise TimerMethod2 would
		// close this menu as soon as it first ran.
		Global.MenuFinish = false;
		Global.MenuRefresh = false;

		Bundle extra = getIntent().getExtras();
		if (extra != null) {
			DatFile = extra.getString("DatFile");
			MenuType = extra.getString("Type");
		}

		String fpath = "";

		if (MenuType.equals("rte")) {
			MenuTitle = rs.rs("Select Route to Load");
			// All 100 slots are pre-filled because the adapter is given the whole rname array, so
			// the list always has 100 rows. Slots the file does not reach show "Empty" and keep
			// numwp 0.
			for (int p = 0; p < 100; p++)
				rname[p] = rs.rs("Empty");
			// Must run after the pre-fill so that names from the file overwrite the "Empty"
			// labels.
			LoadRouteFile(DatFile);
			setListAdapter(new MyCustomAdapter(this, R.layout.std_list_2lines, rname));
		}
		
		if (MenuType.equals("menu") || MenuType.equals("toolbar")) {

			if (MenuType.equals("menu")) {
				// The user folder is tried first, so a user copy of a menu replaces the built-in
				// file with the same name.
				fpath = Global.sdAppPath + "/System Data/User Menus"
						+ DatFile;
				if (!Global.FileExists(fpath))
					fpath = Global.sdAppPath + "/System Data/Menus"
							+ DatFile;
			}
			
			if (MenuType.equals("toolbar")) {
				fpath = Global.sdAppPath + "/System Data/User Toolbars"
						+ DatFile;
				if (!Global.FileExists(fpath))
					fpath = Global.sdAppPath + "/System Data/Toolbars"
							+ DatFile;				
			}

			File file = new File(fpath);
			DatFilePath = file.getParent();

			// The count has to come before the arrays are created, and the arrays before
			// LoadDatFile writes into them.
			int buttonCount = DatFileCountButtons(fpath);

			command = new int[buttonCount];
			title1 = new String[buttonCount];
			title2 = new String[buttonCount];
			glyph = new String[buttonCount];
			doFinish = new String[buttonCount];
			pagebmp = new Bitmap[buttonCount];

			LoadDatFile(fpath);
			// Passing title1 makes the row count equal the button count. getView reads the other
			// arrays at the same positions.
			setListAdapter(new MyCustomAdapter(this, R.layout.std_list_2lines, title1));
		}

		setTitle(MenuTitle);
		
        Button btnS0 = (Button) findViewById(R.id.mm_back); 				
		// The layout's button labels are translated at runtime through rs.rs.
		btnS0.setText(rs.rs((String) btnS0.getText()));
		
        Button btnS1 = (Button) findViewById(R.id.mm_finish); 				
		btnS1.setText(rs.rs((String) btnS1.getText()));
		
		// Each Timer runs its task on its own background thread. The first check comes after 3 s;
		// refresh checks then repeat every 2 s and finish checks every 100 ms.
		myTimer = new Timer();
		myTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				TimerMethod();
			}

		}, 3000, 2000);
        
		myTimer2 = new Timer();
		myTimer2.schedule(new TimerTask() {
			@Override
			public void run() {
				TimerMethod2();
			}

		}, 3000, 100);

        findViewById(R.id.mm_back).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	finish();
		}
        });
        
        findViewById(R.id.mm_finish).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	// The flag is static and every MainMenus instance polls it in TimerMethod2, so
            	// other instances still running close too.
            	Global.MenuFinish = true;
            	finish();
               }
        });

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Both timers serve this menu alone, so they end with it.
		myTimer.cancel();
		myTimer2.cancel();
	}
	
	/**
	 * Called on the timer thread about ten times a second. It only reads the flag and finishes the
	 * activity.
	 */
	private void TimerMethod2() {
	       if (Global.debug25) Global.WriteException("mm tm2");
	       if (Global.MenuFinish) finish();
	    }
	
	/**
	 * Runs on the timer thread, so it posts message 1 to handler instead of touching the adapter
	 * directly.
	 */
	private void TimerMethod() {
	       if (Global.debug25) Global.WriteException("mm tm1");
	       if (Global.MenuRefresh) {
	        handler.sendEmptyMessage(1);
	        // Each refresh request posts message 1 about every 2 s. Counting from refreshCount = 0, which a
	        // list click sets, sends go out at refreshCount 0 to 5. That is six refreshes over roughly 12 s
	        // before the flag is cleared. After the reset, refreshCount++ leaves refreshCount at 1, not 0.
	        if (refreshCount>4) {
	        Global.MenuRefresh = false;
	        refreshCount = 0;
	        }
	        refreshCount++;
	       }
	    }

	/**
	 * getView ignores the strings given to the constructor and reads the activity's arrays by
	 * position. The constructor array only sets how many rows there are.
	 */
	public class MyCustomAdapter extends ArrayAdapter<String> {
		public MyCustomAdapter(Context context, int textViewResourceId,															
				String[] strings) {
			super(context, textViewResourceId, strings);
		}

		/**
		 * The second line is title2 by default. A few command codes replace it with live text, and
		 * any command for which ParDrawButton reports an active state gets an ON or OFF suffix.
		 * Example: for 3018 with 2500 track points loaded, "#" formats the count as "2500", which
		 * sits between the translated prefix and the "points used" suffix inside brackets.
		 */
		String GetTitle2Text(int pos) {

			String title = title2[pos];

			if (command[pos] == 3059)
				title = Global.transLanguageName;

			if (command[pos] == 3018) {
				int np = cLib.trNumTrackPointsLoaded();
				DecimalFormat df = new DecimalFormat("#");
				String stnp = df.format(np);
				title = rs.rs("Load an VelreLia track file [ ") + stnp
						+ rs.rs(" points used of 100000")
						+ " ]";
			}

			if (command[pos] == 3008) {
				// Only the last part of the stored path, the file name, is shown.
				String leading_path = Global.lastNameSearchFileName;
				File file = new File(leading_path);
				String filename = file.getName();
				title = rs.rs("Current Name Search File") + " [ " + filename
						+ " ]";
			}

			if (command[pos] == 3009) {
				String leading_path = Global.ParFilePortrait;
				File file = new File(leading_path);
				String filename = file.getName();
				title = rs.rs("Current Portrait File") + " [ " + filename
						+ " ]";
			}

			if (command[pos] == 3010) {
				String leading_path = Global.ParFileLandscape;
				File file = new File(leading_path);
				String filename = file.getName();
				title = rs.rs("Current Landscape File") + " [ " + filename
						+ " ]";
			}

			if (ParDrawButton.HasButtonActiveState(command[pos])) {
				if (ParDrawButton.GetButtonActiveState(command[pos]))
					title = title + rs.rs(" [ ON ]");
				else
					title = title + rs.rs(" [ OFF ]");
			}

			return title;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = getLayoutInflater();
			// A new row is inflated on every call, and convertView is never reused.
			convertView = inflater.inflate(R.layout.std_list_2lines, parent,
					false);
			ImageView imageView = (ImageView) convertView
					.findViewById(R.id.std_list_2lines1);

			if (MenuType.equals("rte")) {
				TextView t2 = (TextView) convertView
						.findViewById(R.id.std_list_2lines2);
				t2.setText(rname[position]);
				
				TextView t3 = (TextView) convertView
						.findViewById(R.id.std_list_2lines3);				
				// A count of 0 covers both routes with no waypoints and slots the file never
				// reached.
				if (numwp[position] == 0) t3.setText(rs.rs("Empty"));					
				else t3.setText(rs.rs("Number Wps : ") + numwp[position] + rs.rs("  First Wp : ") + firstWpName[position] + "  Last Wp : " + lastWpName[position]);
				
				imageView.setImageResource(R.drawable.route1);
			}
			
			if (MenuType.equals("menu") || MenuType.equals("toolbar")) {
				TextView t2 = (TextView) convertView
						.findViewById(R.id.std_list_2lines2);
				t2.setText(title1[position]);

				TextView t3 = (TextView) convertView
						.findViewById(R.id.std_list_2lines3);
				t3.setText(GetTitle2Text(position));

				// Each glyph is decoded once and kept in pagebmp, so later redraws skip the file
				// read. The scaled copy below is made again on each call.
				if (pagebmp[position] == null) {
					BitmapFactory.Options opts = new BitmapFactory.Options();
					opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
					pagebmp[position] = BitmapFactory.decodeFile(DatFilePath
							+ "/" + glyph[position]);
				}
				// A glyph file that is missing or not an image leaves the row without a glyph.
				if (pagebmp[position] == null)
					return convertView;

				// Scaled by screen density. Example: a 32×32 glyph with Density 2.0 becomes 64×64.
				float w = pagebmp[position].getWidth() * Global.Density;
				float h = pagebmp[position].getHeight() * Global.Density;

				Bitmap smallpagebmp = Global.getResizedBitmap(
						pagebmp[position], w, h);

				if (smallpagebmp != null)
					imageView.setImageBitmap(smallpagebmp);
			}			

			return convertView;
		}
	}

	/**
	 * In route mode, a click loads that route and closes the screen. In menu mode, the codes
	 * listed below act here, and any other code goes to ParDoCommand.DoCommand through runCommand.
	 * Some confirmation branches also fall back to DoCommand when building their dialog throws.
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
        // Restarts the six-refresh window that TimerMethod counts.
        refreshCount = 0;
		vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		if (Global.ButtonVibrate)
			vibrator.vibrate(60);

		if (MenuType.equals("rte")) {
			 // The native loader gets the route number read from the file, but lastRouteNum stores
			 // the list position.
			 cLib.rtLoadRouteFile(DatFile, Global.str2int(rnum[position]));
             Global.lastRouteFileName = DatFile;
             Global.lastRouteNum = position;	
             MySettings.SaveLastRouteFileCfg();
 			 finish();
 			 return;
		}
		
		// set when the command is passed on to the general command handler
		boolean runCommand = false;

		// Listed only so that this code does nothing here instead of falling through to DoCommand.
		if (command[position] == 6001) {
			// nothing
		} else if (command[position] == 5063) {
			cLib.allocNativeMemoryBlock(104857600);
		} else if (command[position] == 1250) {
			final android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(
					this);
			String mess = rs.rs("Are you sure you want to Clear the Route?");
			// Asks first. On Yes it clears the route, forgets the last route file and number,
			// saves that, and redraws the main view.
			builder.setMessage(mess)
					.setCancelable(false)
					.setPositiveButton(rs.rs("Yes"),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									cLib.rtClearRoute();
									Global.lastRouteFileName = "";
									Global.lastRouteNum = 0;	
									MySettings.SaveLastRouteFileCfg();
									MainView.RefreshScreen();
								}
							})
					.setNegativeButton(rs.rs("No"),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.cancel();
								}
							});
			final android.app.AlertDialog alert = builder.create();
			alert.show();
		} else if (command[position] == 3000) {
			try {
				LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
				View popupView = layoutInflater.inflate(R.layout.about,
						(ViewGroup) findViewById(R.id.about_root));

				popupView.setBackgroundDrawable(this.getResources()
						.getDrawable(R.drawable.image2));

				// The 260×290 popup size is scaled by density. The final true makes the popup
				// focusable, so its close button can take the click.
				pw = new PopupWindow(popupView, (int) (260 * Global.Density),
						(int) (290 * Global.Density), true);

				TextView label = (TextView) popupView.findViewById(R.id.label1);
				label.setText("VelreLia");

				// Labels that do not go through rs.rs are shown untranslated.
				label = (TextView) popupView.findViewById(R.id.label2);
				label.setText("for ANDROID");

				label = (TextView) popupView.findViewById(R.id.label3);

				DecimalFormat df = new DecimalFormat("#0.00");
				String strv = df.format(Global.VersionNumber)
						+ Global.SubVersionNumber;

				label.setText("Version " + strv);

				label = (TextView) popupView.findViewById(R.id.label4);

				// The label comes from native code, given the target and running SDK levels.
				label.setText("Device ID : " + cLib.getSizeCode(Global.targetSdkVersion, Build.VERSION.SDK_INT));

				label = (TextView) popupView.findViewById(R.id.label4a);
				label.setText("");

				label.setText("For Android 8.0 onwards");

				label = (TextView) popupView.findViewById(R.id.label5);
				label.setText("(c) Sample Maps Ltd");

				label = (TextView) popupView.findViewById(R.id.label6);
				label.setText("www.maps.example");

		        Button btnS0 = (Button) popupView.findViewById(R.id.about_cancel); 				
				btnS0.setText(rs.rs((String) btnS0.getText()));

				btnS0.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						pw.dismiss();
					}
				});

				pw.showAtLocation(popupView, Gravity.CENTER, 0, 0);

			} catch (Exception e) {
				e.printStackTrace();
			}

		} else if (command[position] == 3001) {
			// Codes 3001 to 3005 and 3024 to 3026 each open a separate settings screen with a
			// plain intent.
			Intent intent = new Intent(this, cfg_general.class);
			startActivity(intent);
		} else if (command[position] == 3002) {
			Intent intent = new Intent(this, cfg_units.class);
			startActivity(intent);
		} else if (command[position] == 3003) {
			Intent intent = new Intent(this, cfg_mm.class);
			startActivity(intent);
		} else if (command[position] == 3004) {
			Intent intent = new Intent(this, cfg_tracks.class);
			startActivity(intent);
		} else if (command[position] == 3005) {
			Intent intent = new Intent(this, cfg_gps.class);
			startActivity(intent);
		} else if (command[position] == 3024) {
			Intent intent = new Intent(this, cfg_routes.class);
			startActivity(intent);
		} else if (command[position] == 3025) {
			Intent intent = new Intent(this, cfg_nav.class);
			startActivity(intent);
		} else if (command[position] == 3026) {
			Intent intent = new Intent(this, cfg_wp.class);
			startActivity(intent);
		} else if (command[position] == 3006) {
			try {
				final android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(
						getListView().getContext());
				String mess = rs
						.rs("Are you sure you want to reset All settings to Defaults  ?");
				builder.setMessage(mess)
						.setCancelable(false)
						.setPositiveButton(rs.rs("Yes"),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
										Global.ResetSettings();
										Global.MainViewMessage(rs
												.rs("Settings have been reset to defaults"));
									}
								})
						.setNegativeButton(rs.rs("No"),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
										dialog.cancel();
									}
								});
				final android.app.AlertDialog alert = builder.create();
				alert.show();
			} catch (Exception e) {
				e.printStackTrace();
			}

		} else if (command[position] == 3007) {
			Intent intent = new Intent(this, nsList.class);
			startActivity(intent);
		} else if (command[position] == 3008) {
			// The browser mode is set through a static field, not an intent extra, and is assigned
			// before startActivity. Code 3008's row shows the current name-search file name
			// through GetTitle2Text.
			Intent intent = new Intent(this, AndroidFileBrowser.class);
			AndroidFileBrowser.FileType = 6;
			startActivity(intent);
		} else if (command[position] == 3009) {
			Intent intent = new Intent(this, AndroidFileBrowser.class);
			AndroidFileBrowser.FileType = 4;
			startActivity(intent);
		} else if (command[position] == 3010) {
			Intent intent = new Intent(this, AndroidFileBrowser.class);
			AndroidFileBrowser.FileType = 5;
			startActivity(intent);
		} else if (command[position] == 3059) {
			Intent intent = new Intent(this, AndroidFileBrowser.class);
			AndroidFileBrowser.FileType = 9;
			startActivity(intent);
		} else if (command[position] == 3011) {
			Intent intent = new Intent(this, wpList.class);
			// 3011 and 3012 open the same list and differ only in extra "0" (0 or 1).
			intent.putExtra("0", 0);
			startActivity(intent);
		} else if (command[position] == 3012) {
			Intent intent = new Intent(this, wpList.class);
			intent.putExtra("0", 1);
			startActivity(intent);
		} else if (command[position] == 3013) {
			Intent intent = new Intent(this, wpSetList.class);
			startActivity(intent);
		} else if (command[position] == 3014) {
			Intent intent = new Intent(this, AndroidFileBrowser.class);
			AndroidFileBrowser.FileType = 2;
			startActivity(intent);
		} else if (command[position] == 3030) {
			Intent intent = new Intent(this, AndroidFileBrowser.class);
			AndroidFileBrowser.FileType = 8;
			startActivity(intent);
		} else if (command[position] == 3015) {
			Intent intent = new Intent(this, wpExport.class);
			startActivity(intent);
		} else if (command[position] == 3153) {
			Intent intent = new Intent(this, Gpx_Export.class);
			startActivity(intent);
		} else if (command[position] == 3016) {
			// If the confirmation dialog cannot be built, runCommand sends the code to DoCommand
			// instead.
			try {
				final android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(
						getListView().getContext());
				String mess = rs
						.rs("Are you sure you want to Delete ALL Waypoints ?");
				builder.setMessage(mess)
						.setCancelable(false)
						.setPositiveButton(rs.rs("Yes"),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
										cLib.wpDeleteAllWaypoints();
										Global.MainViewMessage(rs
												.rs("Waypoints Deleted"));
									}
								})
						.setNegativeButton(rs.rs("No"),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
										dialog.cancel();
									}
								});
				final android.app.AlertDialog alert = builder.create();
				alert.show();
			} catch (Exception e) {
				e.printStackTrace();
				runCommand = true;
			}

		} else if (command[position] == 3017) {
			try {
				final android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(
						getListView().getContext());
				String mess = rs
						.rs("Are you sure you want to Clear the Track Tail ?");
				builder.setMessage(mess)
						.setCancelable(false)
						.setPositiveButton(rs.rs("Yes"),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {

										// A missing tail file also counts as cleared. Track logs
										// are only reset after a successful delete.
										if (Global.FileExists(Global.SysDataFilePath + "/TrackTail2.ttb")) {
											if (Global
													.DeleteFile(Global.SysDataFilePath
															+ "/TrackTail2.ttb")) {
												TrackUnit.InitTrackLogs();
												Global.MainViewMessage(rs
														.rs("Track Tail Cleared"));
											} else
												Global.MainViewMessage(rs
														.rs("Track Tail could not be Cleared"));
										} else
											Global.MainViewMessage(rs
													.rs("Track Tail Cleared"));

									}
								})
						.setNegativeButton(rs.rs("No"),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
										dialog.cancel();
									}
								});
				final android.app.AlertDialog alert = builder.create();
				alert.show();
			} catch (Exception e) {
				e.printStackTrace();
				runCommand = true;
			}

		} else if (command[position] == 9018) {
			// The message shows first, and the save runs on its own thread so the click returns at
			// once.
			Global.MainViewMessage(rs.rs("Saving Track Tail - Please Wait"));
			new Thread(new Runnable() {
				public void run() {
					TrackUnit.SaveTrackTail();
					Global.MainViewMessage(rs.rs("Track Tail Saved"));
				}
			}).start();
		} else if (command[position] == 3101) {
			Intent intent = new Intent(this, UserTrackList.class);
			intent.putExtra("0", 0);
			startActivity(intent);
		} else if (command[position] == 3018) {
			Intent intent = new Intent(this, AndroidFileBrowser.class);
			AndroidFileBrowser.FileType = 3;
			startActivity(intent);
		} else if (command[position] == 3019) {
			final android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(
					getListView().getContext());
			String mess = rs
					.rs("Are you sure you want to Unload All User Tracks ?");
			builder.setMessage(mess)
					.setCancelable(false)
					.setPositiveButton(rs.rs("Yes"),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									// Empties every loaded user-track slot, then the count, then
									// the native tracks. MenuRefresh makes the timer redraw the
									// list, for example the 3018 row's point count.
									for (int p = 0; p < TrackUnit.NumUserTracks; p++) {
										TrackUnit.utListFileName[p] = "";
										TrackUnit.utListDesc[p] = "";
										TrackUnit.utListTn[p] = 0;
										TrackUnit.utListGpxTn[p] = 0;
										TrackUnit.utListFileType[p] = 0;
									}
									TrackUnit.NumUserTracks = 0;
									cLib.trClearAllTracks();
									Global.MainViewMessage(rs.rs("All User Tracks Unloaded"));
									Global.MenuRefresh = true;
								}
							})
					.setNegativeButton(rs.rs("No"),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.cancel();
								}
							});
			final android.app.AlertDialog alert = builder.create();
			alert.show();
		} else if (command[position] == 3150) {
			Intent intent = new Intent(this, AndroidFileBrowser.class);
			AndroidFileBrowser.FileType = 8;
			startActivity(intent);
		} else if (command[position] == 3151) {
			Intent intent = new Intent(this, AndroidFileBrowser.class);
			AndroidFileBrowser.FileType = 13;
			startActivity(intent);
		} else if (command[position] == 3152) {
			Intent intent = new Intent(this, AndroidFileBrowser.class);
			AndroidFileBrowser.FileType = 14;
			startActivity(intent);
		} else if (command[position] == 3020) {
			Intent intent = new Intent(this, MapFind.class);
			startActivity(intent);
		} else if (command[position] == 3021) {
			try {
				final android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(
						getListView().getContext());
				String mess = rs.rs("Index the VelreLia Maps ?");
				builder.setMessage(mess)
						.setCancelable(false)
						.setPositiveButton(rs.rs("Yes"),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
										// The dialog is shown before the thread starts. The thread
										// sends message 0 after indexing even if indexing throws,
										// because that exception is swallowed, so the dialog is
										// always dismissed.
										myProgressDialog = ProgressDialog
												.show(MainMenus.this,
														rs.rs("Indexing Maps"),
														rs.rs("Please Wait ..."),
														true);
										new Thread() {
											public void run() {
												try {
													MapSearch.IndexMaps2();
												} catch (Exception e) {
												}
												MainMenus.this.handler.sendEmptyMessage(0);
												Global.MainViewMessage(rs
														.rs("Maps Indexed"));
											}
										}.start();
									}
								})
						.setNegativeButton(rs.rs("No"),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
										dialog.cancel();
									}
								});
				final android.app.AlertDialog alert = builder.create();
				alert.show();
			} catch (Exception e) {
				e.printStackTrace();
				runCommand = true;
			}

		} else if (command[position] == 1062) {
			// Ends navigation and resets the target and start coordinates to the same -777.0
			// value. MenuRefresh redraws any ON/OFF suffixes.
			Global.IsNavigating = false;
			Global.navLat84 = -777.0;
			Global.navLon84 = -777.0;
			Global.navLatStart84 = -777.0;
			Global.navLonStart84 = -777.0;
			Global.navWp = -1;
			Global.navName = "unknown";
			Global.MenuRefresh = true;
		} else if (command[position] == 3022) {

			// The result chooses the text: 1 means a newer version, 0 means none and -1 means the
			// check failed. The version is formatted with two decimals, so 3.5 shows as "3.50".
			int update = Global.check4Update(true);

			DecimalFormat df = new DecimalFormat("#0.00");
			String strv = df.format(Global.VersionNumber) + "\n\n";
			
			String string1 = rs.rs("Your VelreLia Version is : ") + strv;

			if (update == 1)
				string1 = string1 + rs.rs(rs.NewVersion);

			if (update == 0)
				string1 = string1 + rs.rs("No update available");

			if (update == -1)
				string1 = string1 + rs.rs("Update check failed - please manually check website for newer version");

			string1 = string1 + "\n\n";

			// With an update, the lines from index 1 up to the first "########" marker are shown;
			// with none, only the lines after the marker. In both cases lines starting with ";"
			// are skipped and index 0 is never shown. Example: [x, a, ;c, ########, b] shows "a"
			// for 1 and "b" for 0.
			if (update == 1) {			
				for (int p = 1; p < Global.numVersionLines; p++) {
					if (!Global.Versionlines[p].startsWith((";"))) {
						if (Global.Versionlines[p].equals(("########"))) {
							break;		
						}
						string1 = string1 + Global.Versionlines[p] + "\n";
					}
				}
			}
						
			if (update == 0) {			
				boolean changelog = false;
				for (int p = 1; p < Global.numVersionLines; p++) {
					if (!Global.Versionlines[p].startsWith((";"))) {
						if (Global.Versionlines[p].equals(("########"))) changelog = true;		
						else if (changelog) string1 = string1 + Global.Versionlines[p] + "\n";
					}
				}
			}		
		
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(string1)
					.setCancelable(false)
					.setNegativeButton(rs.rs("Close"),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.cancel();
								}
							});

			// The Download button exists only when a newer version was reported.
			if (update == 1) {
				builder.setPositiveButton(rs.rs("Download"),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								mProgressDialog = new ProgressDialog(MainMenus.this);
								mProgressDialog
										.setIndeterminate(false);
								mProgressDialog.setMax(100);
								mProgressDialog
										.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
								mProgressDialog
										.setMessage(rs.rs("Downloading VelreLia"));
								mProgressDialog.setCancelable(false);
								mProgressDialog.show();
								new Thread(new Runnable() {
									public void run() {
										// Runs off the main thread. Message 4 closes the bar
										// before 5 or 6 shows the result.
										boolean result = DownloadFile(Global.UpdateUrl + "velrelia1-release.apk");
										handler.sendEmptyMessage(4);
										if (result)
											handler.sendEmptyMessage(5);
										else
											handler.sendEmptyMessage(6);
									}
								}).start();
								dialog.cancel();
							}
						});
			}
			final AlertDialog alert = builder.create();
			alert.show();

		} else if (command[position] == 3023) {
			// Starts the same download as the Download button above, without checking for a newer
			// version first.
			mProgressDialog = new ProgressDialog(this);
			mProgressDialog.setIndeterminate(false);
			mProgressDialog.setMax(100);
			mProgressDialog
					.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			mProgressDialog
					.setMessage(rs.rs("Downloading VelreLia"));
			mProgressDialog.setCancelable(false);
			mProgressDialog.show();

			new Thread(new Runnable() {
				public void run() {
					boolean result = DownloadFile(Global.UpdateUrl + "velrelia1-release.apk");
					handler.sendEmptyMessage(4);

					if (result)
						handler.sendEmptyMessage(5);
					else
						handler.sendEmptyMessage(6);

				}
			}).start();
		} else {
			runCommand = true;
		}

		// A doFinish of "1" closes the menu after the command. Commands that have an ON/OFF state
		// set MenuRefresh so their suffix is redrawn.
		if (runCommand) {
			ParDoCommand.DoCommand(-1, command[position]);
			if (doFinish[position].equals("1")) {
				finish();
			}
			if (ParDrawButton.HasButtonActiveState(command[position]))
				Global.MenuRefresh = true;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A child screen returning result 1 makes this menu return 1 and close as well, so the
		// chain unwinds.
		if (resultCode == 1) {
			super.setResult(1);
			finish();
		}
	}


	/**
	 * Runs on a worker thread. One connection supplies the length, and url.openStream opens a
	 * second connection for the body. The body is written to the public Downloads folder in 1 KB
	 * blocks, and each block updates mProgressStatus and posts message 3. It returns true only
	 * when the bytes written equal the reported length, and false on any exception. Example: after
	 * 256000 of 512000 bytes, mProgressStatus is 50.
	 */
	private boolean DownloadFile(String... urls) {
		int count;
		try {
			URL url = new URL(urls[0]);
			URLConnection conexion = url.openConnection();
			conexion.connect();
			int lengthOfFile = conexion.getContentLength();
			InputStream input = new BufferedInputStream(url.openStream());
			String filename = Environment.getExternalStoragePublicDirectory(
					Environment.DIRECTORY_DOWNLOADS).getAbsolutePath()
					+ "/velrelia1-release.apk";
			OutputStream output = new FileOutputStream(filename);
			byte data[] = new byte[1024];
			long total = 0;
			while ((count = input.read(data)) != -1) {
				total += count;
				mProgressStatus = (int) ((total * 100) / lengthOfFile);
				output.write(data, 0, count);
				handler.sendEmptyMessage(3);
			}
			output.flush();
			output.close();
			input.close();
			if (total == lengthOfFile)
				return true;
			else
				return false;
		} catch (Exception e) {
			return false;
		}
	}

	
	/**
	 * Closing the alert records result 1 for this activity, the code onActivityResult passes
	 * upward; the menu itself stays open.
	 */
	public void ShowAlertDownloadUpdate(String mess) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(mess)
				.setCancelable(false)
				.setNegativeButton(rs.rs("Close"),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
								setResult(1);
							}
						});
		AlertDialog alert = builder.create();
		alert.show();
	}

}
