/*
 * Lists one row per page, each showing the page's translated name and a thumbnail decoded from a
 * bitmap file and cached for later redraws. TimerMethod, while the static update flag is set,
 * posts message 1 to the handler, which redraws the list through the adapter. Tapping a row
 * selects that page, refreshes the main view and closes the menu.
 */
package VelreLia.Main;

import android.app.ListActivity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.Timer;

public class PageMenu extends ListActivity {

	private Timer myTimer;
	/**
	 * Thumbnail cache indexed by list position; a failed decode leaves null, so that file is
	 * retried on the next draw.
	 */
	private Bitmap pagebmp[] = new Bitmap[51]; 
	DecimalFormat df1= new DecimalFormat("#"); //Used to generate bitmap file name
	String strList[];
	int refreshCount=0;
	static boolean update;
	
	public void onCreate(Bundle savedInstanceState) 
	  {
		super.onCreate(savedInstanceState);
		
		for (int i=0; i<51; i++) pagebmp[i]=null;
		
		// Entries stay null; rows are built from the position, not from these strings.
		strList = new String[cLib.MaxPages()];    
	    setListAdapter(new MyCustomAdapter(this, R.layout.page_menu, strList));
	        
	    // Change title to translated version
	    CharSequence tmpTitle = this.getTitle();
	    String T =  (String) tmpTitle;
	    String T2 = rs.rs(T);
	    setTitle(T2);
	    
	  }
	
	//
	// Refreshes the list a few times while update is set
	//
	private void TimerMethod()
	{
		if (update)
		{
			this.handler.sendEmptyMessage(1);
			// The count is reset to 0 and then incremented to 1, so the first burst sends five
			// refreshes (counts 0 to 4) and later bursts send four (1 to 4).
			if (refreshCount>3) {update=false; refreshCount=0;}
			refreshCount++;
		}
	}
	    
	//
	// Handler for Page Menu
	//		
	private Handler handler = new Handler()
	{
		@Override
		 public void handleMessage(Message msg) 
		 {
		 // Message 1 means redraw; the handler belongs to the activity's creating thread, so the
		 // adapter is updated there.
		 if (msg.what == 1)
		 {
			
			// Redraw List
		 	BaseAdapter adaptor = (BaseAdapter) getListAdapter();
		 	adaptor.notifyDataSetChanged();
		 }
		 	super.handleMessage(msg);
		 }
			
	 };
	    
	    
	 public class MyCustomAdapter extends ArrayAdapter<String> 
	 {
		 public MyCustomAdapter(Context context, int textViewResourceId, String [] objects) 
		 {
    		 super(context, textViewResourceId, objects);
		 }

		 @Override
		 public View getView(int position, View convertView, ViewGroup parent) 
		 {
			 // A new row is inflated on every call and convertView is not reused.
			 View row = getLayoutInflater().inflate(R.layout.page_menu, parent, false);
			 // Page name
			 TextView label = (TextView)row.findViewById(R.id.pagemenu2);
			 // Positions are zero-based, so position 0 shows page 1.
			 int pageNo = position + 1;
			 label.setText(rs.rs(cLib.PageName(pageNo)));

			 // Bitmap
			 ImageView picture = (ImageView)row.findViewById(R.id.pagemenu1);


			 // Load Bitmap
			 String FN = "Page" + df1.format(pageNo);
			 if (pagebmp[position]== null)
			 {
				BitmapFactory.Options opts = new BitmapFactory.Options();
				opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
				pagebmp[position]= BitmapFactory.decodeFile(Parameters.GlyphPath + "/" + FN + ".bmp", opts);
			 }
	
			 // Scale and display
			 if (pagebmp[position] != null)
			 {
				 // Scaled by screen density, e.g. 40x30 at 1.5 gives 60x45; the cache keeps the
				 // unscaled bitmap.
				 float w = pagebmp[position].getWidth() * Global.Density;
				 float h = pagebmp[position].getHeight() * Global.Density;
				 Bitmap bm = Global.getResizedBitmap(pagebmp[position], w, h);
				 if (bm!=null) picture.setImageBitmap(bm);
			 }
	    	
			 return row;
		 }
	 }
	 //
	 // Called when user clicks a page
	 //
	 protected void onListItemClick(ListView l, View v, int position, long id) 
	 {
		 super.onListItemClick(l, v, position, id);
		      
		 Parameters.setNewPage(position+1,1);
		 // The main view is redrawn for the new page before finish closes this menu.
		 MainView.RefreshScreen();
		finish();
	 }
}
