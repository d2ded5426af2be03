/*
 * Stand-in for the S engine's Java graphics device (S function java.graph(), see ../R/sjava/R/graph.R):
 * an R graphics device that draws through the GUI's com.dorvilix.gdevice.SGraphicsDeviceReceiver,
 * called directly through JNI from the engine thread (attached to the JVM by engine.c).
 * Device units: x from 0 to width, y from 0 (top) to height; 1 unit is 1/72 inch. The receiver gets
 * each plot's region and user coordinates (par("usr"), asked of R after plot.new and after each
 * top-level expression) and points in those user units, so the GUI's mouse position readout shows
 * the plot's values; on a page without a plot (or with user ranges too narrow for Java's floats),
 * the whole canvas in device units. Colours equal to a pen of the device's colour scheme go as that
 * pen (so the GUI's Graph Colors recolour them), others as RGBA.
 * R finds the .Call routines here when graph.R loads this library (R_init_libSplusExecGui).
 */
#include <jni.h>
#include <math.h>
#include <stdarg.h>
#include <stdlib.h>
#include <string.h>

#include <R.h>
#include <Rinternals.h>
#include <R_ext/GraphicsEngine.h>
#include <R_ext/Parse.h>
#include <R_ext/Rdynload.h>

jstring sjava_string(JNIEnv *env, const char *s, int len);
char *sjava_utf8(JNIEnv *env, jstring s, int *len);

#define RECEIVER "com/dorvilix/gdevice/SGraphicsDeviceReceiver"
#define NATTR 28

static JavaVM *vm;
static int toplevel = 1;     /* a top-level expression ended since the last page */

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *v, void *reserved)
{
    vm = v;
    return JNI_VERSION_1_6;
}

typedef struct {
    jobject recv;            /* global reference to the receiver */
    int pens[16];            /* the scheme's pens 1..16 as R colours */
    int drawn;               /* something drawn on the page */
    double w, h;
    double frame[8];         /* plot region X1 X2 Y1 Y2 (fractions, Y from the top), user units there */
    int plot, ask;           /* a plot on the page; its frame to ask of R before drawing */
    float attr[NATTR];       /* last values sent, NAN before */
} JDev;

static JNIEnv *jenv(void)
{
    JNIEnv *env = NULL;
    (*vm)->GetEnv(vm, (void **) &env, JNI_VERSION_1_6);
    return env;
}

static void check(JNIEnv *env)
{
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionDescribe(env);
        (*env)->ExceptionClear(env);
    }
}

static void call(JDev *d, const char *name, const char *sig, ...)
{
    JNIEnv *env = jenv();
    if (!d->recv)
        return;
    jclass c = (*env)->GetObjectClass(env, d->recv);
    jmethodID m = (*env)->GetMethodID(env, c, name, sig);
    if (m) {
        va_list ap;
        va_start(ap, sig);
        (*env)->CallVoidMethodV(env, d->recv, m, ap);
        va_end(ap);
    }
    check(env);
    (*env)->DeleteLocalRef(env, c);
}

enum { A_COLOR, A_NEW, A_R, A_G, A_B, A_A, A_CX1, A_CY1, A_CX2, A_CY2, A_LWD, A_LTY, A_FONTSIZE,
       A_FONTNUMBER, A_ROT, A_NEWTOP, A_BGR, A_BGG, A_BGB, A_BGA, A_PX1, A_PX2, A_PY1, A_PY2, A_UX1,
       A_UX2, A_UY1, A_UY2 };
static const char *attr_names[] = { "Color", "UseNewColor", "NewColorR", "NewColorG", "NewColorB",
    "NewColorA", "ClipX1", "ClipY1", "ClipX2", "ClipY2", "LineWidth", "LineDashType", "FontSize",
    "FontNumber", "StringRotation", "NewTopLevelExpression", "BgColorR", "BgColorG", "BgColorB",
    "BgColorA", "PlotX1", "PlotX2", "PlotY1", "PlotY2", "UsrX1", "UsrX2", "UsrY1", "UsrY2" };

