/* tracks.c: user tracks (.plt, GPX creation), statistics, screen segments with the +50000
 * continuation, the track tail file TrackTail2.ttb and the track log file. Points are kept in WGS 84. */
#include "velrelia.h"
#include <sys/stat.h>

#define TR_LAST 98          /* track numbers 1..98, so none is the error code 99 */
#define TR_BUDGET 100000    /* points over all tracks */
#define NOELEV (-777.0f)

typedef struct { double lat, lon; float alt; char code; } tp_t;   /* alt metres; code 1 = new segment */
typedef struct { tp_t *p; int n, cap, used, width, color; } trk_t;  /* colour BGR 0x00BBGGRR */

static trk_t trk[TR_LAST + 1];
static int total, cur_new = -1;

#define OK(t) ((t) >= 1 && (t) <= TR_LAST && trk[t].used)

static int new_track(void)
{
    for (int t = 1; t <= TR_LAST; t++)
        if (!trk[t].used) { trk[t].used = 1; trk[t].n = 0; trk[t].width = 2; trk[t].color = 255; return t; }
    return -1;
}

static void clear_track(int t)
{
    if (!OK(t)) return;
    total -= trk[t].n;
    free(trk[t].p);
    memset(&trk[t], 0, sizeof trk[t]);
    if (cur_new == t) cur_new = -1;
}

/* 0 when out of memory */
static int add_point(int t, double lat, double lon, double alt, int code)
{
    trk_t *k = &trk[t];
    if (k->n == k->cap) {
        int c = k->cap ? k->cap * 2 : 256;
        tp_t *p = realloc(k->p, c * sizeof *p);
        if (!p) return 0;
        k->p = p; k->cap = c;
    }
    k->p[k->n].lat = lat; k->p[k->n].lon = lon; k->p[k->n].alt = (float)alt;
    k->p[k->n].code = code || k->n == 0;
    k->n++; total++;
    return 1;
}

/* Keep every f-th point of each segment, its first and its last */
static int reduce(int t, int f)
{
    trk_t *k = &trk[t];
    int i, j = 0, c = 0;
    if (f < 2) return k->n;
    for (i = 0; i < k->n; i++) {
        if (k->p[i].code) c = 0;
        if (k->p[i].code || c % f == 0 || i == k->n - 1 || k->p[i + 1].code) k->p[j++] = k->p[i];
        c++;
    }
    total -= k->n - j;
    k->n = j;
    return j;
}

/* .plt: 6 header lines (line 2 the datum; line 5: ?,width,colour BGR,description), then
 * lat,lon,code,altitude feet[,...] a point */
JNIEXPORT jint JF(trLoadTrackFile)(JNIEnv *e, jclass c, jstring path, jint red)
{
    char p[VL_PATH], line[1024], *q;
    int i, t, w = 2, col = 255, dat = 0;
    vl_getstr(e, path, p, sizeof p);
    FILE *f = fopen(p, "r");
    if (!f) return -2;
    if (!fgets(line, sizeof line, f) || !strstr(line, "Track Point File")) { fclose(f); return -2; }
    for (i = 2; i <= 6 && fgets(line, sizeof line, f); i++) {
        if (i == 2) { line[strcspn(line, "\r\n")] = 0; dat = vl_datum_find(line); }
        if (i == 5 && (q = strchr(line, ','))) { w = atoi(q + 1); if ((q = strchr(q + 1, ','))) col = atoi(q + 1); }
    }
    vl_lock();
    int r = t = new_track();
    if (t > 0) {
        trk[t].width = w > 0 && w <= 50 ? w : 2;
        trk[t].color = col & 0xFFFFFF;
        while (fgets(line, sizeof line, f)) {
            double la, lo, alt = NOELEV;
            int code = 0;
            la = vl_strtod(line, &q);
            if (q == line || *q != ',') continue;
            char *s = q + 1;
            lo = vl_strtod(s, &q);
            if (q == s) continue;
            if (*q == ',') { code = (int)strtol(q + 1, &q, 10); if (*q == ',' && q[1] != ',' && q[1] > ' ') alt = vl_strtod(q + 1, &q); }
            if (alt != NOELEV) alt *= 0.3048;
            vl_datum_to_wgs84(dat, &la, &lo);
            if (trk[t].n >= TR_BUDGET * (red > 1 ? red : 1) || !add_point(t, la, lo, alt, code == 1)) { r = 99; break; }
        }
        reduce(t, red);
        if (r == 99 || total > TR_BUDGET) { clear_track(t); r = 99; }
    }
    vl_unlock();
    fclose(f);
    return r;
}

