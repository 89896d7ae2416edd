package VelreLia.Main;

import android.content.Context;

import yuku.ambilwarna.AmbilWarnaDialog;

/**
 * The colour picker the settings screens open: a thin layer over yukuku's AmbilWarna dialog
 * (com.github.yukuku:ambilwarna). It opens on the given colour; onOk gets the chosen opaque colour.
 */
public class AmbilWarnaDialog2
{
	public interface OnAmbilWarna2Listener
	{
		void onCancel(AmbilWarnaDialog2 dialog);
		void onOk(AmbilWarnaDialog2 dialog, int color);
	}

	private final AmbilWarnaDialog dialog;

	public AmbilWarnaDialog2(Context context, int color, final OnAmbilWarna2Listener listener)
	{
		dialog = new AmbilWarnaDialog(context, color, false, new AmbilWarnaDialog.OnAmbilWarnaListener()
		{
			public void onCancel(AmbilWarnaDialog d)
			{
				listener.onCancel(AmbilWarnaDialog2.this);
			}

			public void onOk(AmbilWarnaDialog d, int c)
			{
				listener.onOk(AmbilWarnaDialog2.this, c);
			}
		});
	}

	public void show()
	{
		dialog.show();
	}
}
