package VelreLia.Main;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** What the screen shows and where a tap lands, drawn for real (NATIVE graphics, as the start command draws). */
@RunWith(VRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class ScreenTest {
	/** The scale bar's first-run place leaves the route toolbar's buttons free. */
	@Test
	public void onAFreshInstallTheRouteToolbarTakesATap() {
		AppStart.start();
		Global.ResetSettings(); // first-run settings
		Global.TrackingGps = false;
		cLib.rtClearRoute();
		ParDoCommand.DoCommand(-1, 1299);
		Global.bARWx = 0;
		for (int i = 0; i < 40 && Global.bARWx == 0; i++) AppStart.run(100); // drawn by the render thread
		MapsTest.touch(MotionEvent.ACTION_DOWN, Global.bARWx, Global.bARWy);
		MapsTest.touch(MotionEvent.ACTION_UP, Global.bARWx, Global.bARWy);
		assertEquals(1, cLib.rtGetRouteNumWp());
		ParDoCommand.DoCommand(-1, 1299);
	}

	/** The open map's image shows under the overlays where its calibration puts it, at two zoom levels. */
	@Test
	public void theImageShowsWhereItsCalibrationPutsIt() throws Exception {
		AppStart.start();
		AppStart.run(2000); // the render loop sizes the pages to the laid-out view
		// a map of 0..20 E, 0..10 N: its image red west of 10 E, blue east of it
		File d = new File(Global.sdAppPath, "Hand Maps");
		d.mkdirs();
		Bitmap img = Bitmap.createBitmap(800, 400, Bitmap.Config.ARGB_8888);
		img.eraseColor(Color.RED);
		Paint p = new Paint();
		p.setColor(Color.BLUE);
		new Canvas(img).drawRect(400, 0, 800, 400, p);
		try (FileOutputStream o = new FileOutputStream(new File(d, "halves.png"))) {
			img.compress(Bitmap.CompressFormat.PNG, 100, o);
		}
		File m = new File(d, "halves.map");
		Files.write(m.toPath(), ("VelreLia Map Data File Version 2.2\nHalves\nhalves.png\n1 ,Map Code,\nWGS 84,WGS 84,0,0,WGS 84\n"
				+ "Map Projection,Latitude/Longitude,PolyCal,No\n"
				+ "Point01,xy,0,0,in,deg,10,0,N,0,0,E,grid,,,,N\nPoint02,xy,800,400,in,deg,0,0,N,20,0,E,grid,,,,N\n"
				+ "Point03,xy,800,0,in,deg,10,0,N,20,0,E,grid,,,,N\n").getBytes("UTF-8"));
		Map.OpenMap(m.getPath());
		assertEquals(1, Global.MapLoadedType);
		Global.MapView.surfaceDestroyed(Global.MapView.getHolder()); // the test draws the frames
		MainView.setExitPaint(false); // as the render loop's pass does: the ended thread's stop would abandon them
		for (double s : new double[] { 1, 3 }) {
			for (Global.ZoomNum = 0; Global.sFactorX[Global.ZoomNum] != s; Global.ZoomNum++);
			MapSearch.GotoMapPosition(5, 10);
			Bitmap b = Bitmap.createBitmap(Global.MapView.getWidth(), Global.MapView.getHeight(), Bitmap.Config.ARGB_8888);
			Global.MapView.doDraw(new Canvas(b));
			assertEquals(Color.RED, pixel(b, 5, 6.25));
			assertEquals(Color.BLUE, pixel(b, 5, 13.75));
		}
		Map.OpenMap(Global.MapFilePath + "/world.map");
	}

	/** The colour on screen at lat,lon. */
	static int pixel(Bitmap b, double lat, double lon) {
		int mx = cLib.LatLon2x(lat, lon), my = cLib.LatLon2y(lat, lon);
		return b.getPixel(Global.wMapX + Global.RotateXYmap2Screen(mx, my, 1), Global.wMapY + Global.RotateXYmap2Screen(mx, my, 2));
	}
}
