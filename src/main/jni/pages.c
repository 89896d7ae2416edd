/* pages.c: page files (.pa1). Plain text, UTF-8, one record a line, fields split on ',' ("%2C" is a comma
 * in a text value, "%25" a percent sign); blank lines and lines starting with '#' are skipped:
 *   DESIGN,w,h                          design size of x/y/w/h (none: no scaling)
 *   PAGE,n,name                         name of page n (1..20)
 *   PAR,page,type,code,x,y,w,h[,key=value]...   one element, drawn in file order; type map|bg|txt|np|mp|sp|bb
 *   GLYPH,name,scale,#bg,#fg            a glyph written as <name>.bmp; the ":" lines after it are its rows,
 *   :..##..                             '#' is a pixel of #fg, any other character one of #bg
 * A line that does not parse is left out; the rest of the file loads. Colours are #RRGGBB. The keys are the
 * names of the fields below (see defaults in par_default); unknown keys are ignored. */
#include "velrelia.h"
#include <stddef.h>
#include <sys/stat.h>

#define MAXPAR 399
#define MAXPAGE 20
#define MAXGLYPH 64

typedef struct {
    int page, x, y, w, h, bw, bcol, brad, back, backstyle, fore, font, style, tfont, tfore, tback, tbackstyle, abcol,
        glyphstyle, showunit, bstyle, active, draw, map, onmap, lr, tb, rr, bb, gcol, gbcol, gbw, gmaj, gminor,
        gdec, gfont, gtextcol, gneedle, gpin, gtick;
    char type[8], code[16], just[4], title[64], glyph[40], unit[16], dec[8], name[64], gmin[24], gmax[24], gtext[40];
} Par;

typedef struct { char name[40]; int scale, bg, fg, w, h; char rows[32][33]; } Glyph;

static const Par par_default = {
    .bcol = 0, .back = 0xFFFFFF, .fore = 0, .tfore = 0, .tback = 0xC8C8C8, .abcol = -1, .showunit = 1, .map = -1,
    .gcol = 0xFFFFFF, .gbcol = 0, .gmaj = 5, .gminor = 25, .gfont = 12, .gtextcol = 0, .gneedle = 0xFF0000,
    .code = "0", .just = "C", .unit = "OziCE", .dec = "Auto", .gmin = "0", .gmax = "100"};

enum { KI, KC, KS };
#define I(n) {#n, KI, offsetof(Par, n), 0}
#define C(n) {#n, KC, offsetof(Par, n), 0}
#define S(n) {#n, KS, offsetof(Par, n), sizeof(((Par *)0)->n)}
static const struct { const char *k; int kind, off, size; } keys[] = {
    I(bw), C(bcol), I(brad), C(back), I(backstyle), C(fore), I(font), I(style), S(just), S(title), I(tfont),
    C(tfore), C(tback), I(tbackstyle), C(abcol), S(glyph), I(glyphstyle), S(unit), S(dec), I(showunit), S(name),
    I(bstyle), I(active), I(draw), I(map), I(onmap), I(lr), I(tb), I(rr), I(bb), C(gcol), C(gbcol), I(gbw),
    I(gmaj), I(gminor), S(gmin), S(gmax), I(gdec), I(gfont), S(gtext), C(gtextcol), C(gneedle), C(gpin), C(gtick)};

/* the loaded page file (under vl_lock) */
static Par *pars;
static int npar, maxpage, design_w, design_h;
static char page_names[MAXPAGE + 1][64];
static int *glyph_mem, glyph_mem_n;

static int to_int(const char *s, int *v)
{
    char *e;
    long n = strtol(s, &e, 10);
    if (!*s || *e || n < -1000000 || n > 1000000) return 0;
    *v = (int)n;
    return 1;
}

static int to_colour(const char *s, int *v)
{
    char *e;
    if (s[0] != '#' || strlen(s) != 7) return 0;
    *v = (int)strtol(s + 1, &e, 16);
    return !*e;
}

