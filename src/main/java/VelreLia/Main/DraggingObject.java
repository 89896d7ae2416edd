/*
 * Collects route points and waypoints near a touch into shared parallel arrays, draws each as a
 * popup circle offset from its map position, hit-tests touches against those circles and
 * highlights the object being dragged. FindMapObjectsInRange fills the arrays and
 * NumberMapObjects. DrawMapObjectsFingerPos and FindMapObjectPressed then read the same entries
 * and must apply identical popup offsets, so that a touch lands on what was drawn.
 * DrawMapObjectsDragging reads the entry at Global.ObjectPressedNumber, which the caller sets.
 * Each position comes from a cLib lat/lon lookup, is converted to map coordinates and is rotated
 * to screen by Global.RotateXYmap2Screen.
 */
package VelreLia.Main;

import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.Random;

public class DraggingObject {
    /**
     * Parallel arrays indexed 0 to NumberMapObjects-1. Each entry holds the object's type, its
     * route-point index or waypoint number, its popup slot 0 to 2, and its map (not screen)
     * coordinates at collection time.
     */
    static String[] mapObjectType = new String[100]; // "wp" (waypoint) or "rt" (route waypoint)
    static int[] mapObjectNumber = new int[100];
    static int[] mapObjectPos = new int[100];
    static int[] mapObjectX = new int[100];
    static int[] mapObjectY = new int[100];
    /**
     * Count of valid entries. FindMapObjectsInRange resets it to 0 and refills it, and it never
     * exceeds 50 because both loops stop once it passes 49.
     */
    static int NumberMapObjects;

