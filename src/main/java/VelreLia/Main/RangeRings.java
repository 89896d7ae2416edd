/*
 * Draws concentric ellipses on the map canvas. They are centred on the GPS position while GPS is
 * active and tracked, otherwise on the deltaX/deltaY point. Their spacing is a distance interval
 * converted to pixels through the map scale and the zoom factor.
 */
package VelreLia.Main;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

public class RangeRings
{

	static public void DrawRangeRings( Canvas canvas, Paint paint )
	{
		if (!Global.DrawRangeRings)
			return;

		paint.setStyle(Paint.Style.STROKE);
		paint.setAntiAlias(true);

		paint.setColor(Global.RangeRingsColor);
		paint.setStrokeWidth(Global.RangeRingsWidth * Global.Density);

		// center of rings
		double X1, Y1;
		if (Global.GpsActive && Global.TrackingGps)
		{
			int x, y;
			x = cLib.LatLon2x(Global.GpsLat, Global.GpsLon);
			y = cLib.LatLon2y(Global.GpsLat, Global.GpsLon);

			X1 = Global.RotateXYmap2Screen(x, y, 1);
			Y1 = Global.RotateXYmap2Screen(x, y, 2);
		}
		else
		{
			X1 = Global.deltaX;
			Y1 = Global.deltaY;
		}

		// Draw Rings
		for (int i = 1; i <= Global.RangeRingsNumber; i++)
		{
			double rx, ry;
			// Radii grow linearly with i, so ring 3 is three times the first; the scale is sampled
			// at the GPS position even when the rings are centred elsewhere.
			rx = (Global.RangeRingsInterval / Global.MapScaleX2(Global.GpsLat84, Global.GpsLon84)) / Global.sFactorX[Global.ZoomNum] * i;
			ry = (Global.RangeRingsInterval / Global.MapScaleY2(Global.GpsLat84, Global.GpsLon84)) / Global.sFactorX[Global.ZoomNum] * i;

			// swap the radii when the map is rotated by 90 or 270 degrees
			if (Global.MapRotation == 90 || Global.MapRotation == 270)
			{
				double t = ry;
				ry = rx;
				rx = t;
			}

			RectF rectf = new RectF((float) (X1 - rx), (float) (Y1 - ry), (float) (X1 + rx), (float) (Y1 + ry));

			canvas.drawOval(rectf, paint);

		}
	}
}
