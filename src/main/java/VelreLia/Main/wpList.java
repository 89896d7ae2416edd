package VelreLia.Main;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Each list entry has the form "NNNNN name": a five-digit, zero-padded waypoint index, one space,
 * then the name. Code throughout reads the index with substring(0,5) and the name with
 * substring(6).
 */
public class wpList extends ListActivity implements View.OnCreateContextMenuListener {
	  EditText nameEdit;
	  EditText latEdit;
	  EditText lonEdit;
	  int nwp = 0;
	  int g_listPosition1 = -1;
	  int g_wpindex;
	  String[] wpNames;
	  /**
	   * Static and shared with MyCustomAdapter. When true, the adapter and the context menu read
	   * wpSearchResults instead of wpNames, so it must be set together with the adapter it
	   * describes.
	   */
	  static boolean wpSearch;
	  String[] wpSearchResults;
	  /**
	   * Five digits hold indexes 0 to 99999. This matches the 100000 bound of the scan loops, so
	   * the prefix always fills exactly five characters.
	   */
	  DecimalFormat df = new DecimalFormat("00000");
	  DecimalFormat df2 = new DecimalFormat("#.#");
	  String wpname;
	  String[] wpMatches;
	  static double vLat;
	  static double vLon;
	  int wpListStyle = 0;


	@Override
	public void onStop() {
		super.onStop();
	}
  
	@Override
	public void onDestroy() {
		super.onDestroy();
	}


	/**
	 * Uses the map centre by default. The live GPS fix replaces it only while GPS is active and
	 * being tracked.
	 */
	static void getLatLon() {
			vLat = cLib.xy2Lat(Global.mapCx, Global.mapCy);
			vLon = cLib.xy2Lon(Global.mapCx, Global.mapCy);
			if ((Global.GpsActive) && (Global.TrackingGps )) {
				vLat = Global.GpsLat;
				vLon = Global.GpsLon;
			}
			
	}
	
	/**
	 * Puts entry in the row at position of the list showing. A row of the search results is
	 * replaced in the full list too, where the same waypoint stands.
	 */
	private void setRow(int position, String entry)
	{
		if (wpSearch) {
			int k = Arrays.asList(wpNames).indexOf(wpSearchResults[position]);
			if (k >= 0) wpNames[k] = entry;
			wpSearchResults[position] = entry;
		} else {
			wpNames[position] = entry;
		}
	}

