package VelreLia.Main;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import java.io.File;
import java.time.Duration;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Starts the app as a device would: the user grants the permissions, Main is created, and the host does what
 * Robolectric leaves out (the surface never appears, so MainView's render thread is started here the way
 * surfaceCreated starts it), while the main looper runs until start-up has finished.
 */
public class AppStart {
	/** Storage that outlives one start; the launcher and the tests use their own. */
	public static File storage = new File("target/test-storage");

	/** Starts Main; the first call in a JVM runs the whole start-up (Main.DoStartUp). */
	public static Main start() {
		Application app = RuntimeEnvironment.getApplication();
		storage.mkdirs();
		ShadowEnvironment.setExternalStorageDirectory(storage.getAbsoluteFile().toPath());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowEnvironment.addExternalDir(storage.getAbsolutePath());
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.BLUETOOTH_CONNECT,
				Manifest.permission.MANAGE_EXTERNAL_STORAGE);
		boolean first = Global.StartingUp;
		// a new activity gets a new surface: the old one goes, and its render thread ends with it
		if (Global.MapView != null) Global.MapView.surfaceDestroyed(Global.MapView.getHolder());
		ActivityController<Main> c = Robolectric.buildActivity(Main.class).setup();
		Global.MapView.surfaceCreated(Global.MapView.getHolder());
		if (first) {
			long end = System.currentTimeMillis() + 300000;
			while (Global.StartingUp && System.currentTimeMillis() < end) run(100);
		} else {
			// Robolectric empties the main looper between tests; the app's one-second timer runs on
			Main.onEndStartUp();
		}
		run(200);
		return c.get();
	}

	/** The next activity started, past the registration screen that Main opens by itself 3 s after a first start. */
	public static Intent next() {
		Intent i;
		do i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		while (i != null && i.getComponent().getClassName().equals(datum_entry.class.getName()));
		return i;
	}

	/** Lets the main looper and the workers run for ms milliseconds of both clocks. */
	public static void run(long ms) {
		for (long t = 0; t < ms; t += 50) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				return;
			}
		}
	}
}
