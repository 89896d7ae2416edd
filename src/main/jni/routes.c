/* routes.c: the route store with its .rt2/.rte files, and the name-search database.
 *
 * Route files are text, one record a line, fields split by commas:
 *   H,VelreLia route file,1
 *   R,<route number, 0-based>,<route name>
 *   W,0,<sequence>,0,<waypoint name>,<lat>,<lon>      (WGS 84 degrees)
 * A file holds up to 100 routes; rtLoadRouteFile takes the routeNo-th R record (0-based), and a file that
 * has W lines before any R holds them in route 0. Names are in the data codepage.
 *
 * Name-search database (<name>.names, UTF-8 text): one place a line, "name,type,lat,lon" (WGS 84 degrees).
 * An optional <name>.types beside it holds "type,type name" lines. Records are read from the file by number
 * through an offset index built at open. */
#include "velrelia.h"

#define RT_MAX 500
#define RT_NAME 128

typedef struct { double lat, lon; char name[RT_NAME]; } rt_wp;   /* WGS 84, UTF-8 */
static rt_wp rt[RT_MAX];
static int rt_n, rt_next = 1;
static char rt_name[RT_NAME];

static int rt_ok(int i) { return i >= 0 && i < rt_n; }

static void rt_autoname(rt_wp *w) { snprintf(w->name, RT_NAME, "RWP%03d", rt_next++); }

/* a point given in the map datum into the store */
static int rt_put(int at, double lat, double lon)
{
    if (rt_n >= RT_MAX) return -1;
    if (at < 0 || at > rt_n) at = rt_n;
    memmove(&rt[at + 1], &rt[at], (rt_n - at) * sizeof(rt_wp));
    vl_map_to_wgs84(&lat, &lon);
    rt[at].lat = lat;
    rt[at].lon = lon;
    rt_autoname(&rt[at]);
    rt_n++;
    return at;
}

static double rt_leg(int i, int j) { return vl_distance_m(rt[i].lat, rt[i].lon, rt[j].lat, rt[j].lon); }

JNIEXPORT jint JF(rtGetRouteNumWp)(JNIEnv *env, jclass c)
{
    vl_lock(); int n = rt_n; vl_unlock();
    return n;
}

JNIEXPORT jint JF(rtGetLastWpRoute)(JNIEnv *env, jclass c)
{
    vl_lock(); int n = rt_n - 1; vl_unlock();
    return n;
}

static double rt_get(int i, int wantlat)
{
    double lat = 0, lon = 0;
    vl_lock();
    if (rt_ok(i)) { lat = rt[i].lat; lon = rt[i].lon; }
    vl_unlock();
    if (lat == 0 && lon == 0) return 0;
    vl_wgs84_to_map(&lat, &lon);
    return wantlat ? lat : lon;
}

JNIEXPORT jdouble JF(rtGetRouteWpLat)(JNIEnv *env, jclass c, jint i) { return rt_get(i, 1); }
JNIEXPORT jdouble JF(rtGetRouteWpLon)(JNIEnv *env, jclass c, jint i) { return rt_get(i, 0); }

JNIEXPORT jstring JF(rtGetWpName)(JNIEnv *env, jclass c, jint i)
{
    char s[RT_NAME] = "";
    vl_lock();
    if (rt_ok(i)) {
        if (!rt[i].name[0]) rt_autoname(&rt[i]);
        strcpy(s, rt[i].name);
    }
    vl_unlock();
    return vl_newstr(env, s);
}

JNIEXPORT void JF(rtSetWaypointName)(JNIEnv *env, jclass c, jint i, jstring name)
{
    char s[RT_NAME];
    vl_getstr(env, name, s, RT_NAME);
    vl_lock();
    if (rt_ok(i)) strcpy(rt[i].name, s);
    vl_unlock();
}

JNIEXPORT jstring JF(rtGetRouteName)(JNIEnv *env, jclass c)
{
    char s[RT_NAME];
    vl_lock(); strcpy(s, rt_name); vl_unlock();
    return vl_newstr(env, s);
}

