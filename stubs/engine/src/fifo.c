/*
 * Stand-in for the S engine's pipe library (libSplusExecGui), part 1 of 2: the ten natives of
 * com.dorvilix.splus.SplusFifo as real named-pipe (FIFO) operations. Read ends open without
 * waiting for a writer, readFifoString never blocks, readDataResult blocks for one whole result
 * frame (written by engine.c, format below) and builds the project's SplusDataResult classes.
 *
 * Result frame: type byte ('N' none, 'S' strings, 'L' longs, 'D' doubles, 'B' logicals),
 * expression, output, error (each a string), warning count (-1: none) and warnings, data count and
 * data. A string is an int32 byte count (-1: null) and UTF-8 bytes; numbers are in host order.
 */
#include <jni.h>
#include <errno.h>
#include <fcntl.h>
#include <poll.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>
#include <unistd.h>

#define CLS(m) Java_com_dorvilix_splus_SplusFifo_##m

/* Builds a Java String from UTF-8 bytes (new String(bytes, "UTF-8")). */
jstring sjava_string(JNIEnv *env, const char *s, int len)
{
    jbyteArray b = (*env)->NewByteArray(env, len);
    (*env)->SetByteArrayRegion(env, b, 0, len, (const jbyte *) s);
    jclass c = (*env)->FindClass(env, "java/lang/String");
    jmethodID m = (*env)->GetMethodID(env, c, "<init>", "([BLjava/lang/String;)V");
    jstring r = (jstring) (*env)->NewObject(env, c, m, b, (*env)->NewStringUTF(env, "UTF-8"));
    (*env)->DeleteLocalRef(env, b);
    (*env)->DeleteLocalRef(env, c);
    return r;
}

/* The UTF-8 bytes of a Java String (String.getBytes("UTF-8")); free() the result. */
char *sjava_utf8(JNIEnv *env, jstring s, int *len)
{
    jclass c = (*env)->GetObjectClass(env, s);
    jmethodID m = (*env)->GetMethodID(env, c, "getBytes", "(Ljava/lang/String;)[B");
    jbyteArray b = (jbyteArray) (*env)->CallObjectMethod(env, s, m, (*env)->NewStringUTF(env, "UTF-8"));
    *len = (*env)->GetArrayLength(env, b);
    char *r = malloc(*len + 1);
    (*env)->GetByteArrayRegion(env, b, 0, *len, (jbyte *) r);
    r[*len] = 0;
    return r;
}

static char *path_of(JNIEnv *env, jstring s)
{
    int n;
    return sjava_utf8(env, s, &n);
}

JNIEXPORT jint JNICALL CLS(getProcessID)(JNIEnv *env, jobject self)
{
    return (jint) getpid();
}

JNIEXPORT jint JNICALL CLS(mkFifo)(JNIEnv *env, jobject self, jstring name)
{
    char *p = path_of(env, name);
    int r = mkfifo(p, 0600);
    free(p);
    return r == 0 ? 0 : -1;
}

/* A FIFO already gone counts as removed: the engine (engine.c) removes them once both ends are open. */
JNIEXPORT jint JNICALL CLS(unlinkFifo)(JNIEnv *env, jobject self, jstring name)
{
    char *p = path_of(env, name);
    int r = unlink(p);
    free(p);
    return r == 0 || errno == ENOENT ? 0 : -1;
}

JNIEXPORT jint JNICALL CLS(openFifo)(JNIEnv *env, jobject self, jstring name, jchar mode)
{
    char *p = path_of(env, name);
    int fd;
    do
        fd = open(p, mode == 'r' ? O_RDONLY | O_NONBLOCK : O_WRONLY);
    while (fd < 0 && errno == EINTR);
    free(p);
    return fd;
}

JNIEXPORT jint JNICALL CLS(closeFifo)(JNIEnv *env, jobject self, jint fd)
{
    return close(fd) == 0 ? 0 : -1;
}

JNIEXPORT void JNICALL CLS(writeFifo)(JNIEnv *env, jobject self, jint fd, jstring str)
{
    int len, off = 0;
    char *s = sjava_utf8(env, str, &len);
    while (off < len) {
        ssize_t w = write(fd, s + off, len - off);
        if (w < 0 && errno == EINTR)
            continue;
        if (w <= 0)
            break;
        off += w;
    }
    free(s);
}

JNIEXPORT jint JNICALL CLS(readFifo)(JNIEnv *env, jobject self, jint fd)
{
    unsigned char c;
    return read(fd, &c, 1) == 1 ? c : -1;
}

/* Bytes of a UTF-8 character cut off at the end of a read, kept for the next read of that fd. */
#define MAXFD 1024
static unsigned char carry[MAXFD][4];
static int ncarry[MAXFD];

JNIEXPORT jstring JNICALL CLS(readFifoString)(JNIEnv *env, jobject self, jint fd)
{
    char buf[65536 + 4];
    int n = 0, k = 0;
    if (fd >= 0 && fd < MAXFD) {
        k = ncarry[fd];
        memcpy(buf, carry[fd], k);
        ncarry[fd] = 0;
    }
    ssize_t r = read(fd, buf + k, 65536);
    n = k + (r > 0 ? r : 0);
    /* keep an unfinished UTF-8 sequence at the end for later */
    int i = n - 1, back = 0;
    while (i >= 0 && back < 3 && ((unsigned char) buf[i] & 0xC0) == 0x80) {
        i--;
        back++;
    }
    if (i >= 0 && fd >= 0 && fd < MAXFD) {
        unsigned char lead = buf[i];
        int need = lead >= 0xF0 ? 4 : lead >= 0xE0 ? 3 : lead >= 0xC0 ? 2 : 1;
        if (need > n - i) {
            ncarry[fd] = n - i;
            memcpy(carry[fd], buf + i, n - i);
            n = i;
        }
    }
    return sjava_string(env, buf, n);
}

