/* runtime.c: lock, paths, strings and codepages, identity, licence, memory, great circle. */
#include "velrelia.h"
#include <pthread.h>
#include <sys/stat.h>
#include <unistd.h>

char vl_app_path[VL_PATH], vl_internal_path[VL_PATH], vl_map_path[VL_PATH], vl_data_path[VL_PATH];
volatile int vl_exit_paint;

static pthread_mutex_t lock;
static pthread_once_t lock_once = PTHREAD_ONCE_INIT;
static void lock_init(void)
{
    pthread_mutexattr_t a;
    pthread_mutexattr_init(&a);
    pthread_mutexattr_settype(&a, PTHREAD_MUTEX_RECURSIVE);
    pthread_mutex_init(&lock, &a);
}
void vl_lock(void) { pthread_once(&lock_once, lock_init); pthread_mutex_lock(&lock); }
void vl_unlock(void) { pthread_mutex_unlock(&lock); }

/* ---- strings: Java text is UTF-16; C text is plain UTF-8 (no modified forms) ---- */
static int put_utf8(unsigned c, char *o)
{
    if (c < 0x80) { o[0] = (char)c; return 1; }
    if (c < 0x800) { o[0] = (char)(0xC0 | c >> 6); o[1] = (char)(0x80 | (c & 63)); return 2; }
    if (c < 0x10000) {
        o[0] = (char)(0xE0 | c >> 12); o[1] = (char)(0x80 | (c >> 6 & 63)); o[2] = (char)(0x80 | (c & 63));
        return 3;
    }
    o[0] = (char)(0xF0 | c >> 18); o[1] = (char)(0x80 | (c >> 12 & 63));
    o[2] = (char)(0x80 | (c >> 6 & 63)); o[3] = (char)(0x80 | (c & 63));
    return 4;
}

/* next code point of UTF-8 text; a malformed byte gives U+FFFD and is stepped over */
static unsigned get_utf8(const unsigned char **p)
{
    const unsigned char *s = *p;
    unsigned c = *s++;
    int n = c >= 0xF0 && c < 0xF5 ? 3 : c >= 0xE0 && c < 0xF0 ? 2 : c >= 0xC2 && c < 0xE0 ? 1 : c < 0x80 ? 0 : -1;
    if (n < 0) { *p = s; return 0xFFFD; }
    c &= n ? 0x3F >> n : 0x7F;
    for (int i = 0; i < n; i++, s++) {
        if ((*s & 0xC0) != 0x80) { *p = s; return 0xFFFD; }
        c = c << 6 | (*s & 63);
    }
    *p = s;
    return c > 0x10FFFF || (c >= 0xD800 && c < 0xE000) ? 0xFFFD : c;
}

void vl_getstr(JNIEnv *env, jstring s, char *buf, int size)
{
    int o = 0;
    if (size <= 0) return;
    if (s) {
        jsize n = (*env)->GetStringLength(env, s);
        const jchar *u = (*env)->GetStringChars(env, s, NULL);
        for (jsize i = 0; u && i < n; i++) {
            unsigned c = u[i];
            char t[4];
            if (c >= 0xD800 && c < 0xDC00 && i + 1 < n && u[i + 1] >= 0xDC00 && u[i + 1] < 0xE000)
                c = 0x10000 + ((c - 0xD800) << 10) + (u[++i] - 0xDC00);
            else if (c >= 0xD800 && c < 0xE000) c = 0xFFFD;
            if (c == 0) continue;                     /* a C string cannot hold NUL */
            int k = put_utf8(c, t);
            if (o + k >= size) break;
            memcpy(buf + o, t, k);
            o += k;
        }
        if (u) (*env)->ReleaseStringChars(env, s, u);
    }
    buf[o] = 0;
}

jstring vl_newstr(JNIEnv *env, const char *utf8)
{
    const unsigned char *p = (const unsigned char *)(utf8 ? utf8 : "");
    size_t len = strlen((const char *)p);
    jchar st[256], *u = len < 128 ? st : malloc(sizeof(jchar) * 2 * (len + 1));
    jsize n = 0;
    if (!u) return (*env)->NewStringUTF(env, "");
    while (*p) {
        unsigned c = get_utf8(&p);
        if (c >= 0x10000) { u[n++] = (jchar)(0xD800 + ((c - 0x10000) >> 10)); u[n++] = (jchar)(0xDC00 + (c & 0x3FF)); }
        else u[n++] = (jchar)c;
    }
    jstring r = (*env)->NewString(env, u, n);
    if (u != st) free(u);
    return r ? r : (*env)->NewStringUTF(env, "");
}