static void attr(JDev *d, int i, float v)
{
    if (d->attr[i] == v)
        return;
    d->attr[i] = v;
    JNIEnv *env = jenv();
    jstring s = (*env)->NewStringUTF(env, attr_names[i]);
    call(d, "setAttribute", "(Ljava/lang/String;F)V", s, v);
    (*env)->DeleteLocalRef(env, s);
}

/* the pen of a colour, or RGBA */
static void colour(JDev *d, int col)
{
    for (int k = 0; k < 16; k++)
        if (R_ALPHA(col) == 255 && col == d->pens[k]) {
            attr(d, A_NEW, 0);
            attr(d, A_COLOR, k + 1);
            return;
        }
    attr(d, A_NEW, 1);
    attr(d, A_R, R_RED(col));
    attr(d, A_G, R_GREEN(col));
    attr(d, A_B, R_BLUE(col));
    attr(d, A_A, R_ALPHA(col));
}

static void pen(JDev *d, int col, const pGEcontext gc)
{
    colour(d, col);
    attr(d, A_LWD, gc->lwd < 1 ? 1 : (int) (gc->lwd + 0.5));
    int dash = 1;                        /* receiver's dash numbers: solid, then canvas patterns */
    switch (gc->lty) {
    case LTY_DASHED: dash = 8; break;
    case LTY_DOTTED: dash = 2; break;
    case LTY_DOTDASH: dash = 3; break;
    case LTY_LONGDASH: dash = 4; break;
    case LTY_TWODASH: dash = 6; break;
    }
    attr(d, A_LTY, dash);
    d->drawn = 1;
}

static void set_frame(JDev *d, const double *f)
{
    memcpy(d->frame, f, sizeof d->frame);
    for (int i = 0; i < 8; i++)
        attr(d, A_PX1 + i, f[i]);
}

static void device_frame(JDev *d) { set_frame(d, (double[8]) { 0, 1, 0, 1, 0, d->w, 0, d->h }); }

/* a range that Java's floats keep to 1/10000 of it */
static int usable(double a, double b) { return fabs(a) + fabs(b) < 1e4 * fabs(b - a); }

/* Before drawing: the plot's frame, when R has begun a plot (or ended a top-level expression) */
static void plot_frame(JDev *d)
{
    static SEXP query;
    if (!d->ask)
        return;
    d->ask = 0;
    if (!query) {
        ParseStatus st;
        query = R_ParseVector(mkString("c(par('usr'), grconvertX(0:1, 'npc', 'ndc'), grconvertY(1:0, 'npc', 'ndc'))"),
                              -1, &st, R_NilValue);
        R_PreserveObject(query);
    }
    int err;
    SEXP v = PROTECT(R_tryEvalSilent(VECTOR_ELT(query, 0), R_GlobalEnv, &err));
    double *u = err || LENGTH(v) != 8 ? NULL : REAL(v);
    if (u && usable(u[0], u[1]) && usable(u[2], u[3]) && usable(u[4], u[5]) && usable(u[6], u[7])) {
        double f[8] = { u[4], u[5], 1 - u[6], 1 - u[7], u[0], u[1], u[3], u[2] };
        set_frame(d, f);
        d->plot = 1;
    } else
        device_frame(d);
    UNPROTECT(1);
}

/* device units to the user units of the frame (ax 0: x, 1: y), and back */
static double user(JDev *d, int ax, double v)
{
    double *f = d->frame + 2 * ax, *u = d->frame + 4 + 2 * ax;
    return u[0] + (v / (ax ? d->h : d->w) - f[0]) / (f[1] - f[0]) * (u[1] - u[0]);
}

static double device(JDev *d, int ax, double v)
{
    double *f = d->frame + 2 * ax, *u = d->frame + 4 + 2 * ax;
    return (ax ? d->h : d->w) * (f[0] + (v - u[0]) / (u[1] - u[0]) * (f[1] - f[0]));
}

/* a Java float[] of the values, in user units of axis ax unless d is NULL */
static jfloatArray floats(JNIEnv *env, JDev *d, int ax, int n, const double *v)
{
    jfloatArray a = (*env)->NewFloatArray(env, n);
    jfloat *f = (*env)->GetFloatArrayElements(env, a, NULL);
    for (int i = 0; i < n; i++)
        f[i] = (float) (d ? user(d, ax, v[i]) : v[i]);
    (*env)->ReleaseFloatArrayElements(env, a, f, 0);
    return a;
}