JNIEXPORT void JNICALL CLS(flushDataReadPipe)(JNIEnv *env, jobject self, jint fd)
{
    char buf[4096];
    while (read(fd, buf, sizeof buf) > 0)
        ;
}

/* Blocking read of exactly n bytes from a non-blocking fd; -1 once the writer is gone. */
static int read_full(int fd, void *p, size_t n)
{
    char *c = p;
    while (n > 0) {
        ssize_t r = read(fd, c, n);
        if (r > 0) {
            c += r;
            n -= r;
        } else if (r < 0 && errno == EINTR) {
            continue;
        } else if (r < 0 && errno != EAGAIN) {
            return -1;
        } else {
            /* nothing yet: wait; a writer that has gone away ends the wait with POLLHUP */
            struct pollfd pf = { fd, POLLIN, 0 };
            if (poll(&pf, 1, -1) < 0 && errno != EINTR)
                return -1;
            if (!(pf.revents & POLLIN) && (pf.revents & (POLLHUP | POLLERR | POLLNVAL)))
                return -1;
        }
    }
    return 0;
}

static int read_str(JNIEnv *env, int fd, jstring *out)
{
    int32_t len;
    *out = NULL;
    if (read_full(fd, &len, 4))
        return -1;
    if (len < 0)
        return 0;
    char *s = malloc(len + 1);
    if (read_full(fd, s, len)) {
        free(s);
        return -1;
    }
    *out = sjava_string(env, s, len);
    free(s);
    return 0;
}

JNIEXPORT jobject JNICALL CLS(readDataResult)(JNIEnv *env, jobject self, jint fd)
{
    char type;
    jstring expr, output, error;
    int32_t nw, nd;
    jobjectArray warn = NULL;
    jclass scls = (*env)->FindClass(env, "java/lang/String");

    if (read_full(fd, &type, 1) || read_str(env, fd, &expr) || read_str(env, fd, &output)
        || read_str(env, fd, &error) || read_full(fd, &nw, 4))
        return NULL;
    if (nw >= 0) {
        warn = (*env)->NewObjectArray(env, nw, scls, NULL);
        for (int i = 0; i < nw; i++) {
            jstring w;
            if (read_str(env, fd, &w))
                return NULL;
            (*env)->SetObjectArrayElement(env, warn, i, w);
        }
    }
    if (read_full(fd, &nd, 4))
        return NULL;

    const char *cname, *sig;
    jobject data = NULL;
    switch (type) {
    case 'S': {
        cname = "com/dorvilix/splus/SplusStringDataResult";
        sig = "[Ljava/lang/String;";
        jobjectArray a = (*env)->NewObjectArray(env, nd, scls, NULL);
        for (int i = 0; i < nd; i++) {
            jstring s;
            if (read_str(env, fd, &s))
                return NULL;
            (*env)->SetObjectArrayElement(env, a, i, s);
            (*env)->DeleteLocalRef(env, s);
        }
        data = a;
        break;
    }
    case 'L': case 'D': case 'B': {
        size_t sz = type == 'B' ? 1 : 8;
        void *v = malloc(nd * sz + 1);
        if (read_full(fd, v, nd * sz)) {
            free(v);
            return NULL;
        }
        if (type == 'L') {
            cname = "com/dorvilix/splus/SplusLongDataResult";
            sig = "[J";
            data = (*env)->NewLongArray(env, nd);
            (*env)->SetLongArrayRegion(env, data, 0, nd, v);
        } else if (type == 'D') {
            cname = "com/dorvilix/splus/SplusDoubleDataResult";
            sig = "[D";
            data = (*env)->NewDoubleArray(env, nd);
            (*env)->SetDoubleArrayRegion(env, data, 0, nd, v);
        } else {
            cname = "com/dorvilix/splus/SplusBooleanDataResult";
            sig = "[Z";
            data = (*env)->NewBooleanArray(env, nd);
            (*env)->SetBooleanArrayRegion(env, data, 0, nd, v);
        }
        free(v);
        break;
    }
    default: {
        jclass c = (*env)->FindClass(env, "com/dorvilix/splus/SplusDataResult");
        jmethodID m = (*env)->GetMethodID(env, c, "<init>",
            "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;[Ljava/lang/String;)V");
        return (*env)->NewObject(env, c, m, output, error, expr, warn);
    }
    }
    char csig[128];
    strcpy(csig, "(Ljava/lang/String;Ljava/lang/String;[Ljava/lang/String;Ljava/lang/String;");
    strcat(csig, sig);
    strcat(csig, ")V");
    jclass c = (*env)->FindClass(env, cname);
    jmethodID m = (*env)->GetMethodID(env, c, "<init>", csig);
    return (*env)->NewObject(env, c, m, expr, output, warn, error, data);
}
