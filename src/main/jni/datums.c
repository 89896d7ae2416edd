/* datums.c: the datum table, Molodensky shifts, Transverse Mercator / UTM / MGRS, the display datum
 * and the position text. Datum numbers inside the library index the table (0 = WGS 84); the numbers
 * Java sees (GetDatumString, Set/GetDisplayDatum, lat/lonMap2datum, lat/lonDatum2Map) are table index + 1,
 * and 0 there means "the datum of the loaded map". */
#include "velrelia.h"
#include <ctype.h>
#include <strings.h>

/* name, ellipsoid a and 1/f, shift to WGS 84 in metres (3-parameter, mean values) */
static const struct { const char *name; double a, rf, dx, dy, dz; } D[] = {
    {"WGS 84", 6378137.0, 298.257223563, 0, 0, 0},
    {"WGS 72", 6378135.0, 298.26, 0, 0, 4.5},
    {"NAD83", 6378137.0, 298.257222101, 0, 0, 0},
    {"NAD27 CONUS", 6378206.4, 294.9786982, -8, 160, 176},
    {"European 1950", 6378388.0, 297.0, -87, -98, -121},
    {"European 1979", 6378388.0, 297.0, -86, -98, -119},
    {"Ord Srvy Grt Britn", 6377563.396, 299.3249646, 375, -111, 431},
    {"Ireland 1965", 6377340.189, 299.3249646, 506, -122, 611},
    {"Potsdam Rauenberg DHDN", 6377397.155, 299.1528128, 587, 16, 393},
    {"CH-1903", 6377397.155, 299.1528128, 674, 15, 405},
    {"NTF France", 6378249.2, 293.4660213, -168, -60, 320},
    {"Rome 1940", 6378388.0, 297.0, -225, -65, 9},
    {"Pulkovo 1942", 6378245.0, 298.3, 28, -130, -95},
    {"Tokyo", 6377397.155, 299.1528128, -148, 507, 685},
    {"Hong Kong 1963", 6378388.0, 297.0, -156, -271, -189},
    {"Indian Thailand", 6377276.345, 300.8017, 209, 818, 290},
    {"Luzon Philippines", 6378206.4, 294.9786982, -133, -77, -51},
    {"Australian Geod '66", 6378160.0, 298.25, -133, -48, 148},
    {"Australian Geod '84", 6378160.0, 298.25, -134, -48, 149},
    {"GDA94", 6378137.0, 298.257222101, 0, 0, 0},
    {"Geodetic Datum '49", 6378388.0, 297.0, 84, -22, 209},
    {"Old Hawaiian", 6378206.4, 294.9786982, 61, -285, -181},
    {"South American 1969", 6378160.0, 298.25, -57, 1, -41},
    {"Arc 1950", 6378249.145, 293.465, -143, -90, -294},
    {"Cape", 6378249.145, 293.465, -136, -108, -292},
};
#define ND ((int)(sizeof D / sizeof D[0]))

static int disp;    /* display datum setting as Java numbers it */

int vl_datum_find(const char *name)
{
    for (int i = 0; i < ND; i++)
        if (!strcasecmp(name, D[i].name)) return i;
    return -1;
}

void vl_datum_ellipsoid(int d, double *a, double *f)
{
    if (d < 0 || d >= ND) d = 0;
    *a = D[d].a;
    *f = 1 / D[d].rf;
}

double vl_strtod(const char *s, char **end)
{
    const char *p = s, *q;
    double v = 0, sc = 1, sg = 1;
    while (*p == ' ' || *p == '\t') p++;
    if (*p == '-' || *p == '+') sg = *p++ == '-' ? -1 : 1;
    q = p;
    while (isdigit((unsigned char)*p)) v = v * 10 + (*p++ - '0');
    if (*p == '.') for (p++; isdigit((unsigned char)*p); p++) v += (*p - '0') * (sc /= 10);
    if (p == q || (p == q + 1 && *q == '.')) p = s;   /* no digits: nothing read */
    else if ((*p == 'e' || *p == 'E') && (isdigit((unsigned char)p[1]) || ((p[1] == '-' || p[1] == '+') && isdigit((unsigned char)p[2])))) {
        char *e;
        long x = strtol(p + 1, &e, 10);
        v *= pow(10, (double)x);
        p = e;
    }
    if (end) *end = (char *)p;
    return p == s ? 0 : sg * v;
}

