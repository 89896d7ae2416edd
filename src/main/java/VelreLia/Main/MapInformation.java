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

public class MapInformation extends ListActivity {
	
	String[] strList;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Four empty entries only fix the row count. getView ignores the values and picks a label
		// by position.
		strList = new String[4];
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
			// Positions 0 to 3 match the four entries. Any other position would keep the layout's
			// default text.
			if (position==0) label1.setText(rs.rs("Map Name : "));
			if (position==1) label1.setText(rs.rs("Datum : "));
			if (position==2) label1.setText(rs.rs("Projection : "));
			if (position==3) label1.setText(rs.rs("Pixel Scale : "));
			return row;
	    	}
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);       
	}
	
}
