/*
 * Builds the units settings screen: position format and display datum spinners, radio groups for
 * speed, distance, altitude and heading units, and a scale checkbox. onCreate passes the title and
 * labels through rs.rs, seeds each control from Global or cLib, and attaches listeners that write
 * the choice back immediately. Unit radio groups map a button's label text to an integer code in
 * Global, numbered from 0 in the orders kph/mph/knots, km/miles/nm-meters/nm-feet, meters/feet and
 * true/magnetic. onStop and onDestroy pass the Global values to MySettings for saving.
 */
package VelreLia.Main;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

public class cfg_units extends Activity {
    // PositionFormat
    private String[] array_spinner1;
    private String[] array_spinner2;

    // Speed Unit
    private RadioButton speed_kph;
    private RadioButton speed_mph;
    private RadioButton speed_knots;

    // Distance Unit
    private RadioButton distance_kilometers;
    private RadioButton distance_miles;
    private RadioButton distance_nautical_miles_meters;
    private RadioButton distance_nautical_miles_feet;


    // Altitude Unit
    private RadioButton altitude_meters;
    private RadioButton altitude_feet;

    // Heading Unit
    private RadioButton heading_true;
    private RadioButton heading_magnetic;

    /**
     * cButton is one field reused by all four radio listeners, reassigned to the newly checked
     * button on each callback.
     */
    private RadioButton cButton;

    TextView scaletv2;

    /**
     * Saving on stop and again on destroy persists the Global changes made by the listeners;
     * configuration goes first, then current state.
     */
    public void onStop() {
        super.onStop();
        MySettings.SaveConfiguration();
        MySettings.SaveCurrentState();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MySettings.SaveConfiguration();
        MySettings.SaveCurrentState();
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cfg_units);
        this.setTitle(rs.rs((String)this.getTitle()));
        TextView tv = (TextView)findViewById(R.id.units_pf );
        String s=(String)tv.getText();
        s=rs.rs(s);
        tv.setText(s);
        tv = (TextView)findViewById(R.id.units_dd );
        s=(String)tv.getText();
        s=rs.rs(s);
        tv.setText(s);
        tv = (TextView)findViewById(R.id.units_speed );
        s=(String)tv.getText();
        s=rs.rs(s);
        tv.setText(s);
        tv = (TextView)findViewById(R.id.units_dist );
        s=(String)tv.getText();
        s=rs.rs(s);
        tv.setText(s);
        tv = (TextView)findViewById(R.id.units_alt );
        s=(String)tv.getText();
        s=rs.rs(s);
        tv.setText(s);
        tv = (TextView)findViewById(R.id.units_degrees );
        s=(String)tv.getText();
        s=rs.rs(s);
        tv.setText(s);
        tv = (TextView)findViewById(R.id.cfg_show_scale);
        s=(String)tv.getText();
        s=rs.rs(s);
        tv.setText(s);