static void xy(JDev *d, const char *name, int n, const double *x, const double *y)
{
    JNIEnv *env = jenv();
    plot_frame(d);
    jfloatArray a = floats(env, d, 0, n, x), b = floats(env, d, 1, n, y);
    call(d, name, "([F[F)V", a, b);
    (*env)->DeleteLocalRef(env, a);
    (*env)->DeleteLocalRef(env, b);
}

/* a filled shape, then its border */
static void shape(JDev *d, int n, double *x, double *y, const pGEcontext gc)
{
    if (R_ALPHA(gc->fill) > 0) {
        pen(d, gc->fill, gc);
        xy(d, "Polygon", n, x, y);
    }
    if (R_ALPHA(gc->col) > 0 && gc->lty != LTY_BLANK) {
        double *cx = (double *) R_alloc(n + 1, sizeof(double)), *cy = (double *) R_alloc(n + 1, sizeof(double));
        memcpy(cx, x, n * sizeof(double));
        memcpy(cy, y, n * sizeof(double));
        cx[n] = x[0];
        cy[n] = y[0];
        pen(d, gc->col, gc);
        xy(d, "Lines", n + 1, cx, cy);
    }
}

static void j_line(double x1, double y1, double x2, double y2, const pGEcontext gc, pDevDesc dd)
{
    double x[2] = { x1, x2 }, y[2] = { y1, y2 };
    if (R_ALPHA(gc->col) == 0 || gc->lty == LTY_BLANK)
        return;
    pen(dd->deviceSpecific, gc->col, gc);
    xy(dd->deviceSpecific, "Lines", 2, x, y);
}

static void j_polyline(int n, double *x, double *y, const pGEcontext gc, pDevDesc dd)
{
    if (R_ALPHA(gc->col) == 0 || gc->lty == LTY_BLANK)
        return;
    pen(dd->deviceSpecific, gc->col, gc);
    xy(dd->deviceSpecific, "Lines", n, x, y);
}

static void j_polygon(int n, double *x, double *y, const pGEcontext gc, pDevDesc dd)
{
    shape(dd->deviceSpecific, n, x, y, gc);
}

static void j_path(double *x, double *y, int npoly, int *nper, Rboolean winding,
                   const pGEcontext gc, pDevDesc dd)
{
    for (int i = 0; i < npoly; x += nper[i], y += nper[i], i++)
        shape(dd->deviceSpecific, nper[i], x, y, gc);
}

static void j_rect(double x0, double y0, double x1, double y1, const pGEcontext gc, pDevDesc dd)
{
    double x[4] = { x0, x1, x1, x0 }, y[4] = { y0, y0, y1, y1 };
    shape(dd->deviceSpecific, 4, x, y, gc);
}

static void j_circle(double cx, double cy, double r, const pGEcontext gc, pDevDesc dd)
{
    int n = r < 2 ? 8 : r < 20 ? 16 : 48;
    double x[48], y[48];
    for (int i = 0; i < n; i++) {
        x[i] = cx + r * cos(2 * M_PI * i / n);
        y[i] = cy + r * sin(2 * M_PI * i / n);
    }
    shape(dd->deviceSpecific, n, x, y, gc);
}

static double fontsize(JDev *d, const pGEcontext gc)
{
    /* the canvas draws FontSize 1 as 12 pixels on a 512 x 384 canvas */
    return gc->cex * gc->ps / 12 / fmin(d->w / 512, d->h / 384);
}

