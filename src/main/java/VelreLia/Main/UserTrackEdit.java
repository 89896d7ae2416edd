/*
 * Activity that edits the colour and line width of one user track identified by intent extras.
 * onCreate reads the track number and list position from extras "0" and "1", translates the
 * visible labels through rs.rs, and loads the current colour and width from cLib. Clicks update
 * the fields tc and tw. Save writes both values back to cLib and TrackUnit and finishes with
 * result 1; Cancel finishes with result 0, and both return the same two extras.
 */
package VelreLia.Main;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

public class UserTrackEdit extends Activity {
	EditText et_desc;
	EditText et1;
	EditText et2;
	EditText et3;
	EditText et_proximity;
	EditText et_utm;
	TextView widthText;
	
	/**
	 * Both stay -1 when the intent has no extras, and that value then goes straight to the cLib
	 * calls.
	 */
	int g_trackNum=-1;
	int g_position=-1;
	int tw=2;
	ImageView colorSwatch=null;
	int tc;
	
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.user_track_edit);
        
        Bundle b = getIntent().getExtras();
		if(b != null) {
			g_trackNum = b.getInt("0");
			g_position = b.getInt("1");
		}
		
		// The title and labels are read from the layout and replaced by their rs.rs translation.
		setTitle(rs.rs(((String) getTitle())));
		
		Button btn = (Button) findViewById(R.id.ute_track_color);
		btn.setText(rs.rs((String) btn.getText()));

		TextView tv = (TextView) findViewById(R.id.ute_line_width);
		tv.setText(rs.rs((String) tv.getText()));

		btn = (Button) findViewById(R.id.ute_save);
		btn.setText(rs.rs((String) btn.getText()));

		btn = (Button) findViewById(R.id.ute_cancel);
		btn.setText(rs.rs((String) btn.getText()));
		
		// the native library stores colours in BGR order
		tc=cLib.trGetTrackColor(g_trackNum);
		// Swaps red and blue and forces full opacity, e.g. a stored 0x000000FF becomes 0xFFFF0000,
		// opaque red, for the swatch and the picker.
		tc = Color.argb(0xFF, Color.blue(tc), Color.green(tc), Color.red(tc));
		
		colorSwatch=(ImageView) findViewById(R.id.ute_track_color2); 
		colorSwatch.setBackgroundColor(tc);

		findViewById(R.id.ute_track_color).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AmbilWarnaDialog2 dialog = new AmbilWarnaDialog2(UserTrackEdit.this, tc, new AmbilWarnaDialog2.OnAmbilWarna2Listener() {
			        @Override
			        public void onOk(AmbilWarnaDialog2 dialog, int color) {
			          // Only the swatch and field change here; nothing is stored until Save.
			          tc = color;
			          colorSwatch.setBackgroundColor(tc);
			        }
			        @Override
			        public void onCancel(AmbilWarnaDialog2 dialog) {
			        }
			      });
			      dialog.show();
			}
		});
		
		widthText = (TextView) findViewById(R.id.ute_line_width2);
		tw = cLib.trGetTrackWidth(g_trackNum);
		widthText.setText(Global.int2str(tw));
		
		findViewById(R.id.utc_line_width3).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tw++;
				// Width is kept within 1 to 50 by clamping at each button press.
				if(tw>50) tw=50;
				widthText.setText(Global.int2str(tw));
			}
		});
		
		findViewById(R.id.utc_line_width4).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tw--;
				if(tw<1) tw=1;
				widthText.setText(Global.int2str(tw));
			}
		});
		
		Button btnSave = (Button) findViewById(R.id.ute_save);
		btnSave.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				Toast.makeText(UserTrackEdit.this, rs.rs("Saved"), Toast.LENGTH_LONG).show();
				
				int iw=tw;
				cLib.trSetTrackWidth(g_trackNum, iw);

				
				// Reverses the display swap with alpha 0 for cLib, e.g. 0xFFFF0000 goes back to
				// 0x000000FF, while TrackUnit receives tc in display order.
				int argb = Color.argb(0, Color.blue(tc), Color.green(tc), Color.red(tc));
				cLib.trSetTrackColor(g_trackNum, argb);
						
				TrackUnit.SaveUserTrack(g_position, iw, tc);
				
				Bundle b = new Bundle();
    			b.putInt("0", g_trackNum);
    			b.putInt("1", g_position);
				Intent intent = new Intent();
		    	intent.putExtras(b);
				// Result 1 marks a save and result 0 a cancel; both echo the track number and
				// position so the caller can tell which entry was edited.
				setResult(1, intent);
				finish();
			}
		});
		
	Button btnCancel = (Button) findViewById(R.id.ute_cancel);
	btnCancel.setOnClickListener(new View.OnClickListener() {
		public void onClick(View view) {
			Bundle b = new Bundle();
			b.putInt("0", g_trackNum);
			b.putInt("1", g_position);
			Intent intent = new Intent();
	    	intent.putExtras(b);
	    	setResult(0, intent);
			finish();
		}
	});

    }
}
