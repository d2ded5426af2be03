/* Stand-in for the S engine's X selection library (stubs/engine): the natives of
 * com.dorvilix.splus.XClipboard on Xlib, built as libXClipboard.so. One connection per XClipboard
 * object, kept in its privateXData bytes with a hidden window that receives the selection replies;
 * cut buffer 0 through XFetchBytes/XStoreBytes, the PRIMARY, SECONDARY and CLIPBOARD selections
 * through XConvertSelection (with the INCR protocol for large replies). */
#include <jni.h>
#include <string.h>
#include <stdlib.h>
#include <sys/select.h>
#include <X11/Xlib.h>
#include <X11/Xatom.h>

typedef struct { Display *dpy; Window win; } XConn;

static int get_conn(JNIEnv *env, jbyteArray data, XConn *c)
{
    if (data == NULL || (*env)->GetArrayLength(env, data) != sizeof(XConn))
        return 0;
    (*env)->GetByteArrayRegion(env, data, 0, sizeof(XConn), (jbyte *) c);
    return c->dpy != NULL;
}

static jbyteArray new_bytes(JNIEnv *env, const char *p, int n)
{
    jbyteArray a = (*env)->NewByteArray(env, n);
    if (a && n)
        (*env)->SetByteArrayRegion(env, a, 0, n, (const jbyte *) p);
    return a;
}

static char *atom_name(JNIEnv *env, jbyteArray name)
{
    int n = (*env)->GetArrayLength(env, name);
    char *s = malloc(n + 1);
    (*env)->GetByteArrayRegion(env, name, 0, n, (jbyte *) s);
    s[n] = 0;
    return s;
}

/* Waits up to two seconds for an event of the type on the window. */
static int wait_event(Display *dpy, Window win, int type, XEvent *ev)
{
    for (int tries = 0; tries < 20; tries++) {
        if (XCheckTypedWindowEvent(dpy, win, type, ev))
            return 1;
        fd_set fds;
        struct timeval tv = { 0, 100000 };
        FD_ZERO(&fds);
        FD_SET(ConnectionNumber(dpy), &fds);
        select(ConnectionNumber(dpy) + 1, &fds, NULL, NULL, &tv);
    }
    return 0;
}

JNIEXPORT jbyteArray JNICALL Java_com_dorvilix_splus_XClipboard_openXConnection(JNIEnv *env, jobject self)
{
    XConn c;
    c.dpy = XOpenDisplay(NULL);
    if (c.dpy == NULL)
        return NULL;
    c.win = XCreateSimpleWindow(c.dpy, DefaultRootWindow(c.dpy), 0, 0, 1, 1, 0, 0, 0);
    XSelectInput(c.dpy, c.win, PropertyChangeMask);
    return new_bytes(env, (const char *) &c, sizeof c);
}

JNIEXPORT jlong JNICALL Java_com_dorvilix_splus_XClipboard_closeXConnection(JNIEnv *env, jobject self,
                                                                           jbyteArray data)
{
    XConn c;
    if (!get_conn(env, data, &c))
        return 0;
    XDestroyWindow(c.dpy, c.win);
    return XCloseDisplay(c.dpy);
}

JNIEXPORT jbyteArray JNICALL Java_com_dorvilix_splus_XClipboard_readCutBuffer0(JNIEnv *env, jobject self,
                                                                              jbyteArray data)
{
    XConn c;
    int n = 0;
    if (!get_conn(env, data, &c))
        return new_bytes(env, "", 0);
    char *p = XFetchBytes(c.dpy, &n);
    jbyteArray a = new_bytes(env, p, p ? n : 0);
    if (p)
        XFree(p);
    return a;
}

/* The text is stored in the platform's default charset, the one readCutBuffer0's caller decodes. */
JNIEXPORT void JNICALL Java_com_dorvilix_splus_XClipboard_writeCutBuffer0(JNIEnv *env, jobject self,
                                                                         jbyteArray data, jstring text)
{
    XConn c;
    if (!get_conn(env, data, &c) || text == NULL)
        return;
    jclass sc = (*env)->GetObjectClass(env, text);
    jbyteArray b = (*env)->CallObjectMethod(env, text, (*env)->GetMethodID(env, sc, "getBytes", "()[B"));
    int n = (*env)->GetArrayLength(env, b);
    jbyte *p = (*env)->GetByteArrayElements(env, b, NULL);
    XStoreBytes(c.dpy, (const char *) p, n);
    XFlush(c.dpy);
    (*env)->ReleaseByteArrayElements(env, b, p, JNI_ABORT);
}

/* Reads and deletes the property; appends its bytes to *buf. Returns the property's type. */
static Atom take_property(Display *dpy, Window win, Atom prop, char **buf, int *len)
{
    Atom type;
    int format;
    unsigned long n, after;
    unsigned char *p = NULL;
    if (XGetWindowProperty(dpy, win, prop, 0, 0x1000000, True, AnyPropertyType, &type, &format,
                           &n, &after, &p) != Success)
        return None;
    if (p && type != None) {
        int bytes = n * (format == 32 ? sizeof(long) : format / 8);
        *buf = realloc(*buf, *len + bytes);
        memcpy(*buf + *len, p, bytes);
        *len += bytes;
    }
    if (p)
        XFree(p);
    return type;
}

/* null when the selection has no owner or the owner does not convert it to the target. */
JNIEXPORT jobject JNICALL Java_com_dorvilix_splus_XClipboard_readSelection(JNIEnv *env, jobject self,
                                                                          jbyteArray data, jbyteArray selection,
                                                                          jbyteArray target)
{
    XConn c;
    XEvent ev;
    if (!get_conn(env, data, &c) || selection == NULL || target == NULL)
        return NULL;
    char *sname = atom_name(env, selection), *tname = atom_name(env, target);
    Atom sel = XInternAtom(c.dpy, sname, False), tgt = XInternAtom(c.dpy, tname, False);
    Atom prop = XInternAtom(c.dpy, "XCLIPBOARD_REPLY", False), incr = XInternAtom(c.dpy, "INCR", False);
    free(sname);
    free(tname);
    if (XGetSelectionOwner(c.dpy, sel) == None)
        return NULL;
    XConvertSelection(c.dpy, sel, tgt, prop, c.win, CurrentTime);
    XFlush(c.dpy);
    if (!wait_event(c.dpy, c.win, SelectionNotify, &ev) || ev.xselection.property == None)
        return NULL;
    char *buf = NULL;
    int len = 0;
    while (XCheckTypedWindowEvent(c.dpy, c.win, PropertyNotify, &ev))
        ;
    Atom type = take_property(c.dpy, c.win, prop, &buf, &len);
    if (type == incr) {
        /* The owner sends the value in chunks, each after we delete the last; a zero-length
         * chunk ends it. */
        free(buf);
        buf = NULL;
        len = 0;
        for (;;) {
            int before = len;
            do {
                if (!wait_event(c.dpy, c.win, PropertyNotify, &ev)) {
                    free(buf);
                    return NULL;
                }
            } while (ev.xproperty.atom != prop || ev.xproperty.state != PropertyNewValue);
            take_property(c.dpy, c.win, prop, &buf, &len);
            if (len == before)
                break;
        }
    }
    else if (type == None) {
        free(buf);
        return NULL;
    }
    jbyteArray a = new_bytes(env, buf, len);
    free(buf);
    return a;
}