/* ---- data-file codepages: single-byte Windows tables; the CJK ones (932/936/949/950) fall back to UTF-8 ---- */
static const int cp_ids[] = {1250, 1251, 1252, 1253, 1254, 1255, 1256, 1257, 1258, 874};
/* bytes 0x80..0xFF of each codepage as 4-hex-digit UTF-16 units (undefined bytes keep their own value) */
static const char *const cp_tabs[] = {
    /* 1250 */ "20AC0081201A0083201E2026202020210088203001602039015A0164017D0179009020182019201C201D202220132014009821220161203A015B0165017E017A"
    "00A002C702D8014100A4010400A600A700A800A9015E00AB00AC00AD00AE017B00B000B102DB014200B400B500B600B700B80105015F00BB013D02DD013E017C"
    "015400C100C2010200C40139010600C7010C00C9011800CB011A00CD00CE010E01100143014700D300D4015000D600D70158016E00DA017000DC00DD016200DF"
    "015500E100E2010300E4013A010700E7010D00E9011900EB011B00ED00EE010F01110144014800F300F4015100F600F70159016F00FA017100FC00FD016302D9",
    /* 1251 */ "04020403201A0453201E20262020202120AC203004092039040A040C040B040F045220182019201C201D202220132014009821220459203A045A045C045B045F"
    "00A0040E045E040800A4049000A600A7040100A9040400AB00AC00AD00AE040700B000B104060456049100B500B600B704512116045400BB0458040504550457"
    "0410041104120413041404150416041704180419041A041B041C041D041E041F0420042104220423042404250426042704280429042A042B042C042D042E042F"
    "0430043104320433043404350436043704380439043A043B043C043D043E043F0440044104420443044404450446044704480449044A044B044C044D044E044F",
    /* 1252 */ "20AC0081201A0192201E20262020202102C62030016020390152008D017D008F009020182019201C201D20222013201402DC21220161203A0153009D017E0178"
    "00A000A100A200A300A400A500A600A700A800A900AA00AB00AC00AD00AE00AF00B000B100B200B300B400B500B600B700B800B900BA00BB00BC00BD00BE00BF"
    "00C000C100C200C300C400C500C600C700C800C900CA00CB00CC00CD00CE00CF00D000D100D200D300D400D500D600D700D800D900DA00DB00DC00DD00DE00DF"
    "00E000E100E200E300E400E500E600E700E800E900EA00EB00EC00ED00EE00EF00F000F100F200F300F400F500F600F700F800F900FA00FB00FC00FD00FE00FF",
    /* 1253 */ "20AC0081201A0192201E20262020202100882030008A2039008C008D008E008F009020182019201C201D20222013201400982122009A203A009C009D009E009F"
    "00A00385038600A300A400A500A600A700A800A900AA00AB00AC00AD00AE201500B000B100B200B3038400B500B600B703880389038A00BB038C00BD038E038F"
    "0390039103920393039403950396039703980399039A039B039C039D039E039F03A003A100D203A303A403A503A603A703A803A903AA03AB03AC03AD03AE03AF"
    "03B003B103B203B303B403B503B603B703B803B903BA03BB03BC03BD03BE03BF03C003C103C203C303C403C503C603C703C803C903CA03CB03CC03CD03CE00FF",
    /* 1254 */ "20AC0081201A0192201E20262020202102C62030016020390152008D008E008F009020182019201C201D20222013201402DC21220161203A0153009D009E0178"
    "00A000A100A200A300A400A500A600A700A800A900AA00AB00AC00AD00AE00AF00B000B100B200B300B400B500B600B700B800B900BA00BB00BC00BD00BE00BF"
    "00C000C100C200C300C400C500C600C700C800C900CA00CB00CC00CD00CE00CF011E00D100D200D300D400D500D600D700D800D900DA00DB00DC0130015E00DF"
    "00E000E100E200E300E400E500E600E700E800E900EA00EB00EC00ED00EE00EF011F00F100F200F300F400F500F600F700F800F900FA00FB00FC0131015F00FF",
    /* 1255 */ "20AC0081201A0192201E20262020202102C62030008A2039008C008D008E008F009020182019201C201D20222013201402DC2122009A203A009C009D009E009F"
    "00A000A100A200A320AA00A500A600A700A800A900D700AB00AC00AD00AE00AF00B000B100B200B300B400B500B600B700B800B900F700BB00BC00BD00BE00BF"
    "05B005B105B205B305B405B505B605B705B805B900CA05BB05BC05BD05BE05BF05C005C105C205C305F005F105F205F305F400D900DA00DB00DC00DD00DE00DF"
    "05D005D105D205D305D405D505D605D705D805D905DA05DB05DC05DD05DE05DF05E005E105E205E305E405E505E605E705E805E905EA00FB00FC200E200F00FF",
    /* 1256 */ "20AC067E201A0192201E20262020202102C6203006792039015206860698068806AF20182019201C201D20222013201406A921220691203A0153200C200D06BA"
    "00A0060C00A200A300A400A500A600A700A800A906BE00AB00AC00AD00AE00AF00B000B100B200B300B400B500B600B700B800B9061B00BB00BC00BD00BE061F"
    "06C1062106220623062406250626062706280629062A062B062C062D062E062F063006310632063306340635063600D7063706380639063A0640064106420643"
    "00E0064400E2064506460647064800E700E800E900EA00EB0649064A00EE00EF064B064C064D064E00F4064F065000F7065100F9065200FB00FC200E200F06D2",
    /* 1257 */ "20AC0081201A0083201E20262020202100882030008A2039008C00A802C700B8009020182019201C201D20222013201400982122009A203A009C00AF02DB009F"
    "00A000A100A200A300A400A500A600A700D800A9015600AB00AC00AD00AE00C600B000B100B200B300B400B500B600B700F800B9015700BB00BC00BD00BE00E6"
    "0104012E0100010600C400C501180112010C00C90179011601220136012A013B01600143014500D3014C00D500D600D701720141015A016A00DC017B017D00DF"
    "0105012F0101010700E400E501190113010D00E9017A011701230137012B013C01610144014600F3014D00F500F600F701730142015B016B00FC017C017E02D9",
    /* 1258 */ "20AC0081201A0192201E20262020202102C62030008A20390152008D008E008F009020182019201C201D20222013201402DC2122009A203A0153009D009E0178"
    "00A000A100A200A300A400A500A600A700A800A900AA00AB00AC00AD00AE00AF00B000B100B200B300B400B500B600B700B800B900BA00BB00BC00BD00BE00BF"
    "00C000C100C2010200C400C500C600C700C800C900CA00CB030000CD00CE00CF011000D1030900D300D401A000D600D700D800D900DA00DB00DC01AF030300DF"
    "00E000E100E2010300E400E500E600E700E800E900EA00EB030100ED00EE00EF011100F1032300F300F401A100F600F700F800F900FA00FB00FC01B020AB00FF",
    /* 874 */ "20AC008100820083008420260086008700880089008A008B008C008D008E008F009020182019201C201D20222013201400980099009A009B009C009D009E009F"
    "00A00E010E020E030E040E050E060E070E080E090E0A0E0B0E0C0E0D0E0E0E0F0E100E110E120E130E140E150E160E170E180E190E1A0E1B0E1C0E1D0E1E0E1F"
    "0E200E210E220E230E240E250E260E270E280E290E2A0E2B0E2C0E2D0E2E0E2F0E300E310E320E330E340E350E360E370E380E390E3A00DB00DC00DD00DE0E3F"
    "0E400E410E420E430E440E450E460E470E480E490E4A0E4B0E4C0E4D0E4E0E4F0E500E510E520E530E540E550E560E570E580E590E5A0E5B00FC00FD00FE00FF",
};
static const char *cp_tab = NULL;      /* NULL: text is UTF-8 */
static int cp_ready;