static void j_text(double x, double y, const char *str, double rot, double hadj,
                   const pGEcontext gc, pDevDesc dd)
{
    JDev *d = dd->deviceSpecific;
    JNIEnv *env = jenv();
    static const int faces[] = { 1, 1, 3, 2, 3 };   /* R fontface to the canvas's font numbers */
    if (R_ALPHA(gc->col) == 0)
        return;
    colour(d, gc->col);
    attr(d, A_FONTSIZE, fontsize(d, gc));
    attr(d, A_FONTNUMBER, faces[gc->fontface >= 1 && gc->fontface <= 4 ? gc->fontface : 1]
                          + (strcmp(gc->fontfamily, "serif") == 0 ? 3 : 0));
    attr(d, A_ROT, rot);
    /* R gives the baseline; the canvas centres the text on its point */
    double up = 0.3 * gc->cex * gc->ps, a = rot * M_PI / 180;
    jstring s = sjava_string(env, str, strlen(str));
    plot_frame(d);
    call(d, "Text", "(FFLjava/lang/String;F)V", (jfloat) user(d, 0, x - up * sin(a)),
         (jfloat) user(d, 1, y - up * cos(a)), s, (jfloat) hadj);
    (*env)->DeleteLocalRef(env, s);
    d->drawn = 1;
}

static double j_strWidth(const char *str, const pGEcontext gc, pDevDesc dd)
{
    double w = 0;
    for (const unsigned char *p = (const unsigned char *) str; *p; p++)
        if ((*p & 0xc0) != 0x80)
            w += strchr("il.,;:!|'`", *p) ? 0.3 : strchr("MWmw@", *p) ? 0.85 : 0.56;
    return w * gc->cex * gc->ps;
}

static void j_metricInfo(int c, const pGEcontext gc, double *ascent, double *descent,
                         double *width, pDevDesc dd)
{
    double size = gc->cex * gc->ps;
    *ascent = 0.72 * size;
    *descent = 0.21 * size;
    *width = (c == 'M' || c == 'W' || c == 'm' ? 0.85 : 0.56) * size;
    if (c == 0)
        *width = 0;
}

static void j_clip(double x0, double x1, double y0, double y1, pDevDesc dd)
{
    JDev *d = dd->deviceSpecific;
    attr(d, A_CX1, fmin(x0, x1) / d->w);
    attr(d, A_CX2, fmax(x0, x1) / d->w);
    attr(d, A_CY1, fmin(y0, y1) / d->h);
    attr(d, A_CY2, fmax(y0, y1) / d->h);
}

static void j_size(double *left, double *right, double *bottom, double *top, pDevDesc dd)
{
    JDev *d = dd->deviceSpecific;
    *left = 0;
    *right = d->w;
    *bottom = d->h;
    *top = 0;
}

/* A new page: the canvas's listeners make it a new tab or clear it (the GUI's Graph Options). */
static void j_newPage(const pGEcontext gc, pDevDesc dd)
{
    JDev *d = dd->deviceSpecific;
    attr(d, A_NEWTOP, toplevel);
    toplevel = 0;
    if (d->drawn)
        call(d, "Clear", "()V");
    d->drawn = d->plot = d->ask = 0;
    device_frame(d);
    if (R_ALPHA(gc->fill) > 0) {
        attr(d, A_BGR, R_RED(gc->fill));
        attr(d, A_BGG, R_GREEN(gc->fill));
        attr(d, A_BGB, R_BLUE(gc->fill));
        attr(d, A_BGA, R_ALPHA(gc->fill));
        call(d, "SetBackgroundColor", "()V");
    }
}

