/*
 * Draws map overlays onto an Android Canvas: a titled value box, a white side or bottom panel,
 * navigation lines to a destination, the position pointer or centre crosshair, and a distance
 * scale bar. Positions go from latitude/longitude through cLib into map x/y, then through
 * Global.RotateXYmap2Screen (selector 1 gives screen x, 2 gives screen y) into screen pixels.
 * Every method reads shared state in Global. The pointer, nav-line and scale methods change the
 * caller's Paint style, colour, alpha and stroke width. DrawScale calls getLatLon to fill
 * vLat/vLon first, and writes the bar's size and clamped position back into Global.
 */
package VelreLia.Main;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Typeface;

public class PaintScreen {

    /**
     * Reference point for the scale bar, filled by getLatLon just before DrawScale reads it.
     */
    static double vLat, vLon;

    // -----------------------------------------------------------------------------------------
    public static void DrawBox(Canvas canvas, ParameterBox pn)
    // -----------------------------------------------------------------------------------------
    {
        // A new Paint is built here, so the caller's Paint is untouched. Three rectangles are
        // stacked: a black box, a green one inset by 1 px that leaves a 1 px black border, and a
        // white body.
        Paint paint = new Paint();
        Rect rec= new Rect();
        int nlen;
        paint.setAntiAlias(true);

        // black border
        paint.setARGB(0xff, 0x00, 0x00, 0x00);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(pn.x, pn.y, pn.x + pn.w, pn.y + pn.h, paint);

        // green
        paint.setARGB(0xff, 0x96, 0xbe, 0x96);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(pn.x + 1f, pn.y + 1f,
                        pn.x + pn.w - 1f, pn.y + pn.h - 1f, paint);

        // white
        paint.setARGB(0xff, 0xff, 0xff, 0xff);
        paint.setStyle(Paint.Style.FILL);
        // The white body starts 18 px down, leaving a green header strip for the title, whose
        // baseline is at y+13.
        canvas.drawRect(pn.x + 1f,
                pn.y + 18f,
                pn.x + pn.w - 1f,
                pn.y + pn.h - 1f, paint);

        // title

        paint.setARGB(0xff, 0x0f, 0x0f, 0x0f);
        paint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        paint.setTextSize(12.f * Global.Density);
        // rec.right is used as the text width for centring. For example, with w=100 and a title 40
        // px wide, the text starts at x+30. The pixel offsets are fixed while the text size scales
        // with Density.
        paint.getTextBounds(pn.title, 0, pn.title.length(), rec);
        nlen = rec.right;
        canvas.drawText(pn.title, pn.x + (pn.w - nlen) / 2f, pn.y + 13f, paint);

        paint.setTextSize(28 * Global.Density);
        paint.getTextBounds(pn.value, 0, pn.value.length(), rec);
        nlen = rec.right;
        // The value baseline sits at y+45, inside the white body.
        canvas.drawText(pn.value, pn.x + (pn.w - nlen) / 2f, pn.y + 21f + 24f, paint);
    }

    // -----------------------------------------------------------------------------------------
    public static void DrawParameters(int xw, int yh, Canvas canvas)
    // -----------------------------------------------------------------------------------------
    {
        int nPaint = 1;
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        // With nPaint at 1, each channel is 0xff, so the panel is opaque white.
        paint.setARGB(0xff, nPaint * 0xff, nPaint * 0xff, nPaint * 0xff);
        paint.setStyle(Paint.Style.FILL);

        // Landscape screens (aspect ratio above 1.2) get a 113 px strip down the right edge. Other
        // screens get a 115 px strip along the bottom.
        if (Global.AspectRatio > 1.2)
            canvas.drawRect(Global.sw - 113, 0, Global.sw, Global.sh, paint);
        else
            canvas.drawRect(0, Global.sh - 115, Global.sw, Global.sh, paint);
    }