void vl_fmt(char *buf, int size, const char *fmt, double v)
{
    snprintf(buf, size, fmt, v);
    for (char *p = buf; *p; p++)
        if (*p == ',') *p = '.';
}

/* standard Molodensky from datum d's ellipsoid to WGS 84 (h = 0) */
static void to84(int d, double *lat, double *lon)
{
    double a = D[d].a, f = 1 / D[d].rf, da = D[0].a - a, df = 1 / D[0].rf - f;
    double p = *lat * VL_RAD, l = *lon * VL_RAD, sp = sin(p), cp = cos(p), sl = sin(l), cl = cos(l);
    double e2 = f * (2 - f), w = 1 - e2 * sp * sp, rn = a / sqrt(w), rm = a * (1 - e2) / (w * sqrt(w));
    double dp = (-D[d].dx * sp * cl - D[d].dy * sp * sl + D[d].dz * cp + da * rn * e2 * sp * cp / a
                 + df * (rm / (1 - f) + rn * (1 - f)) * sp * cp) / rm;
    *lat += dp / VL_RAD;
    if (fabs(cp) > 1e-12) *lon += (-D[d].dx * sl + D[d].dy * cl) / (rn * cp) / VL_RAD;
}

void vl_datum_to_wgs84(int d, double *lat, double *lon)
{
    if (d <= 0 || d >= ND || *lat == -777 || *lon == -777) return;
    to84(d, lat, lon);
}

/* the inverse of to84, solved by fixed-point steps (the shift is small and smooth) */
void vl_wgs84_to_datum(int d, double *lat, double *lon)
{
    if (d <= 0 || d >= ND || *lat == -777 || *lon == -777) return;
    double la = *lat, lo = *lon;
    for (int i = 0; i < 4; i++) {
        double a = la, o = lo;
        to84(d, &a, &o);
        la -= a - *lat;
        lo -= o - *lon;
    }
    *lat = la;
    *lon = lo;
}

/* Transverse Mercator, Krüger series to n^3 (sub-millimetre within a UTM zone) */
typedef struct { double n, A, al[3], be[3], de[3], c; } Kr;

static void kr(int d, double k0, Kr *k)
{
    double a, f;
    vl_datum_ellipsoid(d, &a, &f);
    double n = f / (2 - f), n2 = n * n, n3 = n2 * n;
    k->n = n;
    k->A = k0 * a / (1 + n) * (1 + n2 / 4 + n2 * n2 / 64);
    k->al[0] = n / 2 - 2 * n2 / 3 + 5 * n3 / 16; k->al[1] = 13 * n2 / 48 - 3 * n3 / 5; k->al[2] = 61 * n3 / 240;
    k->be[0] = n / 2 - 2 * n2 / 3 + 37 * n3 / 96; k->be[1] = n2 / 48 + n3 / 15; k->be[2] = 17 * n3 / 480;
    k->de[0] = 2 * n - 2 * n2 / 3 - 2 * n3; k->de[1] = 7 * n2 / 3 - 8 * n3 / 5; k->de[2] = 56 * n3 / 15;
    k->c = 2 * sqrt(n) / (1 + n);
}

static void kr_fwd(const Kr *k, double lat, double dlon, double *xi, double *eta)
{
    if (lat > 89.9999999) lat = 89.9999999;
    if (lat < -89.9999999) lat = -89.9999999;
    double s = sin(lat * VL_RAD), dl = dlon * VL_RAD;
    double t = sinh(atanh(s) - k->c * atanh(k->c * s));
    double xp = atan2(t, cos(dl)), ep = atanh(sin(dl) / sqrt(1 + t * t));
    *xi = xp;
    *eta = ep;
    for (int j = 1; j <= 3; j++) {
        *xi += k->al[j - 1] * sin(2 * j * xp) * cosh(2 * j * ep);
        *eta += k->al[j - 1] * cos(2 * j * xp) * sinh(2 * j * ep);
    }
}

