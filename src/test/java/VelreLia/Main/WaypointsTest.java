package VelreLia.Main;

import static org.junit.Assert.*;

import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(VRunner.class)
public class WaypointsTest {
	@Test
	public void explore() throws Exception {
		AppStart.storage = new File("/tmp/wptr-storage");
		Main m = AppStart.start();
		System.out.println("EXPLORE app=" + Global.sdAppPath + " data=" + Global.DataFilePath + " map=" + cLib.getMapName() + " img " + cLib.GetImageWidth() + "x" + cLib.GetImageHeight()
			+ " c=" + Global.mapCx + "," + Global.mapCy + " ll=" + cLib.xy2Lat(Global.mapCx, Global.mapCy) + "," + cLib.xy2Lon(Global.mapCx, Global.mapCy)
			+ " win " + Global.wMapWidth2 + "x" + Global.wMapHeight2 + " zoom " + Global.ZoomNum + " s=" + Global.sFactorX[Global.ZoomNum] + " wps=" + cLib.wpNumWaypoints()
			+ " show=" + Global.ShowWaypoints + " maxpir=" + Global.MaxPirateWaypoints + " gps=" + Global.GpsActive + " trk=" + Global.TrackingGps);
	}
}