    // -----------------------------------------------------------------------------------------
    public static void DrawPointerNavLine(Canvas canvas, Paint paint)
    // -----------------------------------------------------------------------------------------
    {
        int mx, my, gps_mx, gps_my;
        float gps_sx, gps_sy;
        float nav_sx, nav_sy;
        double lt, ln;

        // Neither line is drawn unless navigation is on.
        if(!Global.IsNavigating) return;

        if (Global.navGpsLineDraw) {
            // draw a line between the current gps position (or the cursor) and the navigation destination
            lt = cLib.latWGS842Map(Global.navLat84, Global.navLon84);
            ln = cLib.lonWGS842Map(Global.navLat84, Global.navLon84);
            mx = cLib.LatLon2x(lt, ln);
            my = cLib.LatLon2y(lt, ln);
            nav_sx = Global.RotateXYmap2Screen(mx, my, 1);
            nav_sy = Global.RotateXYmap2Screen(mx, my, 2);

            // get the current GPS location (or the cursor) to draw the line from
            if (Global.GpsActive && Global.TrackingGps) {
                gps_mx = cLib.LatLon2x(Global.GpsLat, Global.GpsLon);
                gps_my = cLib.LatLon2y(Global.GpsLat, Global.GpsLon);
                gps_sx = Global.RotateXYmap2Screen(gps_mx, gps_my, 1);
                gps_sy = Global.RotateXYmap2Screen(gps_mx, gps_my, 2);
            } else {
                gps_sx = Global.deltaX;
                gps_sy = Global.deltaY;
            }

            // draw the line between the two points
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(Global.navGpsLineWidth * Global.Density);
            paint.setAntiAlias(true);
            paint.setColor(Global.navGpsLineColor);
            // setColor also sets alpha, so alpha 200 must be applied after it.
            paint.setAlpha(200);

            canvas.drawLine(nav_sx, nav_sy, gps_sx, gps_sy, paint);
        }

        // This line shares the destination end with the line above; its other end is the stored
        // navigation start point.
        if (Global.navLineStartDraw) {
            // draw a line between the navigation destination and the navigation start loc (or the cursor)
            lt = cLib.latWGS842Map(Global.navLat84, Global.navLon84);
            ln = cLib.lonWGS842Map(Global.navLat84, Global.navLon84);
            mx = cLib.LatLon2x(lt, ln);
            my = cLib.LatLon2y(lt, ln);
            nav_sx = Global.RotateXYmap2Screen(mx, my, 1);
            nav_sy = Global.RotateXYmap2Screen(mx, my, 2);

            // get the navigation start location (or the cursor) to draw the line to
            if (Global.GpsActive && Global.TrackingGps) {
                // The start point goes through the same WGS84-to-map conversion as the
                // destination.
                lt = cLib.latWGS842Map(Global.navLatStart84, Global.navLonStart84);
                ln = cLib.lonWGS842Map(Global.navLatStart84, Global.navLonStart84);
                gps_mx = cLib.LatLon2x(lt, ln);
                gps_my = cLib.LatLon2y(lt, ln);
                gps_sx = Global.RotateXYmap2Screen(gps_mx, gps_my, 1);
                gps_sy = Global.RotateXYmap2Screen(gps_mx, gps_my, 2);
            } else {
                gps_sx = Global.deltaX;
                gps_sy = Global.deltaY;
            }

            // draw the line between the two points
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(Global.navLineStartWidth * Global.Density);
            paint.setAntiAlias(true);
            paint.setColor(Global.navLineStartColor);
            paint.setAlpha(200);

            canvas.drawLine(nav_sx, nav_sy, gps_sx, gps_sy, paint);
        }
    }

