/*
 * Lets the user edit the waypoint display settings held in static fields of Global: default
 * colour, marker size, name text size and five on/off flags. onCreate first passes the title and
 * each label's layout text through rs.rs, then binds each control to its Global field. Every click
 * writes straight to Global and refreshes its label, so there is no separate apply step. onStop
 * and onDestroy call MySettings.SaveConfiguration and SaveCurrentState, so the edited values are
 * written out when the screen leaves the foreground or is destroyed.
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

public class cfg_wp extends Activity
{
  Context context;
  String color="255,255,000,000";
  ImageView colorSwatch=null;
  ImageView colorSwatch2=null;
  ImageView colorSwatch3=null;
  ImageView colorSwatch4=null;
  TextView wpSizeLabel=null;
  TextView wpNameSizeLabel=null;
  TextView extraLabel3=null;
  TextView extraLabel4=null;

  @Override
  public void onStop()
    {
    // Saving here as well as in onDestroy keeps the edits even when the activity is stopped and
    // the process ends without onDestroy running.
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

  /** Called when the activity is first created. */
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
     super.onCreate(savedInstanceState);
     // The layout must be set before any findViewById call below, or those lookups return null and
     // the casts and setText calls fail.
     setContentView(R.layout.cfg_wp);
     
     // The title and every label are read from the inflated views, passed through rs.rs and
     // written back, so the layout text is the input to that call.
     setTitle(rs.rs((String) getTitle()));

     Button colorButton=(Button) findViewById(R.id.cfg_wp_color);
     colorButton.setText(rs.rs((String) colorButton.getText()));
     
     TextView tv=(TextView) findViewById(R.id.cfg_wp_size);
     tv.setText(rs.rs((String) tv.getText()));
     
     tv=(TextView) findViewById(R.id.cfg_wpname_size);
     tv.setText(rs.rs((String) tv.getText()));
     
     CheckBox cb=(CheckBox) findViewById(R.id.cfg_show_wp_name);
     cb.setText(rs.rs((String) cb.getText()));
     
     cb=(CheckBox) findViewById(R.id.cfg_show_wp_desc);
     cb.setText(rs.rs((String) cb.getText()));
     
     cb=(CheckBox) findViewById(R.id.cfg_show_wp_proximity);
     cb.setText(rs.rs((String) cb.getText()));
     
     cb=(CheckBox) findViewById(R.id.cfg_check_wp_proximity);
     cb.setText(rs.rs((String) cb.getText()));
     
     cb=(CheckBox) findViewById(R.id.cfg_wp_dragging);
     cb.setText(rs.rs((String) cb.getText()));

    // ************* Default Color ***********************

     colorSwatch = (ImageView) findViewById(R.id.cfg_wp_color2);
     // The swatch starts with the stored default colour and is repainted only from the picker's
     // onOk.
     colorSwatch.setBackgroundColor(Global.DefaultWpColor);
     
    findViewById(R.id.cfg_wp_color).setOnClickListener(
        new View.OnClickListener() 
        {

          public void onClick(View v)
          {
            // The picker opens with the current default colour as its starting value. onOk writes
            // the chosen int colour to Global.DefaultWpColor and repaints the swatch, while
            // onCancel leaves both untouched.
            AmbilWarnaDialog2 dialog = new AmbilWarnaDialog2(cfg_wp.this, Global.DefaultWpColor, new AmbilWarnaDialog2.OnAmbilWarna2Listener() 
                { 
                  public void onOk(AmbilWarnaDialog2 dialog, int color) 
                      { 
                      Global.DefaultWpColor = color; 
                      colorSwatch.setBackgroundColor(Global.DefaultWpColor);
                      } 

                  public void onCancel(AmbilWarnaDialog2 dialog) 
                      { 
                      // cancel was selected by the user 
                      } 
                }); 

            dialog.show();
          }
        }
    );

    //*************************  Size ************************************
    
    wpSizeLabel = (TextView) findViewById(R.id.cfg_wp_size2);
    // The two size buttons step Global.WpSize by one and clamp it to 3..100. For example, 100 plus
    // one is reset to 100 and 3 minus one is reset to 3. The label is rewritten after every click,
    // even when the clamp left the value unchanged.
    wpSizeLabel.setText(Global.int2str(Global.WpSize));
    
    findViewById(R.id.cfg_wp_size3).setOnClickListener(
        new View.OnClickListener() 
          {
            public void onClick(View v)
              {
              Global.WpSize++;
              // Increment first, then clamp, so the stored value never ends a click above 100.
              if (Global.WpSize > 100) Global.WpSize=100;
              wpSizeLabel.setText(Global.int2str(Global.WpSize));
              }
          }
    );

    findViewById(R.id.cfg_wp_size4).setOnClickListener(
        new View.OnClickListener() 
          {
    
            public void onClick(View v)
              {
              Global.WpSize--;
              // Decrement first, then clamp, so the stored value never ends a click below 3.
              if (Global.WpSize < 3) Global.WpSize=3;
              wpSizeLabel.setText(Global.int2str(Global.WpSize));
              }
          }
    );
    
    //*************************  Name Size ************************************
    
    wpNameSizeLabel = (TextView) findViewById(R.id.cfg_wpname_size2);
    // The name text size uses the same step of one and the same 3..100 clamp as the marker size,
    // applied to Global.WpNameSize.
    wpNameSizeLabel.setText(Global.int2str(Global.WpNameSize));
    
    findViewById(R.id.cfg_wpname_size3).setOnClickListener(
        new View.OnClickListener() 
          {
            public void onClick(View v)
              {
              Global.WpNameSize++;
              if (Global.WpNameSize > 100) Global.WpNameSize=100;
              wpNameSizeLabel.setText(Global.int2str(Global.WpNameSize));
              }
          }
    );

    findViewById(R.id.cfg_wpname_size4).setOnClickListener(
        new View.OnClickListener() 
          {
    
            public void onClick(View v)
              {
              Global.WpNameSize--;
              if (Global.WpNameSize < 3) Global.WpNameSize=3;
              wpNameSizeLabel.setText(Global.int2str(Global.WpNameSize));
              }
          }
    );
    
    //************ Names ********************************************

    CheckBox showName=(CheckBox) findViewById(R.id.cfg_show_wp_name);
    // toggle flips the box, so it is called only when the flag is true; the box then matches the
    // flag as long as it starts unchecked. Every checkbox below uses the same pattern.
    if (Global.ShowWpNames) showName.toggle();
    
    showName.setOnClickListener(
      new View.OnClickListener() 
        {
        public void onClick(View v) 
          {
          // The listener reads the box after the click has already changed it, so the flag takes
          // the new checked state.
          if (((CheckBox)v).isChecked()) 
            {
            Global.ShowWpNames=true;
            } 
          else 
            {
            Global.ShowWpNames=false;
            }
          }
        }
     );

    //************ Description ********************************************

    CheckBox showDesc=(CheckBox) findViewById(R.id.cfg_show_wp_desc);
    // The description flag Global.ShowWpDesc is bound exactly like the name flag above.
    if (Global.ShowWpDesc) showDesc.toggle();
    
    showDesc.setOnClickListener(
      new View.OnClickListener() 
        {
        public void onClick(View v) 
          {
          if (((CheckBox)v).isChecked()) 
            {
            Global.ShowWpDesc=true;
            } 
          else 
            {
            Global.ShowWpDesc=false;
            }
          }
        }
     );

  //**********************wp proximity ********************************

  CheckBox showProximity=(CheckBox) findViewById(R.id.cfg_show_wp_proximity);
  // Global.ShowWpProximity and Global.CheckWpProximity are separate flags, and each box writes
  // only its own field.
  if (Global.ShowWpProximity) showProximity.toggle();
  
  showProximity.setOnClickListener(
    new View.OnClickListener() 
      {
      public void onClick(View v) 
        {
        if (((CheckBox)v).isChecked()) 
          {
          Global.ShowWpProximity=true;
          } 
        else 
          {
          Global.ShowWpProximity=false;
          }
        }
      }
   );
  
//**********************check wp proximity ********************************

  CheckBox checkProximity=(CheckBox) findViewById(R.id.cfg_check_wp_proximity);
  if (Global.CheckWpProximity) checkProximity.toggle();
  
  checkProximity.setOnClickListener(
    new View.OnClickListener() 
      {
      public void onClick(View v) 
        {
        if (((CheckBox)v).isChecked()) 
          {
          Global.CheckWpProximity=true;
          } 
        else 
          {
          Global.CheckWpProximity=false;
          }
        }
      }
   );

  //**********************allow dragging ********************************

  CheckBox allowDragging=(CheckBox) findViewById(R.id.cfg_wp_dragging);
  // The dragging box writes Global.AllowWpDragging with the same read-after-click rule.
  if (Global.AllowWpDragging) allowDragging.toggle();
  
  allowDragging.setOnClickListener(
    new View.OnClickListener() 
      {
      public void onClick(View v) 
        {
        if (((CheckBox)v).isChecked()) 
          {
          Global.AllowWpDragging=true;
          } 
        else 
          {
          Global.AllowWpDragging=false;
          }
        }
      }
   );

  }
}
