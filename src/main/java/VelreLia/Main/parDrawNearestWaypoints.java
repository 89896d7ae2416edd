/*
 * Draws a table of nearby waypoints into panel i. It takes a reference point (the map centre, or
 * the GPS fix when GPS is active and tracking) and has cLib compute the nearest waypoints for it.
 * It then draws a shaded header with distance, bearing and name columns, followed by one row per
 * named waypoint in cLib's distance-sorted order. A row is shaded green when cLib flags it as
 * approaching, and its name cell is shaded pink when the raw distance is under 250. The loop ends
 * at the first -1 index, after 100 sorted entries, or once the next baseline passes the panel
 * height plus one line.
 */
package VelreLia.Main;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;

public class parDrawNearestWaypoints {
	static void DrawNearestWps(int i, Canvas canvas, Paint paint) {
		int width;
		double distance;
		double lat;
		double lon;
		double nearLimit;
		lat = cLib.xy2Lat(Global.mapCx, Global.mapCy);
		lon = cLib.xy2Lon(Global.mapCx, Global.mapCy);
		if (Global.GpsActive && Global.TrackingGps) {
			lat = Global.GpsLat;
			lon = Global.GpsLon;
		}
		// Computed for the chosen reference point before any of the wpGetDistSortArray reads in
		// the loop below.
		cLib.wpCalcWpNearest(lat, lon, 1);
		width = Parameters.scx(cLib.w(i));
		int height = Parameters.scy(cLib.h(i));
		int border = Parameters.scx(cLib.bw(i));
		paint.setTextSize(17F * Global.Density);
		paint.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
		int lineHeight = Global.TextHeight(paint, "Ayg");
		float top = Parameters.Titley[i];
		float headerBaseline = top + lineHeight;
		float headerBottom = top + (Global.TextHeight(paint, "Ag") + Global.Density * 4F);
		paint.setARGB(255, 206, 231, 239);
		paint.setStyle(android.graphics.Paint.Style.FILL);
		canvas.drawRect(border, top, width - border, headerBottom, paint);
		String distanceLabel = rs.rs("Distance");
		String bearingLabel;
		if (Global.HeadingUnit == 0)
			bearingLabel = "Bg (tr)";
		else
			bearingLabel = "Bg";
		if (Global.HeadingUnit == 1)
			bearingLabel = bearingLabel + " (mag)";
		String nameLabel = rs.rs("Name");
		float distanceX = border + Parameters.scx(4) * Global.Density;
		// Columns are laid out left to right: each x is the previous column's x plus that column's
		// header width plus padding, so bearing starts after the distance header and name starts
		// after the bearing header.
		float x = distanceX + border + Global.TextWidth(paint, distanceLabel);
		float bearingX = Global.Density * Parameters.scx(9) + x;
		float nameX = bearingX + border + Global.TextWidth(paint, bearingLabel) + Parameters.scx(9) * Global.Density;
		paint.setARGB(255, 0, 0, 0);
		paint.setStrokeWidth(1.0F * Global.Density);
		canvas.drawLine(border, headerBottom + 1, width - border, headerBottom + 1, paint);
		canvas.drawText(distanceLabel, distanceX, headerBaseline, paint);
		canvas.drawText(bearingLabel, bearingX, headerBaseline, paint);
		canvas.drawText(nameLabel, nameX, headerBaseline, paint);
		// The first row's baseline sits one line height plus 2 px below the header's bottom edge.
		float y = headerBottom + lineHeight + 2;
		for (int k = 0; k < 100; k++) {
			int index = cLib.wpGetDistSortArrayIndex(k);
			if (index == -1)
				break;
			String name = cLib.wpGetName(index);
			// A waypoint with an empty name is skipped without moving y, but it still counts
			// toward the 100-entry limit.
			if (name.length() > 0) {
				if (cLib.wpGetDistSortArrayApproaching(k) == 1) {
					paint.setARGB(255, 202, 247, 204);
					canvas.drawRect(border, y - lineHeight, width - border, y + Global.Density
							* Parameters.scx(2), paint);
				}
				distance = cLib.wpGetDistSortArrayDistance(k);
				String distanceText = ParGetValue.Distance2String(i, distance, 2);
				distanceText = distanceText + " " + ParGetValue.Units;
				nearLimit = 250D;
				// The threshold is compared against cLib's raw distance, not the unit-converted
				// text. The pink band covers only the name column, from nameX - 3 to the right
				// border.
				if (distance < nearLimit) {
					paint.setARGB(255, 224, 177, 187);
					canvas.drawRect(nameX - 3, y - lineHeight, width - border, y + Global.Density
							* Parameters.scx(2), paint);
				}
				paint.setARGB(255, 0, 0, 0);
				canvas.drawText(distanceText, distanceX, y, paint);
				double bearing = cLib.wpGetDistSortArrayBearing(k);
				// Bearing text is formatted with the GPS position even when the reference point
				// was the map centre.
				String bearingText = ParGetValue.Degrees2String(i, bearing, Global.GpsLat, Global.GpsLon);
				canvas.drawText(bearingText, bearingX + Global.Density * Parameters.scx(7), y,
						paint);
				canvas.drawText(name, nameX, y, paint);
				// Each row advances by lineHeight plus 2 scaled, density-adjusted pixels. The loop
				// stops only once y exceeds height + lineHeight, so the last row drawn can extend
				// partly below the panel.
				y = y + lineHeight + Global.Density * Parameters.scx(2);
				if (y > height + lineHeight)
					break;
			}
		}

	}
}
