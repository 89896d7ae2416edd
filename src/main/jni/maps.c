/* maps.c: the open map, read from a .map text calibration (line 2 the title, line 3 the image file,
 * line 5 the datum, then "Map Projection,<name>", "Projection Setup,<lat0>,<lon0>,<k0>,<FE>,<FN>",
 * "PointNN,xy,<x>,<y>,in,deg,<lat d>,<lat m>,<N|S>,<lon d>,<lon m>,<E|W>,grid,<zone>,<E>,<N>,<N|S>" lines and
 * "IWH,Map Image Width/Height,<w>,<h>"); pixel <-> lat/lon, WGS 84 <-> map datum, the map index
 * System Files/map.idx1 and the searches over it. The image is only measured here: Global.GetImageBmp decodes it. */
#include "velrelia.h"
#include <ctype.h>
#include <dirent.h>
#include <strings.h>
#include <sys/stat.h>

typedef struct {
    char path[VL_PATH], title[256];
    int w, h, datum, proj;              /* proj: 0 lat/lon, 1 Mercator, 2 Transverse Mercator */
    double lat0, lon0, k0, P[6], mpp;   /* projected E = P0 + P1 x + P2 y, N = P3 + P4 x + P5 y */
} Map;

static Map cur;                         /* cur.w == 0: no map open */

static double dlon(double d)
{
    d = fmod(d + 180, 360);
    return d < 0 ? d + 180 : d - 180;
}

static void proj(const Map *m, double lat, double lon, double *e, double *n)
{
    double a, f, ec, s;
    if (m->proj == 0) { *e = lon; *n = lat; return; }
    if (m->proj == 2) { vl_tm_fwd(m->datum, m->lat0, m->lon0, m->k0, lat, lon, e, n); return; }
    vl_datum_ellipsoid(m->datum, &a, &f);
    ec = sqrt(f * (2 - f));
    s = sin((lat > 89.99 ? 89.99 : lat < -89.99 ? -89.99 : lat) * VL_RAD);
    *e = a * dlon(lon - m->lon0) * VL_RAD;
    *n = a * (atanh(s) - ec * atanh(ec * s));
}

static void unproj(const Map *m, double e, double n, double *lat, double *lon)
{
    double a, f, ec, s = 0;
    if (m->proj == 0) { *lat = n; *lon = e; return; }
    if (m->proj == 2) { vl_tm_inv(m->datum, m->lat0, m->lon0, m->k0, e, n, lat, lon); return; }
    vl_datum_ellipsoid(m->datum, &a, &f);
    ec = sqrt(f * (2 - f));
    for (int i = 0; i < 8; i++) s = tanh(n / a + ec * atanh(ec * s));
    *lat = asin(s) / VL_RAD;
    *lon = m->lon0 + e / a / VL_RAD;
}

static void ll2xy(const Map *m, double lat, double lon, double *x, double *y)
{
    const double *P = m->P;
    double e, n, d = P[1] * P[5] - P[2] * P[4];
    proj(m, lat, lon, &e, &n);
    e -= P[0];
    n -= P[3];
    *x = (P[5] * e - P[2] * n) / d;
    *y = (P[1] * n - P[4] * e) / d;
}

static void xy2ll(const Map *m, double x, double y, double *lat, double *lon)
{
    const double *P = m->P;
    unproj(m, P[0] + P[1] * x + P[2] * y, P[3] + P[4] * x + P[5] * y, lat, lon);
}

