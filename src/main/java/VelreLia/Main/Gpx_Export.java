/*
 * Screen for saving the waypoints to a GPX file. It offers an editable file name; Save writes the
 * waypoints under that name through Gpx.WriteGPX_wps and closes, and Cancel closes without
 * writing. On creation, the title, label and button captions from the layout are passed through
 * rs.rs.
 */
package VelreLia.Main;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

public class Gpx_Export extends Activity {
	EditText filenameEdit;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gpx_export);

        setTitle( rs.rs((String) getTitle()) );
        
        TextView tv = (TextView) findViewById( R.id.label );
        tv.setText(rs.rs((String) tv.getText()));
        Button butt = (Button) findViewById( R.id.wpx_save );
        butt.setText(rs.rs((String) butt.getText()));
        butt = (Button) findViewById( R.id.wpx_cancel );
        butt.setText(rs.rs((String) butt.getText()));
        
        // The suggested name comes from Global.getFileNameDateTime with prefix wp and extension
        // gpx, and the user may edit it before saving.
        String name = Global.getFileNameDateTime( "wp", "gpx" );
        
        filenameEdit = (EditText) findViewById( R.id.wpx_filename );
        filenameEdit.setText( name );
        
        
        Button button = (Button) findViewById( R.id.wpx_save );
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               	Toast msg = Toast.makeText(Gpx_Export.this,
				   rs.rs( "Saved"), Toast.LENGTH_LONG);
				msg.show();
                Gpx.WriteGPX_wps( filenameEdit.getText().toString(), 1 );
                finish();
             }
        });
        
        button = (Button) findViewById( R.id.wpx_cancel );
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               finish();
             }
        });
   	        
	}

}
