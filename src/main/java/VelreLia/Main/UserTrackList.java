/*
 * Shows the loaded user tracks as a list, with one text row per track. Each row is built from
 * TrackUnit's parallel static arrays and from cLib queries. Tapping a row opens a context menu
 * with actions to edit the track, save a GPX track as .plt, unload it, or show it on the map.
 * populateList fills m_utList, which the adapter's getView reads by position, so it has to be
 * rebuilt whenever TrackUnit.NumUserTracks changes. g_utn holds the row whose menu was opened
 * last, and both onMenuItemSelected and the unload dialog read it.
 */
package VelreLia.Main;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.text.DecimalFormat;

public class UserTrackList extends ListActivity implements View.OnCreateContextMenuListener {

	int nwp = 0;
	MyCustomAdapter myListAdapter;
	ListActivity myListView;
	String[] m_utList;
	EditText et1;
	EditText et2;
	EditText et3;
	int g_utn;
	String wpname;
	/**
	 * Stays -1 until a context menu has been opened. It is then sent to the edit screen and
	 * restored from its result.
	 */
	int g_lastPosition1 = -1;

	static double vLat;
	static double vLon;

	@Override
	public void onStop (){
	      super.onStop();
	}
	@Override
	public void onDestroy (){
	      super.onDestroy();
	}
	
	/**
	 * Converts the map centre to latitude and longitude through cLib, then overrides that with the
	 * GPS fix when GPS is active and tracking is on.
	 */
	static void getLatLon() {
		vLat = cLib.xy2Lat(Global.mapCx, Global.mapCy);
		vLon = cLib.xy2Lon(Global.mapCx, Global.mapCy);
		if (Global.GpsActive && Global.TrackingGps) {
			vLat = Global.GpsLat;
			vLon = Global.GpsLon;
		}
		
	}

	/**
	 * Only message code 1 refreshes the list; any other code is passed on unchanged.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			if (msg.what == 1) {
				((BaseAdapter) getListAdapter()).notifyDataSetChanged();
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Posts the refresh to the UI thread, so callers on other threads can use it.
	 */
	private void updateList() {
		runOnUiThread(new Runnable() {
			public void run() {
				((BaseAdapter) getListAdapter()).notifyDataSetChanged();
			}
		});
	}

	/**
	 * Global.AltitudeUnit 1 selects feet and any other value selects meters. For example, 1000 m
	 * in feet gives 3280.9, which the "#" pattern shows as "3281 ft", while 42.5 m gives "42.5 m".
	 */
	static String Altitude2String(double Altitude) {

		Double vAltitude;
		String vUnit = "";
		DecimalFormat df = new DecimalFormat("");

		// 777 / -777 mark a missing altitude
		if ((long) Math.abs(Altitude) == 777) {
			// The cast truncates, so any magnitude from 777 up to just below 778 counts as
			// missing.
			return "";
		}

		String units;
		
		if (Global.AltitudeUnit == 1) {
			units = "feet";
		} else {
			units = "meters";
		}
		
		if (units.equals("meters") && (Altitude != -777)) {
			vAltitude = Altitude;
			vUnit = "m";
		} else {
			vAltitude = 0.0;
		}

		if (units.equals("feet") && (Altitude != -777)) {
			vAltitude = Altitude * 3.2809;
			vUnit = "ft";
		}

		// Values below 100, negatives included, get one decimal; from 100 upward the value is
		// rounded to a whole number.
		if (vAltitude < 10.0) {
			df = new DecimalFormat("#0.0");
		}
		if (vAltitude >= 10.0 && vAltitude < 100.0) {
			df = new DecimalFormat("#0.0");
		}
		if (vAltitude >= 100.0) {
			df = new DecimalFormat("#");
		}

		return df.format(vAltitude) + " " + vUnit;
	}

	/**
	 * Builds one multi-line string per track: the name without its extension, the description for
	 * GPX files, a type tag, the length and point count, then start/end, min/max and gain/loss
	 * elevation pairs.
	 */
	public void populateList() {

		String utFName;
		String utLength;
		String vElevStart;
		String vElevEnd;
		String vElevMax;
		String vElevMin;
		String vElevGain;
		String vElevLoss;
		String utPoints;
		String utType;
		String utTab;

		m_utList = new String[TrackUnit.NumUserTracks];

		// Seperator character
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);

		// Width in density-independent units. Below 700, each pair of fields goes on its own
		// indented line; wider screens join the pairs with " / ".
		int width = (int) (metrics.widthPixels / Global.Density);
		if (width < 700) {
			utTab = "\n     ";
		} else {
			utTab = " / ";
		}

