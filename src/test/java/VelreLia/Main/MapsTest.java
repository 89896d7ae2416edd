package VelreLia.Main;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(VRunner.class)
public class MapsTest {
	@Test
	public void probe() {
		AppStart.storage = new java.io.File("/tmp/maps-storage"); Main main = AppStart.start();
		System.out.println("PROBE gt=" + cLib.getTrack(Global.LastMap) + " w=" + cLib.GetImageWidth() + " mru0=" + Global.mruMapList2[0] + " type=" + Global.MapLoadedType + " last=" + Global.LastMap + " mfp=" + Global.MapFilePath
				+ " title=" + main.getTitle() + " cx=" + Global.mapCx + " zoom=" + Global.ZoomNum + " n=" + Global.NumZoomLevels
				+ " idx=" + Global.IndexMapsStart + " sd=" + Global.sdAppPath);
	}
}
