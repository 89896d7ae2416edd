/*
 * Lists the maps that cover the current position and opens the one the user picks. onCreate gets
 * the position from getLatLon and asks cLib.FindMaps for a count. It reads each entry by index
 * with cLib.getFindMaps, calls cLib.freeFindMaps, and sorts the entries by the scale in their
 * second asterisk field. The adapter and the click handler share strList. A click loads the chosen
 * file on a worker thread, which then messages the handler to close the dialog and the activity.
 */
package VelreLia.Main;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;

public class MapFind extends ListActivity {
	String[] strList;
	String gfn;
	ProgressDialog myProgressDialog;
    Vibrator vibrator;
	static double vLat;
	static double vLon;
	
	/**
	 * Converts the map-centre pixel (Global.mapCx, Global.mapCy) to latitude and longitude, but
	 * takes the GPS position when GPS is both active and tracked.
	 */
	static void getLatLon(){
		vLat = cLib.xy2Lat(Global.mapCx,Global.mapCy);
		vLon = cLib.xy2Lon(Global.mapCx,Global.mapCy);
		if (Global.GpsActive&&Global.TrackingGps) {vLat=Global.GpsLat;vLon=Global.GpsLon;}			
	}
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getLatLon();
		int NumOfMaps=cLib.FindMaps(vLat,vLon);
		if (NumOfMaps>0){
			strList = new String[NumOfMaps];
			for (int j=0;j<NumOfMaps;j++){
				cLib.getFindMaps(j);
				strList[j]=cLib.getFindMaps(j);
			}
			// sort by pixel scale
			Arrays.sort(strList, new Comparator<String>(){
	    	     public int compare(String s1, String s2) {
	    	         return Double.valueOf(Double.parseDouble(Global.AsteriskReadString(s1, 2,"0"))).compareTo(Double.parseDouble(Global.AsteriskReadString(s2, 2,"0")));
	    	     }
	    	});	
		}else{
			strList = new String[1];
			strList[0]=rs.rs("No Maps found ...");
		}
		// Runs on both branches, once every found entry has been copied into strList.
		cLib.freeFindMaps();
		setListAdapter(new MyCustomAdapter(this, R.layout.std_list_2lines,strList));
		setTitle(rs.rs((String) getTitle()));
	}
	
	public class MyCustomAdapter extends ArrayAdapter<String> {
		
		public MyCustomAdapter(Context context, int textViewResourceId,String[] objects) {
			super(context, textViewResourceId, objects);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater=getLayoutInflater();
			View row=inflater.inflate(R.layout.std_list_2lines, parent, false);
			ImageView imageView=(ImageView)row.findViewById(R.id.std_list_2lines1);
			imageView.setImageResource(R.drawable.mru_map);
			TextView label1=(TextView)row.findViewById(R.id.std_list_2lines2);
			String label11=Global.AsteriskReadString(strList[position], 1, "");
			File temp=new File(label11);
			label1.setText(temp.getName());
			TextView label2=(TextView)row.findViewById(R.id.std_list_2lines3);
			label11=Global.AsteriskReadString(strList[position], 2, "");
			label2.setText(rs.rs("Pixel Scale : ")+label11);
			return row;
	    	}
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);      
        vibrator=(Vibrator)getSystemService(VIBRATOR_SERVICE);
        if (Global.ButtonVibrate) vibrator.vibrate(60);
		// Field 1 of the entry is the map file path handed to LoadDetailedMap.
		gfn=Global.AsteriskReadString(strList[position], 1, "0");
		myProgressDialog = ProgressDialog.show(MapFind.this, rs.rs("Loading Map"),rs.rs("Please Wait ..."), true);
		new Thread() {
			public void run() {
				try{
					MapSearch.LoadDetailedMap(gfn);
				} catch (Exception e) { }
				handler.sendEmptyMessage(0);
			}
		}.start();
	}
	
	/**
	 * Created with the activity on the main thread, so handleMessage runs there and may dismiss
	 * the dialog and finish, though the message is sent from the loading thread.
	 */
	final Handler handler = new Handler() {
        public void handleMessage(Message msg) {
       	   myProgressDialog.dismiss();
           finish();
        }
    };
	
}
