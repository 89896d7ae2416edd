/*
 * Builds the moving-map display settings screen: pointer look, map view options, the projected
 * line and range rings. Each control is seeded from a static field of Global and writes its
 * changes straight back there, while onStop and onDestroy persist the values via MySettings.
 * Labels are passed through rs.rs after inflation. Colors are picked in AmbilWarnaDialog2
 * callbacks. The pointer file is chosen in AndroidFileBrowser, and its result comes back to
 * onActivityResult through the browser's static gfn field.
 */
package VelreLia.Main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

 public class cfg_mm  extends Activity {	

    /**
     * Thirty labels, "Size 1" to "Size 30". The spinner position, 0 to 29, is the value stored in
     * Global.mmPointerSize.
     */
    private String[] array_spinner2;				// Pointer Sizes Spinner
	
	/**
	 * Held as fields rather than locals so the color dialog callbacks, which run later, can
	 * repaint the matching swatch.
	 */
	ImageView projectedLineColorSwatch=null;
	ImageView pointerColorSwatch=null;
	ImageView rangeRingsColorSwatch=null;

	/**
	 * Counter displays are kept as fields so each plus and minus handler can rewrite its number
	 * after changing the Global value.
	 */
	TextView projectedLineWidthText=null;
	TextView screenPositionText=null;

	TextView rangeRingsNumberText=null;
	TextView rangeRingsIntervalText=null;
	TextView rangeRingsWidthText=null;

    /**
     * Saving on both stop and destroy writes the settings whenever the screen leaves view, not
     * only at teardown.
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

    /**
     * onCreate only wires controls to Global; the writes to storage are left to the lifecycle
     * handlers.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
       super.onCreate(savedInstanceState);
       setContentView(R.layout.cfg_mm);

       // The pointer, file, compass and detailed-map controls sit inside this try. An exception
       // there is printed, and onCreate carries on with the projected-line and range-ring controls
       // below the catch, leaving any controls it had not yet reached unwired.
       try {

		setTitle(rs.rs((String) getTitle()));
	   	   
   		   // Pointer Color

		    final Button cfg_pointercolor = (Button) findViewById(R.id.cfg_pointercolor);
		    // Each label is looked up in rs.rs by its layout text and replaced with the result.
		    cfg_pointercolor.setText(rs.rs((String) cfg_pointercolor.getText()));

		    // Translate labels
		    CheckBox pointerSolidLabel=(CheckBox)findViewById(R.id.cfg_pointersolid);
		    pointerSolidLabel.setText(rs.rs((String) pointerSolidLabel.getText()));
		    TextView pointerSizeLabel=(TextView)findViewById(R.id.cfg_pointersize);
		    pointerSizeLabel.setText(rs.rs((String) pointerSizeLabel.getText()));
		    CheckBox detailedMapLabel=(CheckBox)findViewById(R.id.detailed_map);
		    detailedMapLabel.setText(rs.rs((String) detailedMapLabel.getText()));
		    CheckBox showProjLineLabel=(CheckBox)findViewById(R.id.cfg_showprojline);
		    showProjLineLabel.setText(rs.rs((String) showProjLineLabel.getText()));
		    TextView projLineWidthLabel=(TextView)findViewById(R.id.cfg_projlinewidth);
		    projLineWidthLabel.setText(rs.rs((String) projLineWidthLabel.getText()));
		    Button projLineColorButton=(Button)findViewById(R.id.cfg_projlinecolor);
		    projLineColorButton.setText(rs.rs((String) projLineColorButton.getText()));
		    CheckBox rangeRingsShowLabel=(CheckBox)findViewById(R.id.cfg_rr_show);
		    rangeRingsShowLabel.setText(rs.rs((String) rangeRingsShowLabel.getText()));
		    TextView rangeRingsNumberLabel=(TextView)findViewById(R.id.cfg_rr_number);
		    rangeRingsNumberLabel.setText(rs.rs((String) rangeRingsNumberLabel.getText()));
		    TextView rangeRingsIntervalLabel=(TextView)findViewById(R.id.cfg_rr_interval);
		    rangeRingsIntervalLabel.setText(rs.rs((String) rangeRingsIntervalLabel.getText()));
		    TextView rangeRingsWidthLabel=(TextView)findViewById(R.id.cfg_rr_linewidth);
		    rangeRingsWidthLabel.setText(rs.rs((String) rangeRingsWidthLabel.getText()));
		    Button rangeRingsColorButton=(Button)findViewById(R.id.cfg_rr_color);
		    rangeRingsColorButton.setText(rs.rs((String) rangeRingsColorButton.getText()));
		    CheckBox usePointerFileLabel=(CheckBox)findViewById(R.id.use_pointer_file);
		    usePointerFileLabel.setText(rs.rs((String) usePointerFileLabel.getText()));
		    CheckBox useCompassLabel=(CheckBox)findViewById(R.id.use_compass);
		    useCompassLabel.setText(rs.rs((String) useCompassLabel.getText()));
		    TextView lookAheadLabel=(TextView)findViewById(R.id.cfg_lookahead);
		    lookAheadLabel.setText(rs.rs((String) lookAheadLabel.getText()));

		    pointerColorSwatch = (ImageView) findViewById( R.id.cfg_pointercolor2 );
  			// The swatch shows the current color before any change; the handler below opens the
  			// picker seeded with the same value.
  			pointerColorSwatch.setBackgroundColor(Global.mmPointerColor);
		    
		    findViewById(R.id.cfg_pointercolor).setOnClickListener(new View.OnClickListener() {
	  			public void onClick(View v) {
	  				// cfg_mm.this is needed because a plain this here is the click listener, not
	  				// the activity the dialog needs.
	  				new AmbilWarnaDialog2(cfg_mm.this, Global.mmPointerColor, new AmbilWarnaDialog2.OnAmbilWarna2Listener() {
	  					public void onCancel(AmbilWarnaDialog2 dialog) {}
	  					// Only OK writes the new color into Global and repaints the swatch; cancel
	  					// leaves both as they were.
	  					public void onOk(AmbilWarnaDialog2 dialog, int color) {
	  						Global.mmPointerColor=color;
	  						pointerColorSwatch.setBackgroundColor(Global.mmPointerColor);
	  					}
	  				}).show();
	  			}});
		    
 		   // Pointer Solid
		    
	    	CheckBox cfg_pointersolid=(CheckBox)findViewById(R.id.cfg_pointersolid);
	    	cfg_pointersolid.setText(rs.rs(((String) cfg_pointersolid.getText())));
	    	
	    	// toggle flips the state the layout gives the box, so the box mirrors the flag when
	    	// the layout starts unchecked; the same holds for each checkbox below.
	    	if (Global.mmPointerSolid) cfg_pointersolid.toggle();
	    	
	    	cfg_pointersolid.setOnClickListener(new View.OnClickListener() {
	      			public void onClick(View v) {
	      				if( ((CheckBox) v).isChecked() ) Global.mmPointerSolid=true;
	      				else Global.mmPointerSolid=false;
	      			}});

	    // Pointer Size Spinner
			
			array_spinner2=new String[30];
			
			array_spinner2[0] = "Size 1";
			array_spinner2[1] = "Size 2";
			array_spinner2[2] = "Size 3";
			array_spinner2[3] = "Size 4";
			array_spinner2[4] = "Size 5";
			array_spinner2[5] = "Size 6";
			array_spinner2[6] = "Size 7";
			array_spinner2[7] = "Size 8";
			array_spinner2[8] = "Size 9";
			array_spinner2[9] = "Size 10";
			array_spinner2[10] = "Size 11";
			array_spinner2[11] = "Size 12";
			array_spinner2[12] = "Size 13";
			array_spinner2[13] = "Size 14";
			array_spinner2[14] = "Size 15";
			array_spinner2[15] = "Size 16";
			array_spinner2[16] = "Size 17";
			array_spinner2[17] = "Size 18";
			array_spinner2[18] = "Size 19";
			array_spinner2[19] = "Size 20";
			array_spinner2[20] = "Size 21";
			array_spinner2[21] = "Size 22";
			array_spinner2[22] = "Size 23";
			array_spinner2[23] = "Size 24";
			array_spinner2[24] = "Size 25";
			array_spinner2[25] = "Size 26";
			array_spinner2[26] = "Size 27";
			array_spinner2[27] = "Size 28";
			array_spinner2[28] = "Size 29";
			array_spinner2[29] = "Size 30";			
			
	    	final Spinner pointersize = (Spinner)findViewById(R.id.Spinner_pointer_size);
			ArrayAdapter adapter2 = new ArrayAdapter(this,R.layout.spinner_item, array_spinner2);
			pointersize.setAdapter(adapter2);
			
			// The stored size is used directly as the position, so it must lie in 0 to 29; "Size
			// 1" is position 0.
			pointersize.setSelection(Global.mmPointerSize);
			
			pointersize.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				// Stores the zero-based position, not the label text.
				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						                   int position, long id) { Global.mmPointerSize=position;  }
				@Override
				public void onNothingSelected(AdapterView<?> parent) { }
			});

			
 		// Use Pointer File

	    final CheckBox cfg_usepointerfile = (CheckBox)findViewById(R.id.use_pointer_file);
	    cfg_usepointerfile.setText(rs.rs(((String) cfg_usepointerfile.getText())));
	    if (Global.UsePointerFromFile) cfg_usepointerfile.toggle();
	    
	    cfg_usepointerfile.setOnClickListener(new View.OnClickListener() {
	    	 // Only the flag changes here; the file itself is picked with the button below and
	    	 // loaded in onActivityResult.
	    	 public void onClick(View v) { if( ((CheckBox) v).isChecked() ) Global.UsePointerFromFile=true;
	         else Global.UsePointerFromFile=false; } });

		// EditText showing Pointer File Name
		et_pointer_file = (EditText)findViewById(R.id.wpe_pointer_file);
		// Shows the stored pointer file name; onActivityResult replaces it after a pick.
		et_pointer_file.setText(Global.UserPointerFileName);
	    	
		// Button to select Pointer File
	    final Button wpe_button_pointer_file = (Button) findViewById(R.id.wpe_button_pointer_file);
	    wpe_button_pointer_file.setText(rs.rs((String) wpe_button_pointer_file.getText()));
	    wpe_button_pointer_file.setOnClickListener(new View.OnClickListener() { 
		   public void onClick(View v) { 

			// Call AndroidFileChooser
	  	    Intent myIntent = new Intent(Global.MapView.getContext(),AndroidFileBrowser.class);
	   		// The browser's type is set in its static field before the activity starts. Request
	   		// code 1 launches it for a result, and cfg_mm.this names the activity from inside the
	   		// listener.
	   		AndroidFileBrowser.FileType=12; 
	   		cfg_mm.this.startActivityForResult(myIntent,1); 
	   }});
	    	
 		// Screen Position

  		   // Increase Screen Position
	  	  	screenPositionText =(TextView) findViewById(R.id.cfg_lookahead2);
	  	   	// Screen position steps by one and is clamped to 0 to 5. Pressing plus at 5 gives 6,
	  	   	// which is set back to 5.
	  	   	screenPositionText.setText(Global.int2str(Global.mmScreenPosition));
  			
  		    findViewById(R.id.cfg_lookahead3).setOnClickListener(new View.OnClickListener() {
  			public void onClick(View v) { Global.mmScreenPosition++; if (Global.mmScreenPosition>5) Global.mmScreenPosition=5;
  			 screenPositionText.setText(Global.int2str(Global.mmScreenPosition)); } });

  		   // Decrease Screen Position
  		
		    findViewById(R.id.cfg_lookahead4).setOnClickListener(new View.OnClickListener() {
  			// The lower clamp keeps the value at 0 when minus is pressed at 0.
  			public void onClick(View v) { Global.mmScreenPosition--;  if (Global.mmScreenPosition<0) Global.mmScreenPosition=0;
  			 screenPositionText.setText(Global.int2str(Global.mmScreenPosition)); } });	    	
	    	
 		   // Show Compass
	    	
        final CheckBox cfg_usecompass=(CheckBox)findViewById(R.id.show_compass);
        cfg_usecompass.setText(rs.rs(((String) cfg_usecompass.getText())));
        if (Global.doDrawCompassMap) cfg_usecompass.toggle();
        
        cfg_usecompass.setOnClickListener(new View.OnClickListener() { 
        	public void onClick(View v) { 
   				// Decides whether a compass is drawn on the map. It is stored as doDrawCompassMap,
   				// separate from the hardware compass flag below.
   				if( ((CheckBox) v).isChecked() ) Global.doDrawCompassMap=true; 
   				else Global.doDrawCompassMap=false;
      			}});

		// Use Hardware Compass

	    final CheckBox cfg_usehardwarecompass = (CheckBox)findViewById(R.id.use_compass);
	    cfg_usehardwarecompass.setText(rs.rs(((String) cfg_usehardwarecompass.getText())));
	    if (Global.UseHardwareCompass) cfg_usehardwarecompass.toggle();

	    cfg_usehardwarecompass.setOnClickListener(new View.OnClickListener() {
	    	 public void onClick(View v) { if( ((CheckBox) v).isChecked() ) Global.UseHardwareCompass=true;
	         else Global.UseHardwareCompass=false; } });

			
 		   // Detailed Map 
	    
	        final CheckBox cfg_detailedmap=(CheckBox)findViewById(R.id.detailed_map);
	        cfg_detailedmap.setText(rs.rs(((String) cfg_detailedmap.getText())));
	        if (Global.AlwaysCheckMoreDetailedMap) cfg_detailedmap.toggle();
	        
	        cfg_detailedmap.setOnClickListener(new View.OnClickListener() { 
	        	public void onClick(View v) { 
	        		// The detailed-map flag is written on each click, following the box's new
	        		// checked state.
	        		if( ((CheckBox) v).isChecked() ) Global.AlwaysCheckMoreDetailedMap=true; 
	        		else Global.AlwaysCheckMoreDetailedMap=false;
	        	}});

	  } catch (Exception e) {
		// The exception is only printed, so the screen still opens.
		e.printStackTrace();
	  };

// Show Projected Line

		final CheckBox cfg_showprojline=(CheckBox)findViewById(R.id.cfg_showprojline);
		cfg_showprojline.setText(rs.rs(((String) cfg_showprojline.getText())));
		if (Global.mmShowProjectedLine) cfg_showprojline.toggle();
		
		cfg_showprojline.setOnClickListener(new View.OnClickListener() { 
	  			public void onClick(View v) { 
	  				if( ((CheckBox) v).isChecked() ) Global.mmShowProjectedLine=true; 
	  				else Global.mmShowProjectedLine=false;
	  		}});

		// Projected Line Width
		
  	 	projectedLineWidthText =(TextView) findViewById(R.id.cfg_projlinewidth2);
  	 	// Line width ranges from 1 to 50 in steps of one.
  	 	projectedLineWidthText.setText(Global.int2str(Global.mmProjectedLineWidth));    		
  		   // Plus
  		   final View cfg_projlinewidthplus = findViewById(R.id.cfg_projlinewidth3);
  		   cfg_projlinewidthplus.setOnClickListener(new View.OnClickListener() { 
  			   public void onClick(View v) { Global.mmProjectedLineWidth++; 
  			   // Upper clamp: 50 plus one gives 51, which is reset to 50.
  			   if (Global.mmProjectedLineWidth>50) Global.mmProjectedLineWidth=50; 
  			   projectedLineWidthText.setText(Global.int2str(Global.mmProjectedLineWidth)); }});

  		   // Minus
  		   final View cfg_projlinewidthminus = findViewById(R.id.cfg_projlinewidth4);
  		   cfg_projlinewidthminus.setOnClickListener(new View.OnClickListener() { 
  			   public void onClick(View v) { Global.mmProjectedLineWidth--; 
  			   // Lower clamp: 1 minus one gives 0, which is reset to 1.
  			   if (Global.mmProjectedLineWidth<1) Global.mmProjectedLineWidth=1; 
  			   projectedLineWidthText.setText(Global.int2str(Global.mmProjectedLineWidth)); }});

		// Projected Line Color

	    projectedLineColorSwatch = (ImageView) findViewById( R.id.cfg_projlinecolor2 );
	    projectedLineColorSwatch.setBackgroundColor(Global.mmProjectedLineColor);
	    
	    findViewById(R.id.cfg_projlinecolor).setOnClickListener(new View.OnClickListener() {
  			public void onClick(View v) {
  				// The picker is seeded with the current projected-line color. OK stores the pick
  				// and repaints the swatch; cancel changes nothing.
  				new AmbilWarnaDialog2(cfg_mm.this, Global.mmProjectedLineColor, new AmbilWarnaDialog2.OnAmbilWarna2Listener() {
  					public void onCancel(AmbilWarnaDialog2 dialog) {}
  					public void onOk(AmbilWarnaDialog2 dialog, int color) {
  						Global.mmProjectedLineColor=color;
  						projectedLineColorSwatch.setBackgroundColor(Global.mmProjectedLineColor);
  					}
  				}).show();
  			}});

//  	   Range Rings Menu
	    
	    	// Show Range Rings
	    
		    final CheckBox cfg_rr_show = (CheckBox) findViewById(R.id.cfg_rr_show);
		    // This box mirrors DrawRangeRings in the same way as the checkboxes above.
		    if (Global.DrawRangeRings) cfg_rr_show.toggle();
		    cfg_rr_show.setOnClickListener(new View.OnClickListener() { 
		    	 public void onClick(View v) { if( ((CheckBox) v).isChecked() ) Global.DrawRangeRings=true;
		         else Global.DrawRangeRings=false; } });
		    
		    // Number of Rings
		    	    	
		    rangeRingsNumberText =(TextView) findViewById(R.id.cfg_rr_number2);
  		    // The ring count ranges from 1 to 50, with the same clamping as the line width.
  		    rangeRingsNumberText.setText(Global.int2str(Global.RangeRingsNumber));
 		
	  		// Plus
	  		final View cfg_rr_number_plus = findViewById(R.id.cfg_rr_number3);
	  		cfg_rr_number_plus.setOnClickListener(new View.OnClickListener() { 
	  			public void onClick(View v) { Global.RangeRingsNumber++; 
	  			if (Global.RangeRingsNumber>50) Global.RangeRingsNumber=50; 
	  			rangeRingsNumberText.setText(Global.int2str(Global.RangeRingsNumber)); }});

	  		// Minus
	  		final View cfg_rr_number_minus = findViewById(R.id.cfg_rr_number4);
	  		cfg_rr_number_minus.setOnClickListener(new View.OnClickListener() { 
	  			public void onClick(View v) { Global.RangeRingsNumber--;  
	  			if (Global.RangeRingsNumber<1) Global.RangeRingsNumber=1; 
	  			rangeRingsNumberText.setText(Global.int2str(Global.RangeRingsNumber));  }});

		    // Interval/Radius
	  		
			rangeRingsIntervalText =(TextView) findViewById(R.id.cfg_rr_interval2);
				// The interval moves in steps of 10 or 100, and only the lower bound of 0 is
				// enforced.
				rangeRingsIntervalText.setText(Global.int2str(Global.RangeRingsInterval));   
			    
			// Plus
			final View cfg_rr_distance_plus = findViewById(R.id.cfg_rr_interval3);
			cfg_rr_distance_plus.setOnClickListener(new View.OnClickListener() { 
				// No cap is applied when adding, so for example 990 becomes 1000.
				public void onClick(View v) { Global.RangeRingsInterval+=10; 
				rangeRingsIntervalText.setText(Global.int2str(Global.RangeRingsInterval)); }});

			// Minus
			final View cfg_rr_distance_minus = findViewById(R.id.cfg_rr_interval4);
			cfg_rr_distance_minus.setOnClickListener(new View.OnClickListener() { public void onClick(View v) { 
				// Minus 10 at 5 gives -5, which is set to 0.
				Global.RangeRingsInterval-=10;  if (Global.RangeRingsInterval<0) Global.RangeRingsInterval=0; 
				rangeRingsIntervalText.setText(Global.int2str(Global.RangeRingsInterval));  }});

			// Plus 100
			final View cfg_rr_distance_plus100 = findViewById(R.id.cfg_rr_interval5);
			cfg_rr_distance_plus100.setOnClickListener(new View.OnClickListener() { 
				public void onClick(View v) {
					// As with plus 10, no cap is applied: 950 becomes 1050.
					Global.RangeRingsInterval+=100; 
				            rangeRingsIntervalText.setText(Global.int2str(Global.RangeRingsInterval)); }});

			// Minus 100
			final View cfg_rr_distance_minus100 = findViewById(R.id.cfg_rr_interval6);
			cfg_rr_distance_minus100.setOnClickListener(new View.OnClickListener() { 
				public void onClick(View v) {
					Global.RangeRingsInterval-=100;
					// Example: 60 minus 100 gives -40, which is clamped to 0.
					if (Global.RangeRingsInterval<0) Global.RangeRingsInterval=0; 
					            rangeRingsIntervalText.setText(Global.int2str(Global.RangeRingsInterval));  }});

			    // Line Width
	  		
				rangeRingsWidthText =(TextView) findViewById(R.id.cfg_rr_linewidth2);
	  		    // The ring line width uses the same 1 to 50 range and clamping as the projected
	  		    // line.
	  		    rangeRingsWidthText.setText(Global.int2str(Global.RangeRingsWidth));
	  		    
		  		// Plus
		  		final View cfg_rr_linewidth_plus = findViewById(R.id.cfg_rr_linewidth3);
		  		cfg_rr_linewidth_plus.setOnClickListener(new View.OnClickListener() { 
		  			public void onClick(View v) { Global.RangeRingsWidth++; 
		  			if (Global.RangeRingsWidth>50) Global.RangeRingsWidth=50; 
		  			rangeRingsWidthText.setText(Global.int2str(Global.RangeRingsWidth)); }});

		  		// Minus
		  		final View cfg_rr_linewidth_minus = findViewById(R.id.cfg_rr_linewidth4);
		  		cfg_rr_linewidth_minus.setOnClickListener(new View.OnClickListener() { 
		  			public void onClick(View v) { Global.RangeRingsWidth--;  
		  			if (Global.RangeRingsWidth<1) Global.RangeRingsWidth=1; 
		  			rangeRingsWidthText.setText(Global.int2str(Global.RangeRingsWidth));  }});
	    	
		  	// Range Rings Color

			    rangeRingsColorSwatch = (ImageView) findViewById( R.id.cfg_rr_color2 );
	  			rangeRingsColorSwatch.setBackgroundColor(Global.RangeRingsColor);
			    
			    findViewById(R.id.cfg_rr_color).setOnClickListener(new View.OnClickListener() {
		  			public void onClick(View v) {
		  				// Same picker flow for the range-ring color: OK stores the color and
		  				// repaints the swatch, and cancel leaves it unchanged.
		  				new AmbilWarnaDialog2(cfg_mm.this, Global.RangeRingsColor, new AmbilWarnaDialog2.OnAmbilWarna2Listener() {
		  					public void onCancel(AmbilWarnaDialog2 dialog) {}
		  					public void onOk(AmbilWarnaDialog2 dialog, int color) {
		  						Global.RangeRingsColor=color;
		  						rangeRingsColorSwatch.setBackgroundColor(Global.RangeRingsColor);
		  					}
		  				}).show();
		  			}});

  }

  /**
   * Kept as a field so onActivityResult, which runs after the browser closes, can show the chosen
   * name.
   */
  EditText et_pointer_file;

  /**
   * Neither the request code nor the result code is checked; a non-null AndroidFileBrowser.gfn is
   * taken as the chosen file.
   */
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if ( AndroidFileBrowser.gfn!=null )
		{
				// The name is shown, stored in Global and loaded at once through
				// Global.LoadPointerFile.
				et_pointer_file.setText(AndroidFileBrowser.gfn);
		        Global.UserPointerFileName=AndroidFileBrowser.gfn;
		        Global.LoadPointerFile(Global.UserPointerFileName);
		}
	}  
}
