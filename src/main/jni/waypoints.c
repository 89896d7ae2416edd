/* waypoints.c: the waypoint store. Slots keep their numbers until the next load or set/all delete;
 * positions are kept in WGS 84 and given in the open map's datum. The store saves itself to
 * <sdAppPath>/Data/waypoints.wpb shortly after each change; .wpt text import and export. */
#include "velrelia.h"
#include <pthread.h>
#include <unistd.h>

#define WP_MAX 10000
typedef struct {
    char name[80], desc[256], file[256], set[80];
    double lat, lon, alt, time;   /* WGS 84 degrees, feet (-777 = none), Delphi days */
    int fore, back, prox, ptime;  /* ARGB, ARGB, metres, sound loops */
} wp_t;

static wp_t wps[WP_MAX];
static char inside[WP_MAX];              /* proximity: inside the radius at the last fix */
static double lastd[WP_MAX], curd[WP_MAX]; /* distance at the last mode-1 and any nearest sort */
typedef struct { int i, a; double d, b; } srt_t;
static srt_t srt[WP_MAX];
static int nsrt;
static volatile int dirty;

#define OK(i) ((i) >= 0 && (i) < WP_MAX && wps[i].name[0])

static char wpfile[VL_PATH + 32];   /* the file the store was loaded from */

static void save_now(void)
{
    int n = 0, hdr[4] = { 0x50574c56, 1, (int)sizeof(wp_t), 0 }, i;
    if (!wpfile[0] && vl_app_path[0]) snprintf(wpfile, sizeof wpfile, "%s/Data/waypoints.wpb", vl_app_path);
    FILE *f = wpfile[0] ? fopen(wpfile, "wb") : NULL;
    if (!f) return;
    for (i = 0; i < WP_MAX; i++) n += wps[i].name[0] != 0;
    hdr[3] = n;
    fwrite(hdr, sizeof hdr, 1, f);
    for (i = 0; i < WP_MAX; i++) if (wps[i].name[0]) fwrite(&wps[i], sizeof(wp_t), 1, f);
    fclose(f);
    dirty = 0;
}

static void *saver(void *arg)
{
    (void)arg;
    for (;;) {
        usleep(200000);
        if (dirty) { vl_lock(); if (dirty) save_now(); vl_unlock(); }
    }
    return NULL;
}

static void changed(void)
{
    static int started;
    pthread_t t;
    dirty = 1;
    if (!started && pthread_create(&t, NULL, saver, NULL) == 0) { pthread_detach(t); started = 1; }
}

/* Close the holes: named slots move to 0..n-1 in their order */
static void compact(void)
{
    int i, n = 0;
    for (i = 0; i < WP_MAX; i++)
        if (wps[i].name[0]) { if (i != n) { wps[n] = wps[i]; inside[n] = inside[i]; } n++; }
    memset(wps + n, 0, sizeof(wp_t) * (WP_MAX - n));
    memset(inside + n, 0, WP_MAX - n);
    nsrt = 0;
}

/* The first free slot from 'from' on, filled with defaults and named WPnnnn after the highest such
 * name when 'autoname' is set (else "?" until the caller names it); -1 when full */
static int new_wp(int from, int autoname, double lat84, double lon84, double altft, int back, const char *set, double t)
{
    int i, k = -1, mx = 0, v;
    for (i = from; i < WP_MAX && k < 0; i++) if (!wps[i].name[0]) k = i;
    if (k < 0) return -1;
    for (i = 0; i < WP_MAX && autoname; i++)
        if (wps[i].name[0] == 'W' && wps[i].name[1] == 'P' && sscanf(wps[i].name + 2, "%d", &v) == 1 && v > mx) mx = v;
    wp_t *w = &wps[k];
    memset(w, 0, sizeof *w);
    snprintf(w->name, sizeof w->name, autoname ? "WP%04d" : "?", mx + 1);
    snprintf(w->set, sizeof w->set, "%s", set[0] ? set : "Default");
    w->lat = lat84; w->lon = lon84; w->alt = altft; w->time = t;
    w->fore = (int)0xFF000000; w->back = back;
    inside[k] = 0; lastd[k] = -1;
    return k;
}

