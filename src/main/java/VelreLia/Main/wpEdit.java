/*
 * Edits one waypoint, chosen by the index passed in the "0" extra, and returns that index plus the
 * "1" list position to the caller. onCreate reads each waypoint field through cLib, converts the
 * stored position into the display datum and fills the editors. Radio buttons switch between a UTM
 * editor and three lat/lon text formats, keeping the choice in Global.wpEditPosFormat. Colours,
 * loop count and proximity file are held in fields until Save writes everything back and finishes
 * with result 1. Cancel finishes with result 0 and writes nothing.
 */
package VelreLia.Main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

public class wpEdit extends Activity
{
	/**
	 * Stays -1 when the intent has no extras, and is then passed to every cLib getter and setter
	 * unchanged.
	 */
	int wpe_wpindex = -1;
	/**
	 * Not used for editing; it is only echoed back in both result bundles.
	 */
	int wpe_listposition = -1;

	EditText nameEdit;
	EditText et_desc;
	EditText et_proximity;
	EditText et_utm;
	EditText latEdit;
	EditText lonEdit;
	TextView labelLat;
	TextView labelLon;
	TextView labelUtm;
	EditText et_proximity_file;
	
	ImageView wpfc = null;
	ImageView wpbc = null;
	/**
	 * Pending colours, written to the waypoint only by Save; Cancel discards changes made in the
	 * pickers.
	 */
	int wpForeColor;
	int wpBackColor;

	RadioButton rb_formatutm;
	RadioButton rb_formatDMS;
	RadioButton rb_formatDM;
	RadioButton rb_formatDeg;

	/**
	 * Position in the display datum. The format buttons rebuild the lat/lon text from these
	 * values, not from the edit fields, so switching format replaces any unsaved typing.
	 */
	double lat;
	double lon;
	
	String sLat;
	String sLon;

	RadioGroup rg_dms;

	/**
	 * Kept between 0 and 1000 by the plus and minus buttons. The value loaded from cLib is not
	 * clamped until one of them is pressed.
	 */
	int LoopTime;
	TextView loopCountView;
	TextView labelLoops;

	//+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.wpnameedit);
		
		Bundle extras = getIntent().getExtras();
		if (extras != null)
		{
			// With extras present but a key missing, Bundle.getInt yields 0, so waypoint index 0
			// is edited.
			wpe_wpindex = extras.getInt("0");
			wpe_listposition = extras.getInt("1");
		}

		setTitle(rs.rs((String)getTitle()));
		TextView tv01 = (TextView) findViewById(R.id.label);
		tv01.setText(rs.rs((String)tv01.getText()));
		TextView tv02 = (TextView) findViewById(R.id.wpe_label_desc);
		tv02.setText(rs.rs((String)tv02.getText()));
		labelLat = (TextView) findViewById(R.id.wpe_label_lat);
		labelLat.setText(rs.rs((String)labelLat.getText()));
		labelLon = (TextView) findViewById(R.id.wpe_label_lon);
		labelLon.setText(rs.rs((String)labelLon.getText()));
		TextView tv05 = (TextView) findViewById(R.id.wpe_label_proximity);
		tv05.setText(rs.rs((String)tv05.getText()));
		labelUtm = (TextView) findViewById(R.id.wpe_label_utm);
		labelUtm.setText(rs.rs((String)labelUtm.getText()));
		labelLoops = (TextView) findViewById(R.id.wpe_loops1);
		labelLoops.setText(rs.rs((String)labelLoops.getText()));
		TextView tv07 = (TextView) findViewById(R.id.wpe_label_utm);
		tv07.setText(rs.rs((String)tv07.getText()));

		Button b01 = (Button) findViewById(R.id.wpe_save);
		b01.setText(rs.rs((String)b01.getText()));
		Button b02 = (Button) findViewById(R.id.wpe_cancel);
		b02.setText(rs.rs((String)b02.getText()));
		Button b03 = (Button) findViewById(R.id.wpe_wp_fore_color);
		b03.setText(rs.rs((String)b03.getText()));
		Button b04 = (Button) findViewById(R.id.wpe_wp_back_color);
		b04.setText(rs.rs((String)b04.getText()));
		Button b05 = (Button) findViewById(R.id.wpe_button_proximity_file);
		b05.setText(rs.rs((String)b05.getText()));

