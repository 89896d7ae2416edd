package VelreLia.Main;

import android.app.Activity;
import android.os.Build;
import android.util.Log;

/**
 * Writes a report of an uncaught exception to sdAppPath/Exceptions.txt (through Global.WriteException;
 * the file HttpFileUpload posts), then hands the exception on to the handler that was installed before.
 */
public class PostMortemReportExceptionHandler implements Thread.UncaughtExceptionHandler
{
	private Thread.UncaughtExceptionHandler mDefaultUEH;

	// the report needs nothing from the Activity
	public PostMortemReportExceptionHandler(Activity app)
	{
	}

	public void initialize()
	{
		mDefaultUEH = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	public void restoreOriginalHandler()
	{
		if (Thread.getDefaultUncaughtExceptionHandler() == this)
			Thread.setDefaultUncaughtExceptionHandler(mDefaultUEH);
	}

	public void uncaughtException(Thread t, Throwable e)
	{
		try
		{
			Global.WriteException("Uncaught exception in thread " + t.getName() + ", version " + Global.VersionNumber + Global.SubVersionNumber
					+ ", " + Build.MANUFACTURER + " " + Build.MODEL + ", Android " + Build.VERSION.RELEASE + " (" + Build.VERSION.SDK_INT + ")\r\n"
					+ Log.getStackTraceString(e));
		}
		catch (Throwable ex)
		{
		}
		if (mDefaultUEH != null)
			mDefaultUEH.uncaughtException(t, e);
	}
}