static void unescape(const char *s, char *o, int size)
{
    int n = 0;
    for (; *s && n + 1 < size; s++) {
        unsigned x;
        if (*s == '%' && s[1] && s[2] && sscanf(s + 1, "%2x", &x) == 1) { o[n++] = (char)x; s += 2; }
        else o[n++] = *s;
    }
    o[n] = 0;
}

static int split(char *line, char **f, int max)
{
    int n = 0;
    for (char *p = line; n < max; ) {
        f[n++] = p;
        if (!(p = strchr(p, ','))) break;
        *p++ = 0;
    }
    return n;
}

static int parse_par(char **f, int n, Par *p)
{
    static const char *types[] = {"map", "bg", "txt", "np", "mp", "sp", "bb"};
    int ok = 0, code;
    *p = par_default;
    for (int i = 0; i < 7; i++) ok |= n >= 8 && !strcmp(f[2], types[i]);
    if (!ok || !to_int(f[1], &p->page) || p->page < 1 || p->page > MAXPAGE || !to_int(f[3], &code) ||
        !to_int(f[4], &p->x) || !to_int(f[5], &p->y) || !to_int(f[6], &p->w) || !to_int(f[7], &p->h))
        return 0;
    strcpy(p->type, f[2]);
    snprintf(p->code, sizeof p->code, "%d", code);
    for (int i = 8; i < n; i++) {
        char *v = strchr(f[i], '=');
        if (!v) return 0;
        *v++ = 0;
        for (unsigned k = 0; k < sizeof keys / sizeof keys[0]; k++) {
            if (strcmp(keys[k].k, f[i])) continue;
            char *at = (char *)p + keys[k].off;
            if (keys[k].kind == KS) unescape(v, at, keys[k].size);
            else if (!(keys[k].kind == KI ? to_int(v, (int *)at) : to_colour(v, (int *)at))) return 0;
        }
    }
    if (p->abcol < 0) p->abcol = p->tback;
    if (!p->name[0]) strcpy(p->name, p->title);
    return 1;
}

/* ---- BMP files (24 bit, bottom-up) ---- */
static void bmp_write(const char *path, int w, int h, const int *px)
{
    int row = (w * 3 + 3) & ~3, size = 54 + row * h;
    unsigned char hd[54] = {'B', 'M'}, *line = calloc(1, row);
    FILE *f = line ? fopen(path, "wb") : NULL;
    if (!f) { free(line); return; }
    int v[][2] = {{2, size}, {10, 54}, {14, 40}, {18, w}, {22, h}, {34, row * h}, {38, 2835}, {42, 2835}};
    for (int i = 0; i < 8; i++)
        for (int b = 0; b < 4; b++) hd[v[i][0] + b] = (unsigned char)(v[i][1] >> 8 * b);
    hd[26] = 1;
    hd[28] = 24;
    fwrite(hd, 1, 54, f);
    for (int y = h - 1; y >= 0; y--) {
        for (int x = 0; x < w; x++) {
            int c = px[y * w + x];
            line[x * 3] = (unsigned char)c; line[x * 3 + 1] = (unsigned char)(c >> 8); line[x * 3 + 2] = (unsigned char)(c >> 16);
        }
        fwrite(line, 1, row, f);
    }
    fclose(f);
    free(line);
}

static void fill(int *px, int W, int H, int x0, int y0, int x1, int y1, int c)
{
    for (int y = y0 < 0 ? 0 : y0; y < y1 && y < H; y++)
        for (int x = x0 < 0 ? 0 : x0; x < x1 && x < W; x++) px[y * W + x] = c;
}

static void glyph_write(const char *dir, const Glyph *g)
{
    char path[VL_PATH + 64];
    int W = g->w * g->scale, H = g->h * g->scale, *px = malloc(sizeof(int) * (W * H + 1));
    if (!px) return;
    for (int y = 0; y < g->h; y++)
        for (int x = 0; x < g->w; x++)
            fill(px, W, H, x * g->scale, y * g->scale, (x + 1) * g->scale, (y + 1) * g->scale,
                 x < (int)strlen(g->rows[y]) && g->rows[y][x] == '#' ? g->fg : g->bg);
    snprintf(path, sizeof path, "%s/%s.bmp", dir, g->name);
    bmp_write(path, W, H, px);
    free(px);
}

