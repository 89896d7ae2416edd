/* velrelia.h: what the areas of libVelreLia share. One file an area:
 * runtime.c, pages.c, datums.c, maps.c, waypoints.c, tracks.c,
 * routes.c (routes and name search), earth.c. */
#ifndef VELRELIA_H
#define VELRELIA_H

#include <jni.h>
#include <math.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define JF(name) JNICALL Java_VelreLia_Main_cLib_##name
#define VL_PI 3.14159265358979323846
#define VL_RAD (VL_PI / 180.0)
#define VL_PATH 1024

/* runtime.c: one recursive lock for every store (render thread, UI thread and workers call in at once) */
void vl_lock(void);
void vl_unlock(void);

/* runtime.c: the folders given by SdAppPath */
extern char vl_app_path[VL_PATH], vl_internal_path[VL_PATH], vl_map_path[VL_PATH], vl_data_path[VL_PATH];
/* runtime.c: set by setExitPaint; long drawing loops stop when it is set */
extern volatile int vl_exit_paint;

/* runtime.c: strings. Java text in and out as UTF-8; data-file text in the codepage SetDataFileCodepage chose */
void vl_getstr(JNIEnv *env, jstring s, char *buf, int size);   /* "" for null */
jstring vl_newstr(JNIEnv *env, const char *utf8);                /* never NULL */
void vl_cp_to_utf8(const char *in, char *out, int size);         /* data codepage -> UTF-8 */
void vl_utf8_to_cp(const char *in, char *out, int size);         /* UTF-8 -> data codepage */

/* runtime.c: great circle on the WGS 84 sphere, latitude first; metres and degrees true [0,360) */
double vl_distance_m(double lat1, double lon1, double lat2, double lon2);
double vl_bearing(double lat1, double lon1, double lat2, double lon2);

/* datums.c: datum numbers are indexes into the datum table (0 = WGS 84) */
void vl_datum_to_wgs84(int datum, double *lat, double *lon);
void vl_wgs84_to_datum(int datum, double *lat, double *lon);

/* maps.c: the open map. Map-datum degrees <-> full-image pixels; return 0 when no map is open */
int vl_map_datum(void);
int vl_map_ll2xy(double lat, double lon, double *x, double *y);
int vl_map_xy2ll(double x, double y, double *lat, double *lon);
void vl_wgs84_to_map(double *lat, double *lon);
void vl_map_to_wgs84(double *lat, double *lon);

/* The work-bitmap transform (same as Global.RotateXYmap2Screen): the map centre (cx,cy) lands at the middle
 * of a W x H window (W,H times ppf with perspective), scale = map pixels per screen pixel, rot in degrees. */
static inline void vl_map2screen(double mx, double my, int W, int H, int cx, int cy, double scale, int rot,
                                 double ppf, int persp, float *sx, float *sy)
{
    double w = persp ? W * ppf : W, h = persp ? H * ppf : H;
    double dx = (mx - cx) / scale, dy = (my - cy) / scale, t = rot * VL_RAD;
    *sx = (float)(w / 2 + dx * cos(t) - dy * sin(t));
    *sy = (float)(h / 2 + dx * sin(t) + dy * cos(t));
}

/* datums.c (appended): the datum table by name (-1 unknown) and its ellipsoid; Transverse Mercator on a
 * datum's ellipsoid, degrees <-> metres with no false easting/northing; locale-free number text */
int vl_datum_find(const char *name);
void vl_datum_ellipsoid(int datum, double *a, double *f);
void vl_tm_fwd(int datum, double lat0, double lon0, double k0, double lat, double lon, double *e, double *n);
void vl_tm_inv(int datum, double lat0, double lon0, double k0, double e, double n, double *lat, double *lon);
double vl_strtod(const char *s, char **end);
void vl_fmt(char *buf, int size, const char *fmt, double v);   /* snprintf of one double, '.' always */

#endif