JNIEXPORT void JF(rtSetRouteName)(JNIEnv *env, jclass c, jstring name)
{
    char s[RT_NAME];
    vl_getstr(env, name, s, RT_NAME);
    vl_lock(); strcpy(rt_name, s); vl_unlock();
}

JNIEXPORT void JF(rtSetWaypointLatLon)(JNIEnv *env, jclass c, jint i, jdouble lat, jdouble lon)
{
    vl_map_to_wgs84(&lat, &lon);
    vl_lock();
    if (rt_ok(i)) { rt[i].lat = lat; rt[i].lon = lon; }
    vl_unlock();
}

JNIEXPORT jint JF(rtAddWp2Route)(JNIEnv *env, jclass c, jdouble lat, jdouble lon)
{
    vl_lock(); int r = rt_put(-1, lat, lon); vl_unlock();
    return r;
}

/* insert into the leg where the detour through the point is shortest */
JNIEXPORT jint JF(rtInsertRouteWp)(JNIEnv *env, jclass c, jdouble lat, jdouble lon)
{
    double la = lat, lo = lon, best = 1e300;
    int at = -1, i, r;
    vl_map_to_wgs84(&la, &lo);
    vl_lock();
    for (i = 0; i + 1 < rt_n; i++) {
        double d = vl_distance_m(rt[i].lat, rt[i].lon, la, lo) + vl_distance_m(la, lo, rt[i + 1].lat, rt[i + 1].lon)
                   - rt_leg(i, i + 1);
        if (d < best) { best = d; at = i + 1; }
    }
    r = rt_put(at, lat, lon);
    vl_unlock();
    return r;
}

JNIEXPORT void JF(rtDeleteRouteWaypoint)(JNIEnv *env, jclass c, jint i)
{
    vl_lock();
    if (rt_ok(i)) {
        memmove(&rt[i], &rt[i + 1], (rt_n - i - 1) * sizeof(rt_wp));
        rt_n--;
    }
    vl_unlock();
}

JNIEXPORT void JF(rtClearRoute)(JNIEnv *env, jclass c)
{
    vl_lock(); rt_n = 0; rt_next = 1; rt_name[0] = 0; vl_unlock();
}

JNIEXPORT jint JF(rtFindNearestWpRoute)(JNIEnv *env, jclass c, jdouble lat, jdouble lon)
{
    double best = 1e300;
    int i, r = -1;
    vl_map_to_wgs84(&lat, &lon);
    vl_lock();
    for (i = 0; i < rt_n; i++) {
        double d = vl_distance_m(rt[i].lat, rt[i].lon, lat, lon);
        if (d < best) { best = d; r = i; }
    }
    vl_unlock();
    return r;
}

/* forward: the legs from waypoint i to the end; reversed: the legs from waypoint min(i,n-1) back to the start */
JNIEXPORT jdouble JF(rtRouteDistance)(JNIEnv *env, jclass c, jint i, jboolean reversed)
{
    double d = 0;
    int j;
    vl_lock();
    if (reversed) {
        if (i > rt_n - 1) i = rt_n - 1;
        for (j = i; j > 0; j--) d += rt_leg(j, j - 1);
    } else {
        for (j = i < 0 ? 0 : i; j + 1 < rt_n; j++) d += rt_leg(j, j + 1);
    }
    vl_unlock();
    return d;
}

/* field k (1-based) of a comma line into out */
static void rt_field(const char *line, int k, char *out, int size)
{
    int n = 0;
    while (--k > 0 && (line = strchr(line, ','))) line++;
    if (line)
        while (*line && *line != ',' && *line != '\r' && *line != '\n' && n < size - 1) out[n++] = *line++;
    out[n] = 0;
}