/* Page<N>.bmp: the page's elements in their back colours (maps green), 40 pixels wide */
static void page_thumb(const char *dir, int page, const Par *ps, int n, int dw, int dh)
{
    char path[VL_PATH + 32];
    int W = 40, H, *px;
    if (dw <= 0 || dh <= 0)                       /* no design size: the extent of the elements */
        for (int i = dw = dh = 0; i < n; i++) {
            if (ps[i].x + ps[i].w > dw) dw = ps[i].x + ps[i].w;
            if (ps[i].y + ps[i].h > dh) dh = ps[i].y + ps[i].h;
        }
    if (dw <= 0 || dh <= 0) dw = dh = 1;
    H = W * dh / dw;
    H = H < 8 ? 8 : H > 120 ? 120 : H;
    if (!(px = malloc(sizeof(int) * W * H))) return;
    fill(px, W, H, 0, 0, W, H, 0xFFFFFF);
    for (int i = 0; i < n; i++) {
        const Par *p = &ps[i];
        int x0 = p->x * W / dw, y0 = p->y * H / dh, x1 = (p->x + p->w) * W / dw, y1 = (p->y + p->h) * H / dh;
        if (p->page != page || p->w <= 0 || p->h <= 0) continue;
        if (x1 <= x0) x1 = x0 + 1;
        if (y1 <= y0) y1 = y0 + 1;
        fill(px, W, H, x0, y0, x1, y1, p->bcol);
        if (x1 - x0 > 2 && y1 - y0 > 2) fill(px, W, H, x0 + 1, y0 + 1, x1 - 1, y1 - 1, strcmp(p->type, "map") ? p->back : 0x90C890);
    }
    snprintf(path, sizeof path, "%s/Page%d.bmp", dir, page);
    bmp_write(path, W, H, px);
    free(px);
}

static void make_dirs(char *p)
{
    for (char *s = p + 1; *s; s++)
        if (*s == '/') { *s = 0; mkdir(p, 0777); *s = '/'; }
    mkdir(p, 0777);
}

static int missing(const char *dir, const char *name)
{
    char path[VL_PATH + 64];
    struct stat st;
    snprintf(path, sizeof path, "%s/%s.bmp", dir, name);
    return stat(path, &st) != 0;
}

JNIEXPORT jint JF(LoadParameters)(JNIEnv *env, jclass c, jstring jfile, jstring jdir, jboolean refresh)
{
    char file[VL_PATH], dir[VL_PATH], line[4096], names[MAXPAGE + 1][64];
    Par *ps = calloc(MAXPAR, sizeof(Par));
    Glyph *gs = calloc(MAXGLYPH, sizeof(Glyph)), *g = NULL;
    int n = 0, ng = 0, maxp = 0, dw = 0, dh = 0;
    FILE *f;
    vl_getstr(env, jfile, file, sizeof file);
    vl_getstr(env, jdir, dir, sizeof dir);
    memset(names, 0, sizeof names);
    f = ps && gs ? fopen(file, "r") : NULL;
    while (f && fgets(line, sizeof line, f)) {
        char *fl[64];
        int nf, v;
        line[strcspn(line, "\r\n")] = 0;
        if (line[0] == ':') {                         /* a row of the last glyph */
            if (g && g->h < 32) { snprintf(g->rows[g->h], 33, "%s", line + 1); if ((v = (int)strlen(g->rows[g->h++])) > g->w) g->w = v; }
            continue;
        }
        g = NULL;
        if (!line[0] || line[0] == '#') continue;
        nf = split(line, fl, 64);
        if (!strcmp(fl[0], "PAR") && n < MAXPAR) {
            if (parse_par(fl, nf, &ps[n])) { if (ps[n].page > maxp) maxp = ps[n].page; n++; }
        } else if (!strcmp(fl[0], "PAGE") && nf == 3 && to_int(fl[1], &v) && v >= 1 && v <= MAXPAGE) {
            unescape(fl[2], names[v], sizeof names[v]);
            if (v > maxp) maxp = v;
        } else if (!strcmp(fl[0], "DESIGN") && nf == 3) {
            if (!to_int(fl[1], &dw) || !to_int(fl[2], &dh)) dw = dh = 0;
        } else if (!strcmp(fl[0], "GLYPH") && nf == 5 && ng < MAXGLYPH && fl[1][0] && fl[1][0] != '.' &&
                   !strchr(fl[1], '/') && strlen(fl[1]) < sizeof gs->name && to_int(fl[2], &v) && v >= 1 && v <= 8 &&
                   to_colour(fl[3], &gs[ng].bg) && to_colour(fl[4], &gs[ng].fg)) {
            g = &gs[ng++];
            strcpy(g->name, fl[1]);
            g->scale = v;
        }
    }
    if (f) fclose(f);
    else n = maxp = dw = dh = ng = 0;

    vl_lock();
    free(pars);
    pars = ps;
    npar = ps ? n : 0;
    maxpage = maxp;
    design_w = dw;
    design_h = dh;
    memcpy(page_names, names, sizeof names);
    free(glyph_mem);
    glyph_mem = NULL;
    glyph_mem_n = 0;
    vl_unlock();

    if (f && dir[0]) {
        char pn[16];
        make_dirs(dir);
        for (int i = 0; i < ng; i++)
            if (refresh || missing(dir, gs[i].name)) glyph_write(dir, &gs[i]);
        for (int p = 1; p <= maxp; p++)
            if (snprintf(pn, sizeof pn, "Page%d", p), refresh || missing(dir, pn)) page_thumb(dir, p, ps, n, dw, dh);
    }
    free(gs);
    return n;
}