	/**
	 * Returns a new array one longer, with element placed at index. Index may run from 0 to
	 * original.length. Example: [a,b] with x at 1 gives [a,x,b].
	 */
	private static String[] insertElement(String[] original, String element, int index)
	{		

	    int length = original.length;
	    String[] destination = new String[length+1];
	    System.arraycopy(original, 0, destination, 0, index);
	    destination[index] = element;
	    System.arraycopy(original, index, destination, index + 1, length - index);
	    return destination;
	}

	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wplist2);
		getListView();

		
		// set default
		wpSearch = false;
		
		// This must run before the extras are read, so that a style 2 caller's lat/lon overrides
		// the map or GPS position.
		getLatLon();
		wpListStyle =0;
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			wpListStyle = extras.getInt("0");
			if (wpListStyle == 2) { // nearest waypoint interactive list
				wpListStyle = 1; //make it the standard number
				vLat = extras.getDouble("lat");
				vLon = extras.getDouble("lon");			
			}
		}

		// calculate units distance and bearing for the purpose of sorting list
		cLib.wpCalcWpNearest(vLat, vLon, 0);

		// build a list of waypoints to show in the list view
		nwp = cLib.wpNumWaypoints();
		// Sized from wpNumWaypoints, so the count of non-empty names found below must not exceed
		// nwp.
		wpNames = new String[nwp] ;
		int ii = 0;
		if (wpListStyle == 1) { // nearest waypoints
			// Slots in the distance-sort array are visited in order, so the list keeps
			// nearest-first order. A slot of -1 and unnamed waypoints are skipped.
			for (int jj=0; jj<100000; jj++) {
				int idx = cLib.wpGetDistSortArrayIndex(jj);
				if (idx != -1) {
					wpname = cLib.wpGetName(idx);
					if (wpname.length() >0) {
						  wpNames[ii] = df.format(idx) + " " + wpname;
						  ii = ii + 1;
					}
				}
			}				
		} else {
			for (int jj=0; jj<100000; jj++) {
				
				wpname = cLib.wpGetName(jj);
				if (wpname.length() >0) {
					  wpNames[ii] = df.format(jj) + " " + wpname;
					  ii = ii + 1;
				}		
				
			}
			
			// sort names
			Arrays.sort(wpNames, new Comparator<String>(){
			     public int compare(String a, String b) {
			         return a.substring(6).compareToIgnoreCase(b.substring(6));
			    }});
			
		}
		
        // set event handler for when a waypoint line is clicked
        getListView().setOnCreateContextMenuListener(this);
        
        // create and populate the listview
        setListAdapter(new MyCustomAdapter(this, R.layout.wplist, wpNames));
		if (wpListStyle == 1) {
			setTitle(rs.rs("Nearest Waypoint List"));
		} else {
			setTitle(rs.rs("Waypoint List"));						
		}
		// The count shown is nwp from the library, not the number of rows built.
		setTitle((String)getTitle() + "   (" + Global.int2str(nwp) + " wps)");

		// translate controls
        Button searchButton = (Button) findViewById(R.id.wp_search);
		searchButton.setText(rs.rs((String) searchButton.getText()));        		
		
        CheckBox searchLookIn = (CheckBox) findViewById(R.id.wp_left);
		searchLookIn.setText(rs.rs((String) searchLookIn.getText()));        					
		CheckBox cb1 = (CheckBox) findViewById(R.id.wp_left);
		// The checkbox starts unchecked, so one toggle restores the saved leftmost-search setting.
		if (Global.WpSearchLeft) {
			cb1.toggle();	
		}

        // add set event handler for when search button is clicked
        findViewById(R.id.wp_search).setOnClickListener(new View.OnClickListener() {
		public void onClick(View view) {

			int ii = 0;
			int jj = 0;
			String pattern;
			int matchAt;

			// get the pattern entered by the user
			EditText nameEdit = (EditText) findViewById(R.id.wp_search_string);
			pattern = nameEdit.getText().toString();

			// if no pattern to be searched for, show full list and return
			if (pattern.length() == 0) {

				// set search flag system wide
				wpSearch = false;
				
				// show full list
				setListAdapter(new MyCustomAdapter(wpList.this, R.layout.wplist, wpNames));
				((BaseAdapter) getListAdapter()).notifyDataSetChanged();

				// and return
				return;

			}

			// update leftmost search setting
            CheckBox searchLookIn = (CheckBox) findViewById(R.id.wp_left);
            boolean leftSearch = searchLookIn.isChecked();
			Global.WpSearchLeft = leftSearch;
			// Flags the changed setting so it gets persisted.
			Global.SaveSettingsNeeded = true;
		
			// hide keyboard
			InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			mgr.hideSoftInputFromWindow(nameEdit.getWindowToken(), 0);

			// set search flag system wide
			wpSearch = true;

			// show "processing" toast
			Context context = wpList.this;
			String text = rs.rs("Searching ...");
			int duration = Toast.LENGTH_LONG;
			Toast searchingToast = Toast.makeText(context, text, duration);
			searchingToast.show();

			// build list of waypoints which match the pattern
			wpMatches = new String[wpNames.length];
			ii = 0;
			for (int i = 0; i < wpNames.length; i++) {
				// Matching is case-insensitive and uses the name part only, never the index
				// prefix.
				String wpn = wpNames[i].substring(6).toUpperCase();
				String u = pattern.toUpperCase();
				matchAt = wpn.indexOf(u);	

				// match only at the start of the name
				if (Global.WpSearchLeft) {
					if (matchAt ==0) {
						wpMatches[ii] = wpNames[i];
						ii = ii + 1;						
					}
				// or anywhere in the name
				} else {
					if (matchAt >=0) {
						wpMatches[ii] = wpNames[i];
						ii = ii + 1;
					}
				}
			}

			// check the size of the found list - arbitrary limit of 500 waypoints
			if (ii < 0) {
				ii = 0;				
			}
			// Only the first 500 matches in list order are kept. Any later ones are dropped after
			// the toast.
			if (ii > 500) {
				Context context2 = wpList.this;
				String text2 = rs.rs("Too many results found");
				int duration2 = Toast.LENGTH_LONG;
				Toast tooManyToast = Toast.makeText(context2, text2, duration2);
				tooManyToast.show();		
				ii = 500;	
			}
			
			// size the list and populate it
			wpSearchResults = new String[ii];
			for (jj = 0; jj < ii; jj++) {
				wpSearchResults[jj] = wpMatches[jj];
			}
			
			// show the search results
			setListAdapter(new MyCustomAdapter(wpList.this, R.layout.wplist, wpSearchResults));
			((BaseAdapter) getListAdapter()).notifyDataSetChanged();
			
		}
		});
	}

	@Override 
	protected void onListItemClick(ListView lv, View v, int position, long id) {
		super.onListItemClick(lv, v, position, id);
		v.showContextMenu();
	}

    /**
     * Runs for both long presses and plain taps, because onListItemClick opens this same menu.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
    {
		// get the position selected by the user
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// The position indexes whichever array the current adapter shows.
		g_listPosition1 = info.position;
		String txt = "";
		try {
			if (wpSearch) {
				txt = wpSearchResults[g_listPosition1].substring(0,5);				
			} else {
				txt = wpNames[g_listPosition1].substring(0,5);
			}
		} catch (Exception e) {
			return;
		}
		txt = txt.trim();
		// Deleted entries have a blank prefix, so they get no menu.
		if (txt.length() == 0) {
			return;
		}
		// Every later menu action acts on this index, not on the list position.
		g_wpindex = Integer.parseInt(txt);

		// create the option menu		    	
    	menu.setHeaderTitle(rs.rs("Waypoint Options"));
    	menu.add(0, 3, 2, rs.rs("Show on Map"));
    	menu.add(0, 4, 2, rs.rs("Navigate To"));
    	menu.add(0, 5, 2, rs.rs("Cancel Navigation"));		
    	menu.add(0, 2, 2, rs.rs("Edit Properties"));
    	menu.add(0, 6, 2, rs.rs("Project Waypoint"));		
    	menu.add(0, 1, 2, rs.rs("Delete Waypoint"));

    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item)
    {
       super.onMenuItemSelected(featureId, item);
   	 String wpxname;

  	switch (item.getItemId()) 
	{
		case 1:             		
     		// delete waypoint - get name for alert box               
     		wpxname = cLib.wpGetName(g_wpindex);
       		AlertDialog.Builder builder = new AlertDialog.Builder(getListView().getContext());
      		builder.setMessage(rs.rs("Are you sure you want to Delete Waypoint") + " ["+wpxname+"] ?")
      	           .setCancelable(false)
      	           .setPositiveButton(rs.rs("Yes"), new DialogInterface.OnClickListener() {
      	               public void onClick(DialogInterface dialog, int id) {
      	            	 cLib.wpDeleteWaypoint(g_wpindex);
      	          	 // The six spaces leave the index prefix blank, which blocks the menu and
      	          	 // shows "-----" in the detail row.
      	          	 setRow(g_listPosition1, "      [" + rs.rs(rs.Deleted) + "]");
      	          	 ((BaseAdapter) getListAdapter()).notifyDataSetChanged();
      	               }
      	           })
      	           .setNegativeButton(rs.rs("No"), new DialogInterface.OnClickListener() {
      	               public void onClick(DialogInterface dialog, int id) {
      	                    dialog.cancel();
      	               }
      	           });
      	    AlertDialog alert = builder.create();
      	    alert.show();
      	    return true;
      	    
		case 2: 
			// edit properties
			Intent myIntent = new Intent(this, wpEdit.class);
	    	// The list position is passed along so the result can update or insert at the right
	    	// row.
	    	myIntent.putExtra("0", g_wpindex);
	    	myIntent.putExtra("1", g_listPosition1);	    			    	
	       	startActivityForResult(myIntent, 1);
      	    return true;


		case 6: 
			// project waypoint
			Intent myIntent2= new Intent(this, wpProject.class);
			myIntent2.putExtra("0", g_wpindex);
			myIntent2.putExtra("1", g_listPosition1);	    			    	
	       	startActivityForResult(myIntent2, 2);
			
      	    return true;

      	    
		case 3: 
			// Turned off so the map stays on the waypoint instead of following GPS.
			Global.TrackingGps = false;
			double wplat = cLib.wpGetLat(g_wpindex);
			double wplon = cLib.wpGetLon(g_wpindex);
			MapSearch.GotoMapPosition(wplat, wplon);
			wpList.this.finish();
      	    return true;
      	    
		case 4: 

			// calculate WGS84 lat,lon of waypoint
			double wpLat = cLib.wpGetLat(g_wpindex);
			double wpLon = cLib.wpGetLon(g_wpindex);
			// The waypoint is held in map datum, while navigation targets are kept in WGS84.
			Global.navLat84 = cLib.latMap2WGS84(wpLat, wpLon);
			Global.navLon84 = cLib.lonMap2WGS84(wpLat, wpLon);
			// The leg starts from the current GPS fix.
			Global.navLatStart84 = Global.GpsLat84;
			Global.navLonStart84 = Global.GpsLon84;
			Global.navWp = g_wpindex;
			Global.navName = cLib.wpGetName(g_wpindex);

			// set global flag for navigation ON
			Global.IsNavigating = true;
			
			// close the waypoint list
			wpList.this.finish();
      	    return true;

		case 5: 
			// set global flag for navigation OFF
			Global.IsNavigating = false;
			
			// dummy lat/lon
			Global.navLat84 = -777.0;
			Global.navLon84 = -777.0;
			Global.navLatStart84 = -777.0;
			Global.navLonStart84 = -777.0;
			Global.navWp = -1;
			Global.navName = "unknown";

			// close the waypoint list
			wpList.this.finish();
      	    return true;
	}
    // Menu ids not handled above fall through to the options handler.
    return super.onOptionsItemSelected(item);
 }

	protected void onActivityResult(int requestCode, int resultCode, Intent returnData2) {
		super.onActivityResult(requestCode, resultCode, returnData2);

		// requestCode 1 returns the index and list position of the edited waypoint
		// requestCode 2 returns the index of the projected waypoint and the list position of its source
		if (returnData2 != null ) {
			
			// get the returned waypoint index and list position
			 Bundle extras = returnData2.getExtras();	
			 int wpe_wpindex = extras.getInt("0");
			 int wpe_listposition = extras.getInt("1");
			 String wpx_name;
			 String wpx_str;
		     String wpxname;

			 if (requestCode == 1) {

			    // waypoint properties were changed: refresh its list entry
			    if (resultCode == 1) {	  
					wpxname = cLib.wpGetName(wpe_wpindex);
					wpx_str = df.format(wpe_wpindex);
					// The entry is rebuilt in the same "NNNNN name" form at the position passed to
					// the child, in whichever array is showing, and in the full list.
					setRow(wpe_listposition, wpx_str + " " + wpxname);
					((BaseAdapter) getListAdapter()).notifyDataSetChanged();	    		  
			    }			    
			 }
			 
			 if (requestCode == 2) {
			    	
					 if (resultCode == 1) {
						 wpxname = cLib.wpGetName(wpe_wpindex);
						 wpx_str = df.format(wpe_wpindex);
						 wpx_name = wpx_str + " " + wpxname;
						 if (wpSearch) {
							 // The projected waypoint goes directly below its source row, in
							 // whichever array is showing. The adapter is recreated because
							 // ArrayAdapter keeps the old array.
							 // the full list gets it too, below the same source row, so later searches find it
							 wpNames = insertElement(wpNames, wpx_name, Arrays.asList(wpNames).indexOf(wpSearchResults[wpe_listposition]) +1);
							 wpSearchResults = insertElement(wpSearchResults, wpx_name, wpe_listposition +1);
							 setListAdapter(new MyCustomAdapter(this, R.layout.wplist, wpSearchResults));
						 } else {
							 wpNames = insertElement(wpNames, wpx_name, wpe_listposition +1);
							 setListAdapter(new MyCustomAdapter(this, R.layout.wplist, wpNames));
						 }
						 ((BaseAdapter) getListAdapter()).notifyDataSetChanged();	 
					 }
				 
			 }			 
			 

		}

	}  

/**
 * Orders String[] rows by one column, ignoring case.
 */
