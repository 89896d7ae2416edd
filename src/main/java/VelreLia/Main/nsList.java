/*
 * Lists the name records of the database file named by Global.lastNameSearchFileName, which cLib
 * opens in onCreate and closes in onDestroy. The adapter's array carries only a length: each row
 * loads record number position into cLib and reads its name, type and coordinates back. The static
 * LoadSearch flag decides whether that number indexes the whole file or the results of the last
 * search. Tapping a row opens a context menu whose actions reload the chosen record the same way.
 * They then move the map, create a waypoint, or start or cancel navigation, and finish the
 * activity.
 */
package VelreLia.Main;

import android.app.ListActivity;
import android.content.Context;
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DecimalFormat;
import java.util.Comparator;

public class nsList extends ListActivity implements View.OnCreateContextMenuListener
{
  
  /**
   * Picks the index space for cLib record loads: false for the whole file, true for the last
   * nsSearch results. The adapter and the menu handlers share it, so it must match the array the
   * current adapter was built with.
   */
  static boolean LoadSearch=false;
  /**
   * Static reference position, filled by getLatLon when onCreate runs.
   */
  static double vLat, vLon;
  /**
   * Only the length matters here: the elements stay null and all row text comes from cLib.
   */
  String[] nameResults;      
  /**
   * Row position recorded when the context menu is built; every menu action loads this record.
   */
  int selectedIndex;          
  String wpName;
  EditText firstEdit;
  EditText secondEdit;          
  EditText thirdEdit;
  
  int nRecords=0;
  int lastPosition=-1;
  DecimalFormat positionFormat = new DecimalFormat("00000");
  DecimalFormat distanceFormat = new DecimalFormat("#.#");
  int wpListStyle=0;


  @Override
  public void onStop()
    {
    super.onStop();
    }

  @Override
  public void onDestroy()
    {
    super.onDestroy();
                                                 
    // Closes the database opened in onCreate, then saves the current state.
    cLib.nsCloseDatabase();
    MySettings.SaveCurrentState();
    }

  static void getLatLon ()
    {
    // Starts from the map centre converted to latitude and longitude. The GPS fix replaces it only
    // when GPS is both active and being tracked.
    vLat = cLib.xy2Lat(Global.mapCx, Global.mapCy);
    vLon = cLib.xy2Lon(Global.mapCx, Global.mapCy);
    if (Global.GpsActive && Global.TrackingGps)
      {
      vLat = Global.GpsLat;
      vLon = Global.GpsLon;
      }
    }

  /** Called when the activity is first created. */
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
     super.onCreate(savedInstanceState);
     
     setContentView(R.layout.nslist2);

     ListView lv=this.getListView();
     
     LoadSearch=false;
     
     setTitle(rs.rs((String) getTitle()));

     Button searchButton=(Button) findViewById(R.id.ns_search);
     searchButton.setText(rs.rs((String) searchButton.getText()));

     CheckBox leftCheck=(CheckBox) findViewById(R.id.ns_left);
     leftCheck.setText(rs.rs((String) leftCheck.getText()));

     TextView dt = (TextView) lv.getEmptyView();
     dt.setText(rs.rs((String) dt.getText()));

 
     LoadSearch=false;
     
     getLatLon ();   
     
     nRecords=cLib.nsOpenDatabase(Global.lastNameSearchFileName);
     // A negative count from nsOpenDatabase is treated as an empty file, so the array below is
     // never given a negative size.
     if (nRecords < 0) nRecords=0;
             
     nameResults=new String[nRecords];

     lv.setOnCreateContextMenuListener(this);

     // Rows are always inflated from R.layout.nslist in getView, whatever layout id the adapter
     // constructor receives.
     setListAdapter(new MyCustomAdapter(this, R.layout.nslist, nameResults));
     
     this.setTitle(rs.rs((String) getTitle()));
 
