/*
 * Projects a new waypoint from an existing one, using the source index and list position that
 * wpList passes in the starting intent. When the project button is pressed, the form's name,
 * bearing and distance are checked in turn, and the first empty field stops the action with a
 * toast. The bearing may be corrected to magnetic for today's date at the source position. The
 * distance is scaled by the chosen unit, and the destination point is solved with spherical
 * formulas, with latitudes scaled through their tangent by Re squared on the way in and out. The
 * new waypoint is created and named, and its index and the original list position are returned
 * with result code 1; cancel returns the source index with code 0.
 */
package VelreLia.Main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.Time;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

public class wpProject extends Activity {
	
	
	  /**
	   * Stays -1 when the intent carries no extras, and that -1 is then passed to cLib for the
	   * name and the coordinates.
	   */
	  int wpe_wpindex = -1;
	  int wpe_listposition = -1;
	  EditText toNameEdit;
	  EditText bearingEdit;
	  EditText distanceEdit;
	  RadioGroup bearingUnitGroup;
	  RadioGroup distanceUnitGroup;
	  Time time;
	  String inputText;

  

	  public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.wpproject);

			// retrieve from wplist.java
			Bundle extras = getIntent().getExtras();
			if (extras != null) {
				wpe_wpindex = extras.getInt("0");
				// Not used here beyond being echoed back in both results, so wpList can find the
				// source row again.
				wpe_listposition = extras.getInt("1");
			}
			
	       	setTitle(rs.rs((String) getTitle()));

	       	TextView label = (TextView) findViewById(R.id.wpp_label_fromwp);
	       	label.setText(rs.rs((String) label.getText()));				    	
	       	label = (TextView) findViewById(R.id.wpp_fromname);
	       	label.setText(cLib.wpGetName(wpe_wpindex));				    	

	       	label = (TextView) findViewById(R.id.wpp_label_towp);
	       	label.setText(rs.rs((String) label.getText()));				    		    	
	       	label = (TextView) findViewById(R.id.wpp_label_bearing);
	       	label.setText(rs.rs((String) label.getText()));		
	       	label = (TextView) findViewById(R.id.wpp_label_distance);
	       	label.setText(rs.rs((String) label.getText()));		
			toNameEdit = (EditText)  findViewById(R.id.wpp_toname);
			bearingEdit = (EditText)  findViewById(R.id.wpp_bearing);
			distanceEdit = (EditText)  findViewById(R.id.wpp_distance);
			bearingUnitGroup  = (RadioGroup) findViewById(R.id.wpp_radio_bearingunit);
			distanceUnitGroup  = (RadioGroup) findViewById(R.id.wpp_radio_distanceunit);
			Button btnProject = (Button)  findViewById(R.id.wpp_project);
			btnProject.setText(rs.rs((String) btnProject.getText()));				
			Button btnCancel = (Button)  findViewById(R.id.wpp_cancel);
			btnCancel.setText(rs.rs((String) btnCancel.getText()));				
			
			// add set event handler when project button is clicked
	        btnProject.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {

				inputText = toNameEdit.getText().toString();
				if (inputText.length()==0) {
					Context context = wpProject.this;
					String textx = rs.rs("Waypoint Name must be entered.");
					int duration = Toast.LENGTH_LONG;
					Toast toast = Toast.makeText(context, textx, duration);
					toast.show();
					return;					
				}
				String toName = inputText;
				
				inputText = bearingEdit.getText().toString();
				if (inputText.length()==0) {
					Context context = wpProject.this;
					String textx = rs.rs("Bearing must be entered.");
					int duration = Toast.LENGTH_LONG;
					Toast toast = Toast.makeText(context, textx, duration);
					toast.show();
					return;					
				}
				// The text is known to be non-empty here, but it is passed to Global.Value without
				// any further check.
				Double bearing = Global.Value(inputText);
				
				inputText = distanceEdit.getText().toString();
				if (inputText.length()==0) {
					Context context = wpProject.this;
					String textx = rs.rs("Distance must be entered.");
					int duration = Toast.LENGTH_LONG;
					Toast toast = Toast.makeText(context, textx, duration);
					toast.show();
					return;					
				}
				Double distance = Global.Value(inputText);
				
				double wplat = cLib.wpGetLat(wpe_wpindex);
				double wplon = cLib.wpGetLon(wpe_wpindex);

				// magnetic bearing
				   int i = bearingUnitGroup.indexOfChild(findViewById(bearingUnitGroup.getCheckedRadioButtonId()));
			       // Position 1 in the bearing radio group is the magnetic choice; any other
			       // position keeps the bearing as entered.
			       if (i==1) {
		 				// Android Time counts months from 0, hence the month + 1 passed to
		 				// getMagVar.
		 				time = new Time("gmt");
						time.setToNow();
			       	    double magnvar = cLib.getMagVar(time.year, (time.month + 1), time.monthDay, wplat, wplon);
			       	    // A variation of -777.0 leaves the bearing unchanged.
			       	    if (magnvar != -777.0) {
			       	    	bearing = bearing + magnvar;
				       		// Wraps the corrected bearing into [0, 360); for example, 355 plus a
				       		// variation of 10 gives 365, which becomes 5.
				       		if (bearing < 0.0)  bearing=bearing+360.0;
				       		if (bearing >= 360.0) bearing=bearing-360.0;		       	    	
			       	    }
			       }
			       

			       // convert distances to nautical miles
			       i = distanceUnitGroup.indexOfChild(findViewById(distanceUnitGroup.getCheckedRadioButtonId()));
			       // The radio position selects a multiplier; position 4 keeps the value as is,
			       // and any other position leaves the distance unscaled.
			       if (i==0) distance = distance * 0.000539956803;
			       if (i==1) distance = distance * 0.539956803;
			       if (i==2) distance = distance * 0.000164579;
			       if (i==3) distance = distance * 0.868976;
			       if (i==4) distance = distance * 1;
			       

	        	   // angular distance in radians
	        	   double angularDistance = distance * 3.14159265358 / 10800.0;
	        	   
		  	       // convert to rads
		  	       Double wlat =  wplat / 57.29577951308232;
		  	       // Longitude is kept in radians here, and its sign is flipped inside the formula
		  	       // at 722 and flipped back at 726.
		  	       Double wlon = wplon / 57.29577951308232;
		  	       Double rbr = bearing / 57.29577951308232;
		  	       double Re = 0.9966471893352525;
		  	     
		  	       // Scales the latitude's tangent by Re squared before the spherical step; the
		  	       // step at 724 divides it back out.
		  	       wlat = Math.atan(Math.tan(wlat)*Re*Re);
		  	       double lat1 = Math.asin(Math.sin(wlat) * Math.cos(angularDistance) + Math.cos(wlat) * Math.sin(angularDistance) * Math.cos(rbr));
		  	       // Longitude offset of the destination; it is positive for eastward bearings
		  	       // such as 90 degrees.
		  	       Double lon1 = Math.atan2(Math.sin(rbr) * Math.sin(angularDistance) * Math.cos(wlat), Math.cos(angularDistance) - Math.sin(wlat) * Math.sin(lat1));
		  	       // Wraps -wlon - lon1 into [-pi, pi); for example, wlon 0 and lon1 0.1 give
		  	       // -0.1, which 726 negates to +0.1 rad, east of the source.
		  	       Double lon1b = mod2((-wlon - lon1 + 3.14159265358), (2*3.14159265358)) - 3.14159265358;
		  	       
		  	      lat1 = Math.atan(Math.tan(lat1) / Re/Re);
		  	       
				int newIndex = wpUnit.createWaypoint2(lat1*57.29577951308232, -lon1b*57.29577951308232, -777.0, "", Global.getDelphiTimeLocal());				
				
				// A negative index from createWaypoint2 skips naming, but it is still returned in
				// the result below.
				if (newIndex > -1) {
					 cLib.wpSetWaypointName(newIndex, toName);
				}
				
				// let user know
				Context context = wpProject.this;
				String textx = rs.rs("Waypoint Projected");
				int duration = Toast.LENGTH_LONG;
				Toast toast = Toast.makeText(context, textx, duration);
				toast.show();
								
				// return the new waypoint and list position to the main screen			
				Bundle b = new Bundle();
				// newIndex becomes the index that wpList inserts below the source row.
				b.putInt("0", newIndex);
				b.putInt("1", wpe_listposition);
				Intent myIntent = new Intent();
				myIntent.putExtras(b);			    		
				// wpList only inserts a row for request code 2 when the result code is 1.
				setResult(1,myIntent);
				wpProject.this.finish();				
			
			}
			});
			
			Button cancelButton = (Button) findViewById(R.id.wpp_cancel);
			cancelButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
				
					// return active wp and list position to the main screen			
					Bundle b = new Bundle();
					b.putInt("0", wpe_wpindex);
					b.putInt("1", wpe_listposition);
					Intent myIntent = new Intent();
					myIntent.putExtras(b);			    		
				    // Result code 0 makes wpList leave its list untouched.
				    setResult(0,myIntent);
					wpProject.this.finish();				
				
				
				}});

	  }

	  /**
	   * Floating remainder of x by y that lands in [0, y) for positive y; for example, x = -1 and
	   * y = 6.28 give 5.28, and x = 7 gives 0.72. An exact negative multiple, such as x = -y,
	   * returns y rather than 0.
	   */
	  double mod2(double x, double y)
	  {
	 	 if (x >= 0) {
			return x - y*(long)(x/y);
	   	 }
		return x + y*((long)(-x/y) + 1);
	  }
	 
}