/* the image's pixel size from its header (PNG, BMP, JPEG); -1 when the file is missing, 0 unknown */
static int image_size(const char *p, int *w, int *h)
{
    unsigned char b[26];
    FILE *f = fopen(p, "rb");
    int ok = 0, c, m;
    if (!f) return -1;
    size_t n = fread(b, 1, sizeof b, f);
    if (n >= 24 && !memcmp(b, "\x89PNG", 4)) {
        *w = b[16] << 24 | b[17] << 16 | b[18] << 8 | b[19];
        *h = b[20] << 24 | b[21] << 16 | b[22] << 8 | b[23];
        ok = 1;
    } else if (n >= 26 && b[0] == 'B' && b[1] == 'M') {
        *w = (int)(b[18] | b[19] << 8 | b[20] << 16 | (unsigned)b[21] << 24);
        *h = abs((int)(b[22] | b[23] << 8 | b[24] << 16 | (unsigned)b[25] << 24));
        ok = 1;
    } else if (n >= 4 && b[0] == 0xFF && b[1] == 0xD8) {
        fseek(f, 2, SEEK_SET);
        while (!ok && (c = fgetc(f)) == 0xFF) {
            while ((m = fgetc(f)) == 0xFF) ;
            if (m == EOF || m == 0xD9 || m == 0xDA) break;
            if (m == 0x01 || (m >= 0xD0 && m <= 0xD7)) continue;
            int len = fgetc(f) << 8;
            len |= fgetc(f);
            if (m >= 0xC0 && m <= 0xCF && m != 0xC4 && m != 0xC8 && m != 0xCC) {
                unsigned char s[5];
                if (fread(s, 1, 5, f) == 5) { *h = s[1] << 8 | s[2]; *w = s[3] << 8 | s[4]; ok = 1; }
                break;
            }
            if (len < 2 || fseek(f, len - 2, SEEK_CUR)) break;
        }
    }
    fclose(f);
    return ok && *w > 0 && *h > 0;
}

/* a comma-separated line into trimmed fields */
static int split(char *s, char **f, int max)
{
    int n = 0;
    while (n < max) {
        f[n++] = s;
        if (!(s = strchr(s, ','))) break;
        *s++ = 0;
    }
    for (int i = 0; i < n; i++) {
        char *p = f[i], *e;
        while (*p == ' ' || *p == '\t') p++;
        for (e = p + strlen(p); e > p && (e[-1] == ' ' || e[-1] == '\t'); ) *--e = 0;
        f[i] = p;
    }
    return n;
}

static double num(const char *s, int *ok)
{
    char *e;
    double v = vl_strtod(s, &e);
    if (*s && (e == s || *e)) *ok = 0;
    return v;
}

/* the least-squares affine fit pixel -> projected over n points (2 points: north up, no rotation) */
static int fit(int n, const double *x, const double *y, const double *e, const double *nn, double *P)
{
    if (n >= 3) {
        double S[3][3] = {{0}}, be[3] = {0}, bn[3] = {0};
        for (int i = 0; i < n; i++) {
            double v[3] = {1, x[i], y[i]};
            for (int j = 0; j < 3; j++) {
                for (int k = 0; k < 3; k++) S[j][k] += v[j] * v[k];
                be[j] += v[j] * e[i];
                bn[j] += v[j] * nn[i];
            }
        }
#define DET(a, b, c) (a[0] * (b[1] * c[2] - b[2] * c[1]) - a[1] * (b[0] * c[2] - b[2] * c[0]) + a[2] * (b[0] * c[1] - b[1] * c[0]))
        double d = DET(S[0], S[1], S[2]);
        if (fabs(d) > 1e-9 * S[0][0] * S[1][1] * S[2][2]) {
            for (int j = 0; j < 3; j++) {       /* Cramer: column j replaced (S is symmetric) */
                double T[3][3], U[3][3];
                for (int r = 0; r < 3; r++)
                    for (int k = 0; k < 3; k++) {
                        T[r][k] = k == j ? be[r] : S[r][k];
                        U[r][k] = k == j ? bn[r] : S[r][k];
                    }
                P[j] = DET(T[0], T[1], T[2]) / d;
                P[3 + j] = DET(U[0], U[1], U[2]) / d;
            }
            return P[1] * P[5] - P[2] * P[4] != 0;
        }
    }
    int a = 0, b = 0, c = 0, g = 0;
    for (int i = 1; i < n; i++) {
        if (x[i] < x[a]) a = i;
        if (x[i] > x[b]) b = i;
        if (y[i] < y[c]) c = i;
        if (y[i] > y[g]) g = i;
    }
    if (n < 2 || x[a] == x[b] || y[c] == y[g]) return 0;
    P[1] = (e[b] - e[a]) / (x[b] - x[a]);
    P[0] = e[a] - P[1] * x[a];
    P[5] = (nn[g] - nn[c]) / (y[g] - y[c]);
    P[3] = nn[c] - P[5] * y[c];
    P[2] = P[4] = 0;
    return P[1] * P[5] != 0;
}