JNIEXPORT jint JF(rtLoadRouteFile)(JNIEnv *env, jclass c, jstring path, jint routeNo)
{
    char fn[VL_PATH], line[1024], f[RT_NAME], name[RT_NAME] = "";
    static rt_wp w[RT_MAX];
    int n = 0, cur = -1, found = 0;
    FILE *fp;
    vl_getstr(env, path, fn, sizeof fn);
    if (!(fp = fopen(fn, "r"))) return -1;
    while (fgets(line, sizeof line, fp)) {
        rt_field(line, 1, f, sizeof f);
        if (!strcmp(f, "R")) {
            if (++cur > routeNo) break;
            if (cur == routeNo) { found = 1; rt_field(line, 3, f, sizeof f); vl_cp_to_utf8(f, name, RT_NAME); }
        } else if (!strcmp(f, "W") && (cur < 0 ? 0 : cur) == routeNo && n < RT_MAX) {
            found = 1;
            rt_field(line, 5, f, sizeof f);
            vl_cp_to_utf8(f, w[n].name, RT_NAME);
            rt_field(line, 6, f, sizeof f); w[n].lat = atof(f);
            rt_field(line, 7, f, sizeof f); w[n].lon = atof(f);
            n++;
        }
    }
    fclose(fp);
    if (!found) return -1;
    vl_lock();
    memcpy(rt, w, n * sizeof(rt_wp));
    rt_n = n;
    rt_next = n + 1;
    strcpy(rt_name, name);
    vl_unlock();
    return n;
}

/* text for a file field: data codepage, no commas or line breaks */
static void rt_text(const char *utf8, char *out, int size)
{
    char *p;
    vl_utf8_to_cp(utf8, out, size);
    for (p = out; *p; p++) if (*p == ',' || *p == '\n' || *p == '\r') *p = ' ';
}

JNIEXPORT void JF(rtSaveRoute)(JNIEnv *env, jclass c, jstring path)
{
    char fn[VL_PATH], s[RT_NAME * 2];
    int i;
    FILE *fp;
    vl_getstr(env, path, fn, sizeof fn);
    if (!(fp = fopen(fn, "w"))) return;
    vl_lock();
    rt_text(rt_name, s, sizeof s);
    fprintf(fp, "H,VelreLia route file,1\nR,0,%s\n", s);
    for (i = 0; i < rt_n; i++) {
        rt_text(rt[i].name, s, sizeof s);
        fprintf(fp, "W,0,%d,0,%s,%.7f,%.7f\n", i + 1, s, rt[i].lat, rt[i].lon);
    }
    vl_unlock();
    fclose(fp);
}

/* ---------------------------------------------------------------------------------------------------------
 * Name search */

#define NS_NAME 256
typedef struct { char code[32], name[64]; } ns_type;
static FILE *ns_fp;
static long *ns_off, *ns_hit;          /* line offsets of the records; record numbers of the last search */
static int ns_n, ns_nhit, ns_ntype;
static ns_type *ns_types;
static char ns_name[NS_NAME], ns_tcode[32];
static double ns_lat, ns_lon;

static void ns_close(void)
{
    if (ns_fp) fclose(ns_fp);
    free(ns_off); free(ns_hit); free(ns_types);
    ns_fp = NULL; ns_off = ns_hit = NULL; ns_types = NULL;
    ns_n = ns_nhit = ns_ntype = 0;
    ns_name[0] = ns_tcode[0] = 0;
    ns_lat = ns_lon = 0;
}

JNIEXPORT void JF(nsCloseDatabase)(JNIEnv *env, jclass c)
{
    vl_lock(); ns_close(); vl_unlock();
}

/* reads the line at offset off; 1 if it has the four fields */
static int ns_read(long off, char *name, char *code, double *lat, double *lon)
{
    char line[1024], f[64];
    if (fseek(ns_fp, off, SEEK_SET) || !fgets(line, sizeof line, ns_fp)) return 0;
    rt_field(line, 1, name, NS_NAME);
    rt_field(line, 2, code, 32);
    rt_field(line, 3, f, sizeof f); *lat = atof(f);
    rt_field(line, 4, f, sizeof f); *lon = atof(f);
    return strchr(line, ',') != NULL;
}

