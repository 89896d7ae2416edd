/*
 * Drives the general settings screen: it translates each label through rs.rs, binds four
 * checkboxes to flags in Global, lets the user pick three folders and a code page for data files,
 * and writes the results back through MySettings. The three folder buttons share one FolderPicker
 * field and the PathType field, which each button sets just before it builds a picker, so onClick,
 * reached through the picker, knows which path to replace. A new map folder is pushed to the
 * native library, indexed through the handler's messages 2, 3 and 4, and the recent map list is
 * emptied; a new data folder is accepted only after a test file can be opened in it. Settings are
 * saved again whenever the screen stops or is destroyed.
 */
package VelreLia.Main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The activity is passed to each FolderPicker both as context and as the
 * DialogInterface.OnClickListener, and onClick below is that listener method.
 */
public class cfg_general extends Activity implements DialogInterface.OnClickListener
{
	private String[] array_spinner2;
	/**
	 * Set by each folder button right before its picker is built and read again in onClick; a
	 * value other than 0, 1 or 5 skips all three branches there but still saves the paths.
	 */
	private int PathType = 0; // 0 = Map Path, 5 = Second Map Path, 1 = Data File Path
	/**
	 * Replaced on every folder button click, so onClick reads the chosen path from whichever
	 * picker was built last.
	 */
	private FolderPicker mFolderDialog;
	
	/**
	 * Saving here as well as in onDestroy covers the case where Android ends the process after
	 * onStop without calling onDestroy; both methods make the same two saves.
	 */
	@Override
	public void onStop()
	{
	    super.onStop();
	    MySettings.SaveConfiguration();
	    MySettings.SaveCurrentState();			//Keep track of where Velrelia is for Saving Current Position
	}
	   
	@Override
	public void onDestroy()
	{
	    super.onDestroy();
	    MySettings.SaveConfiguration();
	    MySettings.SaveCurrentState();			//Keep track of where Velrelia is for Saving Current Position
	} 
	