		for (int i = 0; i < TrackUnit.NumUserTracks; i++) {

			utFName = new File(TrackUnit.utListFileName[i]).getName();

			utPoints = Global.int2str(cLib
					.trNumUserTrackPoints(TrackUnit.utListTn[i]));
			utLength = ParGetValue.Distance2String(-1,
					cLib.trGetTrackDistance(TrackUnit.utListTn[i]), 1)
					+ " " + ParGetValue.Units;

			vElevGain = Altitude2String(cLib
					.trGetTrackElevRise(TrackUnit.utListTn[i]));
			vElevLoss = Altitude2String(cLib
					.trGetTrackElevFall(TrackUnit.utListTn[i]));
			vElevMax = Altitude2String(cLib.trGetTrackElevMax(TrackUnit.utListTn[i]));
			vElevMin = Altitude2String(cLib.trGetTrackElevMin(TrackUnit.utListTn[i]));
			vElevStart = Altitude2String(cLib
					.trGetTrackElevStart(TrackUnit.utListTn[i]));
			vElevEnd = Altitude2String(cLib.trGetTrackElevEnd(TrackUnit.utListTn[i]));

			// Strips the last extension only, so "hike.gpx" becomes "hike" and "a.b.plt" becomes
			// "a.b". A name with no dot is left unchanged.
			utFName = utFName.replaceFirst("[.][^.]+$", "");
			m_utList[i] = utFName;

			// File type 1 is treated as GPX and any other value as PLT.
			if (TrackUnit.utListFileType[i] == 1) {
				m_utList[i] += " - " + TrackUnit.utListDesc[i];
				utType = "GPX";
			} else {
				utType = "PLT";
			}
			m_utList[i] += " [" + utType + "]";
			
			m_utList[i] += "\n     ";
			m_utList[i] += rs.rs("Length") + ": "
			 			+ utLength + "  (" + utPoints + " " + rs.rs("points") + ")";
			m_utList[i] += utTab;
			m_utList[i] += rs.rs("Elevation Start") + ": "
					+ vElevStart;
			m_utList[i] += " - ";
			m_utList[i] += rs.rs("End") + ": " + vElevEnd;

			m_utList[i] += "\n     ";
			m_utList[i] += rs.rs("Elevation Min") + ": " + vElevMin;
			m_utList[i] += " - ";
			m_utList[i] += rs.rs("Max") + ": " + vElevMax;
			
			m_utList[i] += utTab;
			m_utList[i] += rs.rs("Elevation Gain") + ": " + vElevGain;
			m_utList[i] += " - ";
			m_utList[i] += rs.rs("Loss") + ": " + vElevLoss;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must run before the adapter is built, because the adapter is given m_utList.
		populateList();

		getListView().setOnCreateContextMenuListener(this);

		myListAdapter = new MyCustomAdapter(this, R.layout.user_track_list,
				m_utList);
		setListAdapter(myListAdapter);

		setTitle(rs.rs((String) getTitle()));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		// A normal tap opens the same context menu as a long press.
		v.showContextMenu();
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {

		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// Positions past the last track, such as placeholder rows, add no menu items.
		g_lastPosition1 = info.position;
		g_utn = info.position;
		if (info.position > TrackUnit.NumUserTracks - 1) {
			return;
		}

		menu.setHeaderTitle(rs.rs("User Track Options"));

		// Item ids 1 to 4 match the cases in onMenuItemSelected. Id 2 is offered only for GPX
		// tracks.
		menu.add(0, 1, 2, rs.rs("Edit Properties"));
		if (TrackUnit.utListFileType[g_utn] == 1) {
			menu.add(0, 2, 2, rs.rs("Save Track to .plt File"));
		}

		menu.add(0, 3, 2, rs.rs("Unload Track"));
		
		menu.add(0, 4, 2, rs.rs("Show on Map"));
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		super.onMenuItemSelected(featureId, item);
		final int menuID = item.getItemId();

		switch (menuID) {
		case 1:
			// Sends the cLib track number under key "0" and the row under key "1". The result
			// comes back to onActivityResult with request code 1.
			Intent utEdit = new Intent(this, UserTrackEdit.class);
			utEdit.putExtra("0", TrackUnit.utListTn[g_utn]);
			utEdit.putExtra("1", g_lastPosition1);
			startActivityForResult(utEdit, 1);
			return true;

		case 2:
			String fName = TrackUnit.utListFileName[g_utn];
			fName = new File(fName).getName();
			fName = fName.replaceFirst("[.][^.]+$", "");
			// For example, "/x/hike.gpx" with GPX track number 2 is saved as DataFilePath + "/hike
			// - gpx track 2.plt".
			fName += " - gpx track " + Global.int2str(TrackUnit.utListGpxTn[g_utn])
					+ ".plt";
			int utn = TrackUnit.utListTn[g_utn];
			fName = Global.DataFilePath + "/" + fName;
			cLib.trSaveTrackFile(fName, utn);
			Global.MainViewMessage(rs.rs("Track File Saved to - " + fName));
			return true;
			
		case 3:
			// unload user track
			final int utn3 = g_utn;
			
			String p = TrackUnit.utListFileName[g_utn] ;
			// Only the part after the last slash is shown in the prompt.
			p = p.substring(p.lastIndexOf("/") + 1) ;

			AlertDialog.Builder builder = new AlertDialog.Builder(this.getListView().getContext());
			builder.setMessage(rs.rs("Are you sure you want to Unload the Track") + " [ " + p + " ] ?")
					.setCancelable(false)
					.setPositiveButton(rs.rs("Yes"),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {

									int i = 0;
									cLib.trClearTrack(TrackUnit.utListTn[g_utn]) ;
									
									
									// Shifts every later entry in all five parallel arrays down
									// one slot to close the gap. For example, with 3 tracks,
									// removing row 0 moves rows 1 and 2 to rows 0 and 1, and slot
									// 2 is then cleared.
									for (i = utn3; i < TrackUnit.NumUserTracks - 1; i++) {
										TrackUnit.utListFileName[i] = TrackUnit.utListFileName[i + 1];
										TrackUnit.utListTn[i] = TrackUnit.utListTn[i + 1];
										TrackUnit.utListGpxTn[i] = TrackUnit.utListGpxTn[i + 1];
										TrackUnit.utListFileType[i] = TrackUnit.utListFileType[i + 1];
										TrackUnit.utListDesc[i] = TrackUnit.utListDesc[i + 1];
									}
									TrackUnit.utListFileName[TrackUnit.NumUserTracks - 1] = "";
									TrackUnit.utListTn[TrackUnit.NumUserTracks - 1] = 0;
									TrackUnit.utListFileType[TrackUnit.NumUserTracks - 1] = 0;
									TrackUnit.utListGpxTn[TrackUnit.NumUserTracks - 1] = 0;
									TrackUnit.utListDesc[TrackUnit.NumUserTracks - 1] = "";

									TrackUnit.NumUserTracks--;

									// Rebuilds the display strings for the reduced count before
									// the list is refreshed.
									m_utList = new String[TrackUnit.NumUserTracks];
									populateList();
									((BaseAdapter) getListAdapter()).notifyDataSetChanged();
								}
							})
					.setNegativeButton(rs.rs("No"),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.cancel();
								}
							});
			AlertDialog alert = builder.create();
			alert.show();
			
