/*
 * Builds a settings screen for two navigation lines: a GPS line, and a line whose fields are named
 * for its start. It edits their settings directly in static Global fields. onCreate loads the
 * layout, passes each label through rs.rs and shows the current Global values. It then hooks up a
 * check box for drawing the GPS line, plus and minus buttons that step each width by one within 3
 * to 50, and color buttons that open an AmbilWarnaDialog2 seeded with the current color. Every
 * change lands in Global at once, and onStop and onDestroy call MySettings to save the
 * configuration and then the current state.
 */
package VelreLia.Main;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

public class cfg_nav extends Activity
{
    Context context;
    String color = "255,255,000,000";
    ImageView gpsLineColorView = null;
    ImageView lineStartColorView = null;
    ImageView imageView3 = null;
    ImageView imageView4 = null;
    TextView gpsLineWidthText = null;
    TextView lineStartWidthText = null;
    TextView textView3 = null;
    TextView textView4 = null;




    	/**
    	 * Saving here, and not only in onDestroy, writes the edited Global values to storage as
    	 * soon as the screen leaves view, even if the activity is never destroyed.
    	 */
    	@Override
    	public void onStop()
    	   {
    		super.onStop();
    		                    	// Save configuration ...
                                    MySettings.SaveConfiguration();
    		                        MySettings.SaveCurrentState();



    		}
    	/**
    	 * Repeats the same two saves when the activity is torn down, again saving the
    	 * configuration before the current state.
    	 */
    	@Override
        public void onDestroy()
    	   {
    		super.onDestroy();
    	        
    		                        // Save configuration ...
                                    MySettings.SaveConfiguration();
    		                        MySettings.SaveCurrentState();
    		
    		
    		}
	  @Override
  public void onCreate(Bundle icicle)
  {
    super.onCreate(icicle);

    setContentView(R.layout.cfg_nav);
    // The title and every label are read from the layout, passed through rs.rs and written back
    // before any listener is attached.
    setTitle(rs.rs((String) getTitle()));
    Button b = (Button) findViewById(R.id.cfg_show_gpsnavline);
    b.setText(rs.rs((String) b.getText()));
    TextView tv = (TextView) findViewById(R.id.cfg_gpsnavlinewidth);
    tv.setText(rs.rs((String) tv.getText()));
    b = (Button) findViewById(R.id.cfg_gpsnavlinecolor);
    b.setText(rs.rs((String) b.getText()));
    tv = (TextView) findViewById(R.id.cfg_navlinewidth);
    tv.setText(rs.rs((String) tv.getText()));
    b = (Button) findViewById(R.id.cfg_navlinecolor);
    b.setText(rs.rs((String) b.getText()));

    // This is the same view cast to Button above, which works because CheckBox extends Button.
    // toggle inverts whatever checked state the layout gives it and does not fire the click
    // listener, which is attached only afterwards.
    CheckBox cb = (CheckBox) findViewById(R.id.cfg_show_gpsnavline);
    if ( Global.navGpsLineDraw )
    	cb.toggle();
    cb.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View v)
      {
        // Copies the box's new checked state into Global.navGpsLineDraw on every click.
        if ( ((CheckBox) v).isChecked())
          Global.navGpsLineDraw = true;
        else
          Global.navGpsLineDraw = false;
      }
    });

    gpsLineWidthText = (TextView) findViewById(R.id.cfg_gpsnavlinewidth2);
    // Shows the stored width before any press, so the label and Global agree from the start.
    gpsLineWidthText.setText(Global.int2str(Global.navGpsLineWidth));

    findViewById(R.id.cfg_gpsnavlinewidth3).setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View v)
      {
        // Raises the width by one and then clamps it: at 50 a press gives 51, which is reset to
        // 50.
        Global.navGpsLineWidth++;
        if ( Global.navGpsLineWidth > 50 )
          Global.navGpsLineWidth = 50;
        gpsLineWidthText.setText(Global.int2str(Global.navGpsLineWidth));
      }
    });

    findViewById(R.id.cfg_gpsnavlinewidth4).setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View v)
      {
        // Lowers the width by one with a floor of 3: from 3 a press gives 2, which is reset to 3.
        Global.navGpsLineWidth--;
        if ( Global.navGpsLineWidth < 3 )
          Global.navGpsLineWidth = 3;
        gpsLineWidthText.setText(Global.int2str(Global.navGpsLineWidth));
      }
    });

    gpsLineColorView = (ImageView) findViewById(R.id.cfg_gpsnavlinecolor2);
    gpsLineColorView.setBackgroundColor(Global.navGpsLineColor);

    findViewById(R.id.cfg_gpsnavlinecolor).setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View v)
      {
    	// The dialog starts from the current Global color. Only onOk changes Global and repaints
    	// the swatch; cancel leaves both as they were.
    	AmbilWarnaDialog2 dialog = new AmbilWarnaDialog2(cfg_nav.this, 
    			Global.navGpsLineColor, 
    							new AmbilWarnaDialog2.OnAmbilWarna2Listener() 
    								{
    								public void onOk(AmbilWarnaDialog2 dialog, int color) 
    									{
    									// color is the color selected by the user.
    									Global.navGpsLineColor = color;
                                        gpsLineColorView.setBackgroundColor(Global.navGpsLineColor);
    									}

    								public void onCancel(AmbilWarnaDialog2 dialog) 
    									{
    									// cancel was selected by the user
    									}
    								});
    																
                                      dialog.show();
      }
    });



    
    
    
    

    // These are the same width controls as for the GPS line, with the same 3 to 50 bounds, applied
    // to Global.navLineStartWidth.
    lineStartWidthText = (TextView) findViewById(R.id.cfg_navlinewidth2);
    lineStartWidthText.setText(Global.int2str(Global.navLineStartWidth));

    findViewById(R.id.cfg_navlinewidth3).setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View v)
      {
        Global.navLineStartWidth++;
        if ( Global.navLineStartWidth > 50 )
          Global.navLineStartWidth = 50;
        lineStartWidthText.setText(Global.int2str(Global.navLineStartWidth));
      }
    });

    findViewById(R.id.cfg_navlinewidth4).setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View v)
      {
        Global.navLineStartWidth--;
        if ( Global.navLineStartWidth < 3 )
          Global.navLineStartWidth = 3;
        lineStartWidthText.setText(Global.int2str(Global.navLineStartWidth));
      }
    });

    lineStartColorView = (ImageView) findViewById(R.id.cfg_navlinecolor2);
    lineStartColorView.setBackgroundColor(Global.navLineStartColor);

    // Follows the same color flow as the GPS line, but writes Global.navLineStartColor and
    // repaints the second swatch.
    findViewById(R.id.cfg_navlinecolor).setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View v)
      {
        AmbilWarnaDialog2 dialog = new AmbilWarnaDialog2(cfg_nav.this, 
      			Global.navLineStartColor, 
      							new AmbilWarnaDialog2.OnAmbilWarna2Listener() 
      								{
      								public void onOk(AmbilWarnaDialog2 dialog, int color) 
      									{
      									// color is the color selected by the user.
      									Global.navLineStartColor = color;
                                          lineStartColorView.setBackgroundColor(Global.navLineStartColor);
      									}

      								public void onCancel(AmbilWarnaDialog2 dialog) 
      									{
      									// cancel was selected by the user
      									}
      								});
      																
                                        dialog.show();
      }
    });

  }
}