JNIEXPORT jint JF(trkCreateNewTrack)(JNIEnv *e, jclass c)
{
    vl_lock();
    int t = new_track();
    cur_new = t;
    vl_unlock();
    return t;
}

/* GPX points (WGS 84, metres): a track number that is not loaded means the track last created */
JNIEXPORT jint JF(trkAddTrackPoint)(JNIEnv *e, jclass c, jint t, jdouble lat, jdouble lon, jint rel, jdouble alt, jdouble time)
{
    int r = 99;
    vl_lock();
    if (!OK(t)) t = cur_new;
    if (OK(t) && total < TR_BUDGET && add_point(t, lat, lon, alt, rel == 1)) r = 0;
    vl_unlock();
    return r;
}

JNIEXPORT jint JF(trReduceTrack)(JNIEnv *e, jclass c, jint t, jint f)
{
    vl_lock();
    int n = OK(t) ? reduce(t, f) : 0;
    vl_unlock();
    return n;
}

JNIEXPORT jint JF(trClearAllTracks)(JNIEnv *e, jclass c)
{
    vl_lock();
    for (int t = 1; t <= TR_LAST; t++) clear_track(t);
    total = 0;
    vl_unlock();
    return 0;
}
JNIEXPORT void JF(trClearTrack)(JNIEnv *e, jclass c, jint t) { vl_lock(); clear_track(t); vl_unlock(); }
JNIEXPORT void JF(trDeleteTrack)(JNIEnv *e, jclass c, jint t) { vl_lock(); clear_track(t); vl_unlock(); }

/* Colour: BGR as stored; an ARGB value (alpha set) is turned into BGR */
JNIEXPORT void JF(trSetTrackColor)(JNIEnv *e, jclass c, jint t, jint col)
{
    unsigned u = (unsigned)col;
    if (u >> 24) u = ((u >> 16) & 255) | (u & 0xFF00) | ((u & 255) << 16);
    vl_lock();
    if (OK(t)) trk[t].color = (int)u;
    vl_unlock();
}
JNIEXPORT void JF(trSetTrackWidth)(JNIEnv *e, jclass c, jint t, jint w)
{ vl_lock(); if (OK(t) && w > 0) trk[t].width = w; vl_unlock(); }
JNIEXPORT jint JF(trGetTrackColor)(JNIEnv *e, jclass c, jint t)
{ vl_lock(); int v = OK(t) ? trk[t].color : 0; vl_unlock(); return v; }
JNIEXPORT jint JF(trGetTrackWidth)(JNIEnv *e, jclass c, jint t)
{ vl_lock(); int v = OK(t) ? trk[t].width : 0; vl_unlock(); return v; }
JNIEXPORT jint JF(trNumUserTrackPoints)(JNIEnv *e, jclass c, jint t)
{ vl_lock(); int v = OK(t) ? trk[t].n : 0; vl_unlock(); return v; }
JNIEXPORT jint JF(trNumTrackPointsLoaded)(JNIEnv *e, jclass c) { return total; }

/* The first point in the map datum */
static double first_ll(int t, int lon)
{
    double la = 0, lo = 0;
    vl_lock();
    if (OK(t) && trk[t].n) { la = trk[t].p[0].lat; lo = trk[t].p[0].lon; }
    vl_unlock();
    vl_wgs84_to_map(&la, &lo);
    return lon ? lo : la;
}
JNIEXPORT jdouble JF(trGetUserTrackLat1)(JNIEnv *e, jclass c, jint t) { return first_ll(t, 0); }
JNIEXPORT jdouble JF(trGetUserTrackLon1)(JNIEnv *e, jclass c, jint t) { return first_ll(t, 1); }

/* Statistics in metres: 0 distance, 1 start, 2 end, 3 min, 4 max, 5 rise, 6 fall (3 m steps);
 * -777 when the track has no elevations */
