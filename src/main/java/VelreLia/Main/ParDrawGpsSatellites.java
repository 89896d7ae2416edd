/*
 * Renders satellite status held in the static Sats and SatInUse arrays onto an Android Canvas in
 * three forms: a sky plot over an earth bitmap, a labelled signal-strength bar chart of up to
 * twelve satellites, and a compact unlabelled version of that chart. Callers fill Sats (slots 0 to
 * 299) and SatInUse before drawing. The bar charts rebuild the shared mSats scratch array on every
 * call, listing satellites used in the fix ahead of the others. They also clamp snr inside the
 * shared records, so drawing can change Sats.
 */
package VelreLia.Main;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;

public class ParDrawGpsSatellites {

    /**
     * Indexed by slot 0 to 299; a null slot means no satellite, and every loop here skips it.
     */
    public static SATSRECORD[] Sats = new SATSRECORD[300];
    /**
     * Parallel to Sats by index; only DrawSatellites reads it, while the bar charts use each
     * record's usedInFix instead.
     */
    public static boolean[] SatInUse = new boolean[300];
    /**
     * Scratch list rebuilt by each bar-chart call: entries are packed from index 0 with no gaps
     * and the remaining slots are left null.
     */
    public static SATSRECORD[] mSats = new SATSRECORD[300];

    public static class SATSRECORD {
        int Svid;
        float azimuth;
        float elevation;
        float snr;
        boolean usedInFix;
        /**
         * DrawSatelliteGraph maps codes 1 to 7 to three-letter labels; any other value is shown as
         * unk.
         */
        int constellation;
    }

    /**
     * Draws the earth bitmap scaled and centred in the w by h area, then each satellite as a
     * filled circle carrying its slot number; par_n only sets the text size, and offset is not
     * read.
     */
    static void DrawSatellites(Canvas c, Paint paint, int par_n, int w, int h, int offset) {
        paint.reset();
        paint.setAntiAlias(true);
        int x = w / 2;
        int y = h / 2;
        int wEarth = Global.SatEarth.getWidth();
        int hEarth = Global.SatEarth.getHeight();
        int wEarthx = Parameters.scxy(wEarth);
        int hEarthy = Parameters.scxy(hEarth);
        paint.setARGB(0, 0, 0, 0);
        paint.setTextSize((float) (cLib.ParFontSize(par_n) * 1.7));
        Rect src = new Rect(), dst = new Rect();
        src.left = 0;
        src.top = 0;
        src.right = wEarth;
        src.bottom = hEarth;
        dst.left = x - wEarthx / 2;
        dst.top = y - hEarthy / 2;
        dst.right = dst.left + wEarthx;
        dst.bottom = dst.top + hEarthy;
        c.drawBitmap(Global.SatEarth, src, dst, null);
        // Three passes, so later colours paint over earlier ones where circles overlap: pass 0
        // draws satellites with snr 0 in red, pass 1 those with a signal that are not in SatInUse
        // in blue, and pass 2 those in SatInUse in green, whatever their snr.
        for (int k = 0; k < 3; k++) {
            for (int v = 0; v < 300; v++) {
                if (Sats[v] == null) continue;
                if (k == 0) {
                    if (Sats[v].snr != 0) continue;
                }
                if (k == 1) {
                    if (Sats[v].snr == 0) continue;
                    if (SatInUse[v]) continue;
                }
                if (k == 2) {
                    if (!SatInUse[v]) continue;
                }
                // Skips records whose elevation, azimuth and snr sum to zero or less, such as an
                // all-zero record.
                if ((Sats[v].elevation + Sats[v].azimuth + Sats[v].snr) > 0) {
                    // The radius factor is (elevation - 90) / 1.9, so elevation 90 lands on the
                    // centre and elevation 0 lies 90 / 1.9 ≈ 47.4 units out before scxy scaling.
                    int posx = Parameters.scxy(Math.cos(Global.DEG2RAD * (90 + Sats[v].azimuth)) * (Sats[v].elevation - 90) / 1.9);
                    int posy = Parameters.scxy(Math.sin(Global.DEG2RAD * (90 + Sats[v].azimuth)) * (Sats[v].elevation - 90) / 1.9);
                    // The label is the array slot v, not the record's Svid field.
                    String svidname = Integer.toString(v);
                    int labelSize = Global.TextWidth(paint, svidname);
                    int h2 = Global.TextHeight(paint, svidname);
                    // The larger of text width and height sets the circle radius (labelSize / 1.4), so the
                    // label fits inside.
                    if (h2 > labelSize) labelSize = h2;
                    if (k == 0) {
                        paint.setColor(Color.RED);
                    }
                    if (k == 1) {
                        paint.setARGB(255, 0, 0, 175);
                    }
                    if (k == 2) {
                        paint.setARGB(255, 0, 175, 0);
                    }
                    // The circle and text use small fixed offsets (3 and 2 px) and a half-width
                    // shift, so the text sits roughly centred in the circle.
                    c.drawCircle(x + posx, y + 3 + posy, (float) (labelSize / 1.4), paint);
                    if (k == 0) {
                        paint.setColor(Color.WHITE);
                    }
                    if (k == 1) {
                        paint.setColor(Color.WHITE);
                    }
                    if (k == 2) {
                        paint.setColor(Color.WHITE);
                    }
                    c.drawText(svidname, x + posx - labelSize / 2, y + 2 + posy + h2 / 2, paint);
                }
            }
        }
    }

