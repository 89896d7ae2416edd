/*
 * A list screen for the current route's waypoints. It shows one row per route waypoint and a final
 * row with the total route distance, so nwp is the waypoint count plus one. Tapping a waypoint row
 * opens a context menu, and the chosen row is kept in g_wnum and g_lastPosition1. Delete asks for
 * confirmation, then shrinks nwp and rebuilds the adapter. Edit starts rt2WpEdit and updates the
 * row when it returns result 1. Show on Map turns off GPS tracking, moves the map and closes the
 * screen. getView builds every row from cLib route data, while wpList only sets the number of
 * rows.
 */
package VelreLia.Main;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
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

import java.text.DecimalFormat;

public class rt2List extends ListActivity implements android.view.View.OnCreateContextMenuListener {

    public rt2List() {
        nwp = 0;
        g_lastPosition1 = -1;
        indexFormat = new DecimalFormat("00000");
        distanceFormat = new DecimalFormat("#.#");
        accDistance = 0.0D;
    }

    public void onStop() {
        super.onStop();
    }

    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Reference point: the map centre, replaced by the GPS position when GPS is active and
     * tracking. getView reads vLat and vLon when it formats bearings.
     */
    static void getLatLon() {
        vLat = cLib.xy2Lat(Global.mapCx, Global.mapCy);
        vLon = cLib.xy2Lon(Global.mapCx, Global.mapCy);
        if (Global.GpsActive && Global.TrackingGps) {
            vLat = Global.GpsLat;
            vLon = Global.GpsLon;
        }
    }

    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The extra slot is for the total-distance row; wpList starts full of nulls, and its
        // length gives the adapter its row count.
        nwp = cLib.rtGetRouteNumWp() + 1;
        wpList = new String[nwp];
        getListView().setOnCreateContextMenuListener(this);
        setListAdapter(new MyCustomAdapter(this, R.layout.wplist, wpList));
        setTitle(rs.rs((String) getTitle()));
    }

    protected void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        // The last row holds the route total and opens no menu.
        if (position >= nwp - 1)
            return;
        else {
            v.showContextMenu();
            return;
        }
    }

    public void onCreateContextMenu(ContextMenu contextmenu, View view, ContextMenu.ContextMenuInfo contextmenuinfo) {
        AdapterView.AdapterContextMenuInfo adaptercontextmenuinfo = (AdapterView.AdapterContextMenuInfo) contextmenuinfo;
        // Both fields get the same list position, which is also the route waypoint index because
        // rows follow the route's waypoint order.
        g_lastPosition1 = adaptercontextmenuinfo.position;
        g_wnum = adaptercontextmenuinfo.position;
        contextmenu.setHeaderTitle(rs.rs("Route Waypoint Options"));
        // Item ids 3, 2 and 1 select the matching switch cases below; all three share order 2.
        contextmenu.add(0, 3, 2, rs.rs("Show on Map"));
        contextmenu.add(0, 2, 2, rs.rs("Edit Properties"));
        contextmenu.add(0, 1, 2, rs.rs("Delete Waypoint"));
    }

    public boolean onMenuItemSelected(int featureId, MenuItem menuitem) {
        // Cases 4 and 5 consume the event without acting; any other id goes to
        // onOptionsItemSelected.
        super.onMenuItemSelected(featureId, menuitem);
        switch (menuitem.getItemId()) {
            case 1:
                String s = cLib.rtGetWpName(g_wnum);
                AlertDialog.Builder builder = new AlertDialog.Builder(getListView().getContext());
                builder.setMessage((new StringBuilder())
                        .append(rs.rs("Are you sure you want to Delete Waypoint"))
                        .append(" [").append(s).append("] ?").toString())
                        .setCancelable(false).setPositiveButton(rs.rs("Yes"),
                        new android.content.DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialoginterface, int which) {
                                // After the delete, a new array one slot shorter and a new adapter
                                // make the list call getView again, so every row re-reads cLib
                                // with the shifted indices.
                                cLib.rtDeleteRouteWaypoint(g_wnum);
                                nwp--;
                                wpList = null;
                                wpList = new String[nwp];
                                setListAdapter(new MyCustomAdapter(rt2List.this, R.layout.wplist, wpList));
                            }
                        }).setNegativeButton(rs.rs("No"),
                        new android.content.DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialoginterface, int which) {
                                dialoginterface.cancel();
                            }
                        });
                builder.create().show();
                return true;

            case 2:
                Intent intent = new Intent(this, rt2WpEdit.class);
                // Extras "0" and "1" carry the waypoint index and list position; onActivityResult
                // reads both back from the returned intent.
                intent.putExtra("0", g_wnum);
                intent.putExtra("1", g_lastPosition1);
                startActivityForResult(intent, 1);
                return true;

            case 3:
                // Tracking is turned off before the map moves; while it is off, getLatLon uses the
                // map centre rather than the GPS fix.
                Global.TrackingGps = false;
                MapSearch.GotoMapPosition(cLib.rtGetRouteWpLat(g_wnum), cLib.rtGetRouteWpLon(g_wnum));
                finish();
                return true;

            case 4:
                return true;

            case 5:
                return true;
        }
        return super.onOptionsItemSelected(menuitem);
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // A null result intent leaves the list unchanged.
        if (intent == null)
            return;
        Bundle bundle = intent.getExtras();
        g_wnum = bundle.getInt("0");
        g_lastPosition1 = bundle.getInt("1");
        // Only result code 1 changes a row. Its label is the zero-padded index plus the name;
        // index 7 named "Camp" becomes "00007 Camp".
        if (resultCode == 1) {
            String s = cLib.wpGetName(g_wnum);
            String s1 = indexFormat.format(g_wnum);
            wpList[g_lastPosition1] = (new StringBuilder()).append(s1).append(" ").append(s).toString();
            ((BaseAdapter) getListAdapter()).notifyDataSetChanged();
        }
    }

    /**
     * The route waypoint index chosen from the context menu, used by all three menu actions and
     * the delete callback.
     */
    int g_wnum;
    int nwp;
    String wpList[];
    int g_lastPosition1;
    DecimalFormat indexFormat;
    DecimalFormat distanceFormat;
    EditText routeNameEdit1;
    EditText routeNameEdit2;
    EditText routeNameEdit3;
    String wpname;
    double accDistance;
    /**
     * These are static, so every instance shares the last computed reference point.
     */
    static double vLat;
    static double vLon;

    // Personalizamos nuestro Adaptador
    public class MyCustomAdapter extends ArrayAdapter<String>
    {
        public MyCustomAdapter(Context context, int textViewResourceId, String objects[]) {
			super(context, textViewResourceId, objects);
		}

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call and convertView is not reused.
            View row = getLayoutInflater().inflate(R.layout.rt2list, parent, false);
            String BearingTxt = "";
            String DistTxt = "";
            // A position past the last row returns the inflated layout without setting any text.
            if(position>nwp-1) return row;
            TextView textView = (TextView) row.findViewById(R.id.rt2list2);
            TextView textView1 = (TextView) row.findViewById(R.id.rt2list3);
            // Any exception while filling a row is swallowed, and the row is returned with
            // whatever text was set before the failure.
            try {
                // la última fila muestra la distancia total de la ruta
                if (position == nwp - 1) {
                    // Text is set only when the route distance is above zero, so an empty or
                    // zero-length route leaves this row blank.
                    double routeDistance = cLib.rtRouteDistance(0, rt2Unit.RouteReversed);

                    if (routeDistance > 0.0D) {
                        DistTxt = ParGetValue.Distance2String(-1, routeDistance, 2);
                        DistTxt = (new StringBuilder()).append(DistTxt).append(" ").append(ParGetValue.Units).toString();
                        textView.setText(rs.rs("Total Route Distance"));
                        textView1.setText(DistTxt);
                    }
                } else {
                    textView.setText(cLib.rtGetWpName(position));
                    double lat = cLib.rtGetRouteWpLat(position);
                    double lon = cLib.rtGetRouteWpLon(position);
                    // The first waypoint has no leg. Every later row measures distance and bearing
                    // from the previous waypoint to this one.
                    if (position > 0) {
                        int prev = position - 1;
                        double prevLat = cLib.rtGetRouteWpLat(prev);
                        double prevLon = cLib.rtGetRouteWpLon(prev);
                        double legDistance = cLib.CircleDistanceMeters(prevLat, prevLon, lat, lon);
                        double legBearing = cLib.CircleBearing(prevLat, prevLon, lat, lon);
                        BearingTxt = ParGetValue.Degrees2String(-1, legBearing, vLat, vLon);
                        // Units is read right after each formatting call and appended to that
                        // call's result.
                        BearingTxt = (new StringBuilder()).append(BearingTxt).append(" ").append(ParGetValue.Units).toString();
                        DistTxt = ParGetValue.Distance2String(-1, legDistance, 2);
                        DistTxt = (new StringBuilder()).append(DistTxt).append(" ").append(ParGetValue.Units).toString();
                    }
                    // The map coordinates are converted to display datum 1 before being formatted
                    // with Global.mmPositionFormat.
                    double datumLat = cLib.latMap2datum(lat, lon, cLib.GetDisplayDatum(1));
                    double datumLon = cLib.lonMap2datum(lat, lon, cLib.GetDisplayDatum(1));
                    String positionText = cLib.GetPosition(datumLat, datumLon, Global.mmPositionFormat, 2);
                    String infoText;
                    // The first row shows only its position; every other row adds the leg's
                    // bearing and distance.
                    if (position == 0)
                        infoText = positionText;
                    else
                        infoText = (new StringBuilder()).append(positionText).append(" | ").append(rs.rs("Bearing")).append(" ").append(BearingTxt).append(" | ").append(rs.rs("Distance")).append(" ").append(DistTxt).toString();
                    textView1.setText(infoText);
                    if(position<nwp-2){
                        ImageView image = (ImageView) row.findViewById(R.id.rt2list1);
                    }
                }
            } catch(Exception e){
            }

            return row;
        }
    }

}