class ColumnComparator implements Comparator
{
    int columnToSort;

    ColumnComparator(int columnToSort)
    {
        this.columnToSort = columnToSort;
    }

    public int compare(Object obj1, Object obj2)
    {
        String[] rowArray1 = (String[])obj1;
        String[] rowArray2 = (String[])obj2;

        return rowArray1[columnToSort].toUpperCase().compareTo(rowArray2[columnToSort].toUpperCase());
    }

}

public class MyCustomAdapter extends ArrayAdapter<String> {
	public MyCustomAdapter(Context context, int textViewResourceId, String[] objects) {
		super(context, textViewResourceId, objects);
		

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh row is inflated on every call, and convertView is not reused.
        LayoutInflater inflater= getLayoutInflater();
		View row=inflater.inflate(R.layout.wplist, parent, false);
		
		// show no more rows than the maximum number of waypoints allowed
		if (position> Global.MaxPirateWaypoints -1) {
			return row;
		}

		String wp1;
		if (wpSearch) {
			wp1 = wpSearchResults[position];
		} else {
			wp1 = wpNames[position];			
		}

		
		String txt;
		TextView label=(TextView)row.findViewById(R.id.wplist2);
		// Any failure here leaves the label empty rather than stopping the list from drawing.
		try {
			txt = wp1.substring(0,5).trim();
			if (txt.length() >0) {
				
				String wp_descr = cLib.wpGetDescription(Integer.parseInt(txt));
				if (wp_descr.length() >0) {
					label.setText(wp1.substring(6) + " < Desc: " + wp_descr + " >");					
				} else {
					label.setText(wp1.substring(6));					
				}			
			} else {
				label.setText(wp1.substring(6));				
			}
		} catch (Exception e) {
		}

		label=(TextView)row.findViewById(R.id.wplist3);
		int j=0;
		try {
			txt = wp1.substring(0,5).trim();
			// A blank prefix marks a deleted entry.
			if (txt.length() ==0) {
				label.setText("-----");				
			} else {
				 j = Integer.parseInt(txt);
				 if (j != -1) {
					double wpLat = cLib.wpGetLat(j);
		  		    double wpLon = cLib.wpGetLon(j);
					// Positions are shown in the display datum chosen by GetDisplayDatum(1).
					double datumLat = cLib.latMap2datum(wpLat, wpLon, cLib.GetDisplayDatum(1));
					double datumLon = cLib.lonMap2datum(wpLat, wpLon, cLib.GetDisplayDatum(1));
					
					/* calculate position string */
		  		    String strPos = "";
		  		    // Formats 0 to 2 are decimal degrees, degrees-minutes and
		  		    // degrees-minutes-seconds. Higher values are handed to cLib.
		  		    if (Global.mmPositionFormat == 0) {
		  		    	strPos = Global.LatLon2Deg(datumLat) + "  " + Global.LatLon2Deg(datumLon);
		  		    }
		  		    if (Global.mmPositionFormat == 1) {
		  		    	strPos = Global.LatLon2DegMin(datumLat) + "  " + Global.LatLon2DegMin(datumLon);
		  		    }
		  		    if (Global.mmPositionFormat == 2) {
		  		    	strPos = Global.LatLon2DegMinSec(datumLat) + "  " + Global.LatLon2DegMinSec(datumLon);	
		  		    }
		  		    if (Global.mmPositionFormat > 2) {
					    strPos = cLib.GetPosition(datumLat, datumLon, Global.mmPositionFormat, 2);
		  		    }  				
					
		  		    String strBearing = "", strDistance = "";
		  		    
		    		// use the precalculated sort distance and bearing
		    		if (wpListStyle == 1999) {
			  		    strDistance = ParGetValue.Distance2String(-1, cLib.wpGetDistSortArrayDistance(j), 2) + " " + ParGetValue.Units;
			  		    strBearing = ParGetValue.Degrees2String(-1, cLib.wpGetDistSortArrayBearing(j), vLat, vLon) + " " + ParGetValue.Units;
			  		    label.setText(strPos + " | " + strDistance + " | " + strBearing);	
			    	}  else { // calculate vs current position
			  		    // Distance and bearing run from vLat/vLon to the waypoint.
			  		    strDistance = ParGetValue.Distance2String(-1, 
			  		    		cLib.CircleDistanceMeters(cLib.wpGetLat(j), cLib.wpGetLon(j), vLat, vLon), 2) + " " + ParGetValue.Units;
			  		    strBearing = ParGetValue.Degrees2String(-1, 
			  		    		cLib.CircleBearing(vLat, vLon, cLib.wpGetLat(j), cLib.wpGetLon(j)),
					    		vLat, vLon) + " " + ParGetValue.Units;
			  		    label.setText(strPos + " | " + strDistance + " | " + strBearing);	 
			    	}			    			    	
				 }
			}
		} catch (Exception e) {
		}


		return row;

	}
}

}