     CheckBox ns_left = (CheckBox) findViewById(R.id.ns_left);
     // toggle is called only when the saved flag is true, so the box matches it as long as it
     // starts unchecked.
     if (Global.NameSearchLeft) ns_left.toggle(); 

     findViewById(R.id.ns_search).setOnClickListener(
         new View.OnClickListener() 
           {
           public void onClick(View v)
             {
             EditText et = (EditText) findViewById(R.id.ns_search_string);
             int nFound;
             String searchStr = et.getText().toString();
             int len=searchStr.length();
             
             // An empty search string switches back to the full list, sized by nRecords from the
             // open rather than by the last search.
             if (len==0)
               {
               LoadSearch=false;
               // show the whole database again, not the size of the last search
               nameResults=new String[nRecords];
               setListAdapter(new MyCustomAdapter(nsList.this, R.layout.wplist, nameResults));
               ((BaseAdapter)getListAdapter()).notifyDataSetChanged();
               return;
               }
             
             // The left-match option is copied to Global and marked for saving before the search
             // runs.
             Global.NameSearchLeft=((CheckBox) findViewById(R.id.ns_left)).isChecked();
             Global.SaveSettingsNeeded=true;

             InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
             imm.hideSoftInputFromWindow(et.getWindowToken(), 0);

             // LoadSearch is set before the adapter is replaced, so every row built afterwards
             // reads search results.
             LoadSearch=true;
             
             Toast mToast=Toast.makeText(nsList.this, rs.rs("Searching ..."), Toast.LENGTH_LONG);
             mToast.show();
             
             nFound=cLib.nsSearch(searchStr,false,Global.NameSearchLeft);
             // A negative result counts as none. More than 500 results are cut to 500 with a
             // toast, so 1200 hits give rows for indexes 0 to 499.
             if (nFound < 0) nFound=0;
             
             if (nFound > 500)
               {
               mToast=Toast.makeText(nsList.this, rs.rs("Too many results found"), Toast.LENGTH_LONG);
               mToast.show();
               nFound=500;
               }
            
             nameResults=new String[nFound];

             setListAdapter(new MyCustomAdapter(nsList.this, R.layout.nslist, nameResults));
             ((BaseAdapter)getListAdapter()).notifyDataSetChanged();
             }
         }
     );
  }


  @Override
  protected void onListItemClick(ListView l, View v, int position, long id) {
    super.onListItemClick(l, v, position, id);
    // A plain tap opens the same context menu as a long press, and building that menu records the
    // tapped position.
    v.showContextMenu();
  }

  public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
    {
    AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
    lastPosition = info.position;
    selectedIndex = info.position;
    menu.setHeaderTitle(rs.rs("Name Options"));
    menu.add(0, 1, 2,rs.rs("Show on Map"));
    menu.add(0, 2, 2,rs.rs("Create Waypoint"));
    menu.add(0, 3, 2,rs.rs("Navigate To"));
    menu.add(0, 4, 2,rs.rs("Cancel Navigation"));

    }

  @Override
  public boolean onMenuItemSelected(int featureId, MenuItem item)
    {
    super.onMenuItemSelected(featureId, item); 
    // Each action first loads the selected record in the index space named by LoadSearch and then
    // reads it through the nsGet calls. Those calls return the last loaded record, so the load
    // must come first.
    switch (item.getItemId()) 
      {
      case 1:
        {
        // GPS tracking is switched off before the map is moved to the record's coordinates.
        Global.TrackingGps=false;
        if (LoadSearch)
          {
          cLib.nsLoadSearchRecord(selectedIndex); 
          }
        else
          {
          cLib.nsLoadRecord(selectedIndex);
          }
        MapSearch.GotoMapPosition(cLib.nsGetLat(), cLib.nsGetLon());
        finish();
        return true;
        }
      case 2:
        {
        if (LoadSearch)
          {
          cLib.nsLoadSearchRecord(selectedIndex); 
          }
        else
          {
          cLib.nsLoadRecord(selectedIndex);
          }
        // The new waypoint gets the record's coordinates, -777, an empty string and the local
        // time. A result of -1 or less means no waypoint was made, so the name is set only when wp
        // > -1.
        int wp=wpUnit.createWaypoint2(cLib.nsGetLat(), cLib.nsGetLon(),-777, "", Global.getDelphiTimeLocal());
        if (wp > -1) cLib.wpSetWaypointName(wp, cLib.nsGetName());
        finish();
        return true;
        }
      case  3:
        {
        if (LoadSearch)
          {
          cLib.nsLoadSearchRecord(selectedIndex); 
          }
        else
          {
          cLib.nsLoadRecord(selectedIndex);
          }
        double elat=cLib.nsGetLat(),elon=cLib.nsGetLon();
        // The target is the record's position, and the start is the current Global.GpsLat84 and
        // GpsLon84. navWp is -1 and navName is the record name.
        Global.navLat84=elat;
        Global.navLon84=elon;
        Global.navLatStart84=Global.GpsLat84;
        Global.navLonStart84=Global.GpsLon84;
        Global.navWp=-1;
        Global.navName=cLib.nsGetName();
        Global.IsNavigating=true;
        finish();
        return true;
        }
      case 4:
        {
        // Cancelling clears IsNavigating and resets the target, start, waypoint index and name to
        // fixed values.
        Global.IsNavigating=false;
        Global.navLat84=-777;
        Global.navLon84=-777;
        Global.navLatStart84=-777;
        Global.navLonStart84=-777;
        Global.navWp=-1;
        Global.navName="unknown";
        finish();
        return true;
        }
      }
  // Item ids other than 1 to 4 are passed to onOptionsItemSelected.
  return super.onOptionsItemSelected(item);
  
  }
  
  /**
   * Builds each row by loading that row's record from cLib instead of reading the array. Scrolling
   * therefore changes cLib's current record, and the menu handlers reload before reading.
   */
  public class MyCustomAdapter extends ArrayAdapter<String>  
    {
    public MyCustomAdapter(Context context, int textViewResourceId, String[] strings) 
      {
      super(context, textViewResourceId, strings);
      }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) 
      {
      LayoutInflater inflater = getLayoutInflater();
      View row = inflater.inflate(R.layout.nslist, parent, false);

      // Loading the row's record overwrites cLib's current record, so the getters below read this
      // row's values.
      if (LoadSearch)
        {
        cLib.nsLoadSearchRecord(position); 
        }
      else
        {
        cLib.nsLoadRecord(position);
        }
        
      String name=cLib.nsGetName();

      TextView tv = (TextView) row.findViewById(R.id.nslist2);
      tv.setText(name);

      tv = (TextView) row.findViewById(R.id.nslist3);
      // A failure while building the position line is caught and that line keeps its inflated
      // text; the name line has already been set.
      try
        {
        double x,y;
        x=cLib.nsGetLat();
        y=cLib.nsGetLon();
        String position2=cLib.GetPosition(cLib.nsGetLat(),cLib.nsGetLon(),Global.mmPositionFormat,2);
        tv.setText(cLib.nsGetType()+" | "+position2);
        }
      catch (Exception ex) {};

      ImageView iv = (ImageView) row.findViewById(R.id.nslist1);
      iv.setImageResource(R.drawable.name_search_entry);
      
      return row;
      }
    }

  /**
   * Orders String[] rows by the string in one column using String.compareTo. Every compared row
   * needs at least columnToSort+1 entries, or the array access throws.
   */
  class ColumnComparator implements Comparator
    {
    int columnToSort;
    ColumnComparator(int columnToSort) 
      {
      this.columnToSort = columnToSort;
      }
    public int compare(Object o1, Object o2) 
      {
      String[] e1 = (String[]) o1;
      String[] e2 = (String[]) o2;
      return e1[columnToSort].compareTo(e2[columnToSort]);
      }
    }
}
