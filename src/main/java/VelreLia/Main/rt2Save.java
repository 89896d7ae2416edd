/*
 * Shows a form for saving the current route to a file and performs the save. The file-name field
 * is pre-filled from Global.lastRouteFileName when that name ends in .RT2 in any letter case;
 * otherwise a name is built from the date and time. Save passes the path to cLib.rtSaveRoute,
 * records that path as the last route file, stores the settings and closes the screen. Cancel just
 * closes it.
 */
package VelreLia.Main;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;

public class rt2Save extends Activity {

    EditText	filenameEdit;
    //===========================================================================
    // onCreate
    //===========================================================================
    @Override
    public void onCreate(Bundle savedInstanceState) {
        String filename;

        super.onCreate(savedInstanceState);
        setContentView(R.layout.rt2filesave);

        // The title, the label and both button captions are each read, passed through rs.rs, and
        // set back.
        setTitle(rs.rs((String) getTitle()));
        TextView tv = (TextView) findViewById(R.id.label);
        tv.setText(rs.rs((String) tv.getText()));
        Button button = (Button) findViewById(R.id.rtx_save);
        button.setText(rs.rs((String) button.getText()));
        button = (Button) findViewById(R.id.rtx_cancel);
        button.setText(rs.rs((String) button.getText()));

        // use the last route file name, else a name from the current date and time
        if (Global.lastRouteFileName.toUpperCase().endsWith(".RT2")) {
            File fl = new File(Global.lastRouteFileName);
            // Only the base name is kept. For example, /a/b/Trip.rt2 gives Trip.rt2, and Save
            // rebuilds the path under Global.DataFilePath, so the file is written to the data
            // folder whatever folder it came from.
            filename = fl.getName();
        } else {
            filename = Global.getFileNameDateTime("rt", "rt2");
        }

        filenameEdit = (EditText) findViewById(R.id.rtx_filename);
        filenameEdit.setText(filename);

        //===========================================================================
        // Save
        //===========================================================================
        button = (Button) findViewById(R.id.rtx_save);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast.makeText(rt2Save.this, rs.rs("Saved"), Toast.LENGTH_LONG).show();
                String fn = filenameEdit.getText().toString();
                // The typed name is used as it is, with no extension added. It is offered again
                // next time only if it still ends in .rt2.
                cLib.rtSaveRoute(Global.DataFilePath + "/" + fn);
                Global.lastRouteFileName = Global.DataFilePath + "/" + fn;
                // The number is reset to 0 before SaveLastRouteFileCfg runs, so the stored
                // settings pair the new file with number 0.
                Global.lastRouteNum = 0;
                MySettings.SaveLastRouteFileCfg();
                finish();
            }
        });
        //===========================================================================
        // Cancel
        //===========================================================================
        button = (Button) findViewById(R.id.rtx_cancel);
        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
