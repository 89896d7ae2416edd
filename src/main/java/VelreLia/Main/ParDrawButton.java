package VelreLia.Main;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import java.io.File;

/**
 * Draws button parameters ("bb") and tells which commands have an on/off state. Command numbers are
 * those of ParDoCommand.DoCommand(-1, code).
 */
public class ParDrawButton
{
	static Bitmap MyLoadBitmap(String path)
	{
		if (!new File(path).isFile()) return null;
		return BitmapFactory.decodeFile(path);
	}

	static boolean HasButtonActiveState(int command)
	{
		switch (command)
		{
			case 131: case 134: case 137:
			case 1044: case 1072: case 1129: case 1130: case 1132: case 1210: case 1240: case 1249: case 1251:
			case 1286: case 1291: case 1292: case 1297: case 1299: case 1304:
			case 1306: case 1307: case 1308: case 1309: case 1310: case 1311:
				return true;
		}
		return false;
	}

	/** Runs for every parameter on the render thread: only reads flags. */
	static boolean GetButtonActiveState(int command)
	{
		switch (command)
		{
			case 131: return Global.Odometer1On;
			case 134: return Global.Odometer2On;
			case 137: return Global.Odometer3On;
			case 1044: return Global.AlwaysCheckMoreDetailedMap;
			case 1072: return Global.LogTrack2File;
			case 1129: return Global.ShowWaypoints;
			case 1130: return Global.ShowRoutes;
			case 1132: return Global.TrackingGps;
			case 1210: return Global.ShowUserTracks;
			case 1240: return Global.ShowWpNames;
			case 1249: return Global.mmCourseUp;
			case 1251: return Global.DrawPerspective1 == 1;
			case 1286: return Global.ShowRouteWpNames;
			case 1291: return Global.ShowRouteWpProximity;
			case 1292: return Sms.smsActive;
			case 1297: return Global.DrawMapMoveControl;
			case 1299: return Global.DrawRouteCreateToolbar;
			case 1304: return Global.UseStarlink;
			case 1306: case 1307: case 1308: case 1309: case 1310:
				return ("CM" + (command - 1306)).equals(Global.ChargeMode);
			case 1311: return Global.canbusSpeedControlActive;
		}
		return false;
	}

	/**
	 * Frame and title as the other boxes; an active button (if the page lets it show that) fills the area
	 * below the title with its active colour. Below the title: the glyph, or the button's name when it has
	 * none or ButtonStyle is 1; code 1249 (course up) shows a north arrow turned with the map.
	 */
	static void DrawButton(Canvas canvas, Paint paint, int pn, int w, int h, int bw)
	{
		int code = Global.str2int(cLib.Code(pn));
		Parameters.DrawFrame(canvas, paint, pn, w, h, bw);
		int top = Parameters.Titley[pn] + bw;
		RectF inner = new RectF(bw, top, w - bw, h - bw);
		if (inner.width() <= 0 || inner.height() <= 0) return;

		paint.setStyle(Paint.Style.FILL);
		if (cLib.ButtonCanBeActive(pn) && GetButtonActiveState(code))
		{
			paint.setColor((int) cLib.ActiveTitleBackColor(pn));
			float r = Math.max(0, cLib.BorderRadius(pn) - bw);
			canvas.drawRoundRect(inner, r, r, paint);
		}

		if (code == 1249)
		{
			float cx = inner.centerX(), cy = inner.centerY();
			float s = Math.min(inner.width(), inner.height()) * 0.4f;
			Path arrow = new Path();
			arrow.moveTo(cx, cy - s);
			arrow.lineTo(cx + s * 0.5f, cy + s);
			arrow.lineTo(cx, cy + s * 0.5f);
			arrow.lineTo(cx - s * 0.5f, cy + s);
			arrow.close();
			canvas.save();
			// north lies MapRotation degrees clockwise from the top of the screen (as DrawCompassMap)
			canvas.rotate(Global.MapRotation, cx, cy);
			paint.setColor(0xFFD00000);
			canvas.drawPath(arrow, paint);
			canvas.restore();
			return;
		}

		Bitmap glyph = cLib.ButtonStyle(pn) == 1 ? null : MyLoadBitmap(Parameters.GlyphPath + "/" + cLib.StdGlyphCode(pn) + ".bmp");
		if (glyph != null)
		{
			canvas.drawBitmap(glyph, inner.centerX() - glyph.getWidth() / 2f, inner.centerY() - glyph.getHeight() / 2f, null);
			return;
		}
		String name = rs.rs(cLib.NameText(pn));
		if (name.length() == 0) return;
		paint.setColor((int) cLib.ParForeColor(pn));
		paint.setTextSize(Parameters.FontAutoSize(paint, (int) inner.width(), (int) inner.height(), 1, name));
		canvas.drawText(name, inner.centerX() - Global.TextWidth(paint, name) / 2f, inner.centerY() + Global.TextHeight(paint, name) / 2f, paint);
	}
}
