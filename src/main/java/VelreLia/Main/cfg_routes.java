/*
 * Builds the route display settings screen, whose controls read and write static Global fields for
 * route waypoints and route lines. onCreate relabels each control through rs.rs, then for each
 * setting shows the current value and attaches a listener. Color buttons open an AmbilWarnaDialog2
 * and repaint a swatch on OK. Plus and minus buttons step sizes by one, or the proximity by ten,
 * within fixed bounds. Check boxes copy their state into booleans. Each change takes effect in
 * Global immediately, and onStop and onDestroy call MySettings to save the configuration and
 * current state.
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

public class cfg_routes extends Activity
{
    Context context;
    String color = "255,255,000,000";
    ImageView rwpColorView = null;
    ImageView routeLineColorView = null;
    ImageView routeLineHighlightColorView = null;
    ImageView imageView4 = null;
    TextView rwpSizeText = null;
    TextView rwpNameTextSizeText = null;
    TextView routeLineWidthText = null;
    TextView textView4 = null;
    TextView rwpProximityText = null;




    	/**
    	 * Saving on stop writes the edited Global values out once the screen leaves view, even if
    	 * it is never destroyed.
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
    	 * Repeats the same saves on teardown, in the same order: configuration first, then current
    	 * state.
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

    setContentView(R.layout.cfg_routes);
    // Every title and label text is passed through rs.rs first; the check boxes looked up here are
    // fetched again by id further down, where they get their state and listeners.
    setTitle(rs.rs((String) getTitle()));
    Button b = (Button) findViewById(R.id.cfg_rwp_color);
    b.setText(rs.rs((String) b.getText()));
    TextView tv = (TextView) findViewById(R.id.cfg_rwp_size);
    tv.setText(rs.rs((String) tv.getText()));
    CheckBox cb = (CheckBox) findViewById(R.id.cfg_show_rwp_names);
    cb.setText(rs.rs((String) cb.getText()));
    tv = (TextView) findViewById(R.id.cfg_rwpname_textsize);
    tv.setText(rs.rs((String) tv.getText()));
    tv = (TextView) findViewById(R.id.cfg_rline_width);
    tv.setText(rs.rs((String) tv.getText()));
    b = (Button) findViewById(R.id.cfg_rline_color);
    b.setText(rs.rs((String) b.getText()));
    b = (Button) findViewById(R.id.cfg_rlineh_color);
    b.setText(rs.rs((String) b.getText()));
    cb = (CheckBox) findViewById(R.id.cfg_show_rwp_proximity);
    cb.setText(rs.rs((String) cb.getText()));
    tv = (TextView) findViewById(R.id.cfg_rprox_width);
    tv.setText(rs.rs((String) tv.getText()));
    cb = (CheckBox) findViewById(R.id.cfg_route_check90);
    cb.setText(rs.rs((String) cb.getText()));
        

    /*
     *  Route Way Points:
     */

    rwpColorView = (ImageView) findViewById(R.id.cfg_rwp_color2);
    // The swatch shows the stored waypoint color as its background, and the dialog's onOk keeps it
    // in step with Global.
    rwpColorView.setBackgroundColor(Global.RouteWpColor);

    findViewById(R.id.cfg_rwp_color).setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View v)
      {
        // The dialog opens on the current waypoint color. Only onOk writes Global, and cancel
        // changes nothing.
        AmbilWarnaDialog2 dialog = new AmbilWarnaDialog2(cfg_routes.this, 
      			Global.RouteWpColor, 
      							new AmbilWarnaDialog2.OnAmbilWarna2Listener() 
      								{
      								public void onOk(AmbilWarnaDialog2 dialog, int color) 
      									{
      									// color is the color selected by the user.
      									Global.RouteWpColor = color;
										rwpColorView.setBackgroundColor(Global.RouteWpColor);
      									}

      								public void onCancel(AmbilWarnaDialog2 dialog) 
      									{
      									// cancel was selected by the user
      									}
      								});
      																
                                        dialog.show();
      }
    });

    rwpSizeText = (TextView) findViewById(R.id.cfg_rwp_size2);
    // The label shows the stored waypoint size before any press.
    rwpSizeText.setText(Global.int2str(Global.RouteWpSize));

    findViewById(R.id.cfg_rwp_size3).setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View v)
      {
        // Waypoint size steps by one with a ceiling of 50: at 50 a press gives 51, which is reset
        // to 50.
        Global.RouteWpSize++;
        if ( Global.RouteWpSize > 50 )
          Global.RouteWpSize = 50;
        rwpSizeText.setText(Global.int2str(Global.RouteWpSize));
      }
    });

    findViewById(R.id.cfg_rwp_size4).setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View v)
      {
        // The floor is 3: from 3 a press gives 2, which is reset to 3.
        Global.RouteWpSize--;
        if ( Global.RouteWpSize < 3 )
          Global.RouteWpSize = 3;
        rwpSizeText.setText(Global.int2str(Global.RouteWpSize));
      }
    });



    // This returns the same view relabelled above. toggle inverts the state the layout gives it
    // without firing the listener, which is attached next.
    cb = (CheckBox) findViewById(R.id.cfg_show_rwp_names);
    if ( Global.ShowRouteWpNames )
    	cb.toggle();
    cb.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View v)
      {
        // Stores the box's new checked state in Global.ShowRouteWpNames on every click.
        if ( ((CheckBox) v).isChecked())
          Global.ShowRouteWpNames = true;
        else
          Global.ShowRouteWpNames = false;
      }
    });    

    rwpNameTextSizeText = (TextView) findViewById(R.id.cfg_rwpname_textsize2);
    // The text size label starts from Global.RouteWpTextSize.
    rwpNameTextSizeText.setText(Global.int2str(Global.RouteWpTextSize));

    findViewById(R.id.cfg_rwpname_textsize3).setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View v)
      {
        // Name text size uses the same 3 to 50 bounds as the waypoint size: at 50 a press gives
        // 51, which is reset to 50.
        Global.RouteWpTextSize++;
        if ( Global.RouteWpTextSize > 50 )
          Global.RouteWpTextSize = 50;
        rwpNameTextSizeText.setText(Global.int2str(Global.RouteWpTextSize));
      }
    });

    findViewById(R.id.cfg_rwpname_textsize4).setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View v)
      {
        // The floor is 3: from 3 a press gives 2, which is reset to 3.
        Global.RouteWpTextSize--;
        if ( Global.RouteWpTextSize < 3 )
          Global.RouteWpTextSize = 3;
        rwpNameTextSizeText.setText(Global.int2str(Global.RouteWpTextSize));
      }
    });


    cb = (CheckBox) findViewById(R.id.cfg_show_rwp_proximity);
    // The proximity box is initialised the same way, by toggling it before its listener exists.
    if ( Global.ShowRouteWpProximity )
    	cb.toggle();
    cb.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View v)
      {
        // Copies the checked state into Global.ShowRouteWpProximity.
        if ( ((CheckBox) v).isChecked())
          Global.ShowRouteWpProximity = true;
        else
          Global.ShowRouteWpProximity = false;
      }
    }); 

    /*
     *  Route Lines:
     */

    routeLineWidthText = (TextView) findViewById(R.id.cfg_rline_width2);
    // The route line width label starts from Global.RouteLineWidth.
    routeLineWidthText.setText(Global.int2str(Global.RouteLineWidth));

    findViewById(R.id.cfg_rline_width3).setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View v)
      {
        // The ceiling is 50, as for the other sizes: at 50 a press gives 51, which is reset to 50.
        Global.RouteLineWidth++;
        if ( Global.RouteLineWidth > 50 )
          Global.RouteLineWidth = 50;
        routeLineWidthText.setText(Global.int2str(Global.RouteLineWidth));
      }
    });

    findViewById(R.id.cfg_rline_width4).setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View v)
      {
        // Unlike the other sizes, the floor here is 1: from 1 a press gives 0, which is reset to
        // 1.
        Global.RouteLineWidth--;
        if ( Global.RouteLineWidth < 1 )
          Global.RouteLineWidth = 1;
        routeLineWidthText.setText(Global.int2str(Global.RouteLineWidth));
      }
    });

    routeLineColorView = (ImageView) findViewById(R.id.cfg_rline_color2);
    // The route line swatch starts with the stored line color.
    routeLineColorView.setBackgroundColor(Global.RouteLineColor);

    findViewById(R.id.cfg_rline_color).setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View v)
      {
        // Opens on the current route line color. On OK it writes Global.RouteLineColor and then
        // repaints the swatch from Global.
        AmbilWarnaDialog2 dialog = new AmbilWarnaDialog2(cfg_routes.this, 
      			Global.RouteLineColor, 
      							new AmbilWarnaDialog2.OnAmbilWarna2Listener() 
      								{
      								public void onOk(AmbilWarnaDialog2 dialog, int color) 
      									{
      									// color is the color selected by the user.
      									Global.RouteLineColor = color;
										routeLineColorView.setBackgroundColor(Global.RouteLineColor);
      									}

      								public void onCancel(AmbilWarnaDialog2 dialog) 
      									{
      									// cancel was selected by the user
      									}
      								});
      																
                                        dialog.show();
      }
    });

    routeLineHighlightColorView = (ImageView) findViewById(R.id.cfg_rlineh_color2);
    // The highlight swatch is kept separate from the plain line color and starts from
    // Global.RouteLineHighlightColor.
    routeLineHighlightColorView.setBackgroundColor(Global.RouteLineHighlightColor);

    findViewById(R.id.cfg_rlineh_color).setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View v)
      {
        // Follows the same dialog flow as the line color, but writes
        // Global.RouteLineHighlightColor.
        AmbilWarnaDialog2 dialog = new AmbilWarnaDialog2(cfg_routes.this, 
      			Global.RouteLineHighlightColor, 
      							new AmbilWarnaDialog2.OnAmbilWarna2Listener() 
      								{
      								public void onOk(AmbilWarnaDialog2 dialog, int color) 
      									{
      									// color is the color selected by the user.
      									Global.RouteLineHighlightColor = color;
										routeLineHighlightColorView.setBackgroundColor(Global.RouteLineHighlightColor);
      									}

      								public void onCancel(AmbilWarnaDialog2 dialog) 
      									{
      									// cancel was selected by the user
      									}
      								});
      																
                                        dialog.show();
      }
    });
      
    
    rwpProximityText = (TextView) findViewById(R.id.cfg_rprox_width2);
    // The proximity label starts from Global.RouteWpProximity.
    rwpProximityText.setText(Global.int2str(Global.RouteWpProximity));

    findViewById(R.id.cfg_rprox_width3).setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View v)
      {
        // Proximity steps by ten with a ceiling of 5000. From 4995 a press gives 5005, which is
        // reset to 5000. A value that is not a multiple of ten keeps its remainder until a bound
        // resets it.
        Global.RouteWpProximity = Global.RouteWpProximity+10;
        if ( Global.RouteWpProximity > 5000 )
          Global.RouteWpProximity = 5000;
        rwpProximityText.setText(Global.int2str(Global.RouteWpProximity));
      }
    });

    findViewById(R.id.cfg_rprox_width4).setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View v)
      {
        // The floor is 10: from 15 a press gives 5, which is reset to 10, and from 10 a press
        // gives 0, which is also reset to 10.
        Global.RouteWpProximity = Global.RouteWpProximity-10;
        if ( Global.RouteWpProximity < 10 )
          Global.RouteWpProximity = 10;
        rwpProximityText.setText(Global.int2str(Global.RouteWpProximity));
      }
    });


    cb = (CheckBox) findViewById(R.id.cfg_route_check90);
    // This box is set up like the others, toggled from its layout state before the listener is
    // attached.
    if ( Global.RouteCheck90 )
    	cb.toggle();
    cb.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View v)
      {
        // Copies the checked state into Global.RouteCheck90 on every click.
        if ( ((CheckBox) v).isChecked())
          Global.RouteCheck90 = true;
        else
          Global.RouteCheck90 = false;
      }
    }); 
        
        
        
        
    
  }
}