static double dlon180(double d)
{
    d = fmod(d + 180, 360);
    return d < 0 ? d + 180 : d - 180;
}

void vl_tm_fwd(int d, double lat0, double lon0, double k0, double lat, double lon, double *e, double *n)
{
    Kr k;
    double xi, eta, xi0, eta0;
    kr(d, k0, &k);
    kr_fwd(&k, lat, dlon180(lon - lon0), &xi, &eta);
    kr_fwd(&k, lat0, 0, &xi0, &eta0);
    *e = k.A * eta;
    *n = k.A * (xi - xi0);
}

void vl_tm_inv(int d, double lat0, double lon0, double k0, double e, double n, double *lat, double *lon)
{
    Kr k;
    double xi0, eta0;
    kr(d, k0, &k);
    kr_fwd(&k, lat0, 0, &xi0, &eta0);
    double xi = n / k.A + xi0, eta = e / k.A, xp = xi, ep = eta;
    for (int j = 1; j <= 3; j++) {
        xp -= k.be[j - 1] * sin(2 * j * xi) * cosh(2 * j * eta);
        ep -= k.be[j - 1] * cos(2 * j * xi) * sinh(2 * j * eta);
    }
    double chi = asin(sin(xp) / cosh(ep)), p = chi;
    for (int j = 1; j <= 3; j++) p += k.de[j - 1] * sin(2 * j * chi);
    *lat = p / VL_RAD;
    *lon = dlon180(lon0 + atan2(sinh(ep), cos(xp)) / VL_RAD);
}

/* UTM on datum d's ellipsoid; 0 outside 80S..84N (no polar grid) */
static int utm(int d, double lat, double lon, int *zone, char *band, double *e, double *n)
{
    if (lat < -80 || lat > 84 || lon < -360 || lon > 360) return 0;
    lon = dlon180(lon);
    int z = (int)floor((lon + 180) / 6) + 1;
    if (z > 60) z = 60;
    if (lat >= 56 && lat < 64 && lon >= 3 && lon < 12) z = 32;
    if (lat >= 72) {
        if (lon >= 0 && lon < 9) z = 31;
        else if (lon >= 9 && lon < 21) z = 33;
        else if (lon >= 21 && lon < 33) z = 35;
        else if (lon >= 33 && lon < 42) z = 37;
    }
    int b = (int)floor((lat + 80) / 8);
    *band = "CDEFGHJKLMNPQRSTUVWXX"[b > 20 ? 20 : b];
    *zone = z;
    vl_tm_fwd(d, 0, z * 6 - 183, 0.9996, lat, lon, e, n);
    *e += 500000;
    if (lat < 0) *n += 10000000;
    return 1;
}

/* the display datum's table index for the ellipsoid of grid formats */
static int ell(void)
{
    int n = disp ? disp : vl_map_datum() + 1;
    return n - 1;
}

/* the 100 km square letters of the military grid */
static void mgrs_sq(int zone, double e, double n, char *sq)
{
    static const char *col[3] = {"ABCDEFGH", "JKLMNPQR", "STUVWXYZ"};
    int c = (int)floor(e / 100000) - 1, r = ((int)floor(n / 100000) + (zone % 2 ? 0 : 5)) % 20;
    sq[0] = c >= 0 && c < 8 ? col[(zone - 1) % 3][c] : '?';
    sq[1] = "ABCDEFGHJKLMNPQRSTUV"[r < 0 ? 0 : r];
    sq[2] = 0;
}

/* one coordinate in lat/lon format f (0 deg, 1 deg-min, 2 deg-min-sec); lat picks N/S else E/W */
static void llpart(char *b, int size, double v, int f, int lat)
{
    long t = lround(fabs(v) * (f == 0 ? 100000 : f == 1 ? 60000 : 36000));
    char h = lat ? (v < 0 && t ? 'S' : 'N') : (v < 0 && t ? 'W' : 'E');
    if (f == 0) snprintf(b, size, "%c%ld.%05ld\xc2\xb0", h, t / 100000, t % 100000);
    else if (f == 1) snprintf(b, size, "%c%ld\xc2\xb0%02ld.%03ld'", h, t / 60000, t / 1000 % 60, t % 1000);
    else snprintf(b, size, "%c%ld\xc2\xb0%02ld'%02ld.%ld\"", h, t / 36000, t / 600 % 60, t / 10 % 60, t % 10);
}

