/*
 * Draws waypoints onto the map canvas, creates waypoints and checks proximity, all through cLib.
 * DrawWaypoints asks cLib for the indices of on-screen waypoints and caps how many it draws. It
 * picks symbol size and label limit from that count, then draws each waypoint either as a circle
 * with a crosshair or, for small DPN sets, as a teardrop built by DrawTeardropShape with
 * RotatePoint. The two create methods pass a position, altitude and name to cLib.createWaypoint,
 * report the outcome and refresh the screen. CheckWaypointProximity2 plays a sound and shows a
 * message when cLib returns a waypoint index.
 */
package VelreLia.Main;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;

public class wpUnit
{
static int MaxWaypoints = 200;

/**
 * Rotates (x, y) about the origin by theta0 degrees with the standard rotation matrix; for example
 * (1, 0) at 90 gives about (0, 1), a clockwise turn on a y-down canvas.
 */
public static float [] RotatePoint(float x, float y, float theta0)
{
	float [] point = {0,0};
	point[0] = (float) (x*Math.cos(Global.DEG2RAD*theta0) - y*Math.sin(Global.DEG2RAD*theta0));
	point[1] = (float) (x*Math.sin(Global.DEG2RAD*theta0) + y*Math.cos(Global.DEG2RAD*theta0));

	return point;
}

/**
 * Builds a closed teardrop with its tip on (x, y) and a round head above it. Every offset is
 * rotated by theta0, so the shape pivots about the tip. At scale 1, size is 30: the path starts at
 * (-15, -45), and the two top arcs reach (0, -60) and then (15, -45). The right side runs to the
 * tip at (0, 0) and the left side back to the start, giving a head of radius 15 centered at (0,
 * -45).
 */
public static void DrawTeardropShape(float x, float y, float theta0, float scale, int forecolor, int backcolor, Canvas c, Paint p)
{
	Path bp = new Path();

	float [] point;
	float [] p1;
	float [] p2;
	float [] p3;

	bp.close();

	float size = 30*scale;
	float dx = x;
	float dy = y;

	// Start at the left end of the rounded top
	point = RotatePoint(-0.5F*size, -1.5F*size, theta0);
	bp.moveTo(dx + point[0], dy + point[1]);

	// top left
	p1 = RotatePoint(0, -0.5F*size*0.5523F, theta0);
	// 0.5523 is the usual cubic Bezier factor for a quarter circle, and 0.22385 is 0.5 minus half
	// of it, so each top segment traces a quarter arc of radius 0.5 size.
	p2 = RotatePoint(0.22385001F*size, -0.5F*size, theta0);
	p3 = RotatePoint(0.5F*size, -0.5F*size, theta0);
	bp.rCubicTo(p1[0], p1[1], p2[0], p2[1], p3[0], p3[1]);

	// top right
	p1 = RotatePoint(0.5F*size*0.5523F, 0, theta0);
	p2 = RotatePoint(0.5F*size, 0.22385001F*size, theta0);
	p3 = RotatePoint(0.5F*size, 0.5F*size, theta0);
	bp.rCubicTo(p1[0], p1[1], p2[0], p2[1], p3[0], p3[1]);

	// right side down to the tip
	p1 = RotatePoint(0, 1.5F*size - size, theta0);
	p2 = RotatePoint(-0.5F*size, 1.5F*size - size, theta0);
	p3 = RotatePoint(-0.5F*size, 1.5F*size, theta0);
	bp.rCubicTo(p1[0], p1[1], p2[0], p2[1], p3[0], p3[1]);

	// left side back up to the start
	p1 = RotatePoint(0, -size, theta0);
	p2 = RotatePoint(-0.5F*size, -size, theta0);
	p3 = RotatePoint(-0.5F*size, -1.5F*size, theta0);
	bp.rCubicTo(p1[0], p1[1], p2[0], p2[1], p3[0], p3[1]);

	// Filled in backcolor, then outlined in black. p is left as opaque black fill, so callers must
	// set their own style and color afterwards.
	p.setStyle(Paint.Style.FILL);
	p.setColor(backcolor);
	p.setAlpha(255);
	c.drawPath(bp, p);

	p.setStyle(Paint.Style.STROKE);
	p.setARGB(255,0,0,0);
	c.drawPath(bp, p);

	p.setStyle(Paint.Style.FILL);
	p.setARGB(255,0,0,0);
	point = RotatePoint(0, -1.5F*size, theta0);
	// The dot sits at the head center, (0, -45) at scale 1, with radius 4.5.
	c.drawCircle(dx + point[0], dy + point[1], 0.15F*size, p);
}

public static void DrawWaypoints(Canvas c, Paint p)
{
	if (Global.ShowWaypoints == false) return;

	// Base symbol radius in pixels, replaced below when many waypoints are on screen.
	int wS = (int) (Global.WpSize * Global.Density);

	// cLib.wpScreenWps fills this array with waypoint indices and returns how many it stored.
	int [] wpList = new int[1002];
	int nS = cLib.wpScreenWps(wpList, Global.wMapWidth2, Global.wMapHeight2, Global.mapCx, Global.mapCy, Global.sFactorX[Global.ZoomNum], Global.MapRotation, Global.ppf, Global.DrawPerspective2());

	// Draw at most 500 waypoints at once
	int pW = 500;
	if (nS <= 500)
	{
		pW = nS;
	}

	int alphatmp = Global.ALPHAtextExpired2;

	// pW ends as the smallest of nS, 500 and MaxPirateWaypoints; for example nS 620 with a limit
	// of 1000 gives 500.
	if (pW > Global.MaxPirateWaypoints) pW = Global.MaxPirateWaypoints;

	// Smaller symbols when there are many waypoints
	if (pW > 100) wS = (int) (Global.Density * 6.0F);
	if (pW > 250) wS = (int) (Global.Density * 4.0F);

	// Labels are only drawn when fewer than this many waypoints are on screen
	int labelLimit;
	if (Global.IsDPN)
	{
		// In DPN mode both thresholds give the same 3-density radius.
		if (pW > 100) wS = (int) (Global.Density * 3.0F);
		if (pW > 250) wS = (int) (Global.Density * 3.0F);
		labelLimit = 25;
	}
	else
	{
		labelLimit = 101;
	}

	p.setAntiAlias(true);
	p.setColor(Color.CYAN);

	// Counting down draws the first entries of wpList last, so they appear on top of later ones.
	for(int i = pW - 1;i >= 0;i--)
	{
		// Stops as soon as MainView.ExitPaint is set, leaving the remaining waypoints undrawn.
		if (MainView.ExitPaint) return;

		int wpIndex = wpList[i];
		String WaypointText = cLib.wpGetName(wpIndex);

	    if (WaypointText.length() == 0) continue;
	    // A waypoint at exactly lat 0 and lon 0 is skipped, just like one with an empty name.
	    if (cLib.wpGetLat(wpIndex) == 0.0 && cLib.wpGetLon(wpIndex) == 0.0) continue;

	    int x = cLib.LatLon2x(cLib.wpGetLat(wpIndex), cLib.wpGetLon(wpIndex));
	    int y = cLib.LatLon2y(cLib.wpGetLat(wpIndex), cLib.wpGetLon(wpIndex));

		// The third argument picks which screen coordinate is returned for the map point.
		int x3 = Global.RotateXYmap2Screen(x,y,1);
		int y3 = Global.RotateXYmap2Screen(x,y,2);

		// Proximity circle
		if (Global.ShowWpProximity)
		{
			// Converts the proximity distance to a pixel radius, rounding by adding 0.5 before
			// truncating: proximity 100 with map scale 2 and zoom factor 1 gives 50.5, so 50.
			int cTmp = (int) (cLib.wpGetProximity(wpIndex)*1.0/cLib.getMapScaleX()/Global.sFactorX[Global.ZoomNum] + 0.5);

			p.setStyle(Paint.Style.FILL);
			p.setARGB(50, 200, 0, 0);
			c.drawCircle(x3, y3, cTmp, p);
		}

		// Uses nS, the full on-screen count before any cap, to choose the teardrop form.
		if (Global.IsDPN && nS < 25)
		{
			// Teardrop pointing according to the waypoint name prefix
			float theta0 = WaypointText.indexOf("VHF") == 0 ? 135.0F : 0.0F;
			// Names starting with VHF turn the teardrop to 135 degrees and names starting with UHF
			// to 225; all others keep 0, head straight up.
			if (WaypointText.indexOf("UHF") == 0) theta0 = 225.0F;
			DrawTeardropShape(x3, y3, theta0, 1.0F, cLib.wpGetForeColor(wpIndex), cLib.wpGetBackColor(wpIndex), c, p);
			p.setStyle(Paint.Style.FILL);
			p.setARGB(255,0,0,0);
			c.drawCircle(x3, y3, 3.0F, p);
		}
		else
		{
			p.setStyle(Paint.Style.FILL);
			p.setARGB(255, 255, 255, 0);
			p.setColor(cLib.wpGetBackColor(wpIndex));
			// setAlpha after setColor makes the symbol opaque whatever alpha the stored color has.
			p.setAlpha(255);
			c.drawCircle(x3, y3, wS, p);

			p.setStyle(Paint.Style.STROKE);
			p.setColor(cLib.wpGetForeColor(wpIndex));
			p.setAlpha(255);
			c.drawCircle(x3, y3, wS, p);
			c.drawLine(x3 - wS, y3, x3 + wS, y3, p);
			c.drawLine(x3, y3 - wS, x3, y3 + wS, p);
		}

		// The label limit is tested against nS, not the capped pW.
		if (nS < labelLimit)
		{
			int textOffset;
			if (Global.ShowWpNames)
			{
				p.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
				p.setTextSize(Global.WpNameSize * Global.Density);
				int tw = Global.TextWidth(p, WaypointText);
				int th = Global.TextHeight(p, WaypointText);
				p.setARGB(180, 255, 255, 255);
				p.setStyle(Paint.Style.FILL);
				float tx = x3 + wS;
				// The translucent white box starts 4 density units right of the symbol edge and
				// reaches th+1 above and below the waypoint; the text starts 2 units inside it.
				c.drawRect(Global.Density * 4.0F + tx, y3 - th - 1, tx + Global.Density * 4.0F + tw + Global.Density * 4.0F, y3 + th + 1, p);
				p.setARGB(255,0,0,0);
				c.drawText(WaypointText, tx + Global.Density * 6.0F, th / 2 + y3, p);
				// Moves the description box 1.5 text heights lower so it sits below the name; with
				// names hidden it stays on the waypoint's line.
				textOffset = (int) (th * 1.5);
			}
			else
			{
				textOffset = 0;
			}

			// Description is drawn below the name
			if (Global.ShowWpDesc)
			{
				p.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
				p.setTextSize(Global.WpNameSize * Global.Density);
				String DescText = cLib.wpGetDescription(wpIndex);
				int tw = Global.TextWidth(p, DescText);
				int th = Global.TextHeight(p, DescText);
				p.setARGB(180, 255, 255, 255);
				p.setStyle(Paint.Style.FILL);
				float tx = x3 + wS;
				c.drawRect(Global.Density * 4.0F + tx, y3 - th - 1 + textOffset, Global.Density * 4.0F + tx + tw + Global.Density * 4.0F, y3 + th + 1 + textOffset, p);
				p.setARGB(255,0,0,0);
				c.drawText(DescText, tx + Global.Density * 6.0F, y3 + th / 2 + textOffset, p);
			}
		}
	}
}

public static void createWaypoint()
{
	double lat = cLib.xy2Lat(Global.mapCx, Global.mapCy);
	double lon = cLib.xy2Lon(Global.mapCx, Global.mapCy);
	// -777 is the altitude passed when no GPS fix is used.
	double alt = -777;
	// With GPS active and tracking, the fix replaces the map center, and its altitude is scaled by
	// 3.2808, the meters-to-feet factor.
	if ((Global.GpsActive && (Global.TrackingGps)))
	{
		lat = Global.GpsLat;
		lon = Global.GpsLon;
		alt = Global.GpsAltitude*3.2808;
	}

	int retv = cLib.createWaypoint(lat, lon, alt, Global.DefaultWpColor, "", Global.getDelphiTimeLocal());
	// A negative result from cLib.createWaypoint is reported as the waypoint limit being exceeded;
	// the screen refreshes either way.
	if (retv < 0)
	{
		Global.MainViewMessage(rs.rs("Number Waypoints Exceeded"));
	}
	else
	{
		Global.MainViewMessage(rs.rs("Waypoint Created"));
	}
	Global.RefreshScreen();
}

/**
 * Works like createWaypoint but with caller-given position, altitude, name and time, and returns
 * the result of cLib.createWaypoint so the caller can test for a negative value.
 */
public static int createWaypoint2(double dblLat, double dblLon, double alt, String aName, double dblPdTm)
{
	int rv = cLib.createWaypoint(dblLat, dblLon, alt, Global.DefaultWpColor, aName, dblPdTm);
	if (rv < 0)
	  {
	    Global.MainViewMessage(rs.rs("Number Waypoints Exceeded"));
	  }
	  else
	  {
	    Global.MainViewMessage(rs.rs("Waypoint Created"));
	  }
	Global.RefreshScreen();
	return rv;
}

public static void CheckWaypointProximity2(double dblLat, double dblLon)
{

	if (!Global.CheckWpProximity) return;

	int index = cLib.wpCheckProximityWaypoints(dblLat, dblLon);
	// Any index of 0 or more picks the waypoint whose proximity alert fires.
	if (index > -1)
	{
		String wavFile = cLib.wpGetProximityFile(index);
		// A missing per-waypoint sound file falls back to the app's default proximity sound.
		if (!Global.FileExists(wavFile))
		{
			wavFile = Global.sdAppPath + "/Sound Files/wp_proximity.wav";
		}
		SoundManager.PlaySound(wavFile, cLib.wpGetProximityTime(index));
		String wpname = cLib.wpGetName(index);
		Global.MainViewMessage(rs.rs("Proximity entered for waypoint") + " " + wpname);
	}
}

}