static void j_raster(unsigned int *raster, int w, int h, double x, double y, double width,
                     double height, double rot, Rboolean interpolate, const pGEcontext gc, pDevDesc dd)
{
    JDev *d = dd->deviceSpecific;
    JNIEnv *env = jenv();
    int n = w * h, ncol = 0;
    unsigned int table[256];
    double *ax = (double *) R_alloc(w + 1, sizeof(double)), *ay = (double *) R_alloc(h + 1, sizeof(double));
    double *z = (double *) R_alloc(n, sizeof(double));
    for (int i = 0; i <= w; i++)
        ax[i] = x + width * i / w;
    for (int j = 0; j <= h; j++)       /* row 0 is the top row */
        ay[j] = y + height - height * j / h;
    /* a colour table of at most 256 entries: the raster's colours, or 3-3-2 bits of each */
    int quantize = 0;
    for (int i = 0; i < n && !quantize; i++) {
        int k = 0;
        while (k < ncol && table[k] != raster[i])
            k++;
        if (k == ncol) {
            if (ncol == 256)
                quantize = 1;
            else
                table[ncol++] = raster[i];
        }
        z[i] = k;
    }
    if (quantize) {
        ncol = 256;
        for (int k = 0; k < 256; k++)
            table[k] = R_RGB((k >> 5) * 255 / 7, ((k >> 2) & 7) * 255 / 7, (k & 3) * 255 / 3);
        for (int i = 0; i < n; i++)
            z[i] = (R_RED(raster[i]) >> 5 << 5) | (R_GREEN(raster[i]) >> 5 << 2) | (R_BLUE(raster[i]) >> 6);
    }
    jbyte r[256], g[256], b[256], a[256];
    for (int k = 0; k < ncol; k++) {
        r[k] = R_RED(table[k]);
        g[k] = R_GREEN(table[k]);
        b[k] = R_BLUE(table[k]);
        a[k] = quantize ? (jbyte) 255 : (jbyte) R_ALPHA(table[k]);
    }
    jbyteArray rgba[4];
    jbyte *src[4] = { r, g, b, a };
    for (int k = 0; k < 4; k++) {
        rgba[k] = (*env)->NewByteArray(env, ncol);
        (*env)->SetByteArrayRegion(env, rgba[k], 0, ncol, src[k]);
    }
    plot_frame(d);
    jfloatArray fx = floats(env, d, 0, w + 1, ax), fy = floats(env, d, 1, h + 1, ay), fz = floats(env, NULL, 0, n, z);
    call(d, "FloatImageRGBA", "([F[F[FFFF[B[B[B[B)V", fx, fy, fz, (jfloat) 0, (jfloat) (ncol - 1),
         (jfloat) -1, rgba[0], rgba[1], rgba[2], rgba[3]);
    (*env)->DeleteLocalRef(env, fx);
    (*env)->DeleteLocalRef(env, fy);
    (*env)->DeleteLocalRef(env, fz);
    for (int k = 0; k < 4; k++)
        (*env)->DeleteLocalRef(env, rgba[k]);
    d->drawn = 1;
}

/* locator: one point read from the canvas (ReadPen), FALSE when the user ends the reading */
static Rboolean j_locator(double *x, double *y, pDevDesc dd)
{
    JDev *d = dd->deviceSpecific;
    JNIEnv *env = jenv();
    jfloatArray fx = (*env)->NewFloatArray(env, 1), fy = (*env)->NewFloatArray(env, 1);
    jclass c = (*env)->GetObjectClass(env, d->recv);
    jmethodID m = (*env)->GetMethodID(env, c, "ReadPen", "([F[F)I");
    jint n = (*env)->CallIntMethod(env, d->recv, m, fx, fy);
    check(env);
    jfloat v;
    (*env)->GetFloatArrayRegion(env, fx, 0, 1, &v);
    *x = device(d, 0, v);
    (*env)->GetFloatArrayRegion(env, fy, 0, 1, &v);
    *y = device(d, 1, v);
    (*env)->DeleteLocalRef(env, fx);
    (*env)->DeleteLocalRef(env, fy);
    (*env)->DeleteLocalRef(env, c);
    return n > 0;
}

static void j_close(pDevDesc dd)
{
    JDev *d = dd->deviceSpecific;
    call(d, "Wrap", "()V");
    if (d->recv)
        (*jenv())->DeleteGlobalRef(jenv(), d->recv);
    free(d);
}

static void j_mode(int mode, pDevDesc dd) { }
static void j_activate(pDevDesc dd) { }
static void j_deactivate(pDevDesc dd) { }

static jclass receiver_class(JNIEnv *env)
{
    jclass c = (*env)->FindClass(env, RECEIVER);
    check(env);
    if (!c)
        error("java.graph: no class %s", RECEIVER);
    return c;
}