static const char *cp_find(int id)
{
    for (unsigned i = 0; i < sizeof cp_ids / sizeof cp_ids[0]; i++)
        if (cp_ids[i] == id) return cp_tabs[i];
    return NULL;
}

static unsigned cp_unit(const char *t, int b)  /* UTF-16 unit of byte b (0x80..0xFF) */
{
    char h[5];
    memcpy(h, t + 4 * (b - 128), 4);
    h[4] = 0;
    return (unsigned)strtoul(h, NULL, 16);
}

static const char *cp_current(void)
{
    if (!cp_ready) { cp_tab = cp_find(1252); cp_ready = 1; }
    return cp_tab;
}

JNIEXPORT void JF(SetDataFileCodepage)(JNIEnv *env, jclass c, jstring label)
{
    char s[256], *p;
    vl_getstr(env, label, s, sizeof s);
    p = strstr(s, "CP");
    vl_lock();
    cp_tab = p ? cp_find(atoi(p + 2)) : cp_find(1252);
    cp_ready = 1;
    vl_unlock();
}

void vl_cp_to_utf8(const char *in, char *out, int size)
{
    const char *t = cp_current();
    int o = 0;
    if (size <= 0) return;
    if (!t) {                                     /* UTF-8 data: copy whole characters */
        const unsigned char *p = (const unsigned char *)in;
        while (*p) {
            char u[4];
            int k = put_utf8(get_utf8(&p), u);
            if (o + k >= size) break;
            memcpy(out + o, u, k);
            o += k;
        }
    } else {
        for (const unsigned char *p = (const unsigned char *)in; *p; p++) {
            char u[4];
            int k = *p < 128 ? (u[0] = (char)*p, 1) : put_utf8(cp_unit(t, *p), u);
            if (o + k >= size) break;
            memcpy(out + o, u, k);
            o += k;
        }
    }
    out[o] = 0;
}