JNIEXPORT jint JF(createWaypoint)(JNIEnv *e, jclass c, jdouble lat, jdouble lon, jdouble alt, jint col, jstring s, jdouble t)
{
    char set[80];
    vl_getstr(e, s, set, sizeof set);
    vl_map_to_wgs84(&lat, &lon);
    vl_lock();
    int k = new_wp(0, 1, lat, lon, alt, col, set, t);
    if (k >= 0) changed();
    vl_unlock();
    return k;
}

JNIEXPORT jint JF(wpNumWaypoints)(JNIEnv *e, jclass c)
{
    int i, n = 0;
    vl_lock();
    for (i = 0; i < WP_MAX; i++) n += wps[i].name[0] != 0;
    vl_unlock();
    return n;
}

JNIEXPORT jint JF(wpLoadBinaryWaypoints)(JNIEnv *e, jclass c)
{
    int hdr[4], n = 0;
    vl_lock();
    if (dirty) save_now();
    wpfile[0] = 0;
    if (vl_app_path[0]) snprintf(wpfile, sizeof wpfile, "%s/Data/waypoints.wpb", vl_app_path);
    memset(wps, 0, sizeof wps);
    memset(inside, 0, sizeof inside);
    FILE *f = wpfile[0] ? fopen(wpfile, "rb") : NULL;
    if (f) {
        if (fread(hdr, sizeof hdr, 1, f) == 1 && hdr[0] == 0x50574c56 && hdr[2] == (int)sizeof(wp_t)
            && hdr[3] >= 0 && hdr[3] <= WP_MAX)
            n = (int)fread(wps, sizeof(wp_t), hdr[3], f);
        fclose(f);
    }
    for (int i = 0; i < n; i++) {
        wps[i].name[sizeof wps[i].name - 1] = wps[i].desc[sizeof wps[i].desc - 1] = 0;
        wps[i].file[sizeof wps[i].file - 1] = wps[i].set[sizeof wps[i].set - 1] = 0;
    }
    compact();
    vl_unlock();
    return n;
}

JNIEXPORT jint JF(wpDeleteAllWaypoints)(JNIEnv *e, jclass c)
{
    int i, n = 0;
    vl_lock();
    for (i = 0; i < WP_MAX; i++) n += wps[i].name[0] != 0;
    memset(wps, 0, sizeof wps);
    compact();
    changed();
    vl_unlock();
    return n;
}

JNIEXPORT void JF(wpDeleteWaypoint)(JNIEnv *e, jclass c, jint i)
{
    vl_lock();
    if (OK(i)) { wps[i].name[0] = 0; changed(); }
    vl_unlock();
}

/* Set names: distinct, in slot order */
static int set_at(int k)
{
    int i, j, n = 0;
    for (i = 0; i < WP_MAX; i++) {
        if (!wps[i].name[0]) continue;
        for (j = 0; j < i; j++) if (wps[j].name[0] && !strcmp(wps[j].set, wps[i].set)) break;
        if (j < i) continue;
        if (n++ == k) return i;
    }
    return k < 0 ? n : -1;
}

JNIEXPORT jint JF(wpNumWaypointSets)(JNIEnv *e, jclass c)
{
    vl_lock();
    int n = set_at(-1);
    vl_unlock();
    return n;
}

JNIEXPORT jstring JF(wpGetSetName)(JNIEnv *e, jclass c, jint k)
{
    char s[80] = "";
    vl_lock();
    int i = k >= 0 ? set_at(k) : -1;
    if (i >= 0) strcpy(s, wps[i].set);
    vl_unlock();
    return vl_newstr(e, s);
}

JNIEXPORT jint JF(wpDeleteWaypointSet)(JNIEnv *e, jclass c, jstring s)
{
    char set[80];
    int i, n = 0;
    vl_getstr(e, s, set, sizeof set);
    vl_lock();
    for (i = 0; i < WP_MAX; i++)
        if (wps[i].name[0] && !strcmp(wps[i].set, set)) { wps[i].name[0] = 0; n++; }
    if (n) { compact(); changed(); }
    vl_unlock();
    return n ? 1 : 0;
}

JNIEXPORT jint JF(wpGetWpNumberFromName)(JNIEnv *e, jclass c, jstring s)
{
    char nm[80];
    int i, r = -1;
    vl_getstr(e, s, nm, sizeof nm);
    vl_lock();
    for (i = 0; i < WP_MAX && nm[0]; i++) if (!strcmp(wps[i].name, nm)) { r = i; break; }
    vl_unlock();
    return r;
}

