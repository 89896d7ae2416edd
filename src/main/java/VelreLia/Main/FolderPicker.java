/*
 * Shows a dialog that lets the user walk the folder tree; the listener reads the chosen folder
 * through getPath when OK is pressed. setFolder stores the folder in mPath and shows its path. It
 * then rebuilds the list: visible subfolders sorted by name ignoring case, plus the parent as a
 * first "up" row. A tap on any row, the up row included, calls setFolder with that row's File.
 */
package VelreLia.Main;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * A dialog that browses folders. It starts in the map folder (pathType 0), the second map folder (5) or the
 * data folder (1); OK hands the shown folder to the listener as BUTTON_POSITIVE, Cancel just closes.
 */
public class FolderPicker extends Dialog
{
	private final DialogInterface.OnClickListener mListener;
	private final ListView mList;
	private final TextView mCurrent;
	private File mPath;
	private boolean mHasUp;

	public FolderPicker(Context ctx, DialogInterface.OnClickListener listener, int themeResId, int pathType)
	{
		super(ctx, themeResId);
		mListener = listener;
		setTitle(R.string.pick_folder);
		setContentView(R.layout.folders);
		mList = (ListView) findViewById(R.id.folders);
		mCurrent = (TextView) findViewById(R.id.current_folder);
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> parent, View v, int position, long id)
			{
				setFolder((File) parent.getItemAtPosition(position));
			}
		});
		findViewById(R.id.ok_btn).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// The listener runs before dismiss and can read getPath, which gives the folder
				// shown at that moment.
				mListener.onClick(FolderPicker.this, BUTTON_POSITIVE);
				dismiss();
			}
		});
		findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				dismiss();
			}
		});

		// Any pathType other than 0 or 5 starts in the data folder. A start folder that does not
		// exist falls back to the app folder, then to the root.
		File start = new File(pathType == 0 ? Global.MapFilePath : pathType == 5 ? Global.MapFilePath2 : Global.DataFilePath);
		if (!start.isDirectory()) start = new File(Global.sdAppPath);
		if (!start.isDirectory()) start = new File("/");
		setFolder(start);
	}

	public String getPath()
	{
		return mPath.getAbsolutePath();
	}

	private void setFolder(File dir)
	{
		mPath = dir;
		mCurrent.setText(dir.getAbsolutePath());
		List<File> items = new ArrayList<File>();
		// listFiles gives null for an unreadable folder, which leaves only the up row.
		File[] files = dir.listFiles();
		if (files != null)
			for (File f : files)
				if (f.isDirectory() && !f.isHidden()) items.add(f);
		Collections.sort(items, new Comparator<File>()
		{
			public int compare(File a, File b)
			{
				return a.getName().compareToIgnoreCase(b.getName());
			}
		});
		// At the root there is no parent, so no up row is added and position 0 is a real folder.
		mHasUp = dir.getParentFile() != null;
		if (mHasUp) items.add(0, dir.getParentFile());
		mList.setAdapter(new ArrayAdapter<File>(getContext(), R.layout.folder, items)
		{
			@Override
			public View getView(int position, View row, ViewGroup parent)
			{
				// A recycled row is reused. Both the icon and the text are set each time, so no
				// old content remains.
				if (row == null) row = getLayoutInflater().inflate(R.layout.folder, parent, false);
				boolean up = mHasUp && position == 0;
				((ImageView) row.findViewById(R.id.folder_icon)).setImageResource(up ? R.drawable.ic_launcher_folder_up_closed : R.drawable.ic_launcher_folder_closed);
				((TextView) row.findViewById(R.id.folder_name)).setText(up ? getContext().getString(R.string.up_one_level) : getItem(position).getName());
				return row;
			}
		});
	}
}
