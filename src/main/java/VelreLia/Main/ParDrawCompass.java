/*
 * Draws a compass rose panel that turns with the GPS heading, so the current heading sits at the
 * top. The heading and, while navigating, the bearing to the target are read from Global. When the
 * panel's unit is magnetic, both are corrected by the magnetic variation from cLib.getMagVar for
 * the current GMT date. The rose is drawn as ticks, degree labels and red cardinal letters. A
 * green arrow and a rim marker then point toward the target, and a blue marker stays fixed at the
 * top. Throughout, -777 marks a value that is not available.
 */
package VelreLia.Main;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.text.format.Time;

public class ParDrawCompass {

    /**
     * The dial is centred at (dx / 2, top + half of bottom - top) and sized to the shorter of
     * those two sides. id selects the unit setting. mPaint is reset and restyled here, so its
     * state afterwards is whatever the last drawing step left.
     */
    static void DrawCompass(Canvas canvas, Paint mPaint, int id, final int dx, int bottom, int wid, int top) {
        int isGpsPoint = 0;
        int isNavPoint = 0;
        double navBearing = 0;
        String s;

        double variation84 = -777;

        double[] Wx = new double[8];
        double[] Wy = new double[8];

        mPaint.reset();
        mPaint.setAntiAlias(true);

        double heading84 = Global.GpsTrueHeading;
        String header = cLib.Unit1(id);
        // When the unit reads "OziCE", the choice between magnetic and true falls back to
        // Global.HeadingUnit, where 1 means magnetic.
        if (cLib.Unit1(id).equals("OziCE")) {
            header = (Global.HeadingUnit == 1) ? "magnetic" : "true";
        }
        if (header.equals("true")) {
            heading84 = Global.GpsTrueHeading;
        }
        else {
            // Any unit other than "true" is treated as magnetic: magnetic heading = true heading -
            // variation, wrapped into 0..359. For example, true 10 with variation 15 gives -5,
            // then 355. If either value is -777, the true heading stays.
            heading84 = Global.GpsTrueHeading;
            // Apply Variation
            final Time now = new Time("gmt");
            now.setToNow();
            variation84 = cLib.getMagVar(now.year, now.month + 1, now.monthDay, Global.GpsLat84, Global.GpsLon84);
            if (variation84 != -777 && heading84 != -777) {
            	heading84 = Global.GpsTrueHeading - variation84;
            	if (heading84 < 0) heading84 += 360;
            	if (heading84 >= 360) heading84 -= 360;
            }
        }
        // The bearing to the target is worked out only while navigating and with a target set;
        // otherwise it stays 0 and isNavPoint keeps the arrow from being drawn.
        if (Global.IsNavigating && (Global.navLat84 != -777)) {
        	isNavPoint = 1;
            navBearing = cLib.CircleBearing(Global.GpsLat, Global.GpsLon, Global.navLat84, Global.navLon84);

            // Here the magnetic correction follows Global.HeadingUnit alone and uses the variation
            // at the target's position rather than at the current fix.
            if (Global.HeadingUnit == 1) {
                // Apply Variation
                final Time now = new Time("gmt");
                now.setToNow();
                variation84 = cLib.getMagVar(now.year, now.month + 1, now.monthDay, Global.navLat84, Global.navLon84);
                if (variation84 != -777) {
                	navBearing = navBearing - variation84;
                	if (navBearing < 0) navBearing += 360;
                	if (navBearing >= 360) navBearing -= 360;
                }
            }
        }
        // Without a heading nothing can be oriented, so both arrows are suppressed and the rose is
        // drawn with north at the top.
        if (heading84 == -777) {
        	isGpsPoint = 0;
        	heading84 = 0;
        	isNavPoint = 0;
        	navBearing = 0;
        }
        else {
        	isGpsPoint = 1;
        }
        // Turning every card angle by minus the heading brings the heading's mark to the top; with
        // heading 90, the E mark at 90 lands at angle 0.
        double roseAngle = -heading84;

        /**********************************/
        /* Draw Compass Panel             */
        /**********************************/
        int Rads = 0;
        int dv = 0;
        // dv is half the shorter side so the dial fits both width and height, and the radius keeps
        // 8 px spare.
        int panelHeight = bottom - top;
        if (dx > panelHeight) {
        	dv = panelHeight / 2;
        }
        else {
        	dv = dx / 2;
        }
        Rads = dv - 8;
        int Xc = dx / 2;
        int Yc = panelHeight / 2;
        Yc = Yc + top;

        mPaint.setStrokeWidth(1 * Global.Density);
        mPaint.setColor(Color.BLACK);
        // After reset the paint fills, so a black disc with a white disc 2 density pixels smaller
        // on top leaves a thin black rim.
        canvas.drawCircle(Xc, Yc, Rads + 1, mPaint);
        mPaint.setColor(Color.WHITE);
        canvas.drawCircle(Xc, Yc, Rads - (2 * Global.Density) + 1, mPaint);
        mPaint.setStrokeWidth(1 * Global.Density);
        mPaint.setColor(Color.BLACK);
        double scly = 1.4;
        // Screens above 3x density get a text factor of 2.2 instead of 1.4.
        if (Global.Density > 3.0) {
        	scly = 2.2;
        }
        mPaint.setTextSize((float)(Parameters.scx(7) * scly));
        double Grad = Rads;
        // Radii are negative so that the rotation x = Xc - r*sin(th), y = Yc + r*cos(th) puts
        // angle 0 above the centre. With r = -R, th = 0 gives (Xc, Yc - R) and th = 90 gives (Xc +
        // R, Yc), so angles run clockwise. rd1, rd2 and rd3 step inward from the rim by 1, 11 and
        // 20 density pixels.
        double radi = -Rads;
        double rd1 = radi + (1 * Global.Density);
        double rd2 = radi + (11 * Global.Density);
        double rd3 = radi + (20 * Global.Density);
        s = "";
        // Twelve major ticks, one every 30 degrees, run from rd1 to rd2, and their degree labels
        // are centred on the rd3 point.
        for(int ij = 0; ij <= 11; ij++) {
            double th = ((double)ij * 30);
            th = th + roseAngle;
                if (th < 0) th = th + 360;
                if (th > 360) th = th - 360;
                double rat = th * Global.DEG2RAD;
                int x1 = (int)(Xc + (0 * Math.cos(rat)) - (rd1 * Math.sin(rat)) + 0.5);
                int y1 = (int)(Yc + (0 * Math.sin(rat)) + (rd1 * Math.cos(rat)) + 0.5);
                int x2 = (int)(Xc + (0 * Math.cos(rat)) - (rd2 * Math.sin(rat)) + 0.5);
                int y2 = (int)(Yc + (0 * Math.sin(rat)) + (rd2 * Math.cos(rat)) + 0.5);
                canvas.drawLine(x1, y1, x2, y2, mPaint);
                x1 = (int)(Xc + (0 * Math.cos(rat)) - (rd3 * Math.sin(rat)) + 0.5);
                y1 = (int)(Yc + (0 * Math.sin(rat)) + (rd3 * Math.cos(rat)) + 0.5);
                int iGrd = ij * 30;
                // Positions 0, 3, 6 and 9 (0, 90, 180 and 270 degrees) get no number because the
                // cardinal letters are drawn there.
                if (ij == 1 || ij == 2 || ij == 4 || ij == 5 || ij == 7 || ij == 8 || ij == 10 || ij == 11) {
                	s = Integer.toString(iGrd);
	            	int htx = Global.TextHeight(mPaint, s);
	                canvas.drawText(s, x1 - Global.TextWidth(mPaint, s)/2, y1 + htx/2, mPaint);
                }
        }
        double rdd = -Rads;
        double rd4 = rdd + (1 * Global.Density);
        double rd5 = rdd + (6 * Global.Density);
        // Thirty-six minor ticks, one every 10 degrees and 5 density pixels long, overlap the
        // major ticks at multiples of 30.
        for(int ij = 0; ij <= 35; ij++) {
            double th = ((double)ij * 10);
            th = th + roseAngle;
                if (th < 0) th = th + 360;
                if (th > 360) th = th - 360;
                double rat = th * Global.DEG2RAD;
                int x1 = (int)(Xc + (0 * Math.cos(rat)) - (rd4 * Math.sin(rat)) + 0.5);
                int y1 = (int)(Yc + (0 * Math.sin(rat)) + (rd4 * Math.cos(rat)) + 0.5);
                int x2 = (int)(Xc + (0 * Math.cos(rat)) - (rd5 * Math.sin(rat)) + 0.5);
                int y2 = (int)(Yc + (0 * Math.sin(rat)) + (rd5 * Math.cos(rat)) + 0.5);
                canvas.drawLine(x1, y1, x2, y2, mPaint);
        }
        mPaint.setColor(Color.RED);
    	mPaint.setTextSize((float)(Parameters.scx(11) * scly));
        mPaint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        // The cardinal letters sit on the same rd3 circle as the numbers, in bold red, with their
        // text coming through rs.rs.
        for(int ij = 0; ij <= 3; ij++) {
            double th = ((double)ij * 90);
            th = th + roseAngle;
                if (th < 0) th = th + 360;
                if (th > 360) th = th - 360;
                double rat = th * Global.DEG2RAD;
                int x = (int)(Xc + (0 * Math.cos(rat)) - (rd3 * Math.sin(rat)) + 0.5);
                int y = (int)(Yc + (0 * Math.sin(rat)) + (rd3 * Math.cos(rat)) + 0.5);
                if (ij == 0) s = rs.rs("N");
                if (ij == 1) s = rs.rs("E");
                if (ij == 2) s = rs.rs("S");
                if (ij == 3) s = rs.rs("W");
            	int htx = Global.TextHeight(mPaint, s);
                canvas.drawText(s, x - Global.TextWidth(mPaint, s)/2, y + htx/2, mPaint);
        }
        mPaint.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        if (isNavPoint > 0) {
	        // The arrow turns by the bearing relative to the heading, since the rose itself is
	        // already turned by -heading; bearing 45 with heading 30 points 15 degrees right of
	        // the top.
	        double th = navBearing - heading84;
	        if (th < 0) th = th + 360;
	        if (th > 360) th = th - 360;
	        double rat = th * Global.DEG2RAD;
	        // Wx/Wy hold each shape in an unrotated frame as multiples of the radius, with x to
	        // the right and negative y toward the top. Every point is rotated by rat about the
	        // centre, as the ticks are.
	        double ph = Rads;
	        // The arrow has eight points: its tip is 0.66R above centre, its head is 0.38R wide at
	        // 0.20R above, and its shaft is 0.19R wide and reaches 0.66R below. The last point
	        // repeats the tip.
	        Wx[0] = 0;
	        Wy[0] = radi * 0.66;
	        Wx[1] = 0.19 * ph;
	        Wy[1] = 0.20 * radi;
	        Wx[2] = 0.095 * ph;
	        Wy[2] = Wy[1];
	        Wx[3] = Wx[2];
	        Wy[3] = 0.66 * ph;
	        Wx[4] = 0.095 * radi;
	        Wy[4] = Wy[3];
	        Wx[5] = Wx[4];
	        Wy[5] = Wy[1];
	        Wx[6] = 0.19 * radi;
	        Wy[6] = Wy[1];
	        Wx[7] = Wx[0];
	        Wy[7] = Wy[0];
	        double x = 0;
	        double y = 0;
	        Path path = new Path();
	        for (int ij = 0; ij <= 7; ij=ij+1) {
	            x = Xc + (Wx[ij] * Math.cos(rat)) - (Wy[ij] * Math.sin(rat)) + 0.5;
	            y = Yc + (Wx[ij] * Math.sin(rat)) + (Wy[ij] * Math.cos(rat)) + 0.5;
	            if (ij == 0) {
	            	path.moveTo((int)x, (int)y);
	            } 
	            else {
	            	path.lineTo((int)x, (int)y);
	            }
	        }
	        path.close();
        	mPaint.setColor(0xff329b00);
        	mPaint.setStyle(Paint.Style.FILL);
            canvas.drawPath(path, mPaint);
        	mPaint.setColor(0xff808080);
            // A grey hub of 4 density pixels is drawn over the arrow's middle.
            canvas.drawCircle(Xc, Yc, Global.Density * 4, mPaint);
	        
	        // The second shape sits on the rim: a pentagon 0.18R wide whose base lies at radius R
	        // and whose point reaches 0.18R inward. It marks the target direction on the ring in
	        // orange.
	        Wx[0] = 0;
	        Wy[0] = radi * 1.00;
	        Wx[1] = 0.09 * ph;
	        Wy[1] = Wy[0];
	        Wx[2] = Wx[1];
	        Wy[2] = Wy[0] + (0.10 * ph);
	        Wx[3] = 0;
	        Wy[3] = Wy[0] + (0.18 * ph);
	        Wx[4] = 0.09 * radi;
	        Wy[4] = Wy[2];
	        Wx[5] = Wx[4];
	        Wy[5] = Wy[0];
	        Wx[6] = 0;
	        Wy[6] = Wy[0];
	        Path path1 = new Path();
	        for (int ij = 0; ij <= 6; ij=ij+1) {
	            x = Xc + (Wx[ij] * Math.cos(rat)) - (Wy[ij] * Math.sin(rat)) + 0.5;
	            y = Yc + (Wx[ij] * Math.sin(rat)) + (Wy[ij] * Math.cos(rat)) + 0.5;
	            if (ij == 0) {
	            	path1.moveTo((int)x, (int)y);
	            } 
	            else {
	            	path1.lineTo((int)x, (int)y);
	            }
	        }
	        path.close();
        	mPaint.setColor(0xffffb624);
        	mPaint.setStyle(Paint.Style.FILL);
            canvas.drawPath(path1, mPaint);
        }
        // The heading marker is not rotated, so it stays at the top over whichever card mark
        // matches the heading.
        if (isGpsPoint > 0) {
	        // This triangle has its apex 0.75R above centre and its base 0.58R above, 0.18R wide,
	        // and is filled in translucent dark blue with alpha 0xa0.
	        Wx[0] = 0;
	        Wy[0] = Grad * 0.25;
	        Wy[0] = Wy[0] + radi;
	        Wx[1] = (0.09 * Grad);
	        Wy[1] = (0.58 * radi);
	        Wx[2] = 0.09 * radi;
	        Wy[2] = Wy[1];
	        Wx[3] = Wx[0];
	        Wy[3] = Wy[0];
	        double x = 0;
	        double y = 0;
	        Path path = new Path();
	        for (int ij = 0; ij <= 3; ij=ij+1) {
	            x = Xc + Wx[ij] + 0.5;
	            y = Yc + Wy[ij] + 0.5;
	            if (ij == 0) {
	            	path.moveTo((int)x, (int)y);
	            } 
	            else {
	            	path.lineTo((int)x, (int)y);
	            }
	        }
	        path.close();
	
	        mPaint.setColor(0xa0000090);
	        mPaint.setStyle(Paint.Style.FILL);
	        canvas.drawPath(path, mPaint);
	        // A stroked line from 0.80R out to the rim extends the marker to the edge of the dial.
	        Wx[0] = 0;
	        Wy[0] = Grad * 0.20;
	        Wy[0] = Wy[0] + radi;
	        Wx[1] = 0;
	        Wy[1] = radi;
	        path = new Path();
	        for (int ij = 0; ij <= 1; ij=ij+1) {
	            x = Xc + Wx[ij] + 0.5;
	            y = Yc + Wy[ij] + 0.5;
	            if (ij == 0) {
	            	path.moveTo((int)x, (int)y);
	            } 
	            else {
	            	path.lineTo((int)x, (int)y);
	            }
	        }
	        path.close();
	        mPaint.setStyle(Paint.Style.STROKE);
	        canvas.drawPath(path, mPaint);
        }
	}
}