			return true;

		case 4: 
			// show on map
			Global.TrackingGps = false ;
			int tn = TrackUnit.utListTn[g_utn] ;
			
			double Lat = cLib.trGetUserTrackLat1(tn) ;
			double Lon = cLib.trGetUserTrackLon1(tn) ;
			
			MapSearch.GotoMapPosition(Lat, Lon);
			
			// Closes the list and returns to the previous activity.
			finish();
				
			return true;

		}
		// Unhandled ids fall through to onOptionsItemSelected.
		return super.onOptionsItemSelected(item);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		// A null result, such as when the edit screen is left without data, changes nothing.
		// Otherwise the row indices are restored from the extras, and result code 1 refreshes the
		// list.
		if (data != null) {
			Bundle extras = data.getExtras();
			g_utn = extras.getInt("0");
			g_lastPosition1 = extras.getInt("1");

			// switch according to result code
			switch (resultCode) {
			case 1:

				((BaseAdapter) getListAdapter()).notifyDataSetChanged();
				break;
			}
		}

	}

	/**
	 * getView inflates a new row on every call and ignores convertView. Positions at or past
	 * NumUserTracks show a "-----" placeholder and get no colour swatch.
	 */
	public class MyCustomAdapter extends ArrayAdapter<String> {

		public MyCustomAdapter(Context context, int resourceId, String[] objects) {
			super(context, resourceId, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			LayoutInflater inflater = getLayoutInflater();
			View row;
			row = inflater.inflate(R.layout.user_track_list, parent, false);

			// first row of display
			TextView label = (TextView) row.findViewById(R.id.utlist2);
			if (position < TrackUnit.NumUserTracks) {
				label.setText(m_utList[position]);
			} else {
				label.setText(rs.rs("-----"));
			}

			if (position < TrackUnit.NumUserTracks) {
				ImageView iv = (ImageView) row.findViewById(R.id.utlist1);
				int color = cLib
						.trGetTrackColor(TrackUnit.utListTn[position]);
				// Alpha is forced to opaque and the red and blue components are swapped. For
				// example, a cLib colour of 0x0000FF is shown as pure red.
				iv.setBackgroundColor(Color.argb(255, Color.blue(color),
						Color.green(color), Color.red(color)));
			}

			return row;

		}

	}

}