/* Getters: "" / 0 for free or out-of-range slots */
static jstring getstr(JNIEnv *e, int i, int f)
{
    char s[256] = "";
    vl_lock();
    if (OK(i)) strcpy(s, f == 0 ? wps[i].name : f == 1 ? wps[i].desc : wps[i].file);
    vl_unlock();
    return vl_newstr(e, s);
}
JNIEXPORT jstring JF(wpGetName)(JNIEnv *e, jclass c, jint i) { return getstr(e, i, 0); }
JNIEXPORT jstring JF(wpGetDescription)(JNIEnv *e, jclass c, jint i) { return getstr(e, i, 1); }
JNIEXPORT jstring JF(wpGetProximityFile)(JNIEnv *e, jclass c, jint i) { return getstr(e, i, 2); }

#define GETI(fn, fld) JNIEXPORT jint JF(fn)(JNIEnv *e, jclass c, jint i) \
    { vl_lock(); int v = OK(i) ? wps[i].fld : 0; vl_unlock(); return v; }
GETI(wpGetForeColor, fore)
GETI(wpGetBackColor, back)
GETI(wpGetProximity, prox)
GETI(wpGetProximityTime, ptime)

JNIEXPORT jdouble JF(wpGetTime)(JNIEnv *e, jclass c, jint i)
{ vl_lock(); double v = OK(i) ? wps[i].time : 0; vl_unlock(); return v; }

static double getll(int i, int lon)
{
    double la = 0, lo = 0;
    vl_lock();
    if (OK(i)) { la = wps[i].lat; lo = wps[i].lon; }
    vl_unlock();
    if (la != 0 || lo != 0) vl_wgs84_to_map(&la, &lo);
    return lon ? lo : la;
}
JNIEXPORT jdouble JF(wpGetLat)(JNIEnv *e, jclass c, jint i) { return getll(i, 0); }
JNIEXPORT jdouble JF(wpGetLon)(JNIEnv *e, jclass c, jint i) { return getll(i, 1); }

JNIEXPORT jdouble JF(wpGetCurrentDistance)(JNIEnv *e, jclass c, jint i)
{ vl_lock(); double v = OK(i) ? curd[i] : 0; vl_unlock(); return v; }

/* Setters: a change to a named slot is saved; an empty name keeps the old one */
static void setstr(JNIEnv *e, int i, jstring s, int f)
{
    char v[256];
    vl_getstr(e, s, v, sizeof v);
    vl_lock();
    if (OK(i) && !(f == 0 && !v[0])) {
        char *d = f == 0 ? wps[i].name : f == 1 ? wps[i].desc : wps[i].file;
        size_t l = strlen(v), n = (f == 0 ? sizeof wps[i].name : 256) - 1;
        memcpy(d, v, l < n ? l : n);
        d[l < n ? l : n] = 0;
        changed();
    }
    vl_unlock();
}
JNIEXPORT void JF(wpSetWaypointName)(JNIEnv *e, jclass c, jint i, jstring s) { setstr(e, i, s, 0); }
JNIEXPORT void JF(wpSetWaypointDescription)(JNIEnv *e, jclass c, jint i, jstring s) { setstr(e, i, s, 1); }
JNIEXPORT void JF(wpSetProximityFile)(JNIEnv *e, jclass c, jint i, jstring s) { setstr(e, i, s, 2); }

#define SET(fn, T, fld, expr) JNIEXPORT void JF(fn)(JNIEnv *e, jclass c, jint i, T v) \
    { vl_lock(); if (OK(i)) { wps[i].fld = expr; changed(); } vl_unlock(); }
SET(wpSetForeColor, jlong, fore, (int)v)
SET(wpSetBackColor, jlong, back, (int)v)
SET(wpSetWaypointProximity, jint, prox, v < 0 ? 0 : v)
SET(wpSetProximityTime, jint, ptime, v)
SET(wpSetWaypointDateTime, jdouble, time, v)
SET(wpSetWaypointElevation, jdouble, alt, v)

JNIEXPORT void JF(wpSetWaypointLatLon)(JNIEnv *e, jclass c, jint i, jdouble lat, jdouble lon)
{
    vl_map_to_wgs84(&lat, &lon);
    vl_lock();
    if (OK(i)) { wps[i].lat = lat; wps[i].lon = lon; changed(); }
    vl_unlock();
}