    /**
     * Handler() with no Looper binds to the thread that creates the activity, so these messages
     * are handled on the UI thread, where Toast and MapSearch.IndexMaps2 are called.
     */
    private Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg) 
        {
            // The codes are tested separately: 2 shows the start toast, 3 runs the indexing and 4
            // shows the done toast; any other code does nothing here.
            if (msg.what == 2)
            	Toast.makeText(cfg_general.this, rs.rs("Indexing Maps"), Toast.LENGTH_SHORT).show();

            if (msg.what == 3)
                MapSearch.IndexMaps2();
            
            if (msg.what == 4)
            	Toast.makeText(cfg_general.this, rs.rs("Maps Indexed"), Toast.LENGTH_SHORT).show();
 
           super.handleMessage(msg);
        }
        
    };

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cfg_general);
		// The layout title is used as the translation key; the cast throws ClassCastException if
		// getTitle returns a CharSequence that is not a String.
		setTitle(rs.rs((String) getTitle()));

		Button mButton1;
        CheckBox mCheckBox1;
        TextView mTextView2;
        
    	// Translate the form items
    	mCheckBox1 = (CheckBox) findViewById(R.id.wakelockon);
    	mCheckBox1.setText(rs.rs((String) mCheckBox1.getText()));
    	
		// Translate the form items
		mButton1 = (Button) findViewById(R.id.map_file_path1);
		mButton1.setText(rs.rs((String) mButton1.getText()));

		// Translate the form items
		mButton1 = (Button) findViewById(R.id.map_file_path12);
		mButton1.setText(rs.rs((String) mButton1.getText()));

		// Translate the form items
		mButton1 = (Button) findViewById(R.id.data_file_path1);
		mButton1.setText(rs.rs((String) mButton1.getText()));

		// Translate the form items
		mCheckBox1 = (CheckBox) findViewById(R.id.button_vibrate);
		mCheckBox1.setText(rs.rs((String) mCheckBox1.getText()));
		
		// toggle flips the box, so it matches Global only when the layout starts the box
		// unchecked; the same holds for the other three boxes.
		if (Global.ButtonVibrate == true) mCheckBox1.toggle();
        // Each click writes Global at once; this screen calls MySettings only in onStop, onDestroy
        // and onClick.
        mCheckBox1.setOnClickListener(new View.OnClickListener() 
        {
            public void onClick(View v) 
            {
                if (((CheckBox) v).isChecked()) 
                {
                    Global.ButtonVibrate = true; 
                } 
                else 
                {
                	Global.ButtonVibrate = false; 
                }
            }
        });

		// Translate the form items
		mCheckBox1 = (CheckBox) findViewById(R.id.index_maps_start);
		mCheckBox1.setText(rs.rs((String) mCheckBox1.getText()));
		
		if (Global.IndexMapsStart == true)
			mCheckBox1.toggle();

        mCheckBox1.setOnClickListener(new View.OnClickListener() 
        {
            public void onClick(View v) 
            {
                if (((CheckBox) v).isChecked()) 
                	Global.IndexMapsStart = true;
                else 
                	Global.IndexMapsStart = false;
            }
        });

		// Translate the form items
		mCheckBox1 = (CheckBox) findViewById(R.id.check_updates);
		mCheckBox1.setText(rs.rs((String) mCheckBox1.getText()));
		
		if (Global.CheckUpdates == true)
			mCheckBox1.toggle();

        mCheckBox1.setOnClickListener(new View.OnClickListener() 
        {
            public void onClick(View v) 
            {
                if (((CheckBox) v).isChecked()) 
                	Global.CheckUpdates = true;
                else 
                	Global.CheckUpdates = false;
            }
        });

        mCheckBox1 = (CheckBox) findViewById(R.id.wakelockon);
        if (Global.cfgWakeLockOn == true) mCheckBox1.toggle();
        mCheckBox1.setOnClickListener(new View.OnClickListener() 
        {
            public void onClick(View v) 
            {
                if (((CheckBox) v).isChecked()) 
                {
                    Global.cfgWakeLockOn = true;		//Use a Wake Lock
                    // Besides the flag, Main's handler is sent 330 when the box is checked and 331
                    // when it is cleared.
                    Main.messageHandler.sendEmptyMessage(330);
                } 
                else 
                {
                	Global.cfgWakeLockOn = false; 		//Don't use a Wake Lock
                    Main.messageHandler.sendEmptyMessage(331);
                }
            }
        });

        mTextView2 = (TextView) findViewById(R.id.map_file_path2);
		mTextView2.setText(rs.rs((String) mTextView2.getText()));
		mTextView2.setText(Global.MapFilePath);

		final View vmap_file_path = findViewById(R.id.map_file_path1);
		vmap_file_path.setOnClickListener(new View.OnClickListener()
	                {
	                    public void onClick(View v)
	                    {
	                    	PathType = 0;
	                    	mFolderDialog = new FolderPicker(cfg_general.this, cfg_general.this, 0, PathType);
	                    	
	            			DisplayMetrics displaymetrics = new DisplayMetrics();
	            			getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
	            			int dialogheight = displaymetrics.heightPixels;
	            			int dialogwidth = displaymetrics.widthPixels;
	            			// The border is 50 density-independent pixels in pixels: at Density
	            			// 2.0 it is 100, so on a 1080 by 1920 screen the picker is laid out
	            			// 980 by 1820; only this first picker is resized, the other two keep
	            			// their default size.
	            			final int dialogborder = (int)(Global.Density * 50.0f);
	            			mFolderDialog.getWindow().setLayout(dialogwidth - dialogborder, dialogheight - dialogborder);
	
	            			mFolderDialog.show();
	                    }
	                });        

        mTextView2 = (TextView) findViewById(R.id.map_file_path22);
		mTextView2.setText(rs.rs((String) mTextView2.getText()));
		mTextView2.setText(Global.MapFilePath2);

		final View vmap_file_path2 = findViewById(R.id.map_file_path12);
		vmap_file_path2.setOnClickListener(new View.OnClickListener()
	                {
	                    public void onClick(View v)
	                    {
	                    	// The second map folder uses PathType 5, which onClick handles like
	                    	// the first map folder but stores in MapFilePath2.
	                    	PathType = 5;
	                    	mFolderDialog = new FolderPicker(cfg_general.this, cfg_general.this, 0, PathType);
	                    	mFolderDialog.show();
	                    }
	                });        

		mTextView2 = (TextView) findViewById(R.id.data_file_path2);
		mTextView2.setText(rs.rs((String) mTextView2.getText()));
		mTextView2.setText(Global.DataFilePath);
		
		// Choose the Data File Path
		final View vdata_file_path = findViewById(R.id.data_file_path1);
		vdata_file_path.setOnClickListener(new View.OnClickListener()
	                {
	                    public void onClick(View v)
	                    {
	                    	PathType = 1;
	                    	mFolderDialog = new FolderPicker(cfg_general.this, cfg_general.this, 0, PathType);
	                    	mFolderDialog.show();
	                    }
	                });        

		/* Get the Code Page from the list
	     * define a spinner to get the code page
	     * populate it with array_spinner2 and a spinner listener
	     */
		TextView mText;
		mText = (TextView) findViewById(R.id.text_codepage);
		mText.setText(rs.rs("Select Character set Code Page for Data Files"));
	    // Fourteen entries; the loop below depends on this count, and the full text of the chosen
	    // entry is what gets stored as the setting.
	    this.array_spinner2 = new String[14];
	    this.array_spinner2[0] = "Windows CP1250 - Central and East European Latin";
	    this.array_spinner2[1] = "Windows CP1251 - Cyrillic";
	    this.array_spinner2[2] = "Windows CP1252 - West European Latin";
	    this.array_spinner2[3] = "Windows CP1253 - Greek";
	    this.array_spinner2[4] = "Windows CP1254 - Turkish";
	    this.array_spinner2[5] = "Windows CP1255 - Hebrew";
	    this.array_spinner2[6] = "Windows CP1256 - Arabic";
	    this.array_spinner2[7] = "Windows CP1257 - Baltic";
	    this.array_spinner2[8] = "Windows CP1258 - Vietnamese";
	    this.array_spinner2[9] = "Windows CP874 - Thai";
	    this.array_spinner2[10] = "Windows CP932 - Supports Japanese";
	    this.array_spinner2[11] = "Windows CP936 - GBK Supports Simplified Chinese";
	    this.array_spinner2[12] = "Windows CP949 - Supports Korean";
	    this.array_spinner2[13] = "Windows CP950 - Supports Traditional Chinese";
	    		        
	    Spinner spinner2 = (Spinner) findViewById(R.id.Spinner_codepage);
	    ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(this, R.layout.spinner_item, array_spinner2);
        spinner2.setAdapter(adapter2);
        // Starts on CP1252, then the loop moves the selection to the entry equal to the stored
        // text; if the stored value matches no entry, CP1252 stays selected.
        spinner2.setSelection(2);		// Default to CP1252

        for(int ii=0; ii<14; ii++)
        {
        	if (Global.DataFileCodePage.equals(array_spinner2[ii]))
        		spinner2.setSelection(ii);
        }
        	
        spinner2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() 
     	{
   	        public void onItemSelected(android.widget.AdapterView<?> arg0, View arg1, int position, long arg3) 
   	        {
	        	// Spinner also reports its initial selection once it is laid out, so opening the
	        	// screen writes the shown entry back to Global, and a stored value that matched
	        	// nothing is replaced with the CP1252 text.
	        	Global.DataFileCodePage = array_spinner2[position];
   	        }

   	        @Override
		    public void onNothingSelected(AdapterView<?> arg0) 
   	        {
   	        }
   	        
		});
		
	}

	/**
	 * which is not checked, so every button the picker reports goes through the same steps; the
	 * path comes from the picker built by the last folder button click.
	 */
	public void onClick(DialogInterface dialog, int which)
	{
		String Path = mFolderDialog.getPath();

		if (PathType == 0)
		{
			TextView mTextView = (TextView) findViewById(R.id.map_file_path2);
			Global.MapFilePath = Path;
			mTextView.setText(Global.MapFilePath);

    		    // The native side gets all four paths again, including MapFilePath, and the second
    		    // map path branch below passes the same four.
    		    cLib.SdAppPath(Global.sdAppPath, Global.InternalFilePath, Global.MapFilePath, Global.DataFilePath);

	    			// Messages 2, 3 and 4 go to the handler in that order: a toast, the map
	    			// indexing, then a second toast.
	    			handler.sendEmptyMessage(2);											// Index the maps
	    			try{Thread.sleep(250);}catch(InterruptedException e){ e.printStackTrace(); }
	    			handler.sendEmptyMessage(3);
	    			try{Thread.sleep(250);}catch(InterruptedException e){ e.printStackTrace(); }
	    			handler.sendEmptyMessage(4);

	    			// Now Save the Map File Name and Path used
	    			for (int i=0; i<32; i++) Global.mruMapList2[i] = "";	// Clear the Map List
	    			MySettings.SaveMruMapList();
		}
		
		if (PathType == 5)
		{
			TextView mTextView = (TextView) findViewById(R.id.map_file_path22);
			Global.MapFilePath2 = Path;
			mTextView.setText(Global.MapFilePath2);

    		    cLib.SdAppPath(Global.sdAppPath, Global.InternalFilePath, Global.MapFilePath, Global.DataFilePath);

	    			handler.sendEmptyMessage(2);											// Index the maps
	    			try{Thread.sleep(250);}catch(InterruptedException e){ e.printStackTrace(); }
	    			handler.sendEmptyMessage(3);
	    			try{Thread.sleep(250);}catch(InterruptedException e){ e.printStackTrace(); }
	    			handler.sendEmptyMessage(4);

	    			// Now Save the Map File Name and Path used
	    			for (int i=0; i<32; i++) Global.mruMapList2[i] = "";	// Clear the Map List
	    			MySettings.SaveMruMapList();
		}
		
		if (PathType == 1)
		{
               	TextView mTextView2 = (TextView) findViewById(R.id.data_file_path2);
               	
			// See if we have write access to this folder
			boolean b_OK = true;
		    // The probe opens a fixed file name inside the chosen folder, so /sdcard/Data becomes
		    // /sdcard/Data/1234567890.tmp; FileOutputStream creates or truncates it and throws
		    // FileNotFoundException when it cannot be opened for writing.
		    File f = new File(Path + "/1234567890.tmp");
            FileOutputStream probeStream = null;
            try 
            { probeStream = new FileOutputStream(f); } 
            catch  (FileNotFoundException e) {}
            
            // A null stream means the open failed, which is the only failure this check looks for.
            if (probeStream == null) {b_OK = false;}

            if (b_OK == false)
            {
            	AlertDialog.Builder builder = new AlertDialog.Builder(cfg_general.this);
            	builder.setMessage(rs.rs("On secondary external storage, only the folder 'Android/data/VelreLia.Main/files/Data' can be used"))
            	.setCancelable(false)
            	.setNegativeButton(rs.rs("Close"), new DialogInterface.OnClickListener() 
            	{
            		@Override
            		public void onClick(DialogInterface dialog, int id) 
            		{
            			dialog.cancel();
            		}
            	});
            	AlertDialog alert = builder.create();
            	alert.show();
            	// Returning here keeps the old DataFilePath and skips both saves below, so nothing
            	// changes.
            	return;
            }

            // Now close and delete the Temp file
            try { probeStream.close(); } catch (IOException e) {}
            // The probe is closed before it is deleted, and the new path is set only after this.
            f.delete();
               	
			Global.DataFilePath = Path;
			mTextView2.setText(Global.DataFilePath);

    		    cLib.SdAppPath(Global.sdAppPath, Global.InternalFilePath, Global.MapFilePath, Global.DataFilePath);
		}
		
		// Now Save to the Config File
		MySettings.SaveFilePaths();
		MySettings.SaveMapFilePath2();
	}
	
}
