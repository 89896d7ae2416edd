package VelreLia.Main;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/** The start command (README): runs LaunchScreen, which starts Main under Robolectric. */
public class AppLauncher {
	public static void main(String[] args) {
		Result r = new JUnitCore().run(LaunchScreen.class);
		for (Failure f : r.getFailures()) System.err.println(f.getTrace());
		System.exit(r.wasSuccessful() ? 0 : 1);
	}
}