/* Nearest: all named waypoints sorted by distance from a map-datum point */
static int bydist(const void *a, const void *b)
{
    double d = ((const srt_t *)a)->d - ((const srt_t *)b)->d;
    return d < 0 ? -1 : d > 0;
}

JNIEXPORT void JF(wpCalcWpNearest)(JNIEnv *e, jclass c, jdouble lat, jdouble lon, jint mode)
{
    int i;
    vl_map_to_wgs84(&lat, &lon);
    vl_lock();
    nsrt = 0;
    for (i = 0; i < WP_MAX; i++) {
        if (!wps[i].name[0]) continue;
        srt_t *s = &srt[nsrt++];
        s->i = i;
        s->d = curd[i] = vl_distance_m(lat, lon, wps[i].lat, wps[i].lon);
        s->b = vl_bearing(lat, lon, wps[i].lat, wps[i].lon);
        s->a = 0;
        if (mode == 1) { s->a = lastd[i] >= 0 && s->d < lastd[i]; lastd[i] = s->d; }
    }
    qsort(srt, nsrt, sizeof *srt, bydist);
    vl_unlock();
}

#define SRT(fn, T, expr, none) JNIEXPORT T JF(fn)(JNIEnv *e, jclass c, jint k) \
    { vl_lock(); T v = k >= 0 && k < nsrt ? expr : none; vl_unlock(); return v; }
SRT(wpGetDistSortArrayIndex, jint, srt[k].i, -1)
SRT(wpGetDistSortArrayDistance, jdouble, srt[k].d, 0)
SRT(wpGetDistSortArrayBearing, jdouble, srt[k].b, 0)
SRT(wpGetDistSortArrayApproaching, jint, srt[k].a, 0)

/* Proximity: the nearest waypoint whose radius was entered since the last fix, else -1.
 * Waypoints entered together report on the following fixes, one each. */
JNIEXPORT jint JF(wpCheckProximityWaypoints)(JNIEnv *e, jclass c, jdouble lat, jdouble lon)
{
    int i, r = -1;
    double best = 0;
    vl_lock();
    for (i = 0; i < WP_MAX; i++) {
        if (!wps[i].name[0] || wps[i].prox <= 0) { inside[i] = 0; continue; }
        double d = vl_distance_m(lat, lon, wps[i].lat, wps[i].lon);
        if (d > wps[i].prox) inside[i] = 0;
        else if (!inside[i] && (r < 0 || d < best)) { r = i; best = d; }
    }
    if (r >= 0) inside[r] = 1;
    vl_unlock();
    return r;
}

/* The named waypoints inside the work bitmap (enlarged by ppf with perspective), at most 1000 */
JNIEXPORT jint JF(wpScreenWps)(JNIEnv *e, jclass c, jintArray out, jint W, jint H, jint cx, jint cy,
                               jdouble scale, jint rot, jdouble ppf, jboolean persp)
{
    int n = 0, i, cap;
    double x, y, w = persp ? W * ppf : W, h = persp ? H * ppf : H;
    float sx, sy;
    if (!out || scale <= 0) return 0;
    cap = (*e)->GetArrayLength(e, out);
    if (cap > 1000) cap = 1000;
    jint *o = (*e)->GetIntArrayElements(e, out, NULL);
    if (!o) return 0;
    vl_lock();
    for (i = 0; i < WP_MAX && n < cap; i++) {
        if (!wps[i].name[0]) continue;
        double la = wps[i].lat, lo = wps[i].lon;
        vl_wgs84_to_map(&la, &lo);
        if (!vl_map_ll2xy(la, lo, &x, &y)) break;
        vl_map2screen(x, y, W, H, cx, cy, scale, rot, ppf, persp, &sx, &sy);
        if (sx >= 0 && sy >= 0 && sx <= w && sy <= h) o[n++] = i;
    }
    vl_unlock();
    (*e)->ReleaseIntArrayElements(e, out, o, 0);
    return n;
}

/* .wpt text: line 1 the signature, line 2 the datum (WGS 84), line 3 the field names, then one line a
 * waypoint; numbers with a '.'. Text in the data codepage; '\' escapes a comma, a backslash or a line end in text fields. */