#define MAXP 64

/* read a .map; 0 when it does not parse, its datum or projection is unknown, or its image is missing */
static int map_load(const char *path, Map *m)
{
    char line[1024], img[VL_PATH] = "", ipath[VL_PATH], *f[24];
    double px[MAXP], py[MAXP], pe[MAXP], pn[MAXP], fe = 0, fn = 0;
    int np = 0, grid[MAXP], gs[MAXP], zone = 0, ln = 0, ok = 1, iw = 0, ih = 0;
    FILE *fp = fopen(path, "r");
    memset(m, 0, sizeof *m);
    if (!fp) return 0;
    m->datum = m->proj = -1;
    m->k0 = 1;
    while (fgets(line, sizeof line, fp)) {
        line[strcspn(line, "\r\n")] = 0;
        if (++ln == 2) vl_cp_to_utf8(line, m->title, sizeof m->title);
        if (ln == 3) snprintf(img, sizeof img, "%s", line);
        int n = split(line, f, 24);
        if (ln == 5) m->datum = vl_datum_find(f[0]);
        if (!strcasecmp(f[0], "Map Projection") && n > 1) {
            m->proj = strstr(f[1], "UTM") ? 3 : strstr(f[1], "Transverse Mercator") ? 2 : !strcmp(f[1], "Mercator") ? 1
                    : !strcmp(f[1], "Latitude/Longitude") ? 0 : -1;
        } else if (!strcasecmp(f[0], "Projection Setup") && n >= 6 && *f[1]) {
            m->lat0 = num(f[1], &ok); m->lon0 = num(f[2], &ok); m->k0 = num(f[3], &ok);
            fe = num(f[4], &ok); fn = num(f[5], &ok);
            if (m->k0 == 0) m->k0 = 1;
        } else if (!strcasecmp(f[0], "IWH") && n >= 4) {
            iw = (int)num(f[2], &ok); ih = (int)num(f[3], &ok);
        } else if (!strncasecmp(f[0], "Point", 5) && n >= 17 && *f[2] && *f[3] && np < MAXP) {
            px[np] = num(f[2], &ok);
            py[np] = num(f[3], &ok);
            if (*f[6] && *f[9]) {
                pn[np] = (num(f[6], &ok) + num(f[7], &ok) / 60) * (toupper((unsigned char)*f[8]) == 'S' ? -1 : 1);
                pe[np] = (num(f[9], &ok) + num(f[10], &ok) / 60) * (toupper((unsigned char)*f[11]) == 'W' ? -1 : 1);
                grid[np++] = 0;
            } else if (*f[14] && *f[15]) {
                if (*f[13]) zone = (int)num(f[13], &ok);
                pe[np] = num(f[14], &ok);
                pn[np] = num(f[15], &ok);
                gs[np] = toupper((unsigned char)*f[16]) == 'S';
                grid[np++] = 1;
            }
        }
    }
    fclose(fp);
    if (!ok || ln < 5 || m->datum < 0 || m->proj < 0 || np < 2) return 0;
    if (m->proj == 3) {                 /* UTM: the zone of the grid points, else of the points' longitude */
        if (!zone) {
            double s = 0;
            for (int i = 0; i < np; i++) s += pe[i];
            zone = (int)floor((dlon(s / np) + 180) / 6) + 1;
        }
        if (zone < 1 || zone > 60) return 0;
        m->proj = 2; m->lat0 = 0; m->lon0 = zone * 6 - 183; m->k0 = 0.9996; fe = 500000; fn = 0;
    }
    for (int i = 0; i < np; i++) {
        if (!grid[i]) proj(m, pn[i], pe[i], &pe[i], &pn[i]);
        else if (m->proj != 2) return 0;
        else { pe[i] -= fe; pn[i] -= fn + (gs[i] ? 10000000 : 0); }
    }
    if (!fit(np, px, py, pe, pn, m->P)) return 0;
    /* the image: as named if that exists, else its file name beside the .map */
    const char *base = img + strlen(img);
    while (base > img && base[-1] != '/' && base[-1] != '\\') base--;
    const char *sl = strrchr(path, '/');
    int r = img[0] == '/' ? image_size(img, &m->w, &m->h) : -1;
    if (r < 0 && *base) {
        snprintf(ipath, sizeof ipath, "%.*s%s", sl ? (int)(sl - path + 1) : 0, path, base);
        r = image_size(ipath, &m->w, &m->h);
    }
    if (r < 0) return 0;
    if (r == 0) { m->w = iw; m->h = ih; }
    if (m->w <= 0 || m->h <= 0) return 0;
    snprintf(m->path, sizeof m->path, "%s", path);
    double la1, lo1, la2, lo2;
    xy2ll(m, m->w / 2.0 - 50, m->h / 2.0, &la1, &lo1);
    xy2ll(m, m->w / 2.0 + 50, m->h / 2.0, &la2, &lo2);
    m->mpp = vl_distance_m(la1, lo1, la2, lo2) / 100;
    return m->mpp > 0;
}