JNIEXPORT jint JF(nsOpenDatabase)(JNIEnv *env, jclass c, jstring path)
{
    char fn[VL_PATH], line[1024], *dot;
    int cap = 0, tcap = 0;
    long off = 0;
    FILE *tp;
    vl_getstr(env, path, fn, sizeof fn - 8);
    vl_lock();
    ns_close();
    if (!(ns_fp = fopen(fn, "rb"))) { vl_unlock(); return -1; }
    while (fgets(line, sizeof line, ns_fp)) {
        if (strchr(line, ',')) {
            if (ns_n == cap) ns_off = realloc(ns_off, (cap = cap ? cap * 2 : 1024) * sizeof(long));
            ns_off[ns_n++] = off;
        }
        off = ftell(ns_fp);
    }
    dot = strrchr(fn, '.');
    strcpy(dot && !strchr(dot, '/') ? dot : fn + strlen(fn), ".types");
    if ((tp = fopen(fn, "r"))) {
        while (fgets(line, sizeof line, tp)) {
            if (!strchr(line, ',')) continue;
            if (ns_ntype == tcap) ns_types = realloc(ns_types, (tcap = tcap ? tcap * 2 : 16) * sizeof(ns_type));
            rt_field(line, 1, ns_types[ns_ntype].code, 32);
            rt_field(line, 2, ns_types[ns_ntype].name, 64);
            ns_ntype++;
        }
        fclose(tp);
    }
    int n = ns_n;
    vl_unlock();
    return n;
}

static int ns_lower(int ch) { return ch >= 'A' && ch <= 'Z' ? ch + 32 : ch; }

/* case-insensitive (ASCII letters) match of t in s: at the start only when left is set, else anywhere */
static int ns_match(const char *s, const char *t, int left)
{
    const char *p, *q;
    for (; *s; s++) {
        for (p = s, q = t; *q && ns_lower((unsigned char)*p) == ns_lower((unsigned char)*q); p++, q++) ;
        if (!*q) return 1;
        if (left) return 0;
    }
    return !*t;
}

JNIEXPORT jint JF(nsSearch)(JNIEnv *env, jclass c, jstring text, jboolean spell, jboolean left)
{
    char t[NS_NAME], name[NS_NAME], code[32];
    double la, lo;
    int i;
    vl_getstr(env, text, t, sizeof t);
    vl_lock();
    ns_nhit = 0;
    if (!ns_fp) { vl_unlock(); return -1; }
    free(ns_hit);
    ns_hit = malloc((ns_n + 1) * sizeof(long));
    for (i = 0; i < ns_n; i++)
        if (ns_read(ns_off[i], name, code, &la, &lo) && ns_match(name, t, left)) ns_hit[ns_nhit++] = i;
    int n = ns_nhit;
    vl_unlock();
    return n;
}

static void ns_load(int i)
{
    ns_name[0] = ns_tcode[0] = 0;
    ns_lat = ns_lon = 0;
    if (ns_fp && i >= 0 && i < ns_n) ns_read(ns_off[i], ns_name, ns_tcode, &ns_lat, &ns_lon);
}

JNIEXPORT void JF(nsLoadRecord)(JNIEnv *env, jclass c, jint i)
{
    vl_lock(); ns_load(i); vl_unlock();
}

JNIEXPORT void JF(nsLoadSearchRecord)(JNIEnv *env, jclass c, jint i)
{
    vl_lock(); ns_load(i >= 0 && i < ns_nhit ? (int)ns_hit[i] : -1); vl_unlock();
}

JNIEXPORT jstring JF(nsGetName)(JNIEnv *env, jclass c)
{
    char s[NS_NAME];
    vl_lock(); strcpy(s, ns_name); vl_unlock();
    return vl_newstr(env, s);
}

JNIEXPORT jstring JF(nsGetType)(JNIEnv *env, jclass c)
{
    char s[64];
    int i;
    vl_lock();
    snprintf(s, sizeof s, "%s", ns_tcode);
    for (i = 0; i < ns_ntype; i++)
        if (!strcmp(ns_types[i].code, ns_tcode)) { strcpy(s, ns_types[i].name); break; }
    vl_unlock();
    return vl_newstr(env, s);
}

JNIEXPORT jdouble JF(nsGetLat)(JNIEnv *env, jclass c) { vl_lock(); double v = ns_lat; vl_unlock(); return v; }
JNIEXPORT jdouble JF(nsGetLon)(JNIEnv *env, jclass c) { vl_lock(); double v = ns_lon; vl_unlock(); return v; }
