/*
 * Runs the app under Robolectric with the host's clock, draws the map view after two seconds of
 * its render loop, waits longer, then draws whichever activity Main has started and prints a
 * one-line summary. The app's private files are copied in from the storage folder's .internal
 * directory before the start and back out after the run, so settings written by one run are there
 * for the next.
 */
package VelreLia.Main;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.View;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The start command's run (see AppLauncher): starts Main and saves what the screen shows under target/screenshots. */
@RunWith(VRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class LaunchScreen {
	@Test
	public void launch() throws Exception {
		// The storage folder has to be set here because the .internal folder below is derived from
		// it.
		AppStart.storage = new File("target/run-storage");
		SystemClock.setCurrentTimeMillis(System.currentTimeMillis()); // the host's date, not Robolectric's 1970
		// the app's private files live on between runs, as on a device
		File internal = new File(AppStart.storage, ".internal"), files = RuntimeEnvironment.getApplication().getFilesDir();
		copy(internal, files);
		Main main = AppStart.start();
		AppStart.run(2000); // the render loop sizes the pages to the laid-out view
		File dir = new File("target/screenshots");
		dir.mkdirs();
		MainView v = Global.MapView;
		// Math.max keeps both sizes at least 1, because createBitmap rejects a zero width or
		// height, which a view that was never laid out reports.
		Bitmap b = Bitmap.createBitmap(Math.max(1, v.getWidth()), Math.max(1, v.getHeight()), Bitmap.Config.ARGB_8888);
		v.doDraw(new Canvas(b));
		save(b, new File(dir, "main.png"));
		AppStart.run(3500);
		Intent next = shadowOf(main).getNextStartedActivity();
		String top = "none";
		if (next != null) {
			// Robolectric only records the intent, so the activity is built from it; setup runs
			// create, start and resume, which lays out the decor view before it is drawn.
			Activity a = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
			View d = a.getWindow().getDecorView();
			Bitmap t = Bitmap.createBitmap(d.getWidth(), d.getHeight(), Bitmap.Config.ARGB_8888);
			d.draw(new Canvas(t));
			save(t, new File(dir, "top.png"));
			top = a.getClass().getSimpleName();
		}
		// Copying back after the run keeps whatever the app wrote this time for the next start.
		copy(files, internal);
		System.out.println("App started: storage=" + Global.sdAppPath + " StartingUp=" + Global.StartingUp
				+ " title=\"" + main.getTitle() + "\" on top: " + top + "; screenshots in " + dir);
	}

	/**
	 * Only regular files at the top level are copied, replacing same-named ones; subfolders are
	 * skipped, and a missing source gives null from listFiles, so nothing is copied but the target
	 * folder is still created.
	 */
	static void copy(File from, File to) throws Exception {
		to.mkdirs();
		File[] fs = from.listFiles();
		if (fs != null)
			for (File f : fs)
				if (f.isFile()) Files.copy(f.toPath(), new File(to, f.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
	}

	/**
	 * PNG is lossless, so the quality argument of 100 has no effect.
	 */
	static void save(Bitmap b, File f) throws Exception {
		try (FileOutputStream out = new FileOutputStream(f)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
