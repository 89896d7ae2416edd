/*
 * Shows four facts about the open map as a list: its name and pixel scale come from cLib, and its
 * datum and projection are read from the text file at Global.MapFileName. The file is scanned
 * once, line by line. If it cannot be opened or read, datum and projection stay empty strings.
 */
package VelreLia.Main;

import android.app.ListActivity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public class MapInformation extends ListActivity {
	
	String[] strList;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The open map's name, the datum (line 5) and projection named in its .map file, and its
		// pixel scale. getView puts each after the label of its position.
		strList = new String[] { cLib.getMapName(), "", "", Global.f2strfixed(cLib.getMapScaleX(), 2) };
		try {
			BufferedReader r = new BufferedReader(new FileReader(Global.MapFileName));
			String l;
			// n counts lines from 1; if several lines begin with "Map Projection," the last one
			// wins.
			for (int n = 1; (l = r.readLine()) != null; n++) {
				if (n == 5) strList[1] = Global.CommaReadString(l, 1, "");
				if (l.startsWith("Map Projection,")) strList[2] = Global.CommaReadString(l, 2, "");
			}
			r.close();
		} catch (IOException e) {
		}
		setListAdapter(new MyCustomAdapter(this, R.layout.std_list,strList));
		setTitle(rs.rs((String) getTitle()));
	}
	
	public class MyCustomAdapter extends ArrayAdapter<String> {
		
		public MyCustomAdapter(Context context, int textViewResourceId,String[] objects) {
			super(context, textViewResourceId, objects);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater=getLayoutInflater();
			View row=inflater.inflate(R.layout.std_list, parent, false);
			TextView label1=(TextView)row.findViewById(R.id.std_list2);
			if (position==0) label1.setText(rs.rs("Map Name : ")+strList[0]);
			if (position==1) label1.setText(rs.rs("Datum : ")+strList[1]);
			if (position==2) label1.setText(rs.rs("Projection : ")+strList[2]);
			if (position==3) label1.setText(rs.rs("Pixel Scale : ")+strList[3]);
			return row;
	    	}
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);       
	}
	
}