static double stats(int t, int what)
{
    double d = 0, v[7] = { 0, NOELEV, NOELEV, NOELEV, NOELEV, 0, 0 }, ref = NOELEV;
    vl_lock();
    trk_t *k = OK(t) ? &trk[t] : NULL;
    for (int i = 0; k && i < k->n; i++) {
        tp_t *p = &k->p[i];
        if (i && !p->code) d += vl_distance_m(p[-1].lat, p[-1].lon, p->lat, p->lon);
        if (p->alt == NOELEV) continue;
        if (v[1] == NOELEV) v[1] = v[3] = v[4] = ref = p->alt;
        v[2] = p->alt;
        if (p->alt < v[3]) v[3] = p->alt;
        if (p->alt > v[4]) v[4] = p->alt;
        if (p->alt >= ref + 3) { v[5] += p->alt - ref; ref = p->alt; }
        if (p->alt <= ref - 3) { v[6] += ref - p->alt; ref = p->alt; }
    }
    vl_unlock();
    v[0] = d;
    if (what >= 5 && v[1] == NOELEV) return NOELEV;
    return v[what];
}
JNIEXPORT jdouble JF(trGetTrackDistance)(JNIEnv *e, jclass c, jint t) { return stats(t, 0); }
JNIEXPORT jdouble JF(trGetTrackElevStart)(JNIEnv *e, jclass c, jint t) { return stats(t, 1); }
JNIEXPORT jdouble JF(trGetTrackElevEnd)(JNIEnv *e, jclass c, jint t) { return stats(t, 2); }
JNIEXPORT jdouble JF(trGetTrackElevMin)(JNIEnv *e, jclass c, jint t) { return stats(t, 3); }
JNIEXPORT jdouble JF(trGetTrackElevMax)(JNIEnv *e, jclass c, jint t) { return stats(t, 4); }
JNIEXPORT jdouble JF(trGetTrackElevRise)(JNIEnv *e, jclass c, jint t) { return stats(t, 5); }
JNIEXPORT jdouble JF(trGetTrackElevFall)(JNIEnv *e, jclass c, jint t) { return stats(t, 6); }

static void plt_header(FILE *f, int width, int color, int tz)
{
    fprintf(f, "VelreLia Track Point File Version 2.0\r\nWGS 84\r\nAltitude is in Feet\r\nReserved 3\r\n"
               "0,%d,%d,OziCE Track Log File,1,,,,%d\r\n0\r\n", width, color, tz);
}

/* lat,lon,code,altitude feet,[Delphi time] with a '.' whatever the locale */
static void put_point(FILE *f, double lat, double lon, int code, double altft, double t)
{
    char a[32], b[32], c[32], d[32] = "";
    vl_fmt(a, sizeof a, "%.7f", lat);
    vl_fmt(b, sizeof b, "%.7f", lon);
    vl_fmt(c, sizeof c, "%.1f", altft);
    if (t >= 0) vl_fmt(d, sizeof d, "%.7f", t);
    fprintf(f, "%s,%s,%d,%s,%s\r\n", a, b, code, c, d);
}

JNIEXPORT jint JF(trSaveTrackFile)(JNIEnv *e, jclass c, jstring path, jint t)
{
    char p[VL_PATH];
    vl_getstr(e, path, p, sizeof p);
    vl_lock();
    FILE *f = OK(t) ? fopen(p, "w") : NULL;
    if (f) {
        plt_header(f, trk[t].width, trk[t].color, 0);
        for (int i = 0; i < trk[t].n; i++) {
            tp_t *q = &trk[t].p[i];
            put_point(f, q->lat, q->lon, q->code, q->alt == NOELEV ? -777.0 : q->alt * 3.28084, -1);
        }
        fclose(f);
    }
    vl_unlock();
    return f != NULL;
}

/* Screen segments x1,y1,x2,y2 in work-bitmap pixels for the points from st->i on. Returns the float
 * count, + 50000 when the buffer filled before the end (the next call goes on from there). */
typedef struct { int i, prev; float px, py; } cursor_t;
typedef struct { int W, H, cx, cy, rot, persp; double scale, ppf; } view_t;

static int segments(cursor_t *st, int n, const tp_t *tp, const double *lat, const double *lon, const int *code,
                    const view_t *v, float *out, int cap)
{
    int k = 0;
    double x, y, w = v->persp ? v->W * v->ppf : v->W, h = v->persp ? v->H * v->ppf : v->H;
    float sx, sy;
    if (v->scale <= 0) return 0;
    for (; st->i < n; st->i++) {
        double la = tp ? tp[st->i].lat : lat[st->i], lo = tp ? tp[st->i].lon : lon[st->i];
        if (la + lo == 0) { st->prev = 0; continue; }
        vl_wgs84_to_map(&la, &lo);
        if (!vl_map_ll2xy(la, lo, &x, &y)) return 0;
        vl_map2screen(x, y, v->W, v->H, v->cx, v->cy, v->scale, v->rot, v->ppf, v->persp, &sx, &sy);
        int c = tp ? tp[st->i].code : code[st->i];
        if (st->prev && c != 1 && !((sx < 0 && st->px < 0) || (sy < 0 && st->py < 0)
                                    || (sx > w && st->px > w) || (sy > h && st->py > h))) {
            if (k + 4 > cap) return k + 50000;
            out[k++] = st->px; out[k++] = st->py; out[k++] = sx; out[k++] = sy;
        }
        st->px = sx; st->py = sy; st->prev = 1;
    }
    return k;
}