    // -----------------------------------------------------------------------------------------
    public static void DrawPointer(Canvas canvas, Paint paint)
    // -----------------------------------------------------------------------------------------
    {
        int nRot;
        double angle, ym, x1, x2, y1, y2, scale;
        float[] pts = new float[4];
        int mx, my;
        float sx, sy, px, py;

        paint.setStrokeWidth(1.0f * Global.Density);

        // The centre cursor is drawn whenever GPS is not started or not tracked. It is a circle of
        // radius 14*Density at deltaX/deltaY, with a crosshair spanning its diameter; at Density 2
        // the radius is 28 px.
        if (!(Global.GpsStarted && Global.TrackingGps)) {
            // gps pointer not tracked, draw the centre cursor
            paint.setAntiAlias(true);
            paint.setARGB(185, 0, 0, 0);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(1.0f * Global.Density);

            int size = (int)(14 * Global.Density);
            canvas.drawCircle(Global.deltaX, Global.deltaY, size, paint);

            // crosshair
            canvas.drawLine(Global.deltaX - size, Global.deltaY, Global.deltaX + size, Global.deltaY, paint);
            canvas.drawLine(Global.deltaX, Global.deltaY - size, Global.deltaX, Global.deltaY + size, paint);
            paint.setStrokeWidth(2 * Global.Density);
        }

        // A latitude plus longitude of zero is taken as no fix, so nothing more is drawn after the
        // cursor.
        if (Global.GpsLat + Global.GpsLon == 0) return;

        if (Global.GpsStarted) {
            // determine current screen location of pointer
            if (Global.TrackingGps) {
                if(Global.GpsLat + Global.GpsLon == 0) {
                    sx = Global.deltaX;
                    sy = Global.deltaY;
                }
                else {
                    mx = cLib.LatLon2x(Global.GpsLat, Global.GpsLon);
                    my = cLib.LatLon2y(Global.GpsLat, Global.GpsLon);
                    sx = Global.RotateXYmap2Screen(mx, my, 1);
                    sy = Global.RotateXYmap2Screen(mx, my, 2);
                }
            }
            else {
                mx = cLib.LatLon2x(Global.GpsLat, Global.GpsLon);
                my = cLib.LatLon2y(Global.GpsLat, Global.GpsLon);
                sx = Global.RotateXYmap2Screen(mx, my, 1);
                sy = Global.RotateXYmap2Screen(mx, my, 2);
            }

            // A heading of exactly 777 in magnitude selects a circle-and-crosshair marker instead
            // of the rotated heading arrow.
            if (Math.abs(Global.GpsTrueHeading) == 777.) {
                // draw small circle with marks
            	paint.setAntiAlias(true);
                paint.setColor(Global.mmPointerColor);
                // The marker is drawn in black, not the pointer colour, when GPS is not active.
                if (!Global.GpsActive) paint.setColor(Global.RGB(0, 0, 0));
                paint.setAlpha(150);
                // Radii scale with mmPointerSize/5. At size 5 and Density 1, the circles are 19
                // and 12 px and the crosshair reaches 24 px each way.
                float radius = (float)(Global.mmPointerSize * Global.Density / 5.0 * 12);
                canvas.drawCircle(sx, sy, (int)(float)(Global.mmPointerSize * Global.Density / 5.0 * 19), paint);
                canvas.drawCircle(sx, sy, (int) radius, paint);

                // crosshair
                radius = (int)(float)(Global.mmPointerSize * Global.Density / 5.0 * 24);
                pts[0] = sx - radius; pts[1] = sy; pts[2] = sx + radius; pts[3] = sy;
                canvas.drawLines(pts, paint);
                pts[0] = sx; pts[1] = sy - radius; pts[2] = sx; pts[3] = sy + radius;
                canvas.drawLines(pts, paint);
            }
            else {
                // draw the heading pointer, either the polygon read from file or the standard shape
                nRot = (int) (Global.mapCx * 1d + Global.deltaX * Global.sFactorX[Global.ZoomNum] + 0.5f);
                ym = (int) (Global.mapCy * 1d + Global.deltaY * Global.sFactorX[Global.ZoomNum] + 0.5f);
                angle = cLib.GetMapVerticleAngle(nRot, (int) ym, 1, Global.MapRotation);
                angle = (Global.GpsTrueHeading - angle) * Global.DEG2RAD;
                // Polygon coordinates are multiplied by this scale; at size 5 and Density 1 it is
                // 1.
                scale = Global.mmPointerSize * Global.Density / 5.0;

                Path path = new Path();
                // A user polygon is used only when enabled and it has at least 3 points. Otherwise
                // the built-in 7-point shape (indices 0 to 6) is used.
                if (Global.UsePointerFromFile && Global.UserPointerNum >= 3) {
                    // draw pointer from points in polygon read in
                    for (nRot = 0; nRot <= Global.UserPointerNum - 1; nRot++) {
                        x1 = Global.userpp1x[nRot] * scale;
                        y1 = Global.userpp1y[nRot] * scale;
                        // This is a standard 2D rotation. Because screen y points down, a positive
                        // angle turns the shape clockwise, the same way compass headings run.
                        x2 = x1 * Math.cos(angle) - y1 * Math.sin(angle);
                        y2 = x1 * Math.sin(angle) + y1 * Math.cos(angle);
                        // Adding 0.5 rounds the vertex to the nearest pixel centre.
                        px = (float) (sx + x2 + 0.5);
                        py = (float) (sy + y2 + 0.5);
                        if (nRot == 0)
                            path.moveTo(px, py);
                        else
                            path.lineTo(px, py);
                    }
                    path.close();
                }
                else {
                    // standard pointer polygon
                    for (nRot = 0; nRot <= 6; nRot++) {
                        x1 = Global.pp1x[nRot] * scale;
                        y1 = Global.pp1y[nRot] * scale;
                        x2 = x1 * Math.cos(angle) - y1 * Math.sin(angle);
                        y2 = x1 * Math.sin(angle) + y1 * Math.cos(angle);
                        px = (float) (sx + x2 + 0.5);
                        py = (float) (sy + y2 + 0.5);

                        if (nRot == 0)
                            path.moveTo(px, py);
                        else
                            path.lineTo(px, py);
                    }
                    path.close();
                }

                paint.setAntiAlias(true);
                paint.setColor(Global.mmPointerColor);
                paint.setStyle(Paint.Style.FILL);

                if(Global.mmPointerSolid)
                    paint.setAlpha(255);
                else
                    paint.setAlpha(150);
                // The fill is drawn only while GPS is active. The black 1 px outline is always
                // drawn, so an inactive GPS shows a hollow pointer.
                if (Global.GpsActive) {
                    canvas.drawPath(path, paint);
                }
                paint.setARGB(255, 0, 0, 0);
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(1.0f * Global.Density);
                canvas.drawPath(path, paint);

                if (Global.mmShowProjectedLine) {
                    // draw a line projecting out in front of the position at heading angle
                    x1 = 0.0 * scale;
                    // The point 2000*scale units straight ahead of the unrotated shape is rotated
                    // by the same angle. At scale 1 the line ends 2000 px ahead, usually past the
                    // screen edge.
                    y1 = -2000 * scale;
                    x2 = x1 * Math.cos(angle) - y1 * Math.sin(angle);
                    y2 = x1 * Math.sin(angle) + y1 * Math.cos(angle);
                    x2 = (float) (sx + x2 + 0.5);
                    y2 = (float) (sy + y2 + 0.5);
                    pts[0] = sx; pts[1] = sy; pts[2] = (float) x2; pts[3] = (float) y2;
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setStrokeWidth(Global.mmProjectedLineWidth * Global.Density);
                    paint.setColor(Global.mmProjectedLineColor);
                    canvas.drawLines(pts, paint);
                }
                // The stroke is put back to 1*Density for later drawing with this Paint.
                paint.setStrokeWidth(1.0f * Global.Density);
            }
        }
    }