    /**
     * Draws the panel background, then twelve empty bar tracks, then one labelled SNR bar for each
     * of the first twelve satellites in mSats order; xs is the margin and hy the top offset.
     */
    static void DrawSatelliteGraph(Canvas c, Paint paint, int par_n, int w, int h, int xs, int hy) {
        paint.reset();
        paint.setAntiAlias(true);
        paint.setStrokeWidth(1 * Global.Density);
        // Back style 1 gives a vertical gradient from the panel colour to that colour scaled
        // toward white by 0.7; other styles fill a plain rectangle inset by hy at the top and
        // bottom.
        if (cLib.ParBackStyle(par_n) == 1) {
            int c2 = Parameters.ColorScaleRGB((int) cLib.ParBackColor(par_n), Global.RGB(255, 255, 255), 0.7);
            GradientDrawable background = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{(int) cLib.ParBackColor(par_n), c2});
            background.setCornerRadius(cLib.BorderRadius(par_n));
            background.setBounds(xs, xs, w - 2 * xs, h - 2 * xs);
            background.draw(c);
        } else {
            paint.setColor((int) cLib.ParBackColor(par_n));
            c.drawRect(xs, xs + hy, w - 2 * xs, h - hy - 2 * xs, paint);
        }
        // Row pitch: the height left after the margins and hy, split into 12 rows, with each row
        // then advancing dy - 1 px. Example: h 250, xs 5, hy 20 gives dy = 220 / 12 ≈ 18.3.
        double dy = ((h - xs - xs - hy) * 1.0) / 12.0;
        double theight = hy + xs + dy / 2 - 2;
        paint.setTextSize(12 * Global.Density);
        paint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        // Measured on the widest expected label so the bars start in a fixed column to its right;
        // maxx is the bar length left after the margins, that column and a few pixels of gap.
        int th = Global.TextHeight(paint, "GPS 999");
        int tw = Global.TextWidth(paint, "GPS 999");
        int maxx = Parameters.scx(w) - 2 * xs - 2 - tw - 7;
        double maxbarx = (maxx * 1.0);
        double th2 = theight;
        // All twelve tracks are drawn first so that rows without a satellite still show an empty
        // bar.
        for (int k = 0; k < 12; k++) {
            float fev = 0;
            float faz = 0;
            float fsnr = 0;
            if (Sats[k] != null) {
                fev = Sats[k].elevation;
                faz = Sats[k].azimuth;
                fsnr = Sats[k].snr;
            }
            c.drawText("", xs + 2, (int) (th2 + 0.5), paint);
            paint.setARGB(255, 0, 0, 0);
            paint.setStrokeWidth(5 * Global.Density);
            c.drawLine(xs + 2 + tw + 3, (int) (th2 + 0.5) + th / 2 + 1, xs + 2 + tw + 3 + maxx + 2, (int) (th2 + 0.5) + th / 2 + 1, paint);
            paint.setARGB(255, 100, 100, 100);
            paint.setStrokeWidth(3 * Global.Density);
            c.drawLine(xs + 2 + tw + 4, (int) (th2 + 0.5) + th / 2 + 1, xs + 2 + tw + 3 + maxx + 1, (int) (th2 + 0.5) + th / 2 + 1, paint);
            th2 += dy;
            th2 -= 1;
        }
        // Clearing is needed because the fill below stops at v, so stale entries from a longer
        // earlier list would otherwise still be drawn.
        for (int k = 0; k < 300; k++) {
            mSats[k] = null;
        }
        int v = 0; // tutti i sat che contribuiscono al fix vengono messi prima a lista
        for (int k = 0; k < 300; k++) {
            if (Sats[k] == null) continue;
            // Only records with snr above zero enter the list, so satellites without a signal
            // never get a row.
            if (Sats[k].usedInFix && Sats[k].snr > 0) {
                mSats[v] = Sats[k];
                v++;
            }
        }
        for (int k = 0; k < 300; k++) {
            if (Sats[k] == null) continue;
            if (!Sats[k].usedInFix && Sats[k].snr > 0) {
                mSats[v] = Sats[k];
                v++;
            }
        }
        // n counts the satellites that pass the sum test; from 12 onward the rest are skipped, so
        // at most twelve rows are drawn and any unused rows stay as empty tracks.
        int n = -1;
        for (int k = 0; k < 300; k++) {
            float fev = 0;
            float faz = 0;
            float fsnr = 0;
            if (mSats[k] != null) {
                fev = mSats[k].elevation;
                faz = mSats[k].azimuth;
                fsnr = mSats[k].snr;
            }
            if ((fev + faz + fsnr) > 0) {
                n++;
                if (n >= 12) continue;
                String s = mSats[k].constellation == 1 ? "GPS" : "unk";
                if (mSats[k].constellation == 2) s = "SBA";
                if (mSats[k].constellation == 3) s = "GLO";
                if (mSats[k].constellation == 4) s = "QZS";
                if (mSats[k].constellation == 5) s = "BEI";
                if (mSats[k].constellation == 6) s = "GAL";
                if (mSats[k].constellation == 7) s = "IRN";
                s = s + " " + utils.inttostr(mSats[k].Svid);
                th = Global.TextHeight(paint, s);
                paint.setColor((int) cLib.ParForeColor(par_n));
                c.drawText(s, xs + 2, (int) (theight + th + 0.5), paint);
                maxx = Parameters.scx(w) - 2 * xs - 2 - tw - 7;
                maxbarx = (maxx * 1.0);
                // Sixty snr units fill the whole bar: with maxbarx 300, dx is 5 and snr 42 gives a
                // 210-px bar.
                double dx = maxbarx / 60;
                // The clamp writes into the shared record, so Sats keeps the capped value of at
                // most 60 after drawing.
                if (mSats[k].snr > 60) mSats[k].snr = 60;
                if (mSats[k].snr < 0) mSats[k].snr = 0;
                int barx = (int) (dx * mSats[k].snr + 0.5);
                paint.setARGB(255, 0, 0, 0);
                paint.setStrokeWidth(5 * Global.Density);
                c.drawLine(xs + 2 + tw + 3, (int) (theight + 0.5) + th / 2 + 1, xs + 2 + tw + 3 + maxx + 2, (int) (theight + 0.5) + th / 2 + 1, paint);
                paint.setARGB(255, 100, 100, 100);
                paint.setStrokeWidth(3 * Global.Density);
                c.drawLine(xs + 2 + tw + 4, (int) (theight + 0.5) + th / 2 + 1, xs + 2 + tw + 3 + maxx + 1, (int) (theight + 0.5) + th / 2 + 1, paint);
                paint.setARGB(255, 255, 156, 1);
                // Orange marks satellites outside the fix; green marks those used in it.
                if (mSats[k].usedInFix) paint.setARGB(255, 0, 225, 0);
                paint.setStrokeWidth(3 * Global.Density);
                if (mSats[k].snr > 0)
                    c.drawLine(xs + 2 + tw + 4, (int) (theight + 0.5) + th / 2 + 1, xs + 2 + tw + 3 + barx, (int) (theight + 0.5) + th / 2 + 1, paint);
                // Advances by the same dy - 1 step as the empty-track loop, so each bar lands on
                // its row's track.
                theight += dy;
                theight -= 1;
            }
        }
    }

    /**
     * Compact variant with no labels or tracks: up to twelve thin bars 3 px apart, drawn in blue,
     * or in dark green when the satellite is used in the fix, and sized across nearly the whole
     * width.
     */
    static void DrawSatelliteGraphSmall(Canvas c, Paint paint, int par_n, int w, int h, int xs, int hy) {
        paint.reset();
        paint.setAntiAlias(true);
        // Centres the 36-px block of twelve bars vertically. Example: h 100, hy 10, xs 5 gives (80
        // - 36) / 2 - 1 = 21 px above the first bar; a negative result becomes 1.
        int sh = (h - hy - 2 * xs) - 36;
        sh = sh / 2; // margine superiore della prima barra
        sh--;
        if (sh < 0) sh = 1;
        paint.setStrokeWidth(1 * Global.Density);
        if (cLib.ParBackStyle(par_n) == 1) {
            int c2 = Parameters.ColorScaleRGB((int) cLib.ParBackColor(par_n), Global.RGB(255, 255, 255), 0.7);
            GradientDrawable background = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{(int) cLib.ParBackColor(par_n), c2});
            background.setCornerRadius(cLib.BorderRadius(par_n));
            background.setBounds(xs, xs, w - 2 * xs, h - 2 * xs);
            background.draw(c);
        } else {
            paint.setColor((int) cLib.ParBackColor(par_n));
            c.drawRect(xs, xs + hy, w - 2 * xs, h - hy - 2 * xs, paint);
        }
        int theight = hy + xs + 2 + sh;
        int maxx = w - xs - xs - 4;
        double maxbarx = (maxx * 1.0);
        int th2 = theight;
        for (int k = 0; k < 300; k++) {
            mSats[k] = null;
        }
        int v = 0; // tutti i sat che contribuiscono al fix vengono messi prima a lista
        for (int k = 0; k < 300; k++) {
            if (Sats[k] == null) continue;
            if (Sats[k].usedInFix && Sats[k].snr > 0) {
                mSats[v] = Sats[k];
                v++;
            }
        }
        for (int k = 0; k < 300; k++) {
            if (Sats[k] == null) continue;
            if (!Sats[k].usedInFix && Sats[k].snr > 0) {
                mSats[v] = Sats[k];
                v++;
            }
        }
        int n = -1;
        for (int k = 0; k < 300; k++) {
            float fev = 0;
            float faz = 0;
            float fsnr = 0;
            if (mSats[k] == null) continue;
            if (mSats[k] != null) {
                fev = mSats[k].elevation;
                faz = mSats[k].azimuth;
                fsnr = mSats[k].snr;
            }
            if ((fev + faz + fsnr) > 0) {
                n++;
                if (n >= 12) continue;
                double dx = maxbarx / 60;
                // Only the upper bound is applied here, because the list already excludes snr of
                // zero or less.
                if (mSats[k].snr > 60) mSats[k].snr = 60;
                int barx = (int) (dx * mSats[k].snr + 0.5);
                paint.setARGB(255, 0, 0, 225);
                if (mSats[k].usedInFix) paint.setARGB(255, 0, 135, 0);
                // Bars that would fall within 2 px of the bottom edge h are not drawn.
                if (th2 < h - 2) c.drawLine(xs + 2, th2, xs + 2 + barx, th2, paint);
                th2 += 3;
            }
        }
    }
}
