/*
 * Draws a round dial gauge for the item id, only when its page is active, taking min, max, tick
 * counts, colours, font size and label decimals from cLib. With opt 0 it paints the static face: a
 * background disc, major ticks with value labels, minor ticks and a border ring. With opt 1 it
 * paints the needle for value and the centre pin. The caption from cLib.GaugeText is drawn
 * whatever opt is. The scale spans 250 degrees, from 125 degrees left of the top to 125 degrees
 * right, with values rising clockwise.
 */
package VelreLia.Main;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;

import java.text.DecimalFormat;

public class ParDrawGauge {

    static void DrawGauge(Canvas canvas, Paint mPaint, int id, int top, final int dx, int bottom, String value, String cap, int opt) {
        double startAngle = 0;
        double stepAngle = 0;
        double Rads = 0;
        double rd1 = 0;
        double rd2 = 0;
        double rd3 = 0;
        double rd5 = 0;
        double radi = 0;
        String s;
        float[] GX = new float[4];

        float[] Px = new float[8];
        float[] Py = new float[8];
        double[] Wx = new double[8];
        double[] Wy = new double[8];

        if (cLib.PageNo(id) != Global.ActivePageNumber) return;
        mPaint.setStrokeWidth(1 * Global.Density);
        mPaint.setStyle(Paint.Style.STROKE);
        
        boolean isMagenta = cLib.GaugeColor(id) == Color.rgb(0xff, 0, 0xff);
        // Both limits come as text and are parsed as doubles, so a setting that is not a number
        // throws NumberFormatException here.
        double max = Double.parseDouble(cLib.GaugeMax(id));
        double min = Double.parseDouble(cLib.GaugeMin(id));

        int Rads1 = 0;
        int Rads2 = 0;
        int dv = 0;
        int panelHeight = bottom - top;
        // The outer radius is half the shorter panel side minus ScaleXdpi(4), and the dial is
        // centred at (dx / 2, top + half the height).
        if (dx > panelHeight) {
        	dv = panelHeight / 2;
        	Rads1 = Parameters.ScaleXdpi(4);
        }
        else {
        	dv = dx / 2;
        	Rads1 = Parameters.ScaleXdpi(4);
        }
        Rads = dv - Rads1;
        int Xc = dx / 2;
        int Yc = panelHeight / 2;
        Yc = Yc + top;
        int borderWidth = cLib.GaugeBorderWidth(id);
        // A border width of 0 means automatic, one eighth of the outer radius: a radius of 80
        // gives 10.
        if (borderWidth == 0) {
        	borderWidth = (int) (Rads / 8);
        }
        Rads1 = (int)Rads;
        // Rads2 is the inner radius where the border ends, and the ticks, labels and needle are
        // all measured from it.
        Rads2 = Rads1 - borderWidth;
        int nDiv = cLib.GaugeMajorTicks(id);
        int nDiv2 = cLib.GaugeMinorTicks(id);

        int Px1 = Xc;
        int Py1 = Yc;

        // The sweep is 250 degrees, so each startAngle below becomes -125.
        double arc = Math.abs(-125) * 2;

        mPaint.setAntiAlias(true);
        // A filled disc in the gauge colour reaches the middle of the border, and a
        // border-coloured stroke of width borderWidth is drawn slightly inside it.
        if (opt == 0) {
	        mPaint.setStrokeWidth(borderWidth);
	        mPaint.setStyle(Paint.Style.FILL);

	        mPaint.setColor(cLib.GaugeColor(id));
            canvas.drawCircle(Px1, Py1, Rads2 + borderWidth / 2, mPaint);
	        mPaint.setColor(cLib.GaugeBorderColor(id));
            mPaint.setStyle(Paint.Style.STROKE);
            canvas.drawCircle(Px1, Py1, Rads2 - 2 + borderWidth / 2, mPaint);
	        mPaint.setStrokeWidth(1 * Global.Density);
        }

        mPaint.setColor(cLib.GaugeTextColor(id));
        double sc = cLib.GaugeFontSize(id);
        double scx = 1.4;
        mPaint.setTextSize((float)(sc * scx));
        mPaint.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        
        // Negative radii put angle 0 above the centre in x = Px1 - r*sin(a), y = Py1 + r*cos(a);
        // with r = -Rads2, -125 lands lower left and +125 lower right. Major ticks run from the
        // inner border edge 8 dpi inward, and labels are centred 18 dpi inward.
        radi = -Rads2;
        if (opt == 0) {
	        rd1 = radi - Parameters.ScaleXdpi(0);
	        rd2 = radi + Parameters.ScaleXdpi(8);
	        rd3 = radi + Parameters.ScaleXdpi(18);
	        startAngle = arc / 2 * -1;
	        // nDiv divisions give nDiv + 1 ticks. With nDiv 5 the step is 50, so ticks sit at
	        // -125, -75, -25, 25, 75 and 125 degrees, the negatives wrapped to 235, 285 and 335.
	        stepAngle = Math.abs(startAngle) * 2 / nDiv;
	        double ti = 0;
	        double otr = 0;
	        double rat = 0;
	        double ri = 0;
	        float x1 = 0;
	        float y1 = 0;
	        float x2 = 0;
	        float y2 = 0;
	        for(int ij = 0; ij <= nDiv; ij++) {
	            ti = ij * stepAngle;
	            otr = ti + startAngle;
	            if (otr < 0)
	                otr = otr + 360;
	            if (otr > 360)
	                otr = otr - 360;
	            rat = otr * Global.DEG2RAD;
	            ri = rd1;
	            x1 = (int)(Px1 + 0 * Math.cos(rat) - (ri * Math.sin(rat)) + 0.5);
	            y1 = (int)(Py1 + 0 * Math.sin(rat) + ri * Math.cos(rat) + 0.5);
	            ri = rd2;
	            x2 = (int)(Px1 + 0 * Math.cos(rat) - (ri * Math.sin(rat)) + 0.5);
	            y2 = (int)(Py1 + 0 * Math.sin(rat) + ri * Math.cos(rat) + 0.5);
	            if (isMagenta) {
		            GX[0] = x1;
		            GX[1] = y1;
		            GX[2] = x2;
		            GX[3] = y2;
		            canvas.drawLines(GX, mPaint);
	            }
	            else {
		            GX[0] = x1;
		            GX[1] = y1;
		            GX[2] = x2;
		            GX[3] = y2;
		            canvas.drawLines(GX, mPaint);
	            }
	            ri = rd3;
	            x1 = (int)(Px1 + 0 * Math.cos(rat) - (ri * Math.sin(rat)) + 0.5);
	            y1 = (int)(Py1 + 0 * Math.sin(rat) + ri * Math.cos(rat) + 0.5);
	
	            // The pattern adds as many zero digits after the point as GaugeDecimals, up to 16.
	            // Two decimals give "####0.00", so 12.5 prints as 12.50.
	            String fsa = "####0" + (cLib.GaugeDecimals(id) > 0 ? "." + "0000000000000000".substring(0, Math.min(cLib.GaugeDecimals(id), 16)) : "");
	            DecimalFormat df = new DecimalFormat(fsa);
	            // Labels split the range evenly: min 0, max 100 and nDiv 5 give 0, 20, 40, 60, 80
	            // and 100.
	            double labelValue = ij * ((max - min) / nDiv) + min;
	            s = df.format(labelValue);
	        	int htx = Global.TextHeight(mPaint, s);
	            canvas.drawText(s, x1 - Global.TextWidth(mPaint, s)/2, y1 + htx/2, mPaint);
	        }
        }
        mPaint.setStyle(Paint.Style.STROKE);
        int htx = Global.TextHeight(mPaint, cLib.GaugeText(id));
        int wtx = Global.TextWidth(mPaint, cLib.GaugeText(id));
        // The caption is centred horizontally and placed 0.6 of Rads2 below the centre, raised by
        // half its text height.
        canvas.drawText(cLib.GaugeText(id), Px1 - wtx/2, (float) (Py1 + Rads2 - (Rads2 / 2.5) - htx/2), mPaint);
            
        if (opt == 0) {
	        rd1 = radi - Parameters.ScaleXdpi(0);
	        rd5 = radi + Parameters.ScaleXdpi(0) + Parameters.ScaleXdpi(5);
	        startAngle = arc / 2 * -1;
	        // Minor ticks use their own division count over the same 250 degrees and run 5 dpi
	        // inward from the inner border edge.
	        stepAngle = Math.abs(startAngle) * 2 / nDiv2;
	        double ri = 0;
	        double rat;
	        for(int ij = 0; ij <= nDiv2; ij++) {
	            double ti = ij * stepAngle;
	            double otr = ti + startAngle;
	            if (otr < 0)
	                otr = otr + 360;
	            if (otr > 360)
	                otr = otr - 360;
	            rat = otr * Global.DEG2RAD;
	            ri = rd1;
	            int x1 = (int)(Px1 + 0 * Math.cos(rat) - (ri * Math.sin(rat)) + 0.5);
	            int y1 = (int)(Py1 + 0 * Math.sin(rat) + ri * Math.cos(rat) + 0.5);
	            ri = rd5;
	            int x2 = (int)(Px1 + 0 * Math.cos(rat) - (ri * Math.sin(rat)) + 0.5);
	            int y2 = (int)(Py1 + 0 * Math.sin(rat) + ri * Math.cos(rat) + 0.5);
	            if (isMagenta) {
		            GX[0] = x1;
		            GX[1] = y1;
		            GX[2] = x2;
		            GX[3] = y2;
		            canvas.drawLines(GX, mPaint);
	            }
	            else {
		            GX[0] = x1;
		            GX[1] = y1;
		            GX[2] = x2;
		            GX[3] = y2;
		            canvas.drawLines(GX, mPaint);
	            }
	        }
        }

	    if (opt == 1) {
	        double needleValue = 0;
    		// The box value carries its unit after a space, e.g. "36.1 kph"; the needle takes the number.
    		value = value.trim().split(" ")[0];
    		if (value.length() == 0) value = "0";
    		needleValue = Double.parseDouble(value);
	        needleValue = needleValue - min;
	        // The value maps linearly onto the sweep: with min 0 and max 200, a value of 100 gives
	        // 125 degrees from the start, and -125 + 125 = 0 points straight up.
	        double needleAngle = Math.abs(-125) * 2 / (max - min) * needleValue;
	        double ti = needleAngle;
	        startAngle = arc / 2 * -1;
	        double otr = ti + startAngle;
	        if (otr < 0)
	            otr = otr + 360;
	        // past a full turn the needle is parked at the start of the scale
	        if (otr > 360)
	            otr = startAngle - 360;
	        double rat = otr * Global.DEG2RAD;
	        // The needle triangle starts unrotated: its tip points straight up, ScaleXdpi(9) short
	        // of the inner border, and its base passes through the centre with half-width Rads2 /
	        // ScaleXdpi(7) on each side. It is then rotated by rat like the ticks.
	        Wx[0] = 0;
	        Wy[0] = (float) -(Rads2 - Parameters.ScaleXdpi(9));
	        Wx[1] = (float)Rads2 / Parameters.ScaleXdpi(7);
	        Wy[1] = 0;
	        Wx[2] = (float)-Rads2 / Parameters.ScaleXdpi(7);
	        Wy[2] = 0;
	        Wx[3] = Wx[0];
	        Wy[3] = Wy[0];
	        double x = 0;
	        double y = 0;
	        Path path = new Path();
	        for (int ij = 0; ij <= 3; ij=ij+1) {
	        	Px[ij] = (float) (Px1 + (Wx[ij] * Math.cos(rat)) - (Wy[ij] * Math.sin(rat)) + 0.5);
	        	Py[ij] = (float) (Py1 + (Wx[ij] * Math.sin(rat)) + (Wy[ij] * Math.cos(rat)) + 0.5);
	            x = Px[ij];
	            y = Py[ij];
	            if (ij == 0) {
	            	path.moveTo((float)x, (float)y);
	            } 
	            else {
	            	path.lineTo((float)x, (float)y);
	            }
	        }
	        path.close();
	        double v = 0;
	        if (value.length() != 0) v = Double.parseDouble(value);
        	// Readings outside min..max get a grey needle instead of the configured needle colour.
        	if (v < min || v > max)	mPaint.setColor(Color.rgb(120, 120, 120));
        	else mPaint.setColor(cLib.GaugeNeedleColor(id));
	        mPaint.setStrokeWidth(4 * Global.Density);
        	// The needle is filled at alpha 190 so the face shows through, and alpha goes back to
        	// 255 so the pin is opaque.
        	mPaint.setAlpha(190);
        	mPaint.setStyle(Paint.Style.FILL);
            canvas.drawPath(path, mPaint);
        	mPaint.setAlpha(255);
	        mPaint.setStrokeWidth(2 * Global.Density);
        	mPaint.setStyle(Paint.Style.FILL);
	        mPaint.setColor(cLib.GaugePinColor(id));
            // The pin disc at the centre covers the needle's base.
            canvas.drawCircle(Px1, Py1, (float)Rads2 / Parameters.ScaleXdpi(6), mPaint);
	    }
        // A stroke of width borderWidth centred at Rads2 + borderWidth/2 fills the ring between Rads2 and Rads1.
        // It is drawn after the ticks.
        if (opt == 0) {
	        mPaint.setStrokeWidth(borderWidth);
	        mPaint.setStyle(Paint.Style.STROKE);
	        mPaint.setColor(cLib.GaugeBorderColor(id));
            canvas.drawCircle(Px1, Py1, Rads2 + borderWidth / 2, mPaint);
	        mPaint.setStrokeWidth(1 * Global.Density);
        }
	}
}
