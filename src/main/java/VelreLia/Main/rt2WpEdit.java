/*
 * Edits one route waypoint. It takes a waypoint index and a position from the launching intent and
 * fills fields with the route name, the waypoint name and the coordinates in degrees and decimal
 * minutes. Save writes the values back through cLib, opens rt2Save so the route can be written to
 * a file, and returns result code 1. Cancel returns 0. Both buttons hand back the same two
 * integers as extras.
 */
package VelreLia.Main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class rt2WpEdit extends Activity {
    EditText	wpNameEdit;
    EditText	routeNameEdit;
    EditText	latEdit;
    EditText	lonEdit;
    /**
     * Both stay -1 when the intent carries no extras. g_position is only passed back, never used
     * here.
     */
    int g_wnum = -1;
    int g_position = -1;

    //===========================================================================
    // onCreate
    //===========================================================================
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rt2wpedit);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Bundle.getInt gives 0 for a missing key, so a bundle without "0" edits waypoint 0.
            g_wnum = extras.getInt("0");
            g_position = extras.getInt("1");
        }

        // Localize
        setTitle(rs.rs((String) getTitle()));
        TextView tv = (TextView) findViewById(R.id.rt2_name_label);
        tv.setText(rs.rs((String) tv.getText()));
        tv = (TextView) findViewById(R.id.rt2_wp_label);
        tv.setText(rs.rs((String) tv.getText()));
        tv = (TextView) findViewById(R.id.rt2_wp_label_lat);
        tv.setText(rs.rs((String) tv.getText()));
        tv = (TextView) findViewById(R.id.rt2_wp_label_lon);
        tv.setText(rs.rs((String) tv.getText()));
        Button button = (Button) findViewById(R.id.rt2_wp_save);
        button.setText(rs.rs((String) button.getText()));
        button = (Button) findViewById(R.id.rt2_wp_cancel);
        button.setText(rs.rs((String) button.getText()));

        // set values for the edit fields
        routeNameEdit = (EditText) findViewById(R.id.rt2_name);
        String tmp = cLib.rtGetRouteName();
        routeNameEdit.setText(tmp);
        wpNameEdit = (EditText) findViewById(R.id.rt2_wp_name);
        tmp = cLib.rtGetWpName(g_wnum);
        wpNameEdit.setText(tmp);
        double dlat = cLib.rtGetRouteWpLat(g_wnum);
        double dlon = cLib.rtGetRouteWpLon(g_wnum);
        String slat = "", slon = "";

        // ENGLISH symbols keep the decimal separator a dot whatever the device locale.
        DecimalFormat df = new DecimalFormat("00", new DecimalFormatSymbols(Locale.ENGLISH));
        DecimalFormat df01 = new DecimalFormat("00.0000", new DecimalFormatSymbols(Locale.ENGLISH));
        // The sign is split off so the minutes stay positive. For example, -12.5 gives sign -1, 12
        // degrees and 30 minutes, shown as "-12 30.0000".
        double sign = Math.signum(dlat);
        // Latitude
        double du = Math.abs(dlat);
        double deg = (int) Math.floor(du);
        double min = (du - deg) * 60.0;
        slat = df.format(sign * deg) + " " + df01.format(min);
        // Longitude
        sign = Math.signum(dlon);
        du = Math.abs(dlon);
        deg = (int) Math.floor(du);
        min = (du - deg) * 60.0;
        slon = df.format(sign * deg) + " " + df01.format(min);

        latEdit = (EditText) findViewById(R.id.rt2_wp_lat);
        latEdit.setText(slat);
        lonEdit = (EditText) findViewById(R.id.rt2_wp_lon);
        lonEdit.setText(slon);

        //===========================================================================
        // Save
        //===========================================================================
        button = (Button) findViewById(R.id.rt2_wp_save);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both names are written before the position is checked, so they are kept even
                // when the position text is rejected.
                cLib.rtSetRouteName(routeNameEdit.getText().toString());
                String name = wpNameEdit.getText().toString();
                cLib.rtSetWaypointName(g_wnum, name);
                double dlat = Global.parseLatLon(latEdit.getText().toString());
                double dlon = Global.parseLatLon(lonEdit.getText().toString());
                // -777 from parseLatLon means the text could not be read. The stored position then
                // stays unchanged and only a message is shown.
                if (dlat != -777 && dlon != -777) {
                    cLib.rtSetWaypointLatLon(g_wnum, dlat, dlon);
                } else {
                    Global.MainViewMessage(rs.rs("Invalid Position format"));
                }
                // open rt2save activity
                Intent i = new Intent(Global.MapView.getContext(), rt2Save.class);
                // The save screen opens whether or not the position was accepted.
                Global.MapView.getContext().startActivity(i);
                // return parameters
                Bundle bundle = new Bundle();
                bundle.putInt("0", g_wnum);
                bundle.putInt("1", g_position);
                // Set results to activity
                Intent mIntent = new Intent();
                mIntent.putExtras(bundle);
                // Result code 1 tells the caller that Save was pressed. The index and position go
                // back unchanged.
                setResult(1, mIntent);
                finish();
            }
        });
        //===========================================================================
        // Cancel
        //===========================================================================
        button = (Button) findViewById(R.id.rt2_wp_cancel);
        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // return parameters
                Bundle bundle = new Bundle();
                bundle.putInt("0", g_wnum);
                bundle.putInt("1", g_position);
                // Set results to activity
                Intent mIntent = new Intent();
                mIntent.putExtras(bundle);
                // Result code 0 marks Cancel. Nothing has been written to the route in this path.
                setResult(0, mIntent);
                finish();
            }
        });
    }
}
