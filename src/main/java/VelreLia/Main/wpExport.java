/*
 * Exports waypoints to a file whose name the user can edit, prefilled with a date-and-time name.
 * Save makes sure the Waypoints folder under Global.DataFilePath exists, then passes the full path
 * to cLib.wpExportWaypoints and closes. Cancel only closes, with no result set in either case.
 */
package VelreLia.Main;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

public class wpExport extends Activity
{
	EditText filenameEdit;

	//+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wpfileexport);
		
		setTitle(rs.rs((String)getTitle()));
		TextView label = (TextView) findViewById(R.id.label);
		label.setText(rs.rs((String)label.getText()));

		Button b01 = (Button) findViewById(R.id.wpx_save);
		b01.setText(rs.rs((String)b01.getText()));
		Button b02 = (Button) findViewById(R.id.wpx_cancel);
		b02.setText(rs.rs((String)b02.getText()));
	
		// Default name built by Global.getFileNameDateTime from the "wp" prefix and the "wpt"
		// extension.
		String fn = Global.getFileNameDateTime("wp", "wpt");
		filenameEdit = (EditText) findViewById(R.id.wpx_filename);
		filenameEdit.setText(fn);

		Button b = (Button) findViewById(R.id.wpx_save);
		b.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Perform action on clicks

				Toast.makeText(wpExport.this, rs.rs("Saved"), Toast.LENGTH_LONG).show();
				
				String fn = filenameEdit.getText().toString();
				
				// The folder is created before the export so the target directory exists for the
				// write.
				boolean wpExists = Global.FileExists(Global.DataFilePath + "/Waypoints");
				if (!wpExists)
				{
					Global.MakeFolder(Global.DataFilePath + "/Waypoints");
				}

				// The edited name is appended verbatim. An empty field gives a path ending in
				// "/Waypoints/".
				cLib.wpExportWaypoints(Global.DataFilePath + "/Waypoints/" + fn);

				finish();
			}
		});

		Button c = (Button) findViewById(R.id.wpx_cancel);
		c.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
	}

	//+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++

}
