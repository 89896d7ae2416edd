/*
 * Keeps a rolling history of the accelerometer's first axis and draws it as a filled graph around
 * a vertical centre line. processAcceleration takes a sample at most about every 100 ms into a
 * 100-entry array, newest at index 0, while DrawAcceleration reads the same static array and
 * count. Older samples slide toward the bottom of the graph.
 */
package VelreLia.Main;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.hardware.SensorEvent;

public class ParDrawAcceleration {

    static float[] accelEW = new float[100] ;   // e/w accelerometer table
    static int accelNumPoints = 0;
    static int accelMaxPoints = 100;
    static long lastTime = 0;

    // -----------------------------------------------------------------------------------------
    static public void processAcceleration(SensorEvent event)
    // -----------------------------------------------------------------------------------------
    {
        // add to accel tables for later drawing
        if (System.currentTimeMillis() - lastTime > 100) {
            lastTime = System.currentTimeMillis();

            // store up to N points for displaying but shift up each iteration through array
            if (accelNumPoints < accelMaxPoints) accelNumPoints++;

            // Every entry moves one place toward the end and the oldest drops off; arraycopy
            // handles the overlapping ranges.
            System.arraycopy(accelEW, 0, accelEW, 1, accelMaxPoints - 1);
            accelEW[0] = event.values[0];
        }
    }

    public static void DrawAcceleration(Canvas canvas, Paint paint,
                                        int top, int xw, int yh, int inset, int shift) {
        Path path = new Path();
        int i;
        float xoff, yoff, xp, yp, inc, xcenter;

        // draw east-west acceleration graph around the centre line
        xcenter = (xw - 2 * inset) / 2;
        // One g (9.8) maps to half the graph width. With width 200 and inset 0, xcenter is 100 and
        // xoff about 10.2, so a reading of 9.8 reaches x=200.
        xoff = (float) ((xw - 2 * inset) / 2 / 9.8);

        yoff = inset + shift;
        // The 100 possible samples share the height evenly, whatever the current count.
        inc = (float) ((yh - shift - 2 * inset) / (accelMaxPoints * 1.d));

        path.moveTo(xcenter, yoff);
        yp = yoff;
        for (i = 0; i < accelNumPoints; i++) {
            xp = accelEW[i] * xoff + xcenter;
            yp = i * inc + inset + shift;
            path.lineTo(xp, yp);
        }
        // Going back to the centre line before closing makes the fill cover the area between the
        // curve and the centre.
        path.lineTo(xcenter, yp);
        path.close();

        paint.setColor(Color.BLACK);
        paint.setAntiAlias(true);
        paint.setARGB(180, 0x78, 0xd2, 0x78);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(1.0f * Global.Density);

        canvas.drawPath(path, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.BLACK);
        canvas.drawPath(path, paint);
        paint.setStrokeWidth(1.0f * Global.Density);
        canvas.drawLine(xcenter, yoff, xcenter, yh - inset, paint);

    }
}
