/*
 * Lets the user pick the GPS source, either the built-in receiver or one paired Bluetooth device,
 * and toggle two GPS-related flags held in Global. onCreate calls doCreate2, which records the GPS
 * type at open, refreshes the paired-device list, fills the spinner and wires each control to
 * write straight into Global. The Bluetooth button asks for BLUETOOTH_CONNECT with request code
 * 999, and onRequestPermissionsResult answers that code by rebuilding the list. onStop and
 * onDestroy persist the settings through MySettings.
 */
package VelreLia.Main;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

 public class cfg_gps  extends Activity {

	Spinner gpstype;
	/**
	 * Each new spinner choice is compared with this value, so the restart message appears only
	 * when the chosen type differs from the one active when the screen opened.
	 */
	private String GpsTypeStringAtOpen="";

    /**
     * Saving here as well as in onDestroy writes the settings each time the screen leaves view,
     * not only when it is torn down.
     */
    @Override
    public void onStop()
    {
       super.onStop();
       MySettings.SaveConfiguration();  
       MySettings.SaveCurrentState();
    }

    @Override
    public void onDestroy()
    {
       super.onDestroy();
       MySettings.SaveConfiguration();  
       MySettings.SaveCurrentState();
    }
	

	// Request BT Permission
	 public void getBluetoothPermission() {

		// On API 31 and above BLUETOOTH_CONNECT is a runtime permission. When it is missing, the
		// request goes out with code 999, which onRequestPermissionsResult matches. Below API 31,
		// or when it is already granted, only a message is shown.
		if (Build.VERSION.SDK_INT >= 31 && ContextCompat.checkSelfPermission(this, android.Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
			if (Build.VERSION.SDK_INT >= 31) {
				final List<String> missingPermission = new ArrayList<String>();
				if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
					missingPermission.add(android.Manifest.permission.BLUETOOTH_CONNECT);
				}
				if (!missingPermission.isEmpty()) {
					ActivityCompat.requestPermissions(this, missingPermission.toArray(new String[missingPermission.size()]), 999);
				}
			}
		} else {
			Global.MainViewMessage(rs.rs("Permission has been Allowed."));
		}
	}

	 /**
	  * Spinner entries: index 0 is the internal receiver and index i+1 is the i-th paired device
	  * name from Global.
	  */
	 private String[] array_spinner1;

	 public void FindBluetoothGPS() {

		 // When BLUETOOTH_CONNECT is not granted on API 31 or later, the paired-device lookup is
		 // skipped, so the Global list keeps whatever it held before.
		 if (Build.VERSION.SDK_INT >= 31) {
				if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED) {
					BluetoothGpsManager.btFindPairedDevices();
				}
		 } else {
				BluetoothGpsManager.btFindPairedDevices();
		 }

	 }

	 public void AddGPStypes() {

			// Sized from Global's device count plus one. With 2 paired devices the array holds 3
			// entries: "Internal GPS" followed by both names.
			array_spinner1=new String[Global.NumPairedBluetoothDevices+1];
			array_spinner1[0] = "Internal GPS";
			for(int i=0; i < Global.NumPairedBluetoothDevices;i++) {
				array_spinner1[i+1] = Global.PairedBluetoothDevices[i];
			}


			gpstype = (Spinner)findViewById(R.id.spinner_gpstype);
			ArrayAdapter adapter = new ArrayAdapter(this, R.layout.spinner_item, array_spinner1);
			gpstype.setAdapter(adapter);

			// Starts on the internal receiver; callers move the selection to a stored type
			// afterwards.
			gpstype.setSelection(0);
  }



  @Override
  public void onCreate(Bundle savedInstanceState) {
     super.onCreate(savedInstanceState);
     setContentView(R.layout.cfg_gps);

	setTitle(rs.rs((String) getTitle()));
	doCreate2();
  }

  public void doCreate2(){
	  // Find Bluetooth GPS
	  GpsTypeStringAtOpen=Global.GpsTypeString;

		TextView txtgps = (TextView) findViewById(R.id.text_gpstype);
		txtgps.setText(rs.rs("Select GPS Type (Internal or Bluetooth)"));

		// Order matters: the lookup runs before AddGPStypes reads the device count and names from
		// Global.
		FindBluetoothGPS();
		AddGPStypes();

		// If the stored type matches no entry, for instance a device that is no longer paired, the
		// selection stays at index 0.
		for(int i=0; i < Global.NumPairedBluetoothDevices+1 ;i++) {
			if(Global.GpsTypeString.equals(array_spinner1[i])){
				gpstype.setSelection(i);
			}
		}


		gpstype.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
					// The position indexes array_spinner1, so the stored value is the entry's
					// text, and it is saved immediately through SaveGpsType.
					Global.GpsTypeString=array_spinner1[position];
					if(!GpsTypeStringAtOpen.equals(Global.GpsTypeString)){
						Global.MainViewMessage(rs.rs("Quit VelreLia and restart for GPS change."));
					}
					MySettings.SaveGpsType();

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

	    CheckBox altGeoid=(CheckBox)findViewById(R.id.cfg_doAltitudeGeoidFix);
	    altGeoid.setText(rs.rs(((String) altGeoid.getText())));

	    // toggle flips whatever state the layout gives the box, so the box mirrors the flag when
	    // the layout starts unchecked.
	    if (Global.doAltitudeGeoidFix) altGeoid.toggle();

	    altGeoid.setOnClickListener(new View.OnClickListener() {
  			public void onClick(View v) {
  				// The geoid flag only changes in Global here; no save call follows, unlike the
  				// north-pointer box below.
  				if( ((CheckBox) v).isChecked() ) Global.doAltitudeGeoidFix=true;
  				else Global.doAltitudeGeoidFix=false;
  			}});

	    CheckBox showNorthPointer=(CheckBox)findViewById(R.id.cfg_doNorthPointerFix);
	    showNorthPointer.setText(rs.rs(((String) showNorthPointer.getText())));

	    if (Global.doNorthPointerFix) showNorthPointer.toggle();

	    showNorthPointer.setOnClickListener(new View.OnClickListener() {
  			public void onClick(View v) {
  				if( ((CheckBox) v).isChecked() ) Global.doNorthPointerFix=true;
  				else Global.doNorthPointerFix=false;
  				MySettings.SaveNorthPointerFix();
  			}});




	    // Pressing this only requests the permission; the list refresh happens in
	    // onRequestPermissionsResult once the permission is granted.
	    final Button cfg_useBluetoothGPS = (Button) findViewById(R.id.cfg_useBluetoothGPS);
	    cfg_useBluetoothGPS.setText(rs.rs(((String) cfg_useBluetoothGPS.getText())));
		final TextView mTxtOfInfo6 = (TextView) findViewById(R.id.cfg_useBluetoothGPS_text);
		mTxtOfInfo6.setText(rs.rs(((String) mTxtOfInfo6.getText())));
		cfg_useBluetoothGPS.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getBluetoothPermission();
			}
		});

}
  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
	  if (requestCode == 999) {
			int num = grantResults.length;
			// Only one permission is requested, so exactly one result is expected. Rebuilding the
			// adapter resets the spinner to entry 0, so the GPS type held at open is selected again.
			if (num > 0 && num == 1) {
				if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					// Permission granted
					FindBluetoothGPS();
					AddGPStypes();
					for(int i=0; i < Global.NumPairedBluetoothDevices+1 ;i++) {
						if(GpsTypeStringAtOpen.equals(array_spinner1[i])) gpstype.setSelection(i);
					}
				}
			}
		}
  }


}