#define WPT_SIG "VelreLia Waypoint File"

static void put_text(FILE *f, const char *utf8)
{
    char cp[600];
    vl_utf8_to_cp(utf8, cp, sizeof cp);
    for (char *p = cp; *p; p++) {
        if (*p == ',' || *p == '\\') fputc('\\', f);
        if (*p == '\n') fputs("\\n", f);
        else if (*p == '\r') fputs("\\r", f);
        else fputc(*p, f);
    }
}

JNIEXPORT void JF(wpExportWaypoints)(JNIEnv *e, jclass c, jstring path)
{
    char p[VL_PATH], num[48];
    vl_getstr(e, path, p, sizeof p);
    FILE *f = fopen(p, "w");
    if (!f) return;
    fprintf(f, WPT_SIG " Version 1\r\nWGS 84\r\n"
               "name,lat,lon,alt_ft,time,fore,back,proximity_m,proximity_loops,proximity_file,description\r\n");
    vl_lock();
    for (int i = 0; i < WP_MAX; i++) {
        wp_t *w = &wps[i];
        if (!w->name[0]) continue;
        put_text(f, w->name);
        double v[4] = { w->lat, w->lon, w->alt, w->time };
        for (int k = 0; k < 4; k++) { vl_fmt(num, sizeof num, "%.9f", v[k]); fprintf(f, ",%s", num); }
        fprintf(f, ",%d,%d,%d,%d,", w->fore, w->back, w->prox, w->ptime);
        put_text(f, w->file);
        fputc(',', f);
        put_text(f, w->desc);
        fputs("\r\n", f);
    }
    vl_unlock();
    fclose(f);
}

/* Split a line into at most n fields, undoing the escapes; returns the field count */
static int split(char *s, char **fld, int n)
{
    int k = 0;
    char *o = s;
    fld[k++] = o;
    for (; *s && *s != '\r' && *s != '\n'; s++) {
        if (*s == '\\' && s[1]) { s++; *o++ = *s == 'n' ? '\n' : *s == 'r' ? '\r' : *s; }
        else if (*s == ',' && k < n) { *o++ = 0; fld[k++] = o; }
        else *o++ = *s;
    }
    *o = 0;
    return k;
}

JNIEXPORT jint JF(wpImportWpFile)(JNIEnv *e, jclass c, jstring path)
{
    char p[VL_PATH], line[4096], *fld[11], set[80];
    int r = 0;
    vl_getstr(e, path, p, sizeof p);
    FILE *f = fopen(p, "r");
    if (!f) return -1;
    if (!fgets(line, sizeof line, f) || strncmp(line, WPT_SIG, strlen(WPT_SIG))
        || !fgets(line, sizeof line, f) || !fgets(line, sizeof line, f)) { fclose(f); return -1; }
    const char *b = strrchr(p, '/');
    snprintf(set, sizeof set, "%.79s", b ? b + 1 : p);
    vl_lock();
    for (int k = 0; fgets(line, sizeof line, f); ) {
        if (split(line, fld, 11) < 11 || !fld[0][0]) continue;
        k = new_wp(k, 0, vl_strtod(fld[1], NULL), vl_strtod(fld[2], NULL), vl_strtod(fld[3], NULL),
                   (int)strtoll(fld[6], NULL, 10), set, vl_strtod(fld[4], NULL));
        if (k < 0) { r = 99; break; }
        wp_t *w = &wps[k];
        vl_cp_to_utf8(fld[0], w->name, sizeof w->name);
        vl_cp_to_utf8(fld[9], w->file, sizeof w->file);
        vl_cp_to_utf8(fld[10], w->desc, sizeof w->desc);
        w->fore = (int)strtoll(fld[5], NULL, 10);
        w->prox = atoi(fld[7]);
        w->ptime = atoi(fld[8]);
        changed();
    }
    vl_unlock();
    fclose(f);
    return r;
}

/* Buffer exports with no caller in the app */
JNIEXPORT void JF(FindWps)(JNIEnv *e, jclass c, jobject nb, jobject cb, jint maxWp, jint maxChar, jint set, jint ang) {}
JNIEXPORT jint JF(getWps)(JNIEnv *e, jclass c, jobject b, jint maxCount, jint page, jint bearing, jint set, jdouble scale,
                          jint col, jint row, jint cxd, jint cyd) { return 0; }