/* hooks for the other areas */
int vl_map_datum(void)
{
    vl_lock();
    int d = cur.w ? cur.datum : 0;
    vl_unlock();
    return d;
}

int vl_map_ll2xy(double lat, double lon, double *x, double *y)
{
    vl_lock();
    int r = cur.w != 0;
    if (r) ll2xy(&cur, lat, lon, x, y);
    else *x = *y = 0;
    vl_unlock();
    return r;
}

int vl_map_xy2ll(double x, double y, double *lat, double *lon)
{
    vl_lock();
    int r = cur.w != 0;
    if (r) xy2ll(&cur, x, y, lat, lon);
    else *lat = *lon = 0;
    vl_unlock();
    return r;
}

void vl_wgs84_to_map(double *lat, double *lon) { vl_wgs84_to_datum(vl_map_datum(), lat, lon); }
void vl_map_to_wgs84(double *lat, double *lon) { vl_datum_to_wgs84(vl_map_datum(), lat, lon); }

/* opening and measuring */
JNIEXPORT jint JF(getTrack)(JNIEnv *env, jclass c, jstring s)
{
    char p[VL_PATH];
    Map m;
    vl_getstr(env, s, p, sizeof p);
    int ok = map_load(p, &m);
    vl_lock();
    if (ok) cur = m;
    else memset(&cur, 0, sizeof cur);
    vl_unlock();
    return ok;
}

JNIEXPORT void JF(CloseOZF)(JNIEnv *env, jclass c)
{
    vl_lock();
    memset(&cur, 0, sizeof cur);
    vl_unlock();
}

JNIEXPORT jint JF(GetImageWidth)(JNIEnv *env, jclass c) { return cur.w; }
JNIEXPORT jint JF(GetImageHeight)(JNIEnv *env, jclass c) { return cur.h; }

JNIEXPORT jstring JF(getMapName)(JNIEnv *env, jclass c)
{
    char b[VL_PATH];
    vl_lock();
    const char *sl = strrchr(cur.path, '/');
    snprintf(b, sizeof b, "%s", cur.title[0] ? cur.title : sl ? sl + 1 : cur.path);
    vl_unlock();
    return vl_newstr(env, b);
}

JNIEXPORT jdouble JF(getMapScaleX)(JNIEnv *env, jclass c) { return cur.w ? cur.mpp : 1; }

/* the zoom levels (percent, descending) that leave the whole image at least 256 pixels across */
JNIEXPORT jint JF(OzfGetScales)(JNIEnv *env, jclass c, jobject buf)
{
    static const float lv[] = {33.333333f, 25, 20, 10, 5, 2.5f, 1};
    float *f = (*env)->GetDirectBufferAddress(env, buf);
    jlong cap = (*env)->GetDirectBufferCapacity(env, buf);
    int n = 0, big = cur.w > cur.h ? cur.w : cur.h;
    if (!f || cap < 2) return 0;
    for (int i = 0; i < 7 && n + 2 < cap; i++)
        if (lv[i] / 100 * big >= 256) f[1 + n++] = lv[i];
    f[0] = (float)(n - 1);
    f[n + 1] = 0;
    return n;
}