static float segbuf[4004];

static int put_segments(JNIEnv *e, jfloatArray out, int k)
{
    int f = k >= 50000 ? k - 50000 : k;
    if (f > 0) (*e)->SetFloatArrayRegion(e, out, 0, f, segbuf);
    return k;
}

static int capacity(JNIEnv *e, jfloatArray out)
{
    int n = out ? (*e)->GetArrayLength(e, out) : 0;
    return (n > 4004 ? 4004 : n) & ~3;
}

JNIEXPORT jint JF(trGetUserTrackPoints)(JNIEnv *e, jclass c, jboolean first, jint t, jfloatArray out, jint W, jint H,
                                        jint cx, jint cy, jdouble scale, jint rot, jdouble ppf, jboolean persp)
{
    static cursor_t st;
    view_t v = { W, H, cx, cy, rot, persp, scale, ppf };
    int k = 0, cap = capacity(e, out);
    if (first) memset(&st, 0, sizeof st);
    vl_lock();
    if (OK(t) && trk[t].n && cap)
        k = segments(&st, trk[t].n, trk[t].p, NULL, NULL, NULL, &v, segbuf, cap);
    k = put_segments(e, out, k);
    vl_unlock();
    return k;
}

/* The track tail: Java's arrays (WGS 84, oldest first, index 3000 a copy of the newest) */
#define TAIL 3001
static double tlat[TAIL], tlon[TAIL], talt[TAIL], tspd[TAIL];
static int tcode[TAIL];

static int tail_len(JNIEnv *e, jintArray code, jdoubleArray *a)
{
    int n = code ? (*e)->GetArrayLength(e, code) : 0;
    for (int i = 0; i < 4; i++) { int m = a[i] ? (*e)->GetArrayLength(e, a[i]) : 0; if (m < n) n = m; }
    return n > TAIL ? TAIL : n;
}

JNIEXPORT jint JF(trGetTrackTailPoints)(JNIEnv *e, jclass c, jboolean first, jintArray code, jdoubleArray lat,
                                        jdoubleArray lon, jfloatArray out, jint W, jint H, jint cx, jint cy,
                                        jdouble scale, jint rot, jdouble ppf, jboolean persp)
{
    static cursor_t st;
    static double la[TAIL], lo[TAIL];
    static int cd[TAIL];
    jdoubleArray a[4] = { lat, lon, lat, lon };
    view_t v = { W, H, cx, cy, rot, persp, scale, ppf };
    int k = 0, cap = capacity(e, out), n = tail_len(e, code, a);
    if (n > TAIL - 1) n = TAIL - 1;
    if (first) memset(&st, 0, sizeof st);
    vl_lock();
    if (n > 0 && cap) {
        (*e)->GetIntArrayRegion(e, code, 0, n, cd);
        (*e)->GetDoubleArrayRegion(e, lat, 0, n, la);
        (*e)->GetDoubleArrayRegion(e, lon, 0, n, lo);
        k = segments(&st, n, NULL, la, lo, cd, &v, segbuf, cap);
    }
    k = put_segments(e, out, k);
    vl_unlock();
    return k;
}

static void tail_path(char *p) { snprintf(p, VL_PATH + 32, "%s/Data/TrackTail2.ttb", vl_app_path); }

/* TrackTail2.ttb: "VLTT", the count n, then n codes (int32) and n each of lat, lon, alt, speed (double) */
JNIEXPORT jint JF(trSaveTrackTail)(JNIEnv *e, jclass c, jintArray code, jdoubleArray lat, jdoubleArray lon,
                                   jdoubleArray alt, jdoubleArray spd)
{
    char p[VL_PATH + 32];
    jdoubleArray a[4] = { lat, lon, alt, spd };
    double *d[4] = { tlat, tlon, talt, tspd };
    int n = tail_len(e, code, a), i, ok = 0;
    if (!vl_app_path[0] || n <= 0) return 0;
    tail_path(p);
    vl_lock();
    (*e)->GetIntArrayRegion(e, code, 0, n, tcode);
    for (i = 0; i < 4; i++) (*e)->GetDoubleArrayRegion(e, a[i], 0, n, d[i]);
    FILE *f = fopen(p, "wb");
    if (f) {
        ok = fwrite("VLTT", 4, 1, f) && fwrite(&n, sizeof n, 1, f) && fwrite(tcode, sizeof(int), n, f) == (size_t)n;
        for (i = 0; i < 4; i++) ok = ok && fwrite(d[i], sizeof(double), n, f) == (size_t)n;
        ok = !fclose(f) && ok;
    }
    vl_unlock();
    return ok;
}