    // -----------------------------------------------------------------------------------------
    static void getLatLon()
    // -----------------------------------------------------------------------------------------
    {
        // The map centre is converted to lat/lon by default. The GPS fix replaces it when GPS is
        // active and tracked, so the scale matches the point being followed.
        vLat = cLib.xy2Lat(Global.mapCx, Global.mapCy);
        vLon = cLib.xy2Lon(Global.mapCx, Global.mapCy);
        if (Global.GpsActive && Global.TrackingGps) {
            vLat = Global.GpsLat;
            vLon = Global.GpsLon;
        }
    }

    // -----------------------------------------------------------------------------------------
    public static void DrawScale(Canvas canvas, Paint paint)
    // -----------------------------------------------------------------------------------------
    {
        int xn, barWidth, wn, xh, hh;
        double distPerPixel, sc, unitFactor;
        String digits = "01234567890";

        // draw ruler/scale
        if (!Global.scaleShow) return;

        getLatLon();
        // distance per screen pixel at the current zoom
        distPerPixel = Global.MapScaleX2(vLat, vLon) * Global.sFactorX[Global.ZoomNum];

        // convert meters to feet for the feet based units
        String scaleUnit = "";
        // Units 1 and 3 are feet-based, so 3.2808399 ft per metre is applied. Units 0 and 2 stay
        // in metres.
        if (Global.DistanceUnit == 1) distPerPixel *= 3.2808399;
        if (Global.DistanceUnit == 2) distPerPixel *= 1;
        if (Global.DistanceUnit == 3) distPerPixel *= 3.2808399;
        // xh holds, for a moment, a 125*Density px reference length; sc is the distance that
        // length covers.
        xh = (int) (125 * Global.Density);
        sc = xh * distPerPixel;
        unitFactor = 1;

        // Above a threshold, the label switches to a larger unit: km above 900 m for unit 0, miles
        // from 5270 ft for unit 1, and nautical miles from 1850 m or 6070 ft for units 2 and 3.
        // unitFactor keeps the base units per displayed unit, so the bar width can be converted
        // back to pixels.
        if (Global.DistanceUnit == 0) {
            if (sc > 900) {
                sc /= 1000;
                scaleUnit = "kms";
                unitFactor = 1000;
            }
            else {
                scaleUnit = "meters";
                unitFactor = 1;
            }
        }
        if (Global.DistanceUnit == 1) {
            if (sc >= 5270) {
                scaleUnit = "miles";
                sc /= 5280.;
                unitFactor = 5280;
            }
            else {
                scaleUnit = "ft";
            }
        }
        if (Global.DistanceUnit == 2) {
            if (sc >= 1850) {
                scaleUnit = "nm";
                sc /= 1852;
                unitFactor = 1852;
            }
            else {
                scaleUnit = "meters";
            }
        }
        if (Global.DistanceUnit == 3) {
            if (sc >= 6070) {
                scaleUnit = "nm";
                sc /= 6076.12;
                unitFactor = 6076.12;
            }
            else {
                scaleUnit = "ft";
            }
        }
        double sc1 = 0;
        int dec = 0;
        // Each test that passes overrides the one before it, so the last match picks the next
        // 1-2-5 step above sc and its decimal count. For example, sc=0.3 gives 0.5 with 1 decimal.
        // Because sc1 exceeds sc by up to 2.5 times, the bar is wider than the reference length.
        // If sc is 0.001 or less, sc1 stays 0 and the bar has zero width.
        if (sc > 0.001) {sc1 = 0.002; dec = 3;}
        if (sc > 0.002) {sc1 = 0.005; dec = 3;}
        if (sc > 0.005) {sc1 = 0.01; dec = 2;}
        if (sc > 0.01) {sc1 = 0.02; dec = 2;}
        if (sc > 0.02) {sc1 = 0.05; dec = 2;}
        if (sc > 0.05) {sc1 = 0.1; dec = 1;}
        if (sc > 0.1) {sc1 = 0.2; dec = 1;}
        if (sc > 0.2) {sc1 = 0.5; dec = 1;}
        if (sc > 0.5) {sc1 = 1; dec = 0;}
        if (sc > 1.) {sc1 = 2.0f; dec = 0;}
        if (sc > 2.) {sc1 = 5.0f; dec = 0;}
        if (sc > 5.) {sc1 = 10; dec = 0;}
        if (sc > 10) {sc1 = 20; dec = 0;}
        if (sc > 20) {sc1 = 50; dec = 0;}
        if (sc > 50) {sc1 = 100; dec = 0;}
        if (sc > 100) {sc1 = 200; dec = 0;}
        if (sc > 200) {sc1 = 500; dec = 0;}
        if (sc > 500) {sc1 = 1000; dec = 0;}
        if (sc > 1000) {sc1 = 2000; dec = 0;}
        if (sc > 2000) {sc1 = 5000; dec = 0;}
        if (sc > 5000) {sc1 = 10000; dec = 0;}
        if (sc > 10000) {sc1 = 20000; dec = 0;}
        if (sc > 20000) {sc1 = 50000; dec = 0;}
        if (sc > 50000) {sc1 = 100000; dec = 0;}
        if (sc > 100000) {sc1 = 200000; dec = 0;}
        if (sc > 200000) {sc1 = 500000; dec = 0;}
        // Bar width in px. With distPerPixel=2 and Density 1: sc=250, sc1=500, barWidth=250.
        barWidth = (int) (sc1 * unitFactor / distPerPixel + 0.5);

        paint.setTextSize(20 * Global.Density);
        paint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        paint.setStyle(Paint.Style.FILL);
        // The box height is the digit text height plus 15*Density of padding.
        wn = (int) (Global.TextHeight(paint, digits) + Global.Density * 15.0);

        // Negative stored positions count back from the right or bottom edge. For example, X=-10
        // with a map width of 800 and a bar of 250 gives 540. The result is then clamped into the
        // map area. A clamped value is written back to scalePosX1/Y1, so later frames start
        // inside.
        xn = Global.scalePosX1;
        xh = Global.scalePosY1;
        if (xn < 0) xn += Global.wMapWidth2 - barWidth;
        if (xh < 0) xh += Global.wMapHeight2 - wn;
        if (xn < 0) {xn = 0; Global.scalePosX1 = xn;}
        if (xn > Global.wMapWidth2 - barWidth) {
            xn = Global.wMapWidth2 - barWidth; Global.scalePosX1 = xn;
        }
        if (xh < 0) {xh = 0; Global.scalePosY1 = xh;}
        if (xh > Global.wMapHeight2 - wn) {
            xh = Global.wMapHeight2 - wn; Global.scalePosY1 = xh;
        }
        // While the scale is being dragged, its position is copied to the stored fields and a
        // settings save is flagged.
        if (Global.scaleMoving) {
            Global.scalePosX1stored = Global.scalePosX1;
            Global.scalePosY1stored = Global.scalePosY1;
            Global.SaveSettingsNeeded = true;
        }

        // The bar's size is kept in Global for use outside this method.
        Global.scaleWidth = barWidth;
        Global.scaleHeight = wn;
        float Pen1Width = 1.0f * Global.Density;
        float Pen2Width = 2.0f * Global.Density;

        paint.setAntiAlias(false);
        paint.setStyle(Paint.Style.FILL);

        // The background is a translucent beige.
        paint.setARGB(200, 0xf4, 0xec, 0xde);
        canvas.drawRect(xn, xh, xn + barWidth, xh + wn, paint);

        paint.setARGB(255, 0x0, 0x0, 0x0);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1.0f * Global.Density);
        // These lines draw an outer U (left, bottom, right), then an inner U inset by 2*Density,
        // then short top caps joining the two. The result is a double-walled bracket, open at the
        // top.
        canvas.drawLine(xn, xh, xn, xh + wn, paint);
        canvas.drawLine(xn, xh + wn, xn + barWidth + Pen1Width, xh + wn, paint);
        canvas.drawLine(xn + barWidth, xh + wn, xn + barWidth, xh, paint);

        canvas.drawLine(xn + Pen2Width, xh, xn + Pen2Width, xh + wn - Pen2Width, paint);
        canvas.drawLine(xn + Pen2Width, xh + wn - Pen2Width, xn + barWidth - Pen2Width + 1, xh + wn - Pen2Width, paint);
        canvas.drawLine(xn + barWidth - Pen2Width, xh + wn - Pen2Width, xn + barWidth - Pen2Width, xh, paint);

        canvas.drawLine(xn, xh, xn + Pen2Width, xh, paint);
        canvas.drawLine(xn + barWidth - Pen2Width, xh, xn + barWidth, xh, paint);

        paint.setStyle(Paint.Style.FILL);
        // The label is centred in the box: the baseline sits half the text height below the
        // vertical middle, and the text starts half its width left of the bar's centre.
        String label = Global.f2strfixed(sc1, dec) + " " + scaleUnit;
        hh = Global.TextHeight(paint, digits);
        xh = xh + wn / 2 + hh / 2;
        wn = Global.TextWidth(paint, label);
        xn = xn + barWidth / 2 - wn / 2;
        canvas.drawText(label, xn, xh, paint);
    }
}
