package VelreLia.Main;

import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.Scanner;

public class SDcardFind
{
	private static ArrayList<String> mMounts = new ArrayList<String>();
	private static ArrayList<String> mVold = new ArrayList<String>();

	public static int count = 0;
	public static String labels[];
	public static String paths[];

	public static void determineStorageOptions()
	{
		readMountsFile();
		readVoldFile();

		compareMountsWithVold();

		testAndCleanMountsList();

		setProperties();
	}

	private static void readMountsFile()
	{
		/*
		 * Scan the /proc/mounts file and look for lines like this: /dev/block/vold/179:1 /mnt/sdcard vfat rw,dirsync,nosuid,nodev,noexec
		 * 0 0 When one is found, split it into its elements and then pull out the path to the that mount point and add it to the arraylist
		 */

		mMounts.add("/mnt/sdcard");

		try
		{
			Scanner scanner = new Scanner(new File("/proc/mounts"));
			while (scanner.hasNext())
			{
				String line = scanner.nextLine();
				if (line.startsWith("/dev/block/vold/"))
				{
					String fields[] = line.split(" ");
					String mount = fields[1];
					if (!mount.equals("/mnt/sdcard"))
					{
						mMounts.add(mount);
					}
				}
			}
			scanner.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private static void readVoldFile()
	{
		/*
		 * Scan the /system/etc/vold.fstab file and look for lines like this: dev_mount sdcard /mnt/sdcard 1
		 * /devices/platform/s3c-sdhci.0/mmc_host/mmc0 When one is found, split it into its elements and then pull out the path to the that mount
		 * point and add it to the arraylist
		 */

		mVold.add("/mnt/sdcard");
		try
		{
			Scanner scanner = new Scanner(new File("/system/etc/vold.fstab"));
			while (scanner.hasNext())
			{
				String line = scanner.nextLine();
				if (line.startsWith("dev_mount"))
				{
					String fields[] = line.split(" ");
					String mount = fields[2];
					if (mount.contains(":"))
						mount = mount.substring(0, mount.indexOf(":"));
					if (!mount.equals("/mnt/sdcard"))
					{
						mVold.add(mount);
					}
				}
			}
			scanner.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private static void compareMountsWithVold()
	{
		// Cruise through the mMounts arraylist and make sure that every mount
		// that was found in the /proc/mounts file was also found in the vold
		// file. Remove it from the mMounts arraylist if it isn't in the vold
		// file.
		for (int i = 0; i < mMounts.size(); i++)
		{
			String mount = mMounts.get(i);
			if (!mVold.contains(mount))
			{
				mMounts.remove(i--);
			}
		}
		mVold.clear();
	}

	private static void testAndCleanMountsList()
	{
		// Check the mMounts list and make sure that every mount point
		// actually exists as a writable directory.
		for (int i = 0; i < mMounts.size(); i++)
		{
			String mount = mMounts.get(i);
			File root = new File(mount);
			if (!root.exists() || !root.isDirectory() || !root.canWrite())
				mMounts.remove(i--);
		}
	}

	private static void setProperties()
	{
		ArrayList<String> labelList = new ArrayList<String>();
		int externalNum = 0;

		if (mMounts.size() > 0)
		{
			if (!Environment.isExternalStorageRemovable())
			{
				labelList.add("Internal Storage");
				externalNum = 0;
			}
			else
			{
				labelList.add("External SD Card " + (1));
				externalNum = 1;
			}

			if (mMounts.size() > 1)
				for (int i = 1; i < mMounts.size(); i++)
				{
					labelList.add("External SD Card " + (i + externalNum));
				}

		}

		// Turn the label and mount lists into arrays.
		labels = new String[labelList.size()];
		labelList.toArray(labels);

		paths = new String[mMounts.size()];
		mMounts.toArray(paths);

		count = labels.length < paths.length ? labels.length : paths.length;

		boolean allUnderMnt = true;
		for (int i = 0; i < count; i++)
			if (!paths[i].startsWith("/mnt/"))
				allUnderMnt = false;

		if ((count > 0) && allUnderMnt)
			Global.mntPath = "/mnt";

		// Now that we are done, clear out the mMounts list so that these
		// values aren't reused elsewhere.
		mMounts.clear();
	}
}
