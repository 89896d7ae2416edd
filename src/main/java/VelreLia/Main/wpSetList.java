/*
 * Lists the waypoint set names held by cLib and lets the user delete one. createList reads the set
 * count and each name into wpSetList2 and installs an adapter over that array; it runs at creation
 * and again after a delete returns 1. A tap or long press opens the context menu, which records
 * the row in lastPosition. Choosing Delete then opens a confirmation dialog whose Yes handler
 * deletes the set named at that position.
 */
package VelreLia.Main;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

public class wpSetList extends ListActivity implements View.OnCreateContextMenuListener
{
	String [] wpSetList2;
	int nSets = 0;
	/**
	 * Row of the most recent context menu. It is -1 until a menu opens and is read later by the
	 * dialog handlers, so the menu must run before them.
	 */
	int lastPosition = -1;

	@Override
	public void onStop()
	{
		super.onStop();
	}
	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}
	public void createList()
	{
  	nSets = cLib.wpNumWaypointSets();
  	wpSetList2 = new String [nSets];

  	for (int i=0; i<nSets; i++)
  	{
  		wpSetList2[i] = cLib.wpGetSetName(i);
  	}

  	// Each rebuild replaces the names array and the adapter and attaches the context menu listener
  	// again.
  	this.getListView().setOnCreateContextMenuListener(this);
  	setListAdapter(new MyCustomAdapter(this, R.layout.wpsetlist, wpSetList2));
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
			super.onCreate(savedInstanceState);
			createList();
			setTitle(rs.rs((String) getTitle()));
	}

  protected void onListItemClick(ListView list, View view, int position, long id)
  {
  	super.onListItemClick(list, view, position, id);
  	// A plain tap opens the same context menu as a long press, so deleting needs no long-press
  	// gesture.
  	view.showContextMenu();
  }

  public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo)
  {
  	AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
  	lastPosition = info.position;

  	menu.setHeaderTitle(rs.rs("Waypoint Set Options"));
  	menu.add(0,1,2, rs.rs("Delete Waypoint Set"));
	}

	public boolean onMenuItemSelected(int featureId, MenuItem item)
  {
			super.onMenuItemSelected(featureId, item);
			// Only item id 1, the delete entry added in onCreateContextMenu, is handled here; any
			// other id is passed on.
			if (item.getItemId() != 1)
  		{
  			return super.onOptionsItemSelected(item);
  		}

			final AlertDialog.Builder builder = new AlertDialog.Builder(getListView().getContext());

  		// The dialog is not cancelable, so back or an outside tap does not close it and the user
  		// must choose Yes or No.
  		builder.setMessage(rs.rs("Are you sure you want to Delete Waypoint Set") + " [" + wpSetList2[lastPosition] + "] ?")
  			   .setCancelable(false)
  			   .setPositiveButton(rs.rs("Yes"), new DialogInterface.OnClickListener()
  		{
           public void onClick(DialogInterface dialog, int id)
           {
             	Global.MainViewMessage(rs.rs("Deleting waypoints from set - please wait until finished"));
             	int retv = cLib.wpDeleteWaypointSet(wpSetList2[lastPosition]);
             	// Only a return of 1 rebuilds the list; any other value leaves the old names
             	// shown, including the targeted set.
             	if (retv == 1)
             	{
             		createList();
             	}
           }
  		}).setNegativeButton(rs.rs("No"), new DialogInterface.OnClickListener()
  		{
  			public void onClick(DialogInterface dialog, int id)
  			{
  				dialog.cancel();
  			}
  		});
			builder.create().show();

			return true;
  }

	public class MyCustomAdapter extends ArrayAdapter<String>
	{
		public MyCustomAdapter(Context context, int textViewResourceId, String[] objects)
		{
			super(context, textViewResourceId, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
	    LayoutInflater inflater = getLayoutInflater();
	    // A new row is inflated on each call and convertView is not reused. The label reads the
	    // outer wpSetList2, the same array the adapter was built with.
	    View row = inflater.inflate(R.layout.wpsetlist, parent, false);

	    TextView label = (TextView)row.findViewById(R.id.wpsetlist2);
	    label.setText(wpSetList2[position]);

	    return row;
		}
	}
}