/* .Call(jgraph_open, settings, width, height, pens, schemeName, schemeInts): the device's number */
static SEXP jgraph_open(SEXP settings, SEXP width, SEXP height, SEXP pens, SEXP name, SEXP ints)
{
    JNIEnv *env = jenv();
    if (!env)
        error("java.graph: the engine is not running in Java");
    R_GE_checkVersionOrDie(R_GE_version);
    R_CheckDeviceAvailable();
    pDevDesc dd = calloc(1, sizeof(DevDesc));
    JDev *d = calloc(1, sizeof(JDev));
    d->w = asReal(width);
    d->h = asReal(height);
    for (int i = 0; i < NATTR; i++)
        d->attr[i] = NAN;
    for (int k = 0; k < 16 && k < LENGTH(pens); k++)
        d->pens[k] = INTEGER(pens)[k];
    dd->deviceSpecific = d;
    dd->left = 0; dd->right = d->w; dd->bottom = d->h; dd->top = 0;
    dd->clipLeft = 0; dd->clipRight = d->w; dd->clipBottom = d->h; dd->clipTop = 0;
    dd->xCharOffset = 0.49; dd->yCharOffset = 0.3333; dd->yLineBias = 0.2;
    dd->ipr[0] = dd->ipr[1] = 1.0 / 72;
    dd->cra[0] = 0.9 * 12; dd->cra[1] = 1.2 * 12;
    dd->gamma = 1;
    dd->canClip = TRUE; dd->canChangeGamma = FALSE; dd->canHAdj = 2;
    dd->startps = 12; dd->startcol = R_RGB(0, 0, 0); dd->startfill = R_TRANWHITE;
    dd->startlty = LTY_SOLID; dd->startfont = 1; dd->startgamma = 1;
    dd->displayListOn = FALSE;
    dd->activate = j_activate; dd->deactivate = j_deactivate; dd->close = j_close;
    dd->clip = j_clip; dd->size = j_size; dd->newPage = j_newPage; dd->mode = j_mode;
    dd->line = j_line; dd->polyline = j_polyline; dd->polygon = j_polygon; dd->path = j_path;
    dd->rect = j_rect; dd->circle = j_circle; dd->raster = j_raster;
    dd->text = j_text; dd->strWidth = j_strWidth; dd->metricInfo = j_metricInfo;
    dd->textUTF8 = j_text; dd->strWidthUTF8 = j_strWidth; dd->hasTextUTF8 = TRUE;
    dd->useRotatedTextInContour = TRUE;
    dd->locator = j_locator;
    dd->haveTransparency = 2; dd->haveTransparentBg = 2; dd->haveRaster = 2;
    dd->haveCapture = 1; dd->haveLocator = 2;
    dd->deviceVersion = R_GE_definitions;
    pGEDevDesc gdd = GEcreateDevDesc(dd);
    GEaddDevice2(gdd, "java.graph");
    int num = GEdeviceNumber(gdd) + 1;

    jclass c = receiver_class(env);
    jmethodID m = (*env)->GetMethodID(env, c, "<init>", "(FLjava/lang/String;)V");
    const char *s = translateCharUTF8(STRING_ELT(settings, 0));
    jstring js = sjava_string(env, s, strlen(s));
    jobject r = (*env)->NewObject(env, c, m, (jfloat) num, js);
    check(env);
    if (r) {
        d->recv = (*env)->NewGlobalRef(env, r);
        (*env)->DeleteLocalRef(env, r);
    }
    /* until a plot begins, the whole canvas is the plot region and device units are user units */
    device_frame(d);
    if (LENGTH(ints) > 0) {
        jintArray a = (*env)->NewIntArray(env, LENGTH(ints));
        (*env)->SetIntArrayRegion(env, a, 0, LENGTH(ints), (jint *) INTEGER(ints));
        jstring n = (*env)->NewStringUTF(env, translateCharUTF8(STRING_ELT(name, 0)));
        jmethodID sm = (*env)->GetStaticMethodID(env, c, "setColorScheme", "(ILjava/lang/String;[I)V");
        (*env)->CallStaticVoidMethod(env, c, sm, num, n, a);
        check(env);
    }
    (*env)->DeleteLocalRef(env, js);
    (*env)->DeleteLocalRef(env, c);
    GEinitDisplayList(gdd);
    return ScalarInteger(num);
}

/* The current device, if a java.graph one */
static JDev *current(void)
{
    pGEDevDesc g = curDevice() > 0 ? GEgetDevice(curDevice()) : NULL;
    return g && g->dev->newPage == j_newPage ? g->dev->deviceSpecific : NULL;
}