JNIEXPORT jint JF(LatLon2x)(JNIEnv *env, jclass c, jdouble lat, jdouble lon)
{
    double x, y;
    vl_map_ll2xy(lat, lon, &x, &y);
    return (jint)floor(fmax(-2e9, fmin(2e9, x)) + 0.5);
}

JNIEXPORT jint JF(LatLon2y)(JNIEnv *env, jclass c, jdouble lat, jdouble lon)
{
    double x, y;
    vl_map_ll2xy(lat, lon, &x, &y);
    return (jint)floor(fmax(-2e9, fmin(2e9, y)) + 0.5);
}

JNIEXPORT jdouble JF(xy2Lat)(JNIEnv *env, jclass c, jint x, jint y)
{
    double lat, lon;
    vl_map_xy2ll(x, y, &lat, &lon);
    return lat;
}

JNIEXPORT jdouble JF(xy2Lon)(JNIEnv *env, jclass c, jint x, jint y)
{
    double lat, lon;
    vl_map_xy2ll(x, y, &lat, &lon);
    return lon;
}

JNIEXPORT jdouble JF(latWGS842Map)(JNIEnv *env, jclass c, jdouble lat, jdouble lon) { vl_wgs84_to_map(&lat, &lon); return lat; }
JNIEXPORT jdouble JF(lonWGS842Map)(JNIEnv *env, jclass c, jdouble lat, jdouble lon) { vl_wgs84_to_map(&lat, &lon); return lon; }
JNIEXPORT jdouble JF(latMap2WGS84)(JNIEnv *env, jclass c, jdouble lat, jdouble lon) { vl_map_to_wgs84(&lat, &lon); return lat; }
JNIEXPORT jdouble JF(lonMap2WGS84)(JNIEnv *env, jclass c, jdouble lat, jdouble lon) { vl_map_to_wgs84(&lat, &lon); return lon; }

/* the true bearing of the map's up direction at a pixel (mode 0), plus the screen rotation (mode 1) */
JNIEXPORT jdouble JF(GetMapVerticleAngle)(JNIEnv *env, jclass c, jint x, jint y, jint mode, jint rot)
{
    double g = 0, la1, lo1, la2, lo2;
    if (vl_map_xy2ll(x, y, &la1, &lo1) && vl_map_xy2ll(x, y - 100, &la2, &lo2)) {
        g = vl_bearing(la1, lo1, la2, lo2);
        if (g > 180) g -= 360;
    }
    if (mode == 1) g = fmod(g + 720 - rot, 360);
    return g;
}

/* the index: one line a map, "<m per pixel> <lat lon of the 4 image corners, WGS 84> <path>" */
typedef struct { double mpp, c[8]; char *path; } Ent;
static Ent *idx;
static int nidx, idx_ok;
static char idx_from[VL_PATH + 32];     /* the index file idx was read from */
static char **found;
static int nfound;

static void idx_file(char *b, int size) { snprintf(b, size, "%s/System Files/map.idx1", vl_app_path); }

static void idx_free(void)
{
    for (int i = 0; i < nidx; i++) free(idx[i].path);
    free(idx);
    idx = NULL;
    nidx = idx_ok = 0;
}

/* (locked) the index, read again after each change and when the app folder moves */
static void idx_load(void)
{
    char fn[VL_PATH + 32], line[VL_PATH + 256];
    idx_file(fn, sizeof fn);
    if (idx_ok && !strcmp(fn, idx_from)) return;
    idx_free();
    idx_ok = 1;
    strcpy(idx_from, fn);
    FILE *f = fopen(fn, "r");
    if (!f) return;
    while (fgets(line, sizeof line, f)) {
        Ent e;
        char *p = line, *q;
        int ok = 1;
        line[strcspn(line, "\r\n")] = 0;
        for (int i = 0; i < 9 && ok; i++, p = q) {
            double v = vl_strtod(p, &q);
            ok = q != p;
            if (i) e.c[i - 1] = v; else e.mpp = v;
        }
        if (!ok || *p++ != ' ' || !*p) continue;
        Ent *n = realloc(idx, (nidx + 1) * sizeof *idx);
        if (!n) break;
        idx = n;
        e.path = strdup(p);
        if (e.path) idx[nidx++] = e;
    }
    fclose(f);
}

