/*
 * Draws the active route on the map, reads route files, and steps route navigation through the
 * route's waypoints, which are read by index from cLib. Navigation state is shared through static
 * fields: RouteActiveWp here and the nav* values in Global. StartRouteNavigation picks the first
 * target. CheckEndofLeg, fed with each position, advances the target when a waypoint is passed.
 * NextRouteWp and PreviousRouteWp move it by hand, and StopNavigation clears everything back to -1
 * and -777 markers. RouteReversed flips the direction used by every step.
 */
package VelreLia.Main;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class rt2Unit {
    /**
     * Index of the waypoint currently steered to, or -1 when no navigation is running.
     * StopNavigation resets it to -1.
     */
    static int RouteActiveWp = -1;
    static boolean RouteReversed = false; // run reverse route

    //===========================================================================
    // DrawRoute
    //===========================================================================
    public static void DrawRoute(Canvas canvas, Paint p) {
        // Works in two passes. The first projects each waypoint to the screen once, stores the
        // result in wpX/wpY and builds one Path for the lines. The second draws markers, optional
        // proximity discs and optional names from those stored points. If MainView.ExitPaint
        // becomes set, drawing stops at once and the paint keeps whatever settings were last
        // applied.
        int numroutewp = 0;
        int size = 10;
        int x = 0;
        int y = 0;
        double dLat = 0;
        double dLon = 0;
        // Screen positions indexed like the route's waypoints, with room for 500 entries.
        int wpX[] = new int[500];
        int wpY[] = new int[500];
        int i;

        if (Global.ShowRoutes == false)
            return;

        // Marker radius in pixels. For example, RouteWpSize 8 at density 2 gives 16.
        size = (int) (Global.RouteWpSize * Global.Density);

        numroutewp = cLib.rtGetRouteNumWp();
        //=======================================================================
        // draw route lines
        //=======================================================================
        p.setAntiAlias(true);

        p.setColor(Color.CYAN);

        int IX, IY;
        Path path = new Path();
        for (i = 0; i < numroutewp; i++) {
            if (MainView.ExitPaint) return;
            // A waypoint whose latitude and longitude are both exactly 0 is left out of the line.
            // Its marker is still drawn, at -100,-100, left of and above the canvas origin.
            wpX[i] = -100;
            wpY[i] = -100;
            dLat = cLib.rtGetRouteWpLat(i);
            dLon = cLib.rtGetRouteWpLon(i);
            if (dLat != 0 || dLon != 0) {
                x = cLib.LatLon2x(dLat, dLon);
                y = cLib.LatLon2y(dLat, dLon);
                // Two calls on the same map point, selector 1 returning the screen x and selector
                // 2 the screen y.
                IX = Global.RotateXYmap2Screen(x, y, 1);
                IY = Global.RotateXYmap2Screen(x, y, 2);
                wpX[i] = IX;
                wpY[i] = IY;
                // The first positioned waypoint starts the subpath; all later points extend it.
                if (path.isEmpty())
                    path.moveTo(IX, IY);
                else
                    path.lineTo(IX, IY);
            }
        }
        p.setStyle(Paint.Style.STROKE);
        // draw highlighted line
        p.setColor(Global.RouteLineHighlightColor);
        // The highlight is drawn first, 2 pixels wider, and the normal line is drawn over it, so
        // the highlight shows as a 1-pixel rim on each side.
        p.setStrokeWidth(Global.RouteLineWidth * Global.Density + 2);
        canvas.drawPath(path, p);
        // draw line
        p.setColor(Global.RouteLineColor);
        p.setStrokeWidth(Global.RouteLineWidth * Global.Density);
        canvas.drawPath(path, p);

        //========================================================================
        // draw route waypoints
        //========================================================================
        p.setColor(Color.CYAN);


        for (i = 0; i < numroutewp; i++) {
            if (MainView.ExitPaint) return;
            x = wpX[i];
            y = wpY[i];

            //===========================================================================
            // Draw range circles
            //===========================================================================
            if (Global.ShowRouteWpProximity) {
                // Converts the proximity distance into pixels at the current zoom. For example,
                // 200 / map scale 4 / zoom factor 1 gives 50 pixels, and adding 0.5 before the int
                // cast rounds to the nearest pixel.
                double dDistPixels = Global.RouteWpProximity * 1.0 / cLib.getMapScaleX() / Global.sFactorX[Global.ZoomNum];
                dDistPixels = (int) (dDistPixels + 0.5);

                p.setStyle(Paint.Style.FILL);
                // An alpha of 50 out of 255 makes a see-through blue disc. It is drawn before the
                // marker so the marker stays on top.
                p.setARGB(50, 00, 0, 200);
                canvas.drawCircle(x, y, (float) dDistPixels, p);
            }


            //===========================================================================
            // Draw waypoint
            //===========================================================================
            p.setStyle(Paint.Style.FILL);
            p.setColor(Global.RouteWpColor);
            // Forces the marker fill fully opaque, whatever alpha RouteWpColor carries.
            p.setAlpha(255);
            canvas.drawCircle(x, y, size, p);
            // A black ring and crosshair with a stroke one density unit wide are drawn over the
            // filled disc.
            p.setStrokeWidth(Global.Density);
            p.setStyle(Paint.Style.STROKE);
            p.setARGB(255, 00, 0, 0);
            canvas.drawCircle(x, y, size, p);
            canvas.drawLine(x - size, y, x + size, y, p);
            canvas.drawLine(x, y - size, x, y + size, p);

            //=========================================================================
            // Draw waypoint names
            //=========================================================================
            if (Global.ShowRouteWpNames) {
                String s;
                s = cLib.rtGetWpName(i);
                int width, height;
                p.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));

                p.setTextSize(Global.RouteWpTextSize * Global.Density);

                width = Global.TextWidth(p, s);
                height = Global.TextHeight(p, s);

                p.setARGB(180, 255, 255, 255);
                p.setStyle(Paint.Style.FILL);
                // The label box starts 4 density units right of the marker and ends 4 units past
                // the text width, spanning y-height-1 to y+height+1. For example, density 2, size
                // 16 and width 40 give a box from x+24 to x+72, with the text at x+28.
                canvas.drawRect(x + size + Global.Density * 4,
                        y - height - 1,
                        x + size + Global.Density * 4 + width + Global.Density * 4,
                        y + height + 1, p);
                p.setARGB(255, 0, 0, 0);

                // The baseline sits half a text height below the marker centre, using integer
                // division.
                canvas.drawText(s, x + size + 6 * Global.Density, y + height / 2, p);

            }
        }
    } // end DrawRoute

    //===========================================================================
    // LoadRouteFile
    //===========================================================================
    static int LoadRouteFile(String fileName) {
        // Reads the file one line at a time and takes the record type from the first comma field.
        // An R record opens a new route slot, and each W record is counted under the latest slot,
        // with its name noted as first and last. Only the route count leaves the method.
        int numroutes = 0; // max is 100 routes

        String buffer;
        String recordType;
        String[] sDesc = new String[100];
        String[] sDate = new String[100];
        // first wp
        String[] sFirst = new String[100];
        String[] sLast = new String[100];
        int[] routeWpCount = new int[100];
        FileInputStream istream = null;
        BufferedInputStream bfis = null;
        DataInputStream dis = null;

        try {
            istream = new FileInputStream(fileName);
            bfis = new BufferedInputStream(istream);
            dis = new DataInputStream(bfis);
            while (dis.available() != 0) {
                buffer = dis.readLine();
                // record type
                recordType = Global.CommaReadString(buffer, 1, "");

                // Route slots start at 1, so W records that come before any R are counted in slot
                // 0.
                if (recordType.equals("R")) {
                    numroutes++;

                    // Reading stops at the 100th R record, so slots 1 to 99 are filled and the
                    // returned count is at most 100.
                    if (numroutes > 99)
                        break; // maximum routes = 99

                    routeWpCount[numroutes] = 0; // route wp numbers = 0
                    sDesc[numroutes] = Global.CommaReadString(buffer, 2, "");
                    sDate[numroutes] = Global.CommaReadString(buffer, 3, "");
                    sFirst[numroutes] = ""; // first wp
                    sLast[numroutes] = ""; // last wp
                } // end if type = R

                //===========================================================================
                // Read route wp
                //===========================================================================
                if (recordType.equals("W")) {
                    String s;
                    // Field 5 is the waypoint name. For W records A, B, C under one route, first
                    // becomes A, last becomes C and the count becomes 3.
                    s = Global.CommaReadString(buffer, 5, ""); // name
                    if (routeWpCount[numroutes] == 0)
                        sFirst[numroutes] = s;
                    sLast[numroutes] = s; // temp set first and last wp's to name
                    routeWpCount[numroutes]++;
                } // end if W
            } // end loop through .RT2 file

            istream.close();
            bfis.close();
            dis.close();
        } catch (FileNotFoundException e3) {
            e3.printStackTrace();
            // A missing file returns 0 because no line was read. A read error returns the routes
            // counted so far.
            return numroutes;
        } catch (IOException e) {
            e.printStackTrace();
            try { istream.close(); } catch (IOException e2) { }
            return numroutes;
        }
        return numroutes;
    }

    //===========================================================================
    // getNextRouteWp
    // return the next waypoint of the route. return -1 if end of route.
    //===========================================================================
    static int getNextRouteWp() {
        // Steps one place in the travel direction and gives -1 past the end. With 5 waypoints
        // going forward, 3 gives 4 and 4 gives -1. Reversed, 2 gives 1 and 0 gives -1. Going
        // forward with RouteActiveWp at -1 gives 0 if the route has any waypoints.
        int result = -1;

        if (RouteReversed) {
            if (RouteActiveWp > 0)
                result = RouteActiveWp - 1;
        } else {
            if (RouteActiveWp < cLib.rtGetRouteNumWp() - 1)
                result = RouteActiveWp + 1;
        }

        return result;
    }

    //===========================================================================
    // getPreviousRouteWp
    // return the previous waypoint of the route. return -1 if end of route.
    //===========================================================================
    static int getPreviousRouteWp() {
        // The mirror of getNextRouteWp: going forward it steps back toward 0, and reversed it
        // steps toward the last index, giving -1 at either end.
        int result = -1;

        if (RouteReversed) {
            if (RouteActiveWp < cLib.rtGetRouteNumWp() - 1)
                result = RouteActiveWp + 1;
        } else {
            if (RouteActiveWp > 0)
                result = RouteActiveWp - 1;
        }

        return result;
    }

    //===========================================================================
    // NextRouteWp
    //===========================================================================
    static void NextRouteWp() {
        // The waypoint being left is captured before RouteActiveWp changes, because its position
        // becomes the start of the new leg. When no step is possible, nothing changes.
        int leavingWp = RouteActiveWp;
        int i = getNextRouteWp();

        if (i != -1) {
            RouteActiveWp = i;
            double lat, lon;
            double lat84, lon84;
            lat = cLib.rtGetRouteWpLat(i);
            lon = cLib.rtGetRouteWpLon(RouteActiveWp);
            // The conversions take both map coordinates, so each WGS84 value is computed from the
            // lat/lon pair.
            lat84 = cLib.latMap2WGS84(lat, lon);
            lon84 = cLib.lonMap2WGS84(lat, lon);
            Global.navLat84 = lat84;
            Global.navLon84 = lon84;
            Global.navName = cLib.rtGetWpName(RouteActiveWp);

            // find previous waypoint
            double latstart, lonstart;
            double latstart84, lonstart84;
            latstart = cLib.rtGetRouteWpLat(leavingWp);
            lonstart = cLib.rtGetRouteWpLon(leavingWp);
            latstart84 = cLib.latMap2WGS84(latstart, lonstart);
            lonstart84 = cLib.lonMap2WGS84(latstart, lonstart);
            // The leg start is the waypoint just left, not the GPS position. CheckEndofLeg
            // measures its perpendicular test against this point.
            Global.navLatStart84 = latstart84;
            Global.navLonStart84 = lonstart84;
        }
    }

    //===========================================================================
    // PreviousRouteWp
    //===========================================================================
    static void PreviousRouteWp() {
        // Same as NextRouteWp but steps opposite to the travel direction; the waypoint left again
        // becomes the leg start.
        int leavingWp = RouteActiveWp;
        int i = getPreviousRouteWp();

        if (i != -1) {
            RouteActiveWp = i;
            double lat, lon;
            double lat84, lon84;
            lat = cLib.rtGetRouteWpLat(i);
            lon = cLib.rtGetRouteWpLon(RouteActiveWp);
            lat84 = cLib.latMap2WGS84(lat, lon);
            lon84 = cLib.lonMap2WGS84(lat, lon);
            Global.navLat84 = lat84;
            Global.navLon84 = lon84;
            Global.navName = cLib.rtGetWpName(RouteActiveWp);
            // find previous waypoint
            double latstart, lonstart;
            double latstart84, lonstart84;
            latstart = cLib.rtGetRouteWpLat(leavingWp);
            lonstart = cLib.rtGetRouteWpLon(leavingWp);
            latstart84 = cLib.latMap2WGS84(latstart, lonstart);
            lonstart84 = cLib.lonMap2WGS84(latstart, lonstart);
            Global.navLatStart84 = latstart84;
            Global.navLonStart84 = lonstart84;
        }
    }

    //===========================================================================
    // StopNavigation
    //===========================================================================
    static void StopNavigation() {
        Global.IsNavigating = false;
        RouteActiveWp = -1;
        // -777 marks "no position". CheckEndofLeg returns early while navLatStart84 holds it.
        Global.navLat84 = -777;
        Global.navLon84 = -777;
        Global.navLatStart84 = -777;
        Global.navLonStart84 = -777;
        Global.navWp = -1;
        Global.navName = "unknown";
        MainView.RefreshScreen();
    }

    //===========================================================================
    // StartRouteNavigation
    //===========================================================================
    static void StartRouteNavigation() {
        // Clearing first sets RouteActiveWp to -1, so without GPS, or when the nearest search
        // gives -1, the start waypoint below is used.
        StopNavigation();
        // look for the nearest waypoint if gps is on
        if (Global.GpsActive)
            RouteActiveWp = cLib.rtFindNearestWpRoute(Global.GpsLat, Global.GpsLon);

        if (RouteActiveWp == -1) // no gps waypoint found, set to the first waypoint on current route
        {
            // Going forward starts at index 0; reversed starts at the last index. For example, 6
            // waypoints reversed start at 5.
            RouteActiveWp = 0;
            if (RouteReversed)
                RouteActiveWp = cLib.rtGetRouteNumWp() - 1;
        }

        // For an empty route the index goes back to -1, so no waypoint is read and IsNavigating
        // stays false from StopNavigation.
        if (cLib.rtGetRouteNumWp() == 0) // no waypoints in route, stop navigation
            RouteActiveWp = -1;

        if (RouteActiveWp != -1) // start navigation
        {
            double lat;
            double lon;
            double lat84;
            double lon84;
            lat = cLib.rtGetRouteWpLat(RouteActiveWp);
            lon = cLib.rtGetRouteWpLon(RouteActiveWp);
            lat84 = cLib.latMap2WGS84(lat, lon);
            lon84 = cLib.lonMap2WGS84(lat, lon);

            Global.navLat84 = lat84;
            Global.navLon84 = lon84;
            Global.navName = cLib.rtGetWpName(RouteActiveWp);
            // The first leg starts at the current GPS position, not at a waypoint.
            Global.navLatStart84 = Global.GpsLat84;
            Global.navLonStart84 = Global.GpsLon84;
            Global.IsNavigating = true;
        }
        MainView.RefreshScreen();
    }

    //===========================================================================
    // CheckEndofLeg
    //===========================================================================
    static void CheckEndofLeg(double lat, double lon) {
        // Either of two tests marks the active waypoint as passed. lat and lon are used alongside
        // the converted waypoint values, so they must be in the same WGS84 frame.
        boolean passed = false;
        if (!Global.IsNavigating)
            return;
        if (RouteActiveWp == -1)
            return;
        if (Global.navLatStart84 == -777)
            return;

        double dist;
        double lat84;
        double lon84;
        double navbearing;
        double gpsbearing;
        double wpLat84, wpLon84;
        double wpLat, wpLon;

        //=============================================================================
        // check distance to waypoint
        //=============================================================================
        wpLat = cLib.rtGetRouteWpLat(RouteActiveWp);
        // wpLat and wpLon hold the active waypoint; lat84 and lon84 first hold the leg start.
        wpLon = cLib.rtGetRouteWpLon(RouteActiveWp);
        wpLat84 = cLib.latMap2WGS84(wpLat, wpLon);
        wpLon84 = cLib.lonMap2WGS84(wpLat, wpLon);
        lat84 = Global.navLatStart84;
        lon84 = Global.navLonStart84;
        //=============================================================================
        // check route orthogonal
        //=============================================================================
        if (Global.RouteCheck90) {
            // Both bearings are computed with the waypoint as the first point, one toward the leg
            // start and one toward the current position. The waypoint counts as passed when they
            // differ by more than 90 degrees.
            navbearing = cLib.CircleBearing(wpLat84, wpLon84, lat84, lon84);
            gpsbearing = cLib.CircleBearing(wpLat84, wpLon84, lat, lon);

            // Brings bearings near north onto one side of 0/360 before comparing them. For
            // example, nav 10 and GPS 300 become 10 and -60, a difference of 70, so not passed.
            // Nav 300 and GPS 30 become 300 and 390, a difference of 90, still not passed.
            if (navbearing <= 90 && gpsbearing > 270)
                gpsbearing = gpsbearing - 360;

            if (navbearing >= 270 && gpsbearing >= 0 && gpsbearing < 90)
                gpsbearing = gpsbearing + 360;

            if (Math.abs(gpsbearing - navbearing) > 90)
                passed = true;
        }  // end RouteCheck90
        //=============================================================================

        //=============================================================================
        // check proximity radius
        //=============================================================================
        lat84 = wpLat84;
        lon84 = wpLon84;

        dist = cLib.CircleDistanceMeters(lat84, lon84, lat, lon);

        // The point is within reach when it lies no more than RouteWpProximity meters away. For
        // example, 30 m is within a proximity of 50.
        if (Math.abs(dist) <= Global.RouteWpProximity)
            passed = true;

        if (passed) {
            // go to the next waypoint or end the route
            int i = getNextRouteWp();
            // When there is no next waypoint the route is finished. Sound, clearing and message
            // follow in that order, and StopNavigation also refreshes the screen.
            if (i == -1) {
                SoundManager.PlaySound("route_end.wav", 5);
                StopNavigation();
                Global.MainViewMessage(rs.rs("End of Route"));
            } else {
                SoundManager.PlaySound("route_end_of_leg.wav", 5);

                RouteActiveWp = i;
                double dLat, dLon;
                double dLat84, dLon84;
                dLat = cLib.rtGetRouteWpLat(RouteActiveWp);
                dLon = cLib.rtGetRouteWpLon(RouteActiveWp);
                dLat84 = cLib.latMap2WGS84(dLat, dLon);
                dLon84 = cLib.lonMap2WGS84(dLat, dLon);
                Global.navLat84 = dLat84;
                Global.navLon84 = dLon84;
                Global.navName = cLib.rtGetWpName(RouteActiveWp);
                // The new leg starts at the waypoint just reached, not at the GPS position where
                // the pass was detected.
                Global.navLatStart84 = wpLat84;
                Global.navLonStart84 = wpLon84;
                Global.MainViewMessage(rs.rs("End of Leg"));
            }
        }
    }

    /**
     * Adds a route waypoint at the map centre, or at the GPS position when GPS is active and
     * tracked. insert chooses inserting over appending; a negative result means the route is full.
     */
    public static void createRouteWaypoint(boolean insert)
    {
        double dLat, dLon;

        dLat = cLib.xy2Lat(Global.mapCx, Global.mapCy);
        dLon = cLib.xy2Lon(Global.mapCx, Global.mapCy);
        if (Global.GpsActive && Global.TrackingGps)
        {
            dLat = Global.GpsLat;
            dLon = Global.GpsLon;
        }

        // add waypoint to route
        int i = 0;
        // Either call's return value is the only thing checked. A negative value gives the limit
        // message, and the screen is refreshed in both cases.
        if (insert) {
            i = cLib.rtInsertRouteWp(dLat, dLon);
        } else {
            i = cLib.rtAddWp2Route(dLat, dLon);
        }

        if (i < 0)
            Global.MainViewMessage(rs.rs("Number Route Waypoints Exceeded"));
        else
            Global.MainViewMessage(rs.rs("Route Waypoint Created"));

        Global.RefreshScreen();
    }
}