static SEXP jgraph_toplevel(void)
{
    JDev *d = current();
    toplevel = 1;
    if (d && d->plot)
        d->ask = 1;
    return R_NilValue;
}

/* .Call(jgraph_plot_new), the plot.new hook: the plot's frame is asked of R before it is drawn */
static SEXP jgraph_plot_new(void)
{
    JDev *d = current();
    if (d)
        d->ask = 1;
    return R_NilValue;
}

/* .Call(jgraph_schemes_to_java, indexNames, names, ints): the engine's standard colour schemes
 * (1-based indices) become the GUI's (GraphColorsDialog's lists, through the device factory) */
static SEXP jgraph_schemes_to_java(SEXP index, SEXP names, SEXP ints)
{
    JNIEnv *env = jenv();
    jclass c = receiver_class(env);
    int n = LENGTH(index);
    jmethodID size = (*env)->GetStaticMethodID(env, c, "setColorSchemeIndexSize", "(I)V");
    jmethodID iname = (*env)->GetStaticMethodID(env, c, "setColorSchemeIndexName", "(ILjava/lang/String;)V");
    jmethodID set = (*env)->GetStaticMethodID(env, c, "setColorScheme", "(ILjava/lang/String;[I)V");
    jmethodID push = (*env)->GetStaticMethodID(env, c, "setColorSchemeClientInfo", "()V");
    (*env)->CallStaticVoidMethod(env, c, size, n);
    for (int i = 0; i < n; i++) {
        SEXP v = VECTOR_ELT(ints, i);
        jstring a = (*env)->NewStringUTF(env, translateCharUTF8(STRING_ELT(index, i)));
        jstring b = (*env)->NewStringUTF(env, translateCharUTF8(STRING_ELT(names, i)));
        jintArray arr = (*env)->NewIntArray(env, LENGTH(v));
        (*env)->SetIntArrayRegion(env, arr, 0, LENGTH(v), (jint *) INTEGER(v));
        (*env)->CallStaticVoidMethod(env, c, iname, i + 1, a);
        (*env)->CallStaticVoidMethod(env, c, set, -(i + 1), b, arr);
        (*env)->DeleteLocalRef(env, a);
        (*env)->DeleteLocalRef(env, b);
        (*env)->DeleteLocalRef(env, arr);
    }
    (*env)->CallStaticVoidMethod(env, c, push);
    check(env);
    (*env)->DeleteLocalRef(env, c);
    return R_NilValue;
}

/* .Call(jgraph_schemes_from_java): the GUI's standard colour schemes as
 * list(index = index names, name = scheme names, ints = list of 819 ints each) */
static SEXP jgraph_schemes_from_java(void)
{
    JNIEnv *env = jenv();
    jclass c = receiver_class(env);
    int len;
    (*env)->CallStaticVoidMethod(env, c, (*env)->GetStaticMethodID(env, c, "getColorSchemeClientInfo", "()V"));
    int n = (*env)->CallStaticIntMethod(env, c, (*env)->GetStaticMethodID(env, c, "getColorSchemeIndexSize", "()I"));
    jmethodID iname = (*env)->GetStaticMethodID(env, c, "getColorSchemeIndexName", "(I)Ljava/lang/String;");
    jmethodID sname = (*env)->GetStaticMethodID(env, c, "getStandardColorSchemeName", "(I)Ljava/lang/String;");
    jmethodID sints = (*env)->GetStaticMethodID(env, c, "getStandardColorSchemeInts", "(I)[I");
    SEXP index = PROTECT(allocVector(STRSXP, n)), names = PROTECT(allocVector(STRSXP, n));
    SEXP ints = PROTECT(allocVector(VECSXP, n));
    for (int i = 0; i < n; i++) {
        jstring a = (*env)->CallStaticObjectMethod(env, c, iname, i + 1);
        jstring b = (*env)->CallStaticObjectMethod(env, c, sname, i + 1);
        jintArray arr = (*env)->CallStaticObjectMethod(env, c, sints, i + 1);
        char *s = sjava_utf8(env, a, &len);
        SET_STRING_ELT(index, i, mkCharCE(s, CE_UTF8));
        free(s);
        s = sjava_utf8(env, b, &len);
        SET_STRING_ELT(names, i, mkCharCE(s, CE_UTF8));
        free(s);
        SEXP v = allocVector(INTSXP, (*env)->GetArrayLength(env, arr));
        SET_VECTOR_ELT(ints, i, v);
        (*env)->GetIntArrayRegion(env, arr, 0, LENGTH(v), (jint *) INTEGER(v));
        (*env)->DeleteLocalRef(env, a);
        (*env)->DeleteLocalRef(env, b);
        (*env)->DeleteLocalRef(env, arr);
    }
    check(env);
    (*env)->DeleteLocalRef(env, c);
    SEXP res = PROTECT(allocVector(VECSXP, 3)), nm = PROTECT(allocVector(STRSXP, 3));
    SET_VECTOR_ELT(res, 0, index);
    SET_VECTOR_ELT(res, 1, names);
    SET_VECTOR_ELT(res, 2, ints);
    SET_STRING_ELT(nm, 0, mkChar("index"));
    SET_STRING_ELT(nm, 1, mkChar("name"));
    SET_STRING_ELT(nm, 2, mkChar("ints"));
    setAttrib(res, R_NamesSymbol, nm);
    UNPROTECT(5);
    return res;
}