static int idx_add(FILE *out, const char *path)
{
    Map m;
    char b[40];
    if (!map_load(path, &m)) return 0;
    vl_fmt(b, sizeof b, "%.6f", m.mpp);
    fputs(b, out);
    for (int i = 0; i < 4; i++) {
        double la, lo;
        xy2ll(&m, i == 1 || i == 2 ? m.w : 0, i >= 2 ? m.h : 0, &la, &lo);
        vl_datum_to_wgs84(m.datum, &la, &lo);
        vl_fmt(b, sizeof b, " %.7f", la);
        fputs(b, out);
        vl_fmt(b, sizeof b, " %.7f", lo);
        fputs(b, out);
    }
    fprintf(out, " %s\n", path);
    return 1;
}

static void idx_dir(FILE *out, const char *dir, int depth)
{
    DIR *d = opendir(dir);
    struct dirent *e;
    char p[VL_PATH];
    struct stat st;
    if (!d) return;
    while ((e = readdir(d))) {
        size_t l = strlen(e->d_name);
        if (e->d_name[0] == '.' || snprintf(p, sizeof p, "%s/%s", dir, e->d_name) >= (int)sizeof p || stat(p, &st)) continue;
        if (S_ISDIR(st.st_mode) && depth < 16) idx_dir(out, p, depth + 1);
        else if (S_ISREG(st.st_mode) && l > 4 && !strcasecmp(e->d_name + l - 4, ".map")) idx_add(out, p);
    }
    closedir(d);
}