/* the parts of a position: what = 0 whole, 1 lat, 2 lon, 3 zone, 4 easting, 5 northing; format 3 UTM, 4 MGRS */
static void position(double lat, double lon, int f, int what, char *b, int size)
{
    int z;
    char band, sq[3];
    double e, n;
    b[0] = 0;
    if (f < 3 || f > 4 || what == 1 || what == 2) {
        if (f < 0 || f > 2) f = 1;
        if (what == 1 || what == 0) llpart(b, size, lat, f, 1);
        if (what == 2 || what == 0) {
            size_t l = strlen(b);
            if (l) b[l++] = ' ';
            llpart(b + l, size - (int)l, lon, f, 0);
        }
        return;
    }
    if (!utm(ell(), lat, lon, &z, &band, &e, &n)) return;
    if (f == 4) {
        mgrs_sq(z, e, n, sq);
        e = fmod(e, 100000);
        n = fmod(n, 100000);
    }
    long E = (long)floor(e), N = (long)floor(n);
    if (what == 0 && f == 3) snprintf(b, size, "%d%c %ld %ld", z, band, E, N);
    if (what == 0 && f == 4) snprintf(b, size, "%d%c %s %05ld %05ld", z, band, sq, E, N);
    if (what == 3) snprintf(b, size, f == 3 ? "%d%c" : "%d%c %s", z, band, sq);
    if (what == 4) snprintf(b, size, f == 3 ? "%ld" : "%05ld", E);
    if (what == 5) snprintf(b, size, f == 3 ? "%ld" : "%05ld", N);
}

static jstring pos(JNIEnv *env, double lat, double lon, int f, int what)
{
    char b[96];
    position(lat, lon, f, what, b, sizeof b);
    return vl_newstr(env, b);
}

JNIEXPORT jstring JF(GetPosition)(JNIEnv *env, jclass c, jdouble lat, jdouble lon, jint f, jint vers)
{ return pos(env, lat, lon, f, 0); }
JNIEXPORT jstring JF(GetPositionLat)(JNIEnv *env, jclass c, jdouble lat, jdouble lon, jint f, jint vers)
{ return pos(env, lat, lon, f, 1); }
JNIEXPORT jstring JF(GetPositionLon)(JNIEnv *env, jclass c, jdouble lat, jdouble lon, jint f, jint vers)
{ return pos(env, lat, lon, f, 2); }
JNIEXPORT jstring JF(GetPositionZone)(JNIEnv *env, jclass c, jdouble lat, jdouble lon, jint f, jint vers)
{ return pos(env, lat, lon, f, f == 3 || f == 4 ? 3 : -1); }
JNIEXPORT jstring JF(GetPositionEasting)(JNIEnv *env, jclass c, jdouble lat, jdouble lon, jint f, jint vers)
{ return pos(env, lat, lon, f, f == 3 || f == 4 ? 4 : -1); }
JNIEXPORT jstring JF(GetPositionNorthing)(JNIEnv *env, jclass c, jdouble lat, jdouble lon, jint f, jint vers)
{ return pos(env, lat, lon, f, f == 3 || f == 4 ? 5 : -1); }

/* the military grid reference at 100 m ("56H LH 345 512") and its digits alone ("345 512") */
static jstring grid100(JNIEnv *env, double lat, double lon, int digits)
{
    int z;
    char band, sq[3], b[64] = "";
    double e, n;
    if (utm(ell(), lat, lon, &z, &band, &e, &n)) {
        mgrs_sq(z, e, n, sq);
        int E = (int)floor(fmod(e, 100000) / 100), N = (int)floor(fmod(n, 100000) / 100);
        if (digits) snprintf(b, sizeof b, "%03d %03d", E, N);
        else snprintf(b, sizeof b, "%d%c %s %03d %03d", z, band, sq, E, N);
    }
    return vl_newstr(env, b);
}