    /**
     * Draws the dragged object at its stored map position: a translucent filled circle, yellow for
     * a waypoint and green for a route point, then a black outline with a crosshair. The radius is
     * the type's base size plus 3 dp. For any other type the radius stays 10 px and the fill keeps
     * the paint's incoming color.
     */
    static void DrawMapObjectsDragging(Canvas canvas, Paint paint) {
        int xpos;
        int ypos;
        int size = 10;

        if (mapObjectType[Global.ObjectPressedNumber].equals("wp")) {
            size = (int) (Global.WpSize + (3 * Global.Density));
            paint.setARGB(80, 255, 255, 0);
        }

        if (mapObjectType[Global.ObjectPressedNumber].equals("rt")) {
            size = (int) (Global.RouteWpSize + (3 * Global.Density));
            paint.setARGB(80, 0, 255, 0);
        }

        int mapX = mapObjectX[Global.ObjectPressedNumber];
        int mapY = mapObjectY[Global.ObjectPressedNumber];
        // The third argument picks the output: 1 gives screen x, 2 gives screen y.
        xpos = Global.RotateXYmap2Screen(mapX, mapY, 1);
        ypos = Global.RotateXYmap2Screen(mapX, mapY, 2);

        paint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(xpos, ypos, size, paint);

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1 * Global.Density);
        paint.setARGB(255, 0, 0, 0);
        canvas.drawCircle(xpos, ypos, size, paint);
        canvas.drawLine(xpos - size, ypos, xpos + size, ypos, paint);
        canvas.drawLine(xpos, ypos - size, xpos, ypos + size, paint);

    }

    /**
     * Recomputes each object's current screen position from cLib, then draws a thick translucent
     * leader line from there to its popup spot and a 35 dp circle at that spot. Entries whose lat
     * and lon are both 0.0 are skipped.
     */
    static void DrawMapObjectsFingerPos(Canvas canvas, Paint paint) {
        int x0 = 0;
        int y0 = 0;
        int x1;
        int y1;
        int mapX;
        int mapY;

        int wpNum;
        double lat;
        double lon;

        paint.setStyle(Paint.Style.FILL);
        paint.setARGB(80, 200, 0, 100);
        paint.setStrokeWidth(5 * Global.Density);

        for (int i = 0; i < NumberMapObjects; i++) {
            wpNum = mapObjectNumber[i];

            if (mapObjectType[i].equals("rt")) {
                int numRtWp = cLib.rtGetRouteNumWp();
                lat = cLib.rtGetRouteWpLat(wpNum);
                lon = cLib.rtGetRouteWpLon(wpNum);

                if ((lat == 0.0) && (lon == 0.0))
                    continue;

                mapX = cLib.LatLon2x(lat, lon);
                mapY = cLib.LatLon2y(lat, lon);
                x0 = Global.RotateXYmap2Screen(mapX, mapY, 1);
                y0 = Global.RotateXYmap2Screen(mapX, mapY, 2);
            }

            if (mapObjectType[i].equals("wp")) {
                if ((cLib.wpGetLat(wpNum) == 0.0) && (cLib.wpGetLon(wpNum) == 0.0))
                    continue;

                mapX = cLib.LatLon2x(cLib.wpGetLat(wpNum), cLib.wpGetLon(wpNum));
                mapY = cLib.LatLon2y(cLib.wpGetLat(wpNum), cLib.wpGetLon(wpNum));
                x0 = Global.RotateXYmap2Screen(mapX, mapY, 1);
                y0 = Global.RotateXYmap2Screen(mapX, mapY, 2);
            }

            x1 = x0;
            y1 = y0;

            // There are 3 possible values for the popup location in relation to the wp or rt cursor position.
            int pos = mapObjectPos[i];

            // Offsets are in dp scaled by Density. At Density 2, slot 0 puts the circle 100 px
            // left and 100 px down, slot 1 puts it 140 px straight down, and slot 2 puts it 100 px
            // right and down. FindMapObjectPressed repeats these exact offsets.
            if (pos == 0) {
                x1 = (int) (x0 - (50 * Global.Density));
                y1 = (int) (y0 + (50 * Global.Density));
            }
            if (pos == 1) {
                x1 = (int) (x1 + (0 * Global.Density));
                y1 = (int) (y1 + (70 * Global.Density));
            }
            if (pos == 2) {
                x1 = (int) (x1 + (50 * Global.Density));
                y1 = (int) (y1 + (50 * Global.Density));
            }

            paint.setARGB(128, 0, 0, 0);
            paint.setStrokeWidth(5 * Global.Density);
            canvas.drawLine(x0, y0, x1, y1, paint);

            paint.setARGB(80, 200, 0, 100);
            paint.setStyle(Paint.Style.FILL);
            // This 35 dp radius matches the hit box used in FindMapObjectPressed.
            canvas.drawCircle(x1, y1, 35 * Global.Density, paint);
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawCircle(x1, y1, 35 * Global.Density, paint);

            // Carry the popup position over to the next object
            x0 = x1;
            y0 = y1;
        }
    }

    /**
     * Rebuilds the table from scratch around a touch point: route points first when
     * Global.ShowRoutes is set, then waypoints when Global.ShowWaypoints is set. An object is kept
     * when its screen position lies within 250 dp on both axes, which is a square rather than a
     * circle, for example 500 px each way at Density 2.
     */
    static void FindMapObjectsInRange(int xin, int yin) {
        int xpos;
        int ypos;
        int x;
        int y;
        int mapX;
        int mapY;

        // Subtracting Global.bMapX and Global.bMapY moves the touch into the coordinates that are
        // compared with the RotateXYmap2Screen results below.
        xpos = xin - Global.bMapX;
        ypos = yin - Global.bMapY;

        NumberMapObjects = 0;

        if (Global.ShowRoutes) {
            // Get number of route points
            int numRtWp = cLib.rtGetRouteNumWp();

            int num;
            double lat;
            double lon;

            for (int i = 0; i < numRtWp; i++) {
                num = i;

                // The cap of 50 is checked before waypoints are added, so route points can fill
                // the whole table.
                if (NumberMapObjects > 49) break;
                lat = cLib.rtGetRouteWpLat(i);
                lon = cLib.rtGetRouteWpLon(i);

                if ((lat == 0.0) && (lon == 0.0))
                    continue;

                mapX = cLib.LatLon2x(lat, lon);
                mapY = cLib.LatLon2y(lat, lon);
                x = Global.RotateXYmap2Screen(mapX, mapY, 1);
                y = Global.RotateXYmap2Screen(mapX, mapY, 2);

                if ((Math.abs(xpos - x) < (250 * Global.Density)) && (Math.abs(ypos - y) < (250 * Global.Density))) {
                    mapObjectType[NumberMapObjects] = "rt";
                    mapObjectNumber[NumberMapObjects] = num;
                    mapObjectX[NumberMapObjects] = mapX;
                    mapObjectY[NumberMapObjects] = mapY;

                    // Assign a random value for the popup location in relation to the wp or rt cursor position. Values 0 to 2.
                    mapObjectPos[NumberMapObjects] = new Random().nextInt(3);
                    NumberMapObjects = NumberMapObjects + 1;
                }
            }
        }

        if (Global.ShowWaypoints) {
            int num;
            int[] wpNumber = new int[1002];
            int wpVisW = cLib.wpScreenWps(wpNumber, Global.wMapWidth2, Global.wMapHeight2, Global.mapCx, Global.mapCy, Global.sFactorX[Global.ZoomNum], Global.MapRotation, Global.ppf, Global.DrawPerspective2());

            if (wpVisW > 500) wpVisW = 500; // only do 1st 500 wp's

            // Walks the returned list backwards, so when more objects are near than there is room
            // for, those at the end of the list are kept.
            for (int i = wpVisW - 1; i >= 0; i--) {
                if (NumberMapObjects > 49) break;

                num = wpNumber[i];

                // Skip waypoints without a name or without coordinates
                if (cLib.wpGetName(num).length() <= 0) continue;
                if ((cLib.wpGetLat(num) == 0.0) && (cLib.wpGetLon(num) == 0.0))
                    continue;

                mapX = cLib.LatLon2x(cLib.wpGetLat(num), cLib.wpGetLon(num));
                mapY = cLib.LatLon2y(cLib.wpGetLat(num), cLib.wpGetLon(num));
                x = Global.RotateXYmap2Screen(mapX, mapY, 1);
                y = Global.RotateXYmap2Screen(mapX, mapY, 2);

                if ((Math.abs(xpos - x) < (250 * Global.Density)) && (Math.abs(ypos - y) < (250 * Global.Density))) {
                    mapObjectType[NumberMapObjects] = "wp";
                    mapObjectNumber[NumberMapObjects] = num;
                    mapObjectX[NumberMapObjects] = mapX;
                    mapObjectY[NumberMapObjects] = mapY;

                    // Assign a random value for the popup location in relation to the wp or rt cursor position. Values 0 to 2.
                    mapObjectPos[NumberMapObjects] = new Random().nextInt(3);
                    NumberMapObjects = NumberMapObjects + 1;
                }
            }
        }
    }

    /**
     * Returns the index of the first entry whose popup circle center lies within 35 dp of the
     * touch on both axes, or -1 if none does. The center is recomputed from cLib rather than read
     * from mapObjectX/Y. Example at Density 2: a waypoint at screen (300, 400) in slot 2 has its
     * circle at (400, 500). A touch at (430, 470) hits it, and a touch at (470, 500) misses
     * because 70 is not below 70.
     */
    static int FindMapObjectPressed(int xin, int yin) {
        int xpos;
        int ypos;
        int x = 0;
        int y = 0;
        int screenX;
        int screenY;
        int wpNum;
        double lat;
        double lon;

        xpos = xin - Global.bMapX;
        ypos = yin - Global.bMapY;

        for (int i = 0; i < NumberMapObjects; i++) {
            wpNum = mapObjectNumber[i];

            if (mapObjectType[i].equals("rt")) {
                lat = cLib.rtGetRouteWpLat(wpNum);
                lon = cLib.rtGetRouteWpLon(wpNum);

                if ((lat == 0.0) && (lon == 0.0))
                    continue;

                x = cLib.LatLon2x(lat, lon);
                y = cLib.LatLon2y(lat, lon);
            }

            if (mapObjectType[i].equals("wp")) {
                if ((cLib.wpGetLat(wpNum) == 0.0) && (cLib.wpGetLon(wpNum) == 0.0))
                    continue;

                x = cLib.LatLon2x(cLib.wpGetLat(wpNum), cLib.wpGetLon(wpNum));
                y = cLib.LatLon2y(cLib.wpGetLat(wpNum), cLib.wpGetLon(wpNum));
            }

            screenX = Global.RotateXYmap2Screen(x, y, 1);
            screenY = Global.RotateXYmap2Screen(x, y, 2);

            // There are 3 possible values for the popup location in relation to the wp or rt cursor position.
            int pos = mapObjectPos[i];

            if (pos == 0) {
                screenX = (int) (screenX - (50 * Global.Density));
                screenY = (int) (screenY + (50 * Global.Density));
            }
            if (pos == 1) {
                screenX = (int) (screenX + (0 * Global.Density));
                screenY = (int) (screenY + (70 * Global.Density));
            }
            if (pos == 2) {
                screenX = (int) (screenX + (50 * Global.Density));
                screenY = (int) (screenY + (50 * Global.Density));
            }

            if ((Math.abs(xpos - screenX) < (35 * Global.Density)) && (Math.abs(ypos - screenY) < (35 * Global.Density))) {
                return i;
            }
        }
        return (-1);

    }
}