/* Fills the arrays from the file; returns the number of points (0 without a file) */
JNIEXPORT jint JF(trLoadTrackTail)(JNIEnv *e, jclass c, jintArray code, jdoubleArray lat, jdoubleArray lon,
                                   jdoubleArray alt, jdoubleArray spd)
{
    char p[VL_PATH + 32], m[4];
    jdoubleArray a[4] = { lat, lon, alt, spd };
    double *d[4] = { tlat, tlon, talt, tspd };
    int n = 0, len = tail_len(e, code, a), i, r = 0;
    if (!vl_app_path[0]) return 0;
    tail_path(p);
    vl_lock();
    FILE *f = fopen(p, "rb");
    if (f && fread(m, 4, 1, f) && !memcmp(m, "VLTT", 4) && fread(&n, sizeof n, 1, f) && n > 0 && n <= TAIL
        && fread(tcode, sizeof(int), n, f) == (size_t)n) {
        for (i = 0; i < 4; i++) if (fread(d[i], sizeof(double), n, f) != (size_t)n) n = 0;
        if (n > len) n = len;
        if (n > 0) {
            (*e)->SetIntArrayRegion(e, code, 0, n, tcode);
            for (i = 0; i < 4; i++) (*e)->SetDoubleArrayRegion(e, a[i], 0, n, d[i]);
            for (i = 0; i < n && i < TAIL - 1; i++) r += tlat[i] + tlon[i] != 0;
        }
    }
    if (f) fclose(f);
    vl_unlock();
    return r;
}

/* Track log: a fix is appended to <DataFilePath>/TrackLogs/<name>.plt once it is FileLogDistance from the
 * last one logged (feet for distance units 1 and 3). The Java caller passes speed before altitude. */
static int log_new = 1, log_have;
static double log_lat, log_lon;

JNIEXPORT void JF(trLogTrack2File)(JNIEnv *e, jclass c, jdouble lat, jdouble lon, jdouble speed, jdouble alt, jint tz,
                                   jdouble dist, jint unit, jint change, jdouble t, jstring sy, jstring sm, jstring sd,
                                   jstring sw)
{
    char y[8], mo[8], d[8], w[8], name[64], p[VL_PATH + 96];
    struct stat sb;
    if (unit == 1 || unit == 3) dist *= 0.3048;
    vl_lock();
    if (log_have && vl_distance_m(log_lat, log_lon, lat, lon) < dist) { vl_unlock(); return; }
    vl_getstr(e, sy, y, sizeof y); vl_getstr(e, sm, mo, sizeof mo);
    vl_getstr(e, sd, d, sizeof d); vl_getstr(e, sw, w, sizeof w);
    if (change == 1) snprintf(name, sizeof name, "TrackLog %s-%s-%s daily.plt", y, mo, d);
    else if (change == 2) snprintf(name, sizeof name, "TrackLog %s-%s %s weekly.plt", y, mo, w);
    else if (change == 3) snprintf(name, sizeof name, "TrackLog %s-%s- monthly.plt", y, mo);
    else if (change == 4) snprintf(name, sizeof name, "TrackLog %s- yearly.plt", y);
    else strcpy(name, "TrackLog.plt");
    snprintf(p, sizeof p, "%s/TrackLogs", vl_data_path);
    mkdir(p, 0777);
    snprintf(p, sizeof p, "%s/TrackLogs/%s", vl_data_path, name);
    int isnew = stat(p, &sb) != 0;
    FILE *f = fopen(p, "a");
    if (f) {
        if (isnew) plt_header(f, 2, 255, tz);
        put_point(f, lat, lon, log_new, alt * 3.28084, t);
        fclose(f);
        log_new = 0; log_have = 1; log_lat = lat; log_lon = lon;
    }
    vl_unlock();
}

/* 1 stops logging, 0 starts it: either way the next point logged begins a segment */
JNIEXPORT void JF(trForceTrackLogStop)(JNIEnv *e, jclass c, jint stop)
{
    vl_lock();
    log_new = 1; log_have = 0;
    vl_unlock();
}

/* No caller in the app: GPX files are read in Java (Gpx.java) */
JNIEXPORT jint JF(gpxLoadGpxFile)(JNIEnv *e, jclass c, jstring path) { return 0; }