/* .Call(jgraph_legacy, on): the GUI's legacy graphics mode (colour schemes, not palette()) before
 * setting it to on, if on is TRUE or FALSE */
static SEXP jgraph_legacy(SEXP on)
{
    JNIEnv *env = jenv();
    jclass c = receiver_class(env);
    jboolean old = (*env)->CallStaticBooleanMethod(env, c,
        (*env)->GetStaticMethodID(env, c, "isLegacyGraphicsMode", "()Z"));
    if (asLogical(on) != NA_LOGICAL)
        (*env)->CallStaticVoidMethod(env, c, (*env)->GetStaticMethodID(env, c, "setLegacyGraphicsMode", "(Z)V"),
                                     (jboolean) asLogical(on));
    check(env);
    (*env)->DeleteLocalRef(env, c);
    return ScalarLogical(old);
}

/* .Call(jgraph_page_action, device, page, action): sets a page's properties action (the graph's
 * context menu Properties runs it); page 0 is the last page. Gives the page set. */
static SEXP jgraph_page_action(SEXP device, SEXP page, SEXP action)
{
    JNIEnv *env = jenv();
    jclass c = receiver_class(env);
    int dev = asInteger(device), p = asInteger(page);
    if (p < 1)
        p = (*env)->CallStaticIntMethod(env, c, (*env)->GetStaticMethodID(env, c, "getNumberPages", "(I)I"), dev);
    jstring a = sjava_string(env, translateCharUTF8(STRING_ELT(action, 0)), strlen(translateCharUTF8(STRING_ELT(action, 0))));
    (*env)->CallStaticVoidMethod(env, c, (*env)->GetStaticMethodID(env, c, "setPagePropertyAction",
                                 "(IILjava/lang/String;)V"), dev, p, a);
    check(env);
    (*env)->DeleteLocalRef(env, a);
    (*env)->DeleteLocalRef(env, c);
    return ScalarInteger(p);
}

static const R_CallMethodDef graph_methods[] = {
    { "jgraph_page_action", (DL_FUNC) &jgraph_page_action, 3 },
    { "jgraph_legacy", (DL_FUNC) &jgraph_legacy, 1 },
    { "jgraph_open", (DL_FUNC) &jgraph_open, 6 },
    { "jgraph_toplevel", (DL_FUNC) &jgraph_toplevel, 0 },
    { "jgraph_plot_new", (DL_FUNC) &jgraph_plot_new, 0 },
    { "jgraph_schemes_to_java", (DL_FUNC) &jgraph_schemes_to_java, 3 },
    { "jgraph_schemes_from_java", (DL_FUNC) &jgraph_schemes_from_java, 0 },
    { NULL, NULL, 0 }
};

void R_init_libSplusExecGui(DllInfo *dll)
{
    R_registerRoutines(dll, NULL, graph_methods, NULL, NULL);
}