        // Position Format
        array_spinner1=new String[Global.mmPositionFormatNumber];
        for (int i = 0; i < Global.mmPositionFormatNumber; i++) {
            array_spinner1[i] = Global.PositionFormats[i];
        }
        Spinner formatSpinner = (Spinner) findViewById(R.id.Spinner_position_format);
        ArrayAdapter formatAdapter = new ArrayAdapter(this,
                R.layout.spinner_item, array_spinner1);
        formatSpinner.setAdapter(formatAdapter);
        formatAdapter = (ArrayAdapter) formatSpinner.getAdapter();
        // The initial row is found by string match of the stored format name in the adapter's
        // list.
        formatSpinner.setSelection(formatAdapter.getPosition(Global.Position_Format));
        formatSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1,
                                       int position, long arg3) {
                // The chosen name is mapped back to an index by scanning PositionFormats; 2 is the
                // value left if no entry matches, and with duplicate names the last match wins.
                // E.g. picking row 1 sets Position_Format to PositionFormats[1] and
                // mmPositionFormat to 1.
                Global.Position_Format = array_spinner1[position];
                Global.mmPositionFormat=2;
                for (int i = 0; i < Global.mmPositionFormatNumber; i++) {
                    if (Global.Position_Format.equals(Global.PositionFormats[i])) {Global.mmPositionFormat=i;};
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
                // Don't care!
            }
        });

        // Display Datum
        int index=0;
        // Counts datum ids 1..199 whose name from cLib.GetDatumString is longer than one
        // character; the array gets one extra slot at 0 for the loaded-map entry. E.g. if only ids
        // 1, 2 and 3 have names, index is 3 and the array length is 4.
        for (int i = 1; i < 200; i++) {
            String name= cLib.GetDatumString(i);
            if (name.length()>1) {index++;};
        }
        array_spinner2=new String[index+1];
        array_spinner2[0]=rs.rs("Datum of Loaded Map");
        // Slots 1..index are filled from the ids with the same numbers, taking only names longer
        // than one character.
        for (int i = 1; i <=index ; i++) {
            String name= cLib.GetDatumString(i);
            if (name.length()>1) {
                array_spinner2[i]=name;
            }
        }

        Spinner datumSpinner = (Spinner) findViewById(R.id.Spinner_display_datum);
        ArrayAdapter datumAdapter = new ArrayAdapter(this,
                R.layout.spinner_item, array_spinner2);
        datumSpinner.setAdapter(datumAdapter);
        datumAdapter = (ArrayAdapter) datumSpinner.getAdapter();
        // The spinner row is used directly as the datum setting: the value from GetDisplayDatum(0)
        // selects the initial row and any picked row is passed unchanged to SetDisplayDatum, so
        // row 0 is the loaded-map entry.
        datumSpinner.setSelection(cLib.GetDisplayDatum(0));
        datumSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1,
                                       int position, long arg3) {
                cLib.SetDisplayDatum(position);
            }
            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
                // Don't care!
            }
        });


        // Speed Unit
        speed_kph = (RadioButton) findViewById(R.id.radio_kph);
        speed_mph = (RadioButton) findViewById(R.id.radio_mph);
        speed_knots = (RadioButton) findViewById(R.id.radio_knots);

        // Only codes 0..2 check a button; any other stored code leaves the group as the layout set
        // it.
        if (Global.SpeedUnit == 0) {
            speed_kph.toggle();
        }
        if (Global.SpeedUnit == 1) {
            speed_mph.toggle();
        }
        if (Global.SpeedUnit == 2) {
            speed_knots.toggle();
        }

        // Buttons are checked before this listener is attached, so the initial check does not
        // rewrite SpeedUnit.
        RadioGroup rdbGrp1 = (RadioGroup)findViewById(R.id.rdbGp1);
        // The code is chosen by the button's label text, compared with fixed English strings; a
        // label matching none leaves SpeedUnit unchanged, so changing these labels in the layout
        // changes the mapping.
        rdbGrp1.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                cButton = (RadioButton) findViewById(checkedId);
                String selectedItem = (String) cButton.getText();
                if (selectedItem.equals("kph")) {Global.SpeedUnit = 0;};
                if (selectedItem.equals("mph")) {Global.SpeedUnit = 1;};
                if (selectedItem.equals("knots")) {Global.SpeedUnit = 2;};
            }
        });

        // Distance Unit
        distance_kilometers = (RadioButton) findViewById(R.id.radio_kilometers);
        distance_miles = (RadioButton) findViewById(R.id.radio_miles);
        distance_nautical_miles_meters = (RadioButton) findViewById(R.id.radio_nm_meters);
        distance_nautical_miles_feet = (RadioButton) findViewById(R.id.radio_nm_feet);

        // Distance codes 0..3 pick kilometers, miles, nautical miles with meters, and nautical
        // miles with feet.
        if (Global.DistanceUnit == 0) {distance_kilometers.toggle();};
        if (Global.DistanceUnit == 1) {distance_miles.toggle();};
        if (Global.DistanceUnit == 2) {distance_nautical_miles_meters.toggle();};
        if (Global.DistanceUnit == 3) {distance_nautical_miles_feet.toggle();};

        RadioGroup rdbGrp2 = (RadioGroup)findViewById(R.id.rdbGp2);
        // Same text-matching scheme; e.g. checking the button labelled "nautical miles / feet"
        // stores 3.
        rdbGrp2.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                cButton = (RadioButton) findViewById(checkedId);
                String selectedItem = (String) cButton.getText();
                if (selectedItem.equals("kilometers / meters")) {Global.DistanceUnit = 0;};
                if (selectedItem.equals("miles / feet")) {Global.DistanceUnit = 1;};
                if (selectedItem.equals("nautical miles / meters")) {Global.DistanceUnit = 2;};
                if (selectedItem.equals("nautical miles / feet")) {Global.DistanceUnit = 3;};
            }
        });

        // Altitude Unit
        altitude_meters = (RadioButton) findViewById(R.id.radio_alt_meters);
        altitude_feet = (RadioButton) findViewById(R.id.radio_alt_feet);

        // Altitude code 0 is meters and 1 is feet, matched on label text the same way.
        if (Global.AltitudeUnit == 0) {altitude_meters.toggle();};
        if (Global.AltitudeUnit == 1) {altitude_feet.toggle();};

        RadioGroup rdbGrp3 = (RadioGroup)findViewById(R.id.rdbGp3);
        rdbGrp3.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                cButton = (RadioButton) findViewById(checkedId);
                String selectedItem = (String) cButton.getText();
                if (selectedItem.equals("meters")) {Global.AltitudeUnit = 0;};
                if (selectedItem.equals("feet")) {Global.AltitudeUnit = 1;};
            }
        });

        // Heading Unit
        heading_true = (RadioButton) findViewById(R.id.radio_heading_true);
        heading_magnetic = (RadioButton) findViewById(R.id.radio_heading_magnetic);

        // Heading code 0 is true and 1 is magnetic.
        if (Global.HeadingUnit == 0) {heading_true.toggle();};
        if (Global.HeadingUnit == 1) {heading_magnetic.toggle();};

        RadioGroup rdbGrp4 = (RadioGroup)findViewById(R.id.rdbGp4);
        rdbGrp4.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                cButton = (RadioButton) findViewById(checkedId);
                String selectedItem = (String) cButton.getText();
                if (selectedItem.equals("true")) {Global.HeadingUnit = 0;};
                if (selectedItem.equals("magnetic")) {Global.HeadingUnit = 1;};
            }
        });


        // The scale checkbox is the same view whose label went through rs.rs above; it is flipped
        // once on load when scaleShow is set and then written from its checked state on each
        // click.
        CheckBox c = (CheckBox)findViewById(R.id.cfg_show_scale);
        if (Global.scaleShow == true) {c.toggle();};
        c.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Perform action on clicks, depending on whether it's now checked
                if (((CheckBox) v).isChecked()) {
                    Global.scaleShow = true;
                } else {
                    Global.scaleShow = false;
                }
            }
        });

    } //onCreate
} //cfg_units
