package VelreLia.Main;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(VRunner.class)
public class ConfigurationTest {
	static <T extends Activity> ActivityController<T> open(int menu, int code, Class<T> c) {
		ParDoCommand.DoCommand(-1, menu);
		Intent in = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();
		MainMenus m = Robolectric.buildActivity(MainMenus.class, in).setup().get();
		int p = 0;
		while (m.command[p] != code) p++;
		m.getListView().performItemClick(m.getListAdapter().getView(p, null, m.getListView()), p, p);
		in = shadowOf(m).getNextStartedActivity();
		assertEquals(c.getName(), in.getComponent().getClassName());
		return Robolectric.buildActivity(c, in).setup();
	}

	@Test
	public void probe() {
		AppStart.start();
		Class<?>[] cs = { cfg_general.class, cfg_units.class, cfg_mm.class, cfg_tracks.class, cfg_gps.class, cfg_routes.class, cfg_nav.class, cfg_wp.class };
		int[] codes = { 3001, 3002, 3003, 3004, 3005, 3024, 3025, 3026 };
		for (int i = 0; i < 8; i++) {
			@SuppressWarnings("unchecked")
			ActivityController<Activity> a = open(1151, codes[i], (Class<Activity>) cs[i]);
			System.out.println("PROBE " + cs[i].getSimpleName() + " title=" + a.get().getTitle());
			a.pause().stop().destroy();
		}
		ActivityController<cfg_wp> w = open(1151, 3026, cfg_wp.class);
		w.get().findViewById(R.id.cfg_wp_color).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		View hue = d.findViewById(R.id.ambilwarna_viewHue);
		System.out.println("PROBE hue " + hue + " h=" + hue.getMeasuredHeight());
		long t = SystemClock.uptimeMillis();
		hue.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, hue.getMeasuredHeight() / 2f, 0));
		hue.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 5, hue.getMeasuredHeight() / 2f, 0));
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("PROBE colour " + Integer.toHexString(Global.DefaultWpColor));
		ActivityController<cfg_general> g = open(1151, 3001, cfg_general.class);
		g.get().findViewById(R.id.map_file_path1).performClick();
		Dialog f = ShadowDialog.getLatestDialog();
		System.out.println("PROBE folder " + f + " " + ((TextView) f.findViewById(R.id.current_folder)).getText());
	}
}
