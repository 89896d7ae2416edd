/*
 * Draws a compass ring centered on the current map position, or on the GPS fix when tracking, and
 * rotates it to match the map's rotation. The bearing comes from Global.MapRotation and, in
 * magnetic mode, is corrected by the magnetic variation for today's date at the GPS position. The
 * ring carries 12 major ticks with degree numbers, 36 minor ticks and four red cardinal letters,
 * all placed with one rotation formula.
 */
package VelreLia.Main;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.format.Time;

public class DrawCompassMap {


    static void DrawCompass(Canvas canvas, Paint paint, int sw, int sh, int bw, int bh) {
        double angle;

        paint.reset();
        paint.setAntiAlias(true);

        String bearingText;
        double displayBearing = 0.0;
        Time now = new Time("gmt");
        int n = 0;
        double magVar;

        // HeadingUnit 1 means magnetic and any other value means true. In both branches a rotation
        // of exactly 90 is shown as 270 and one of 270 as 90; all other angles pass through
        // unchanged.
        bearingText = (Global.HeadingUnit == 1 ? "magnetic" : "true");
        if (bearingText.equals("true")) {
            displayBearing = Global.MapRotation;
            if (Global.MapRotation == 90) displayBearing = 270.0;
            if (Global.MapRotation == 270) displayBearing = 90.0;
        } else {
            displayBearing = Global.MapRotation;
            if (Global.MapRotation == 90) displayBearing = 270.0;
            if (Global.MapRotation == 270) displayBearing = 90.0;
            now.setToNow();
            // Time months run from 0 to 11, hence the +1. A result of -777.0 means no variation is
            // available, and the uncorrected bearing is kept.
            magVar = cLib.getMagVar(now.year, now.month + 1, now.monthDay, Global.GpsLat84, Global.GpsLon84);
            if (magVar != -777.0) {
                displayBearing -= magVar;
                // Wraps the bearing into [0, 360). For example, bearing 5 with variation 12 gives
                // -7, which becomes 353.
                if (displayBearing < 0.0) displayBearing += 360.0;
                if (displayBearing >= 360.0) displayBearing -= 360.0;
            }
        }
        if (displayBearing == -777.0) displayBearing = 0.0;
        // Negating the bearing turns the ring back by it. With bearing 90, the 0 mark is drawn on
        // the left side of the ring.
        angle = -displayBearing;

        int AH = sh - bh;

        // Radius is half of the smaller of the width and the height left after bh, minus 8 dp. For
        // example, sw 1080, sh 1920 and bh 200 leave a height of 1720, so the radius is 540 minus
        // 8 dp, which is 516 px at Density 3.
        int mr = sw > AH ? (int) (AH / 2 - 8 * Global.Density) : (int) (sw / 2 - 8 * Global.Density);

        int fmx = (int) Global.deltaX;
        int fmy = (int) Global.deltaY;

        if (Global.TrackingGps) {
            int gpsX = cLib.LatLon2x(Global.GpsLat, Global.GpsLon);
            int gpsY = cLib.LatLon2y(Global.GpsLat, Global.GpsLon);
            fmx = Global.RotateXYmap2Screen(gpsX, gpsY, 1);
            fmy = Global.RotateXYmap2Screen(gpsX, gpsY, 2);
        }

        int x2 = 0;
        int y2 = 0;
        int x3 = 0;
        int y3 = 0;

        int radius = 0;
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        float stw = 35 * Global.Density;
        paint.setStrokeWidth(stw); // Axis
        paint.setColor(0xd0cdb583);
        radius = mr;

        // Centering a stroke of width stw at radius - stw/2 puts the band's outer edge exactly at
        // radius.
        canvas.drawCircle(fmx, fmy, radius - (stw / 2), paint);

        paint.setStrokeWidth(1 * Global.Density); // Axis
        paint.setColor(0xffffffff);
        paint.setStyle(Paint.Style.FILL);

        paint.setStrokeWidth(3 * Global.Density);
        paint.setColor(0xff000000);
        paint.setTextSize(18 * Global.Density);
        paint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));


        float maj = 1;
        float min = 11;


        float numPos = 20;
        String cTxt = "";

        double majRad = -radius + (maj * Global.Density);
        double minRad = -radius + (min * Global.Density);
        double numRad = -radius + (numPos * Global.Density);

        // Major ticks every 30 degrees with numbers
        for (n = 0; n <= 11; n++) {

            double minAngle = n * 30 + angle;
            if (minAngle < 0.0) minAngle += 360.0;
            if (minAngle > 360.0) minAngle -= 360.0;

            // With r negative, x = fmx - r·sin(a) and y = fmy + r·cos(a) put angle 0 at the top,
            // and angles increase clockwise. The cos·0 terms add nothing, and +0.5 rounds to the
            // nearest pixel. Each major tick runs from 1 dp to 11 dp inside the outer edge.
            x2 = (int) (fmx + (Math.cos(minAngle * Global.DEG2RAD) * 0.0 - majRad * Math.sin(minAngle * Global.DEG2RAD)) + 0.5);
            y2 = (int) (fmy + (Math.sin(minAngle * Global.DEG2RAD) * 0.0 + majRad * Math.cos(minAngle * Global.DEG2RAD)) + 0.5);

            x3 = (int) (fmx + (Math.cos(minAngle * Global.DEG2RAD) * 0.0 - minRad * Math.sin(minAngle * Global.DEG2RAD)) + 0.5);
            y3 = (int) (fmy + (Math.sin(minAngle * Global.DEG2RAD) * 0.0 + minRad * Math.cos(minAngle * Global.DEG2RAD)) + 0.5);

            canvas.drawLine(x2, y2, x3, y3, paint);

            // Print numbers
            x3 = (int) (fmx + (Math.cos(minAngle * Global.DEG2RAD) * 0.0 - numRad * Math.sin(minAngle * Global.DEG2RAD)) + 0.5);
            y3 = (int) (fmy + (Math.sin(minAngle * Global.DEG2RAD) * 0.0 + numRad * Math.cos(minAngle * Global.DEG2RAD)) + 0.5);
            // Numbers are skipped at 0, 90, 180 and 270, because the letters are drawn there on
            // the same numRad circle.
            if ((n == 1) || (n == 2) || (n == 4) || (n == 5) || (n == 7) || (n == 8) || (n == 10) || (n == 11)) {
                cTxt = Integer.toString(n * 30);
                int txtHeight = Global.TextHeight(paint, cTxt);
                // Shifting left by half the width and down by half the height centers the text on
                // the point, since drawText places text by its baseline.
                canvas.drawText(cTxt, x3 - Global.TextWidth(paint, cTxt) / 2, y3 + txtHeight / 2, paint);
            }
        }

        maj = 1;
        min = 6;
        majRad = -radius + (maj * Global.Density);
        minRad = -radius + (min * Global.Density);

        // Minor ticks every 10 degrees
        for (n = 0; n <= 35; n++) {

            double minAngle = n * 10 + angle;
            if (minAngle < 0.0) minAngle += 360.0;
            if (minAngle > 360.0) minAngle -= 360.0;

            x2 = (int) (fmx + (Math.cos(minAngle * Global.DEG2RAD) * 0.0 - majRad * Math.sin(minAngle * Global.DEG2RAD)) + 0.5);
            y2 = (int) (fmy + (Math.sin(minAngle * Global.DEG2RAD) * 0.0 + majRad * Math.cos(minAngle * Global.DEG2RAD)) + 0.5);

            x3 = (int) (fmx + (Math.cos(minAngle * Global.DEG2RAD) * 0.0 - minRad * Math.sin(minAngle * Global.DEG2RAD)) + 0.5);
            y3 = (int) (fmy + (Math.sin(minAngle * Global.DEG2RAD) * 0.0 + minRad * Math.cos(minAngle * Global.DEG2RAD)) + 0.5);

            canvas.drawLine(x2, y2, x3, y3, paint);
        }


        paint.setColor(0xffff0000);
        paint.setStrokeWidth(1 * Global.Density);
        paint.setTextSize(24 * Global.Density);
        paint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        for (n = 0; n <= 3; n++) {
            // Print letters
            double minAngle = n * 90 + angle;
            if (minAngle < 0.0) minAngle += 360.0;
            if (minAngle > 360.0) minAngle -= 360.0;

            x3 = (int) (fmx + (Math.cos(minAngle * Global.DEG2RAD) * 0.0 - numRad * Math.sin(minAngle * Global.DEG2RAD)) + 0.5);
            y3 = (int) (fmy + (Math.sin(minAngle * Global.DEG2RAD) * 0.0 + numRad * Math.cos(minAngle * Global.DEG2RAD)) + 0.5);

            if (n == 0) cTxt = rs.rs("N");
            if (n == 1) cTxt = rs.rs("E");
            if (n == 2) cTxt = rs.rs("S");
            if (n == 3) cTxt = rs.rs("W");
            int txtHeight = Global.TextHeight(paint, cTxt);
            canvas.drawText(cTxt, x3 - Global.TextWidth(paint, cTxt) / 2, y3 + txtHeight / 2, paint);
        }
        paint.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
    }
}