/* add the .map files under a folder (recursive, mode 2) or one .map (mode 1) to the index */
static jboolean idx_build(JNIEnv *env, jstring s, int folder)
{
    char p[VL_PATH], fn[VL_PATH + 32];
    vl_getstr(env, s, p, sizeof p);
    while (folder && strlen(p) > 1 && p[strlen(p) - 1] == '/') p[strlen(p) - 1] = 0;
    idx_file(fn, sizeof fn);
    FILE *out = fopen(fn, "a");
    if (!out) return JNI_FALSE;
    int ok = 1;
    if (folder) idx_dir(out, p, 0);
    else ok = idx_add(out, p);
    fclose(out);
    vl_lock();
    idx_ok = 0;
    vl_unlock();
    return ok ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jboolean JF(CreateMapIndexes2)(JNIEnv *env, jclass c, jstring s) { return idx_build(env, s, 1); }
JNIEXPORT jboolean JF(CreateMapIndexes)(JNIEnv *env, jclass c, jstring s) { return idx_build(env, s, 0); }

/* does an index entry's corner polygon hold the WGS 84 point */
static int covers(const Ent *e, double lat, double lon)
{
    int in = 0;
    for (int i = 0, j = 3; i < 4; j = i++) {
        double yi = e->c[2 * i], xi = e->c[2 * i + 1], yj = e->c[2 * j], xj = e->c[2 * j + 1];
        if ((yi > lat) != (yj > lat) && lon < xi + (lat - yi) * (xj - xi) / (yj - yi)) in = !in;
    }
    return in;
}

/* (locked) does the open map hold the WGS 84 point */
static int cur_covers(double lat, double lon)
{
    double x, y;
    if (!cur.w) return 0;
    vl_wgs84_to_datum(cur.datum, &lat, &lon);
    ll2xy(&cur, lat, lon, &x, &y);
    return x >= 0 && y >= 0 && x < cur.w && y < cur.h;
}

/* (locked) among the indexed maps other than the open one that cover the WGS 84 point: how 0 the most
 * detailed, 4 the next more detailed than the open map, 5 the next less detailed, 7 the nearest in scale */
static const Ent *pick(double lat, double lon, int how)
{
    const Ent *best = NULL;
    double cm = cur.w ? cur.mpp : 0, key = 0;
    idx_load();
    for (int i = 0; i < nidx; i++) {
        const Ent *e = &idx[i];
        double k;
        if (!strcmp(e->path, cur.path) || !covers(e, lat, lon)) continue;
        if (how == 4) { if (cm && e->mpp >= cm * (1 - 1e-6)) continue; k = -e->mpp; }
        else if (how == 5) { if (e->mpp <= cm * (1 + 1e-6)) continue; k = e->mpp; }
        else if (how == 7 && cm) k = fabs(log(e->mpp / cm));
        else k = e->mpp;
        if (!best || k < key) { best = e; key = k; }
    }
    return best;
}

static jstring pick_str(JNIEnv *env, const Ent *e)
{
    char b[VL_PATH];
    snprintf(b, sizeof b, "%s", e ? e->path : "");
    vl_unlock();
    return vl_newstr(env, b);
}

JNIEXPORT jint JF(FindMaps)(JNIEnv *env, jclass c, jdouble lat, jdouble lon)
{
    char b[40];
    vl_map_to_wgs84(&lat, &lon);
    vl_lock();
    for (int i = 0; i < nfound; i++) free(found[i]);
    free(found);
    found = NULL;
    nfound = 0;
    idx_load();
    if (nidx) found = calloc(nidx, sizeof *found);
    for (int i = 0; found && i < nidx; i++) {
        if (!covers(&idx[i], lat, lon)) continue;
        vl_fmt(b, sizeof b, "%.2f", idx[i].mpp);
        size_t l = strlen(idx[i].path) + strlen(b) + 2;
        if ((found[nfound] = malloc(l))) snprintf(found[nfound++], l, "%s*%s", idx[i].path, b);
    }
    int n = nfound;
    vl_unlock();
    return n;
}

JNIEXPORT jstring JF(getFindMaps)(JNIEnv *env, jclass c, jint j)
{
    char b[VL_PATH + 40] = "";
    vl_lock();
    if (j >= 0 && j < nfound) snprintf(b, sizeof b, "%s", found[j]);
    vl_unlock();
    return vl_newstr(env, b);
}

JNIEXPORT jint JF(freeFindMaps)(JNIEnv *env, jclass c)
{
    vl_lock();
    for (int i = 0; i < nfound; i++) free(found[i]);
    free(found);
    found = NULL;
    nfound = 0;
    vl_unlock();
    return 0;
}

JNIEXPORT jstring JF(SearchMaps)(JNIEnv *env, jclass c, jint mode, jdouble lat, jdouble lon)
{
    vl_lock();
    return pick_str(env, mode == 4 || mode == 5 ? pick(lat, lon, mode) : NULL);
}

/* while tracking (change false): a map for the point only once the open map no longer holds it, the one
 * nearest in scale; on a jump (true): the most detailed map there when it beats the open one */
JNIEXPORT jstring JF(mmCheck4NewMap)(JNIEnv *env, jclass c, jdouble lat, jdouble lon, jboolean change)
{
    vl_lock();
    int in = cur_covers(lat, lon);
    const Ent *e = NULL;
    if (!change && !in) e = pick(lat, lon, 7);
    if (change && (e = pick(lat, lon, 0)) && in && e->mpp >= cur.mpp * (1 - 1e-6)) e = NULL;
    return pick_str(env, e);
}

JNIEXPORT jstring JF(mmCheck4BestMap)(JNIEnv *env, jclass c, jdouble lat, jdouble lon)
{
    vl_lock();
    const Ent *e = pick(lat, lon, 0);
    if (e && cur.w && e->mpp >= cur.mpp * (1 - 1e-6)) e = NULL;
    return pick_str(env, e);
}

/* Global.GetImageBmp decodes the map image through the platform, so the loading tile is not kept and no tiles
 * are ever loaded here. */
JNIEXPORT void JF(SetLoadTile)(JNIEnv *env, jclass c, jobject buf) {}
JNIEXPORT void JF(LoadWp3)(JNIEnv *env, jclass c, jobject buf, jint right, jint lon, jint lat, jint datum,
                           jdouble m2xkm, jint width, jint height, jint mapNumber) {}
JNIEXPORT jdouble JF(LoadWp2)(JNIEnv *env, jclass c, jint w0) { return 0; }
JNIEXPORT jboolean JF(LoadMapTiles)(JNIEnv *env, jclass c, jint w0, jint w1, jint w2, jint w3, jint xn, jint yn)
{ return JNI_FALSE; }
