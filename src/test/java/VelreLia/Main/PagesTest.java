package VelreLia.Main;

import static org.junit.Assert.*;

import android.graphics.*;
import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(VRunner.class)
public class PagesTest {
	@Test
	public void explore() throws Exception {
		AppStart.storage = new File("/tmp/rt-storage");
		Main m = AppStart.start();
		System.out.println("EXPLORE startingup " + Global.StartingUp);
		Parameters.ParViewWidth = Global.MapView.getWidth(); Parameters.ParViewHeight = Global.MapView.getHeight();
		System.out.println("EXPLORE open " + Parameters.OpenParFile(Global.ParFilePortrait));
		Parameters.GotoPage();
		System.out.println("EXPLORE view " + Global.MapView.getWidth() + "x" + Global.MapView.getHeight() + " par " + Parameters.ParViewWidth + "x" + Parameters.ParViewHeight
			+ " P=" + Global.ParFilePortrait + " L=" + Global.ParFileLandscape + " glyph=" + Parameters.GlyphPath + " n=" + Parameters.NumNavPar + " max=" + Parameters.MaxPages
			+ " active=" + Global.ActivePageNumber + " map " + Global.bMapX + "," + Global.bMapY + "," + Global.bMapWidth2 + "," + Global.bMapHeight2 + " scale " + Parameters.pScalex + "," + Parameters.pScaley);
		System.out.println("EXPLORE files " + java.util.Arrays.toString(new File(Parameters.GlyphPath).list()));
		Bitmap b = Bitmap.createBitmap(320, 414, Bitmap.Config.ARGB_8888);
		for (int p = 1; p <= 4; p++) {
			Global.ActivePageNumber = p; Parameters.GotoPage();
			Parameters.DrawParameters(new Canvas(b));
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < Parameters.NumPagePars[p]; i++) { int pn = Parameters.PagePars[p][i]; Bitmap pb = Parameters.pvBmp[pn];
				sb.append(pn + ":" + cLib.Type(pn) + "/" + cLib.Code(pn) + "=" + (pb == null ? "null" : pb.getWidth() + "x" + pb.getHeight()) + (cLib.Type(pn).matches("np|mp|sp") ? "[" + ParGetValue.GetBoxValue(pn) + "]" : "") + " "); }
			System.out.println("EXPLORE page " + p + " " + sb);
		}
		Bitmap g = ParDrawButton.MyLoadBitmap(Parameters.GlyphPath + "/zoomin.bmp");
		System.out.println("EXPLORE glyph " + (g == null ? null : g.getWidth() + "x" + g.getHeight()));
	}
}
