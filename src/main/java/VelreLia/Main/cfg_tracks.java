/*
 * Builds a settings screen for track drawing and logging whose widgets read and write static
 * fields of Global directly, so each tap takes effect at once with no confirm step. onCreate first
 * runs the title and every label through rs.rs, then seeds each checkbox, number display and
 * colour swatch from Global and attaches listeners that change the matching field and refresh its
 * display. Numeric values are moved by paired plus/minus buttons and clamped to fixed ranges.
 * onStop and onDestroy then hand the edited Global values to MySettings for saving.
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

public class cfg_tracks extends Activity {

    private String[] array_spinner1;
    Context context;
    String color="255,255,000,000";
    /**
     * Value displays are held in fields because the anonymous click listeners built in onCreate
     * must reach them to show the new value after each change.
     */
    TextView trackArrowSizeView = null;
    TextView arrowSeparationView = null;
    ImageView trackTailColorView = null;
    /**
     * Saving whenever the screen stops persists the Global fields changed by the listeners below;
     * configuration is saved before current state, and onDestroy repeats the same pair of calls.
     */
    @Override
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
    TextView reductionFactorView = null;
    TextView trackTailWidthView = null;
    TextView fileLogDistanceView = null;
    TextView trackTailLogDistanceView = null;
    // step used by the log distance +/- buttons
    int logDistanceStep= 10;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cfg_tracks);
        // The title and each label below go through the same three steps: read the layout text,
        // pass it through rs.rs, set the result back. The (String) cast on getText throws
        // ClassCastException if a label holds styled text rather than a plain String.
        this.setTitle(rs.rs((String)this.getTitle()));
        CheckBox chb = (CheckBox)findViewById(R.id.cfg_show_Track_tail);
        String s =(String)chb.getText();
        s=rs.rs(s);
        chb.setText(s);
        chb =(CheckBox)findViewById(R.id.cfg_show_track_arrows);
        s=(String)chb.getText();
        s=rs.rs(s);
        chb.setText(s);
        TextView tv = (TextView)findViewById(R.id.cfg_tt_size );
        s=(String)tv.getText();
        s=rs.rs(s);
        tv.setText(s);
        tv = (TextView)findViewById(R.id.cfg_tt_spacing);
        s=(String)tv.getText();
        s=rs.rs(s);
        tv.setText(s);
        tv = (TextView)findViewById(R.id.cfg_tt_title8);
        s=(String)tv.getText();
        s=rs.rs(s);
        tv.setText(s);
        // The button b read here is reused after the label pass: the same view gets the
        // colour-picker listener further down.
        Button b = (Button)findViewById(R.id.cfg_tracktail_color);
        s=(String)b.getText();
        s=rs.rs(s);
        b.setText(s);
        tv = (TextView)findViewById(R.id.cfg_tt_width);
        s=(String)tv.getText();
        s=rs.rs(s);
        tv.setText(s);
        chb =(CheckBox)findViewById(R.id.cfg_log_track_2_file);
        s=(String)chb.getText();
        s=rs.rs(s);
        chb.setText(s);
        tv = (TextView)findViewById(R.id.cfg_tracklinerf);
        s=(String)tv.getText();
        s=rs.rs(s);
        tv.setText(s);
        tv = (TextView)findViewById(R.id.cfg_tt_logdist );
        s=(String)tv.getText();
        s=rs.rs(s);
        tv.setText(s);
        tv = (TextView)findViewById(R.id.cfg_tt_title);
        s=(String)tv.getText();
        s=rs.rs(s);
        tv.setText(s);
        tv = (TextView)findViewById(R.id.cfg_tt_title2);
        s=(String)tv.getText();
        s=rs.rs(s);
        tv.setText(s);
        tv = (TextView)findViewById(R.id.cfg_filelogdist);
        s=(String)tv.getText();
        s=rs.rs(s);
        tv.setText(s);
        tv = (TextView)findViewById(R.id.cfg_tt_title3);
        s=(String)tv.getText();
        s=rs.rs(s);
        tv.setText(s);
        // The swatch starts with the stored tail colour and is repainted whenever the picker
        // returns a new one.
        trackTailColorView= (ImageView)findViewById(R.id.cfg_tracktail_color2);
        trackTailColorView.setBackgroundColor(Global.mmTrackTailColor);
        b.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                // The picker opens on the current tail colour; OK stores the chosen int in
                // Global.mmTrackTailColor and repaints the swatch, while cancel leaves both
                // untouched.
                new AmbilWarnaDialog2(cfg_tracks.this, Global.mmTrackTailColor, new AmbilWarnaDialog2.OnAmbilWarna2Listener() {
                    public void onCancel(AmbilWarnaDialog2 dialog) {
                        // cancel was selected by the user
                    }
                    public void onOk(AmbilWarnaDialog2 dialog, int color) {
                        // color was selected by the user
                        Global.mmTrackTailColor = color;
                        trackTailColorView.setBackgroundColor(Global.mmTrackTailColor);
                    }
                }).show();
            }
        });
        CheckBox c = (CheckBox)findViewById(R.id.cfg_show_track_arrows);
        // toggle flips the box from its layout state only when the flag is set, so a false flag
        // leaves the layout state as it is.
        if (Global.drawTrackArrows == true) {c.toggle();};
        // The flag is written from the box's checked state after each click, so it follows the box
        // rather than flipping on its own.
        c.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Perform action on clicks, depending on whether it's now checked
                if (((CheckBox) v).isChecked()) {
                    Global.drawTrackArrows = true;
                } else {
                    Global.drawTrackArrows = false;
                }
            }
        });

        // Arrow size moves by 1 per tap and is clamped to 1..50; at 50 a plus tap raises it to 51
        // and the clamp puts it back to 50, so the display stays at 50.
        trackArrowSizeView = (TextView)findViewById(R.id.cfg_tt_size2);
        trackArrowSizeView.setText(Global.int2str(Global.trackArrowSize));
        View stepButton = findViewById(R.id.cfg_tt_size3);
        stepButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Global.trackArrowSize++;
                if (Global.trackArrowSize > 50) {Global.trackArrowSize = 50;};
                trackArrowSizeView.setText(Global.int2str(Global.trackArrowSize));
            }
        });
        stepButton = findViewById(R.id.cfg_tt_size4);
        stepButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Global.trackArrowSize--;
                if (Global.trackArrowSize < 1) {Global.trackArrowSize = 1;};
                trackArrowSizeView.setText(Global.int2str(Global.trackArrowSize));
            }
        });

        // Arrow separation moves by 10 and is clamped to 10..500; a value off the 10 grid, e.g.
        // 495, goes to 505 then clamps to 500, and stepping down from there lands on 490.
        arrowSeparationView = (TextView)findViewById(R.id.cfg_tt_spacing2);
        arrowSeparationView.setText(Global.int2str(Global.trackMinArrowPixelSeparation2));
        stepButton = findViewById(R.id.cfg_tt_spacing3);
        stepButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Global.trackMinArrowPixelSeparation2 = Global.trackMinArrowPixelSeparation2 + 10;
                if (Global.trackMinArrowPixelSeparation2 > 500) {Global.trackMinArrowPixelSeparation2 = 500;};
                arrowSeparationView.setText(Global.int2str(Global.trackMinArrowPixelSeparation2));
            }
        });
        stepButton = findViewById(R.id.cfg_tt_spacing4);
        stepButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Global.trackMinArrowPixelSeparation2 = Global.trackMinArrowPixelSeparation2 - 10;
                if (Global.trackMinArrowPixelSeparation2 < 10) {Global.trackMinArrowPixelSeparation2 = 10;};
                arrowSeparationView.setText(Global.int2str(Global.trackMinArrowPixelSeparation2));
            }
        });

        // Tail visibility uses the same toggle-on-load and write-on-click pattern as the arrows
        // box.
        c = (CheckBox)findViewById(R.id.cfg_show_Track_tail);
        if (Global.ShowTrackTail == true) {c.toggle();};
        c.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Perform action on clicks, depending on whether it's now checked
                if (((CheckBox) v).isChecked()) {
                    Global.ShowTrackTail = true;
                } else {
                    Global.ShowTrackTail = false;
                }
            }
        });

        // Tail width steps by 1 within 1..50, the same scheme as arrow size.
        trackTailWidthView = (TextView)findViewById(R.id.cfg_tt_width2);
        trackTailWidthView.setText(Global.int2str(Global.mmTrackTailWidth));
        stepButton = findViewById(R.id.cfg_tt_width3);
        stepButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Global.mmTrackTailWidth++;
                if (Global.mmTrackTailWidth > 50) {Global.mmTrackTailWidth = 50;};
                trackTailWidthView.setText(Global.int2str(Global.mmTrackTailWidth));
            }
        });
        stepButton = findViewById(R.id.cfg_tt_width4);
        stepButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Global.mmTrackTailWidth--;
                if (Global.mmTrackTailWidth < 1) {Global.mmTrackTailWidth = 1;};
                trackTailWidthView.setText(Global.int2str(Global.mmTrackTailWidth));
            }
        });
        trackTailLogDistanceView = (TextView)findViewById(R.id.cfg_tt_logdist2);
        trackTailLogDistanceView.setText(Global.int2str(Global.TrackTailLogDistance));
        stepButton = findViewById(R.id.cfg_tt_logdist3);
        // The up step depends on the current value: below 10 it is 1, below 50 it is 5, otherwise
        // 10, and the result is capped at 1000. E.g. 9 goes to 10, 10 to 15, 45 to 50, 50 to 60.
        stepButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // logDistanceStep is one field shared by all four log-distance listeners; each
                // click resets it to 10 before narrowing it, so no step carries over between
                // clicks.
                logDistanceStep=10;
                if (Global.TrackTailLogDistance < 50) {logDistanceStep=5;};
                if (Global.TrackTailLogDistance < 10) {logDistanceStep=1;};
                Global.TrackTailLogDistance = Global.TrackTailLogDistance + logDistanceStep;
                if (Global.TrackTailLogDistance > 1000) {Global.TrackTailLogDistance = 1000;};
                trackTailLogDistanceView.setText(Global.int2str(Global.TrackTailLogDistance));
            }
        });
        stepButton = findViewById(R.id.cfg_tt_logdist4);
        stepButton.setOnClickListener(new View.OnClickListener() {
            // Down uses <= instead of < so that it retraces the up steps: 60 goes to 50, 50 to 45,
            // 10 to 9; the floor is 0, so 0 minus 1 is set back to 0.
            public void onClick(View v) {
                logDistanceStep=10;
                if (Global.TrackTailLogDistance <= 50) {logDistanceStep=5;};
                if (Global.TrackTailLogDistance <= 10) {logDistanceStep=1;};
                Global.TrackTailLogDistance = Global.TrackTailLogDistance - logDistanceStep;
                if (Global.TrackTailLogDistance < 0) {Global.TrackTailLogDistance = 0;};
                trackTailLogDistanceView.setText(Global.int2str(Global.TrackTailLogDistance));
            }
        });
        // File logging on/off follows the same checkbox pattern as the two boxes above.
        c = (CheckBox)findViewById(R.id.cfg_log_track_2_file);
        if (Global.LogTrack2File == true) {c.toggle();};
        c.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Perform action on clicks, depending on whether it's now checked
                if (((CheckBox) v).isChecked()) {
                    Global.LogTrack2File = true;
                } else {
                    Global.LogTrack2File = false;
                }
            }
        });
        // File log distance uses exactly the same step table and 0..1000 range as the tail log
        // distance above, sharing logDistanceStep.
        fileLogDistanceView = (TextView)findViewById(R.id.cfg_filelogdist2);
        fileLogDistanceView.setText(Global.int2str(Global.FileLogDistance));
        stepButton = findViewById(R.id.cfg_filelogdist3);
        stepButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                logDistanceStep=10;
                if (Global.FileLogDistance < 50) {logDistanceStep=5;};
                if (Global.FileLogDistance < 10) {logDistanceStep=1;};
                Global.FileLogDistance = Global.FileLogDistance + logDistanceStep;
                if (Global.FileLogDistance > 1000) {Global.FileLogDistance = 1000;};
                fileLogDistanceView.setText(Global.int2str(Global.FileLogDistance));
            }
        });
        stepButton = findViewById(R.id.cfg_filelogdist4);
        stepButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                logDistanceStep=10;
                if (Global.FileLogDistance <= 50) {logDistanceStep=5;};
                if (Global.FileLogDistance <= 10) {logDistanceStep=1;};
                Global.FileLogDistance = Global.FileLogDistance - logDistanceStep;
                if (Global.FileLogDistance < 0) {Global.FileLogDistance = 0;};
                fileLogDistanceView.setText(Global.int2str(Global.FileLogDistance));
            }
        });
        // The reduction factor steps by 1 and is clamped to 1..50.
        reductionFactorView = (TextView)findViewById(R.id.cfg_tracklinerf2);
        reductionFactorView.setText(Global.int2str(Global.UserTrackPointReductionFactor));
        stepButton = findViewById(R.id.cfg_tracklinerf3);
        stepButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Global.UserTrackPointReductionFactor++;
                if (Global.UserTrackPointReductionFactor > 50) {Global.UserTrackPointReductionFactor = 50;};
                reductionFactorView.setText(Global.int2str(Global.UserTrackPointReductionFactor));
            }
        });
        stepButton = findViewById(R.id.cfg_tracklinerf4);
        stepButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Global.UserTrackPointReductionFactor--;
                if (Global.UserTrackPointReductionFactor < 1) {Global.UserTrackPointReductionFactor = 1;};
                reductionFactorView.setText(Global.int2str(Global.UserTrackPointReductionFactor));
            }
        });

    } //onCreate
} //cfg_tracks