		nameEdit = (EditText) findViewById(R.id.wpe_name);
		String s = cLib.wpGetName(wpe_wpindex);
		nameEdit.setText(s);
		
		et_desc = (EditText) findViewById(R.id.wpe_desc);
		s = cLib.wpGetDescription(wpe_wpindex);
		et_desc.setText(s);

		double dlat = cLib.wpGetLat(wpe_wpindex);
		double dlon = cLib.wpGetLon(wpe_wpindex);
		
		// Both conversions take the full map lat/lon pair. Save applies the matching Datum2Map
		// calls to turn edited text back into map coordinates.
		lat = cLib.latMap2datum(dlat, dlon, cLib.GetDisplayDatum(1));
		lon = cLib.lonMap2datum(dlat, dlon, cLib.GetDisplayDatum(1));

		// Deg-min text is only a starting value. Formats 1 to 3 replace it below, and format 0
		// hides these fields.
		sLat = Global.LatLon2DegMin(lat);
		sLon = Global.LatLon2DegMin(lon);

		latEdit = (EditText) findViewById(R.id.wpe_lat);
		latEdit.setText(sLat);

		lonEdit = (EditText) findViewById(R.id.wpe_lon);
		lonEdit.setText(sLon);
		
		// The UTM field is filled once here and is not rebuilt when the format buttons are
		// clicked.
		s = cLib.GetPosition(lat, lon, 3, 4);
		et_utm = (EditText) findViewById(R.id.wpe_utm);
		et_utm.setText(s);

		et_proximity = (EditText) findViewById(R.id.wpe_proximity);
		s = Global.int2str(cLib.wpGetProximity(wpe_wpindex));
		et_proximity.setText(s);

		wpForeColor = cLib.wpGetForeColor(wpe_wpindex);
		
		wpBackColor = cLib.wpGetBackColor(wpe_wpindex);
		
		wpfc = (ImageView) findViewById(R.id.wpe_wp_fore_color2);
		wpfc.setBackgroundColor(wpForeColor);