void vl_utf8_to_cp(const char *in, char *out, int size)
{
    const char *t = cp_current();
    const unsigned char *p = (const unsigned char *)in;
    int o = 0;
    if (size <= 0) return;
    if (!t) { vl_cp_to_utf8(in, out, size); return; }
    while (*p && o + 1 < size) {
        unsigned c = get_utf8(&p);
        int b = c < 128 ? (int)c : '?';
        for (int i = 128; c >= 128 && i < 256; i++)
            if (cp_unit(t, i) == c) { b = i; break; }
        out[o++] = (char)b;
    }
    out[o] = 0;
}

/* ---- start-up and environment ---- */
static char ids[9][256], time_zone[64];
static int sdk_int, is64;

JNIEXPORT jint JF(InitializeCPPcode)(JNIEnv *env, jclass c, jstring s1, jstring s2, jstring s3, jstring s4,
                                     jstring s5, jstring s6, jstring s7, jstring s8, jstring s9, jint sdk, jfloat dens)
{
    jstring s[9] = {s1, s2, s3, s4, s5, s6, s7, s8, s9};
    vl_lock();
    for (int i = 0; i < 9; i++) vl_getstr(env, s[i], ids[i], sizeof ids[i]);
    sdk_int = sdk;
    vl_unlock();
    (void)dens;
    return 0;
}

JNIEXPORT jint JF(SdAppPath)(JNIEnv *env, jclass c, jstring app, jstring internal, jstring map, jstring data)
{
    vl_lock();
    vl_getstr(env, app, vl_app_path, VL_PATH);
    vl_getstr(env, internal, vl_internal_path, VL_PATH);
    vl_getstr(env, map, vl_map_path, VL_PATH);
    vl_getstr(env, data, vl_data_path, VL_PATH);
    vl_unlock();
    return 0;
}

JNIEXPORT jint JF(setTimeZone)(JNIEnv *env, jclass c, jstring tz)
{
    vl_lock();
    vl_getstr(env, tz, time_zone, sizeof time_zone);
    vl_unlock();
    return 0;
}

JNIEXPORT void JF(set64bitStatus)(JNIEnv *env, jclass c, jboolean b) { is64 = b; }

JNIEXPORT jint JF(setExitPaint)(JNIEnv *env, jclass c, jboolean b) { vl_exit_paint = b; return 0; }

/* makes the app's "System Files" and data folders; true when the app folder is there */
JNIEXPORT jboolean JF(CheckIfSdExists)(JNIEnv *env, jclass c)
{
    char p[VL_PATH + 16];
    struct stat st;
    vl_lock();
    snprintf(p, sizeof p, "%s/System Files", vl_app_path);
    if (vl_app_path[0]) mkdir(p, 0777);
    if (vl_data_path[0]) mkdir(vl_data_path, 0777);
    int ok = vl_app_path[0] && stat(vl_app_path, &st) == 0 && S_ISDIR(st.st_mode);
    vl_unlock();
    return ok ? JNI_TRUE : JNI_FALSE;
}

