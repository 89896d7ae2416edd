/*
 * Shows the recently used maps and opens the one the user taps. onCreate copies the 32 entries of
 * Global.mruMapList2 into its own array. The adapter shows only the file-name part of each path. A
 * tap runs Map.OpenMap on a worker thread, which then messages the handler to dismiss the progress
 * dialog and finish the activity.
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

public class MruMapList extends ListActivity {
	
	String[] mruList;
	int nwp=0;
	String gfn;
	ProgressDialog myProgressDialog;
	int lastPosition=-1;
	Vibrator vibrator;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//Load MRU maps
		mruList= new String[32];
		// Exactly 32 entries are copied, so Global.mruMapList2 must hold at least 32 elements.
		for (int j=0;j<32;j++) {
			mruList[j]=Global.mruMapList2[j]; //Copy mruList2 in mruList
		}
		setListAdapter(new MyCustomAdapter(this, R.layout.mrumaps,mruList));
		setTitle(rs.rs((String) getTitle()));
	}
	
	public class MyCustomAdapter extends ArrayAdapter<String> {
		
		public MyCustomAdapter(Context context, int textViewResourceId,String[] objects) {
			super(context, textViewResourceId, objects);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater=getLayoutInflater();
			View row=inflater.inflate(R.layout.mrumaps, parent, false);
			TextView label=(TextView)row.findViewById(R.id.mrulist2);
			String Temp=mruList[position];
			File FilePath=new File(Temp);
			label.setText(FilePath.getName());
			ImageView imageView=(ImageView)row.findViewById(R.id.mrulist1);
			return row;
	    }
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);     
        vibrator=(Vibrator)getSystemService(VIBRATOR_SERVICE);
        if (Global.ButtonVibrate) vibrator.vibrate(60);
		// The full stored path is opened, not the short name shown in the row.
		gfn=mruList[position];
		myProgressDialog = ProgressDialog.show(MruMapList.this, rs.rs("Loading Map"),rs.rs("Please Wait ..."), true);
		new Thread() {
			public void run() {
				try{
					Map.OpenMap(gfn);
				} catch (Exception e) { }
				handler.sendEmptyMessage(0);
			}
		}.start();
	}
	
	/**
	 * Built with the activity on the main thread, so the dialog is dismissed there although the
	 * message is sent from the loading thread.
	 */
	final Handler handler = new Handler() {
        public void handleMessage(Message msg) {
       	   myProgressDialog.dismiss();
       	   finish();
        }
    };
	
}