/* ---- getters: the index is checked; an index out of range gives the defaults ---- */
static Par get(int pn)
{
    Par p;
    vl_lock();
    p = pn >= 0 && pn < npar ? pars[pn] : par_default;
    vl_unlock();
    if (p.abcol < 0) p.abcol = p.tback;
    return p;
}
#define GI(fn, f) JNIEXPORT jint JF(fn)(JNIEnv *env, jclass c, jint pn) { return get(pn).f; }
#define GC(fn, f) JNIEXPORT jint JF(fn)(JNIEnv *env, jclass c, jint pn) { return (jint)(0xFF000000u | get(pn).f); }
#define GL(fn, f) JNIEXPORT jlong JF(fn)(JNIEnv *env, jclass c, jint pn) { return (jlong)(0xFF000000u | get(pn).f); }
#define GS(fn, f) JNIEXPORT jstring JF(fn)(JNIEnv *env, jclass c, jint pn) { Par p = get(pn); return vl_newstr(env, p.f); }

GI(PageNo, page) GI(x, x) GI(y, y) GI(w, w) GI(h, h) GI(bw, bw) GL(BorderColor, bcol) GI(BorderRadius, brad)
GL(ParBackColor, back) GL(OriginalParBackColor, back) GI(ParBackStyle, backstyle) GL(ParForeColor, fore)
GI(ParFontSize, font) GI(ParStyle, style) GS(Justification, just) GS(TitleText, title) GI(TitleFontSize, tfont)
GL(TitleForeColor, tfore) GC(TitleBackColor, tback) GI(TitleBackStyle, tbackstyle) GL(ActiveTitleBackColor, abcol)
GS(NameText, name) GS(StdGlyphCode, glyph) GI(GlyphStyle, glyphstyle) GI(ButtonStyle, bstyle) GI(DrawStyle, draw)
GS(Unit1, unit) GS(Decimals, dec) GI(DisplayUnits, showunit) GI(MapNumber, map) GI(OnMap, onmap)
GI(LeftRightMap, lr) GI(TopBelowMap, tb) GI(RightRightMap, rr) GI(BottomBelowMap, bb) GS(Type, type) GS(Code, code)
GC(GaugeColor, gcol) GC(GaugeBorderColor, gbcol) GI(GaugeBorderWidth, gbw) GI(GaugeMajorTicks, gmaj)
GI(GaugeMinorTicks, gminor) GS(GaugeMin, gmin) GS(GaugeMax, gmax) GI(GaugeDecimals, gdec) GI(GaugeFontSize, gfont)
GS(GaugeText, gtext) GC(GaugeTextColor, gtextcol) GC(GaugeNeedleColor, gneedle) GC(GaugePinColor, gpin)
GC(GaugeTickColor, gtick)