		// The picker opens on the current pending colour. Only onOk changes the field and the
		// swatch, so cancelling keeps the previous choice.
		findViewById(R.id.wpe_wp_fore_color).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				AmbilWarnaDialog2 dialog = new AmbilWarnaDialog2(wpEdit.this, wpForeColor, new AmbilWarnaDialog2.OnAmbilWarna2Listener()
				{
					@Override
					public void onOk(AmbilWarnaDialog2 dialog, int color)
					{
						wpForeColor = color;
						wpfc.setBackgroundColor(wpForeColor);
					}

					@Override
					public void onCancel(AmbilWarnaDialog2 dialog)
					{

					}
				});
				dialog.show();
			}
		});

		wpbc = (ImageView) findViewById(R.id.wpe_wp_back_color2);
		wpbc.setBackgroundColor(wpBackColor);

		findViewById(R.id.wpe_wp_back_color).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				AmbilWarnaDialog2 dialog = new AmbilWarnaDialog2(wpEdit.this, wpBackColor, new AmbilWarnaDialog2.OnAmbilWarna2Listener()
				{
					@Override
					public void onOk(AmbilWarnaDialog2 dialog, int color)
					{
						wpBackColor = color;
						wpbc.setBackgroundColor(wpBackColor);
					}

					@Override
					public void onCancel(AmbilWarnaDialog2 dialog)
					{

					}
				});
				dialog.show();
			}
		});

		// Each format button sets which editor is visible and stores its code (0 UTM, 1 DMS, 2 DM,
		// 3 degrees). It then saves settings so the next opening starts in the same format.
		rb_formatutm = (RadioButton) findViewById(R.id.wpe_radio_utm);
		rb_formatutm.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				et_utm.setVisibility(View.VISIBLE);
				latEdit.setVisibility(View.GONE);
				lonEdit.setVisibility(View.GONE);
				labelLat.setVisibility(View.GONE);
				labelLon.setVisibility(View.GONE);
				labelUtm.setVisibility(View.VISIBLE);

				Global.wpEditPosFormat = 0;
				MySettings.SaveCurrentState();
			}
		});

		rb_formatDMS = (RadioButton) findViewById(R.id.wpe_radio_degminsec);
		rb_formatDMS.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				et_utm.setVisibility(View.GONE);
				latEdit.setVisibility(View.VISIBLE);
				lonEdit.setVisibility(View.VISIBLE);
				labelLat.setVisibility(View.VISIBLE);
				labelLon.setVisibility(View.VISIBLE);
				labelUtm.setVisibility(View.GONE);

				Global.wpEditPosFormat = 1;
				MySettings.SaveCurrentState();

				// Rebuilt from the loaded position, so text typed in the previous format is
				// dropped.
				sLat = Global.LatLon2DegMinSec(lat);
				sLon = Global.LatLon2DegMinSec(lon);
				latEdit.setText(sLat);
				lonEdit.setText(sLon);
			}
		});

		rb_formatDM = (RadioButton) findViewById(R.id.wpe_radio_degmin);
		rb_formatDM.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				et_utm.setVisibility(View.GONE);
				latEdit.setVisibility(View.VISIBLE);
				lonEdit.setVisibility(View.VISIBLE);
				labelLat.setVisibility(View.VISIBLE);
				labelLon.setVisibility(View.VISIBLE);
				labelUtm.setVisibility(View.GONE);

				Global.wpEditPosFormat = 2;
				MySettings.SaveCurrentState();

				sLat = Global.LatLon2DegMin(lat);
				sLon = Global.LatLon2DegMin(lon);
				latEdit.setText(sLat);
				lonEdit.setText(sLon);
			}
		});

		rb_formatDeg = (RadioButton) findViewById(R.id.wpe_radio_deg);
		rb_formatDeg.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				et_utm.setVisibility(View.GONE);
				latEdit.setVisibility(View.VISIBLE);
				lonEdit.setVisibility(View.VISIBLE);
				labelLat.setVisibility(View.VISIBLE);
				labelLon.setVisibility(View.VISIBLE);
				labelUtm.setVisibility(View.GONE);

				Global.wpEditPosFormat = 3;
				MySettings.SaveCurrentState();

				sLat = Global.LatLon2Deg(lat);
				sLon = Global.LatLon2Deg(lon);
				latEdit.setText(sLat);
				lonEdit.setText(sLon);
			}
		});

		// toggle() only checks the button and does not run its click listener, so visibility and
		// text are set again here. Example: a code of 5 shows the lat/lon fields with the deg-min
		// text from above and checks no button. A negative code leaves the layout defaults.
		if (Global.wpEditPosFormat == 0)
		{
			rb_formatutm.toggle();
			et_utm.setVisibility(View.VISIBLE);
			latEdit.setVisibility(View.GONE);
			lonEdit.setVisibility(View.GONE);
			labelLat.setVisibility(View.GONE);
			labelLon.setVisibility(View.GONE);
			labelUtm.setVisibility(View.VISIBLE);
		}
		if (Global.wpEditPosFormat > 0)
		{
			et_utm.setVisibility(View.GONE);
			latEdit.setVisibility(View.VISIBLE);
			lonEdit.setVisibility(View.VISIBLE);
			labelLat.setVisibility(View.VISIBLE);
			labelLon.setVisibility(View.VISIBLE);
			labelUtm.setVisibility(View.GONE);
		}
		if (Global.wpEditPosFormat == 1)
		{
			rb_formatDMS.toggle();
			sLat = Global.LatLon2DegMinSec(lat);
			sLon = Global.LatLon2DegMinSec(lon);
			latEdit.setText(sLat);
			lonEdit.setText(sLon);
		}
		if (Global.wpEditPosFormat == 2)
		{
			rb_formatDM.toggle();
			sLat = Global.LatLon2DegMin(lat);
			sLon = Global.LatLon2DegMin(lon);
			latEdit.setText(sLat);
			lonEdit.setText(sLon);
		}
		if (Global.wpEditPosFormat == 3)
		{
			rb_formatDeg.toggle();
			sLat = Global.LatLon2Deg(lat);
			sLon = Global.LatLon2Deg(lon);
			latEdit.setText(sLat);
			lonEdit.setText(sLon);
		}

		et_proximity_file = (EditText) findViewById(R.id.wpe_proximity_file);
		s = cLib.wpGetProximityFile(wpe_wpindex);
		et_proximity_file.setText(s);

		Button b2 = (Button) findViewById(R.id.wpe_button_proximity_file);
		b2.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// FileType is set before the browser starts. The chosen name comes back through
				// the static AndroidFileBrowser.gfn, not through the result intent.
				Intent myIntent = new Intent(Global.MapView.getContext(), AndroidFileBrowser.class);
				AndroidFileBrowser.FileType = 11;
				startActivityForResult(myIntent, 1);
			}
		});

		loopCountView = (TextView) findViewById(R.id.wpe_loops2);
		LoopTime = cLib.wpGetProximityTime(wpe_wpindex);
		loopCountView.setText(Global.int2str(LoopTime));

		View plusButton = findViewById(R.id.wpe_loops3);
		plusButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				LoopTime += 1;
				// Example: at 1000 a press computes 1001 and is clamped back to 1000. The minus
				// button likewise stops at 0.
				if (LoopTime > 1000) LoopTime = 1000;
				loopCountView.setText(Global.int2str(LoopTime));
			}
		});
		
		View minusButton = findViewById(R.id.wpe_loops4);
		minusButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				LoopTime -= 1;
				if (LoopTime < 0) LoopTime = 0;
				loopCountView.setText(Global.int2str(LoopTime));
			}
		});

		Button b = (Button) findViewById(R.id.wpe_save);
		b.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Shown before anything is written, even when the position turns out invalid.
				Toast.makeText(wpEdit.this, rs.rs("Saved"), Toast.LENGTH_LONG).show();
				
				String s = nameEdit.getText().toString();
				cLib.wpSetWaypointName(wpe_wpindex, s);
				
				s = et_desc.getText().toString();
				cLib.wpSetWaypointDescription(wpe_wpindex, s);
				
				cLib.wpSetProximityTime(wpe_wpindex, LoopTime);
				
				// Sentinel. It remains -777 only when neither branch assigns it, as with a
				// negative format code. The check below then skips the position while every other
				// field is still saved.
				double lat = -777.0;
				double lon = -777.0;
				
				if (Global.wpEditPosFormat > 0)
				{
					double rLat = Global.parseLatLon(latEdit.getText().toString());
					double rLon = Global.parseLatLon(lonEdit.getText().toString());
					lat = cLib.latDatum2Map(rLat, rLon, cLib.GetDisplayDatum(1));
					lon = cLib.lonDatum2Map(rLat, rLon, cLib.GetDisplayDatum(1));
				}
				
				// parseUTM is called with 0 for latitude and 1 for longitude from the same text.
				if (Global.wpEditPosFormat == 0)
				{
					String sUTM = et_utm.getText().toString();
					double utmLat = Global.parseUTM(sUTM, 0);
					double utmLon = Global.parseUTM(sUTM, 1);
					lat = cLib.latDatum2Map(utmLat, utmLon, cLib.GetDisplayDatum(1));
					lon = cLib.lonDatum2Map(utmLat, utmLon, cLib.GetDisplayDatum(1));
				}
				
				if (lat == -777.0 || lon == -777.0)
				{
					Toast.makeText(wpEdit.this, rs.rs("Invalid Position format"), Toast.LENGTH_LONG).show();
				}
				else
				{
					cLib.wpSetWaypointLatLon(wpe_wpindex, lat, lon);
				}
				
				s = et_proximity.getText().toString();
				// Proximity text is converted with Global.str2int, whatever the field holds.
				cLib.wpSetWaypointProximity(wpe_wpindex, Global.str2int(s));
				cLib.wpSetForeColor(wpe_wpindex, wpForeColor);
				cLib.wpSetBackColor(wpe_wpindex, wpBackColor);
				
				s = et_proximity_file.getText().toString();
				cLib.wpSetProximityFile(wpe_wpindex, s);
				
				// The caller tells Save from Cancel by result code 1 versus 0. Both return the
				// same index and list position.
				Bundle bundle = new Bundle();
				bundle.putInt ("0", wpe_wpindex);
				bundle.putInt ("1", wpe_listposition);
				Intent mIntent = new Intent();
				mIntent.putExtras(bundle);
				setResult(1, mIntent);
				finish();
			}
		});

		Button c = (Button) findViewById(R.id.wpe_cancel);
		c.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Bundle bundle = new Bundle();
				bundle.putInt ("0", wpe_wpindex);
				bundle.putInt ("1", wpe_listposition);
				Intent mIntent = new Intent();
				mIntent.putExtras(bundle);
				// Nothing has been written, so names, position, colours, loop count and file edits
				// are all discarded.
				setResult(0, mIntent);
				finish();
			}
		});
	}

	//+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Runs for any request and result code and copies whatever gfn holds, including after the
		// browser was left without a choice.
		et_proximity_file.setText(AndroidFileBrowser.gfn);
	}

	//+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
}