/* ---- identity and licence ---- */
/* the Device ID shown to the user: a hash of the ids given to InitializeCPPcode, XXXX-XXXX-XXXX */
JNIEXPORT jstring JF(getSizeCode)(JNIEnv *env, jclass c, jint s0, jint s1)
{
    unsigned long long h = 1469598103934665603ULL;
    char out[16];
    vl_lock();
    for (int i = 0; i < 9; i++)
        for (const char *p = ids[i]; ; p++) { h = (h ^ (unsigned char)*p) * 1099511628211ULL; if (!*p) break; }
    vl_unlock();
    h ^= h >> 29;
    snprintf(out, sizeof out, "%04X-%04X-%04X", (unsigned)(h >> 32 & 0xFFFF), (unsigned)(h >> 16 & 0xFFFF),
             (unsigned)(h & 0xFFFF));
    return vl_newstr(env, out);
}

JNIEXPORT jstring JF(getMACAddr)(JNIEnv *env, jclass c) { return vl_newstr(env, "02:00:00:00:00:00"); }

/* The licence checks refuse: no key, no stored registration and no date passes them. */
JNIEXPORT jint JF(sxzSetUTM)(JNIEnv *env, jclass c, jint v) { return 0; }
JNIEXPORT jint JF(sxzSetLatLon)(JNIEnv *env, jclass c, jint v) { return 0; }
JNIEXPORT jboolean JF(sxzCheckWpFileExists)(JNIEnv *env, jclass c, jstring name, jstring code, jint mode, jint opt)
{
    return JNI_FALSE;
}
JNIEXPORT jint JF(Return66)(JNIEnv *env, jclass c) { return 66; }
JNIEXPORT jlong JF(Return77)(JNIEnv *env, jclass c) { return 77; }

/* ---- memory ---- */
/* memory test: allocate, touch and free the block; 1 when it could be had */
JNIEXPORT jint JF(allocNativeMemoryBlock)(JNIEnv *env, jclass c, jlong n)
{
    char *b = n > 0 ? malloc((size_t)n) : NULL;
    if (!b) return 0;
    memset(b, 1, (size_t)n);
    free(b);
    return 1;
}

JNIEXPORT jobject JF(allocNativeBuffer)(JNIEnv *env, jclass c, jlong n, jint i)
{
    void *b = n > 0 ? calloc(1, (size_t)n) : NULL;
    return b ? (*env)->NewDirectByteBuffer(env, b, n) : NULL;
}

JNIEXPORT void JF(freeNativeBuffer)(JNIEnv *env, jclass c, jobject buf, jint i)
{
    if (buf) free((*env)->GetDirectBufferAddress(env, buf));
}

JNIEXPORT void JF(testozf)(JNIEnv *env, jclass c) {}
JNIEXPORT jint JF(TestECWLoad)(JNIEnv *env, jclass c, jstring path) { return 0; }

/* ---- great circle, latitude first ---- */
double vl_distance_m(double lat1, double lon1, double lat2, double lon2)
{
    double a = sin((lat2 - lat1) * VL_RAD / 2), b = sin((lon2 - lon1) * VL_RAD / 2);
    double h = a * a + cos(lat1 * VL_RAD) * cos(lat2 * VL_RAD) * b * b;
    return 2 * 6371000.0 * asin(sqrt(h > 1 ? 1 : h));
}

double vl_bearing(double lat1, double lon1, double lat2, double lon2)
{
    double f1 = lat1 * VL_RAD, f2 = lat2 * VL_RAD, dl = (lon2 - lon1) * VL_RAD;
    double d = atan2(sin(dl) * cos(f2), cos(f1) * sin(f2) - sin(f1) * cos(f2) * cos(dl)) / VL_RAD;
    if (d < 0) d += 360;
    return d >= 360 ? d - 360 : d;
}

JNIEXPORT jdouble JF(CircleDistanceMeters)(JNIEnv *env, jclass c, jdouble lat1, jdouble lon1, jdouble lat2, jdouble lon2)
{
    return vl_distance_m(lat1, lon1, lat2, lon2);
}

JNIEXPORT jdouble JF(CircleBearing)(JNIEnv *env, jclass c, jdouble lat1, jdouble lon1, jdouble lat2, jdouble lon2)
{
    return vl_bearing(lat1, lon1, lat2, lon2);
}