JNIEXPORT jboolean JF(ButtonCanBeActive)(JNIEnv *env, jclass c, jint pn) { return get(pn).active ? JNI_TRUE : JNI_FALSE; }

JNIEXPORT jint JF(MaxPages)(JNIEnv *env, jclass c) { return maxpage; }
JNIEXPORT jint JF(DesignW)(JNIEnv *env, jclass c) { return design_w; }
JNIEXPORT jint JF(DesignH)(JNIEnv *env, jclass c) { return design_h; }
JNIEXPORT jint JF(SubPageNo)(JNIEnv *env, jclass c, jint page) { return 0; }

JNIEXPORT jstring JF(PageName)(JNIEnv *env, jclass c, jint page)
{
    char s[64] = "";
    vl_lock();
    if (page >= 1 && page <= MAXPAGE) strcpy(s, page_names[page]);
    vl_unlock();
    return vl_newstr(env, s);
}

/* 1 when the page holds an element of the type (if given) and one of the codes (if given) */
static int page_has(int page, const char *type, const char *const *codes)
{
    int r = 0;
    vl_lock();
    for (int i = 0; i < npar && !r; i++) {
        if (pars[i].page != page || (type && strcmp(pars[i].type, type))) continue;
        r = !codes;
        for (int k = 0; codes && codes[k]; k++) r |= !strcmp(pars[i].code, codes[k]);
    }
    vl_unlock();
    return r;
}

JNIEXPORT jint JF(PageHasMap)(JNIEnv *env, jclass c, jint page) { return page_has(page, "map", NULL); }
JNIEXPORT jint JF(PageHasNearestWp)(JNIEnv *env, jclass c, jint page)
{
    static const char *const codes[] = {"163", NULL};
    return page_has(page, NULL, codes);
}
JNIEXPORT jint JF(PageHasSatellites)(JNIEnv *env, jclass c, jint page)
{
    static const char *const codes[] = {"168", "169", "174", NULL};
    return page_has(page, NULL, codes);
}

JNIEXPORT jint JF(parCode2Index)(JNIEnv *env, jclass c, jstring jcode)
{
    char code[32];
    int r = -1;
    vl_getstr(env, jcode, code, sizeof code);
    vl_lock();
    for (int i = 0; i < npar && r < 0; i++)
        if (!strcmp(pars[i].code, code)) r = i;
    vl_unlock();
    return r;
}

/* one stored block of w0 x w1 pixels (a page glyph); Get gives it back when the size matches */
JNIEXPORT jboolean JF(SetPageGlyphMemory)(JNIEnv *env, jclass c, jint w0, jint w1, jobject buf)
{
    jint *src = buf ? (*env)->GetDirectBufferAddress(env, buf) : NULL;
    long n = (long)w0 * w1, cap = buf ? (long)(*env)->GetDirectBufferCapacity(env, buf) : 0;
    int *m = src && n > 0 && n <= cap ? malloc(sizeof(int) * n) : NULL;
    if (!m) return JNI_FALSE;
    memcpy(m, src, sizeof(int) * n);
    vl_lock();
    free(glyph_mem);
    glyph_mem = m;
    glyph_mem_n = (int)n;
    vl_unlock();
    return JNI_TRUE;
}

JNIEXPORT jboolean JF(GetPageGlyphMemory)(JNIEnv *env, jclass c, jint w0, jint w1, jobject buf)
{
    jint *dst = buf ? (*env)->GetDirectBufferAddress(env, buf) : NULL;
    long n = (long)w0 * w1, cap = buf ? (long)(*env)->GetDirectBufferCapacity(env, buf) : 0;
    int ok;
    vl_lock();
    ok = dst && glyph_mem && n == glyph_mem_n && n <= cap;
    if (ok) memcpy(dst, glyph_mem, sizeof(int) * n);
    vl_unlock();
    return ok ? JNI_TRUE : JNI_FALSE;
}