JNIEXPORT jstring JF(GetPosition100m)(JNIEnv *env, jclass c, jdouble lat, jdouble lon)
{ return grid100(env, lat, lon, 0); }
JNIEXPORT jstring JF(GetPosition3digits)(JNIEnv *env, jclass c, jdouble lat, jdouble lon)
{ return grid100(env, lat, lon, 1); }

/* UTM (display datum's ellipsoid) to "lat,lon"; north > 0 is the northern hemisphere, or a band letter
 * ('N'..'X' north); "" when the zone is out of range */
JNIEXPORT jstring JF(UTMtoDeg)(JNIEnv *env, jclass c, jint zone, jint easting, jdouble north, jdouble northing, jint vers)
{
    char b[64] = "", x[24], y[24];
    int n = north >= 'C' ? north >= 'N' : north > 0;
    double lat, lon;
    if (zone >= 1 && zone <= 60) {
        vl_tm_inv(ell(), 0, zone * 6 - 183, 0.9996, easting - 500000.0, n ? northing : northing - 10000000, &lat, &lon);
        vl_fmt(x, sizeof x, "%.7f", lat);
        vl_fmt(y, sizeof y, "%.7f", lon);
        snprintf(b, sizeof b, "%s,%s", x, y);
    }
    return vl_newstr(env, b);
}

/* datum numbers as Java sees them */
JNIEXPORT jstring JF(GetDatumString)(JNIEnv *env, jclass c, jint n)
{ return vl_newstr(env, n >= 1 && n <= ND ? D[n - 1].name : ""); }

JNIEXPORT jint JF(FindDisplayDatumNum)(JNIEnv *env, jclass c, jstring s)
{
    char b[128];
    vl_getstr(env, s, b, sizeof b);
    return vl_datum_find(b) + 1;
}

JNIEXPORT void JF(SetDisplayDatum)(JNIEnv *env, jclass c, jint n)
{ disp = n >= 0 && n <= ND ? n : 0; }

JNIEXPORT jint JF(GetDisplayDatum)(JNIEnv *env, jclass c, jint which)
{ return which == 0 || disp ? disp : vl_map_datum() + 1; }

/* the table index for a name (-1 unknown), and a table item: 0 a (m), 1 1/f, 2..4 dx, dy, dz (m, rounded) */
JNIEXPORT jint JF(GetDatumJ)(JNIEnv *env, jclass c, jstring s)
{
    char b[128];
    vl_getstr(env, s, b, sizeof b);
    return vl_datum_find(b);
}

JNIEXPORT jint JF(GetDatumT)(JNIEnv *env, jclass c, jint d, jint item)
{
    if (d < 0 || d >= ND || item < 0 || item > 4) return 0;
    double v[5] = {D[d].a, D[d].rf, D[d].dx, D[d].dy, D[d].dz};
    return (jint)lround(v[item]);
}

/* map datum <-> datum n (Java numbering; n outside 1..ND is the map's own datum) */
static void map2datum(int n, double *lat, double *lon)
{
    if (*lat == -777 || *lon == -777 || n < 1 || n > ND || n - 1 == vl_map_datum()) return;
    vl_map_to_wgs84(lat, lon);
    vl_wgs84_to_datum(n - 1, lat, lon);
}

static void datum2map(int n, double *lat, double *lon)
{
    if (*lat == -777 || *lon == -777 || n < 1 || n > ND || n - 1 == vl_map_datum()) return;
    vl_datum_to_wgs84(n - 1, lat, lon);
    vl_wgs84_to_map(lat, lon);
}

JNIEXPORT jdouble JF(latMap2datum)(JNIEnv *env, jclass c, jdouble lat, jdouble lon, jint n)
{ map2datum(n, &lat, &lon); return lat; }
JNIEXPORT jdouble JF(lonMap2datum)(JNIEnv *env, jclass c, jdouble lat, jdouble lon, jint n)
{ map2datum(n, &lat, &lon); return lon; }
JNIEXPORT jdouble JF(latDatum2Map)(JNIEnv *env, jclass c, jdouble lat, jdouble lon, jint n)
{ datum2map(n, &lat, &lon); return lat; }
JNIEXPORT jdouble JF(lonDatum2Map)(JNIEnv *env, jclass c, jdouble lat, jdouble lon, jint n)
{ datum2map(n, &lat, &lon); return lon; }
