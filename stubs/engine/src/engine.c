/*
 * Stand-in for the S engine's pipe library (libSplusExecGui), part 2 of 2: the engine itself.
 * SplusThread.JavaMain runs R (Debian's r-base-core, embedded) on the five FIFOs until q():
 * console input from stdin, output to stdout/stderr with the prompts "> " and "+ ", and the data
 * channel (dataToSplus -> dataToJava) answered between console lines. The S-level side of the
 * protocol (sjava.send.results and the javaGui* functions) is R code in ../R/sjava; page() and
 * edit() go to a client's pager and editor through ../R/spjava and editmgr.c. Once both ends of
 * the five FIFOs are open their names are removed. R's pager writes to the console in the GUI's
 * engines (this one and spljava.c). SplusSessionImpl.raiseInterrupt interrupts R, which then
 * prints "Interrupt".
 */
#include <jni.h>
#include <errno.h>
#include <fcntl.h>
#include <poll.h>
#include <pthread.h>
#include <setjmp.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/ioctl.h>
#include <unistd.h>

#define R_INTERFACE_PTRS 1
#define CSTACK_DEFNS 1
#include <Rinternals.h>
#include <Rembedded.h>
#include <Rinterface.h>
#include <R_ext/Parse.h>
#include <R_ext/Rdynload.h>
#include <R_ext/Utils.h>

extern int R_interrupts_pending;
extern void run_Rmainloop(void);
jstring sjava_string(JNIEnv *env, const char *s, int len);
char *sjava_utf8(JNIEnv *env, jstring s, int *len);
void sjava_find_editmgr(JNIEnv *env);
void sjava_register(DllInfo *dll, const R_CallMethodDef *more);

JavaVM *jvm;                         /* also set and used by spljava.c, execcl.c */
static char *paths[5], *shome;
static int fd_in = -1, fd_out = -1, fd_err = -1, fd_dreq = -1;
int fd_dres = -1;                    /* result frames; spljava.c points it at its own pipe */
static int wake[2] = { -1, -1 };
static volatile int running, interrupt_requested;
static char *inbuf, *dbuf;           /* console input and data requests not yet used */
static size_t inlen, incap, dlen, dcap;
static int results_sent, exit_status;
static jmp_buf quit_jmp;

static void write_all(int fd, const char *s, size_t n)
{
    while (n > 0) {
        ssize_t w = write(fd, s, n);
        if (w < 0 && errno == EINTR)
            continue;
        if (w <= 0)
            return;
        s += w;
        n -= w;
    }
}

static void append(char **buf, size_t *len, size_t *cap, const char *s, size_t n)
{
    if (*len + n + 1 > *cap) {
        *cap = (*len + n + 1) * 2;
        *buf = realloc(*buf, *cap);
    }
    memcpy(*buf + *len, s, n);
    *len += n;
}

/* ---- result frames (format in fifo.c) ---- */

static char *frame;
static size_t flen, fcap;

static void put(const void *p, size_t n) { append(&frame, &flen, &fcap, p, n); }
static void put_int(int32_t i) { put(&i, 4); }

static void put_str(SEXP s)          /* NULL or a length-1 character vector */
{
    if (isNull(s) || LENGTH(s) == 0 || STRING_ELT(s, 0) == NA_STRING) {
        put_int(-1);
        return;
    }
    const char *c = translateCharUTF8(STRING_ELT(s, 0));
    put_int(strlen(c));
    put(c, strlen(c));
}

/* .Call("sjava_send", expr, output, error, warnings, data): writes one result frame to Java. */
static SEXP sjava_send(SEXP expr, SEXP output, SEXP error, SEXP warnings, SEXP data)
{
    char type = 'N';
    switch (TYPEOF(data)) {
    case STRSXP: type = 'S'; break;
    case INTSXP: type = 'L'; break;
    case REALSXP: type = 'D'; break;
    case LGLSXP: type = 'B'; break;
    }
    flen = 0;
    put(&type, 1);
    put_str(expr);
    put_str(output);
    put_str(error);
    if (isNull(warnings))
        put_int(-1);
    else {
        put_int(LENGTH(warnings));
        for (int i = 0; i < LENGTH(warnings); i++) {
            const char *c = translateCharUTF8(STRING_ELT(warnings, i));
            put_int(strlen(c));
            put(c, strlen(c));
        }
    }
    int n = type == 'N' ? 0 : LENGTH(data);
    put_int(n);
    for (int i = 0; i < n; i++) {
        if (type == 'S') {
            SEXP e = STRING_ELT(data, i);
            const char *c = e == NA_STRING ? "NA" : translateCharUTF8(e);
            put_int(strlen(c));
            put(c, strlen(c));
        } else if (type == 'L') {
            int v = INTEGER(data)[i];
            int64_t l = v == NA_INTEGER ? INT64_MIN : v;
            put(&l, 8);
        } else if (type == 'D') {
            put(&REAL(data)[i], 8);
        } else {
            char b = LOGICAL(data)[i] == TRUE;
            put(&b, 1);
        }
    }
    write_all(fd_dres, frame, flen);
    results_sent++;
    return R_NilValue;
}

/* .Call("sjava_option_changed", name, value): SplusOptionsManager.optionChangedInEngine, called
 * on a thread of its own, since the GUI may first ask the engine for all options. */
struct note { char *name, *value; struct note *next; };
static struct note *notes;
static pthread_mutex_t note_lock = PTHREAD_MUTEX_INITIALIZER;
static pthread_cond_t note_cond = PTHREAD_COND_INITIALIZER;

static void *notifier(void *unused)
{
    JNIEnv *env;
    (*jvm)->AttachCurrentThreadAsDaemon(jvm, (void **) &env, NULL);
    for (;;) {
        pthread_mutex_lock(&note_lock);
        while (notes == NULL)
            pthread_cond_wait(&note_cond, &note_lock);
        struct note *n = notes;
        notes = n->next;
        pthread_mutex_unlock(&note_lock);
        jclass c = (*env)->FindClass(env, "com/dorvilix/splus/SplusOptionsManager");
        jmethodID m = c ? (*env)->GetStaticMethodID(env, c, "optionChangedInEngine",
                                                    "(Ljava/lang/String;Ljava/lang/String;)V") : NULL;
        if (m) {
            jstring a = sjava_string(env, n->name, strlen(n->name));
            jstring b = sjava_string(env, n->value, strlen(n->value));
            (*env)->CallStaticVoidMethod(env, c, m, a, b);
            (*env)->DeleteLocalRef(env, a);
            (*env)->DeleteLocalRef(env, b);
        }
        if ((*env)->ExceptionCheck(env))
            (*env)->ExceptionClear(env);
        if (c)
            (*env)->DeleteLocalRef(env, c);
        free(n->name);
        free(n->value);
        free(n);
    }
    return NULL;
}

static SEXP sjava_option_changed(SEXP name, SEXP value)
{
    static pthread_t worker;
    struct note *n = malloc(sizeof *n), **end;
    n->name = strdup(translateCharUTF8(STRING_ELT(name, 0)));
    n->value = strdup(translateCharUTF8(STRING_ELT(value, 0)));
    n->next = NULL;
    pthread_mutex_lock(&note_lock);
    if (!worker)
        pthread_create(&worker, NULL, notifier, NULL);
    for (end = &notes; *end; end = &(*end)->next)
        ;
    *end = n;
    pthread_cond_signal(&note_cond);
    pthread_mutex_unlock(&note_lock);
    return R_NilValue;
}

/* The text of a Java object (its toString()) as an R string; NA for null. */
static SEXP java_text(JNIEnv *env, jobject o)
{
    if (o == NULL)
        return NA_STRING;
    jclass c = (*env)->FindClass(env, "java/lang/Object");
    jstring s = (*env)->CallObjectMethod(env, o, (*env)->GetMethodID(env, c, "toString", "()Ljava/lang/String;"));
    int len;
    char *u = sjava_utf8(env, s, &len);
    SEXP r = mkCharLenCE(u, len, CE_UTF8);
    free(u);
    (*env)->DeleteLocalRef(env, s);
    (*env)->DeleteLocalRef(env, c);
    return r;
}

/* .Call("sjava_call_value", class, method, strings): as sjava_call_static (below), for a static method
 * that returns a String, String[], Vector or boolean; gives its value as a character vector (the
 * elements' texts) or a logical, NULL for null. A Java exception becomes an S error. */
static SEXP sjava_call_value(SEXP cls, SEXP method, SEXP args)
{
    static const char *returns[] = { "Ljava/lang/String;", "[Ljava/lang/String;", "Ljava/util/Vector;", "Z" };
    JNIEnv *env;
    (*jvm)->AttachCurrentThread(jvm, (void **) &env, NULL);
    (*env)->PushLocalFrame(env, 32);
    int n = LENGTH(args) < 8 ? LENGTH(args) : 8, kind;
    char sig[8 * 18 + 24];
    jvalue v[8];
    jmethodID m = NULL;
    jobject o = NULL;
    jboolean z = JNI_FALSE;
    jclass c = (*env)->FindClass(env, translateCharUTF8(STRING_ELT(cls, 0)));
    for (kind = 0; c && kind < 4; kind++) {
        strcpy(sig, "(");
        for (int i = 0; i < n; i++)
            strcat(sig, "Ljava/lang/String;");
        strcat(strcat(sig, ")"), returns[kind]);
        if ((m = (*env)->GetStaticMethodID(env, c, translateCharUTF8(STRING_ELT(method, 0)), sig)))
            break;
        (*env)->ExceptionClear(env);
    }
    if (m) {
        for (int i = 0; i < n; i++) {
            const char *s = translateCharUTF8(STRING_ELT(args, i));
            v[i].l = sjava_string(env, s, strlen(s));
        }
        if (kind == 3)
            z = (*env)->CallStaticBooleanMethodA(env, c, m, v);
        else
            o = (*env)->CallStaticObjectMethodA(env, c, m, v);
    }
    jthrowable t = (*env)->ExceptionOccurred(env);
    if (t || !m) {
        char msg[2048];
        (*env)->ExceptionClear(env);
        snprintf(msg, sizeof msg, "%s", t ? CHAR(java_text(env, t)) : "no such static method");
        (*env)->PopLocalFrame(env, NULL);
        error("%s", msg);
    }
    SEXP r = R_NilValue;
    if (kind == 3)
        r = ScalarLogical(z);
    else if (o && kind == 0)
        r = ScalarString(java_text(env, o));
    else if (o) {
        if (kind == 2) {
            jclass vc = (*env)->FindClass(env, "java/util/Vector");
            o = (*env)->CallObjectMethod(env, o, (*env)->GetMethodID(env, vc, "toArray", "()[Ljava/lang/Object;"));
        }
        int len = (*env)->GetArrayLength(env, o);
        r = PROTECT(allocVector(STRSXP, len));
        for (int i = 0; i < len; i++) {
            jobject e = (*env)->GetObjectArrayElement(env, o, i);
            SET_STRING_ELT(r, i, java_text(env, e));
            (*env)->DeleteLocalRef(env, e);
        }
        UNPROTECT(1);
    }
    (*env)->PopLocalFrame(env, NULL);
    return r;
}

/* .Call("sjava_call_static", class, method, strings): calls the static void method of the class
 * (e.g. "com/dorvilix/splus/SplusHelpManager") that takes the strings as its String arguments. */
static SEXP sjava_call_static(SEXP cls, SEXP method, SEXP args)
{
    JNIEnv *env;
    (*jvm)->AttachCurrentThread(jvm, (void **) &env, NULL);
    int n = LENGTH(args) < 8 ? LENGTH(args) : 8;
    char sig[8 * 18 + 4] = "(";
    jvalue v[8];
    for (int i = 0; i < n; i++)
        strcat(sig, "Ljava/lang/String;");
    strcat(sig, ")V");
    jclass c = (*env)->FindClass(env, translateCharUTF8(STRING_ELT(cls, 0)));
    jmethodID m = c ? (*env)->GetStaticMethodID(env, c, translateCharUTF8(STRING_ELT(method, 0)), sig) : NULL;
    if (m) {
        for (int i = 0; i < n; i++) {
            const char *s = translateCharUTF8(STRING_ELT(args, i));
            v[i].l = sjava_string(env, s, strlen(s));
        }
        (*env)->CallStaticVoidMethodA(env, c, m, v);
        for (int i = 0; i < n; i++)
            (*env)->DeleteLocalRef(env, v[i].l);
    }
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionDescribe(env);
        (*env)->ExceptionClear(env);
    }
    if (c)
        (*env)->DeleteLocalRef(env, c);
    return R_NilValue;
}

const R_CallMethodDef call_methods[] = {
    { "sjava_send", (DL_FUNC) &sjava_send, 5 },
    { "sjava_option_changed", (DL_FUNC) &sjava_option_changed, 2 },
    { "sjava_call_static", (DL_FUNC) &sjava_call_static, 3 },
    { "sjava_call_value", (DL_FUNC) &sjava_call_value, 3 },
    { NULL, NULL, 0 }
};

/* Answers the complete requests waiting on the data channel, one frame each. */
static void serve_data(void)
{
    while (dlen > 0) {
        ParseStatus st;
        SEXP text = PROTECT(allocVector(STRSXP, 1));
        SET_STRING_ELT(text, 0, mkCharLenCE(dbuf, dlen, CE_UTF8));
        SEXP exprs = PROTECT(R_ParseVector(text, -1, &st, R_NilValue));
        if (st == PARSE_INCOMPLETE) {
            UNPROTECT(2);
            return;
        }
        dlen = 0;
        int before = results_sent;
        if (st == PARSE_OK)
            for (int i = 0; i < LENGTH(exprs); i++) {
                int err;
                R_tryEval(VECTOR_ELT(exprs, i), R_GlobalEnv, &err);
            }
        if (results_sent == before) {
            /* the request failed before it could answer: answer with an error, never leave Java waiting */
            SEXP msg = PROTECT(mkString("Problem in engine request\n"));
            sjava_send(R_NilValue, R_NilValue, msg, R_NilValue, R_NilValue);
            UNPROTECT(1);
        }
        UNPROTECT(2);
    }
}

/* ---- console ---- */

static void WriteConsoleEx(const char *s, int n, int otype);

static int ReadConsole(const char *prompt, unsigned char *buf, int len, int hist)
{
    int prompted = 0;
    for (;;) {
        if (interrupt_requested) {   /* after an interrupted evaluation, or one while waiting here */
            interrupt_requested = 0;
            R_interrupts_pending = 0;
            inlen = 0;
            if (strcmp(prompt, CHAR(STRING_ELT(GetOption1(install("continue")), 0))) == 0) {
                WriteConsoleEx("Interrupt", 9, 1);
                onintr();    /* drops the unfinished expression; R prints a newline and prompts anew */
            }
            WriteConsoleEx("Interrupt\n", 10, 1);
            prompted = 0;
        }
        if (!prompted) {
            WriteConsoleEx(prompt, strlen(prompt), 0);
            prompted = 1;
        }
        char *nl = memchr(inbuf, '\n', inlen);
        if (nl || inlen >= (size_t) len - 1) {
            size_t n = nl ? (size_t) (nl - inbuf) + 1 : (size_t) len - 1;
            memcpy(buf, inbuf, n);
            buf[n] = 0;
            memmove(inbuf, inbuf + n, inlen - n);
            inlen -= n;
            return 1;
        }
        struct pollfd pf[3] = { { fd_in, POLLIN, 0 }, { fd_dreq, POLLIN, 0 }, { wake[0], POLLIN, 0 } };
        if (poll(pf, 3, -1) < 0)
            continue;
        char tmp[4096];
        ssize_t r;
        if (pf[2].revents & POLLIN)
            while (read(wake[0], tmp, sizeof tmp) > 0)
                ;
        if (pf[1].revents & POLLIN) {
            while ((r = read(fd_dreq, tmp, sizeof tmp)) > 0)
                append(&dbuf, &dlen, &dcap, tmp, r);
            serve_data();
        }
        if (pf[0].revents & (POLLIN | POLLHUP)) {
            int got = 0;
            while ((r = read(fd_in, tmp, sizeof tmp)) > 0) {
                append(&inbuf, &inlen, &incap, tmp, r);
                got = 1;
            }
            if (!got && r == 0) {        /* the GUI closed stdin: end of input */
                if (inlen == 0)
                    return 0;
                append(&inbuf, &inlen, &incap, "\n", 1);
            }
        }
    }
}

/* Console text to stdout (otype 0) or stderr (1). The GUI reads stdout before stderr, so on a
 * switch of stream the text already sent is first given time to be read, which keeps the order. */
static void WriteConsoleEx(const char *s, int n, int otype)
{
    static int last;
    int fd = otype ? fd_err : fd_out, prev = last ? fd_err : fd_out, avail;
    for (int i = 0; otype != last && i < 100 && ioctl(prev, FIONREAD, &avail) == 0 && avail > 0; i++)
        usleep(5000);
    last = otype;
    write_all(fd, s, n);
}

static void ShowMessage(const char *s)
{
    write_all(fd_err, s, strlen(s));
    write_all(fd_err, "\n", 1);
}

static void NoOp(void) { }

/* R's pager (file.show, help(), page() without a client) in the GUI's engines: the files' text,
 * without the "_\b" overstrikes of underlined help titles, goes to the console (Commands window). */
static void (*console_write)(const char *, int, int);

static int ShowFiles(int nfile, const char **file, const char **headers, const char *wtitle,
                     Rboolean del, const char *pager)
{
    for (int i = 0; i < nfile; i++) {
        FILE *f = fopen(R_ExpandFileName(file[i]), "r");
        char *s = NULL, buf[4096];
        size_t len = 0, cap = 0, n, k = 0;
        if (headers[i] && *headers[i]) {
            append(&s, &len, &cap, headers[i], strlen(headers[i]));
            append(&s, &len, &cap, "\n\n", 2);
        }
        while (f && (n = fread(buf, 1, sizeof buf, f)) > 0)
            append(&s, &len, &cap, buf, n);
        for (size_t j = 0; j < len; j++)
            if (s[j] == '_' && j + 1 < len && s[j + 1] == '\b')
                j++;
            else
                s[k++] = s[j];
        console_write(s, k, 0);
        console_write("\n", 1, 0);
        free(s);
        if (f && fclose(f) == 0 && del)
            unlink(R_ExpandFileName(file[i]));
    }
    return 0;
}

static void CleanUp(SA_TYPE sa, int status, int runLast)
{
    if (runLast)
        R_dot_Last();
    R_RunExitFinalizers();
    Rf_KillAllDevices();
    R_CleanTempDir();
    exit_status = status;
    longjmp(quit_jmp, 1);
}

static int open_fifo(const char *p, int flags)
{
    int fd;
    do
        fd = open(p, flags);
    while (fd < 0 && errno == EINTR);
    return fd;
}

/* The installation home: the system property splus.shome, "." when it is not set. */
char *sjava_shome(JNIEnv *env)
{
    int n;
    jclass sys = (*env)->FindClass(env, "java/lang/System");
    jmethodID gp = (*env)->GetStaticMethodID(env, sys, "getProperty",
                                             "(Ljava/lang/String;Ljava/lang/String;)Ljava/lang/String;");
    jstring sh = (*env)->CallStaticObjectMethod(env, sys, gp, (*env)->NewStringUTF(env, "splus.shome"),
                                                (*env)->NewStringUTF(env, "."));
    return sjava_utf8(env, sh, &n);
}

/* R needs a deeper C stack than a Java thread has: it runs on its own attached thread. */
int sjava_start_thread(pthread_t *t, void *(*run)(void *), void *arg)
{
    pthread_attr_t a;
    pthread_attr_init(&a);
    pthread_attr_setstacksize(&a, 64L << 20);
    return pthread_create(t, &a, run, arg);
}

/* Sets R up on this thread, up to its main loop. With a read function R's console is that of the
 * caller (read, write, show); without one it is R's own, on the terminal. */
void sjava_setup_R(int argc, char **argv, int (*read)(const char *, unsigned char *, int, int),
                   void (*write)(const char *, int, int), void (*show)(const char *),
                   void (*cleanup)(SA_TYPE, int, int))
{
    setenv("R_HOME", R_HOME_DIR, 0);
    R_SignalHandlers = 0;           /* the JVM keeps its own signal handlers */
    Rf_initialize_R(argc, argv);
    R_CStackLimit = (uintptr_t) -1; /* R runs on this thread, not the process's main thread */
    if (read) {
        R_Interactive = TRUE;
        R_Outputfile = NULL;
        R_Consolefile = NULL;
        ptr_R_ReadConsole = read;
        ptr_R_WriteConsole = NULL;
        ptr_R_WriteConsoleEx = write;
        ptr_R_ShowMessage = show;
        ptr_R_ResetConsole = NoOp;
        ptr_R_FlushConsole = NoOp;
        ptr_R_ClearerrConsole = NoOp;
        ptr_R_ShowFiles = ShowFiles;
        console_write = write;
    }
    ptr_R_CleanUp = cleanup;
    setup_Rmainloop();
}

/* Loads the engine's R packages (the library() calls in libraries) from $SHOME/library. */
void sjava_load_packages(const char *home, const char *libraries)
{
    char code[512];
    setenv("SHOME", home, 1);
    snprintf(code, sizeof code, ".libPaths(c(file.path(Sys.getenv('SHOME'), 'library'), .libPaths()));"
             " suppressMessages({ %s })", libraries);
    ParseStatus st;
    SEXP init = PROTECT(R_ParseVector(mkString(code), -1, &st, R_NilValue));
    for (int i = 0; st == PARSE_OK && i < LENGTH(init); i++)
        R_tryEval(VECTOR_ELT(init, i), R_GlobalEnv, NULL);
    UNPROTECT(1);
}

static void *engine_main(void *unused)
{
    JNIEnv *env;        /* the engine thread is known to the JVM, for calls into the GUI's classes */
    (*jvm)->AttachCurrentThreadAsDaemon(jvm, (void **) &env, NULL);
    /* same order as the GUI opens its ends (SplusSessionImpl.init) */
    fd_in = open_fifo(paths[0], O_RDONLY | O_NONBLOCK);
    fd_out = open_fifo(paths[1], O_WRONLY);
    fd_err = open_fifo(paths[2], O_WRONLY);
    fd_dreq = open_fifo(paths[3], O_RDONLY | O_NONBLOCK);
    fd_dres = open_fifo(paths[4], O_WRONLY);
    for (int i = 0; i < 5; i++)     /* the GUI opened its ends first (SplusSessionImpl.init): names unneeded */
        unlink(paths[i]);
    if (fd_in < 0 || fd_out < 0 || fd_err < 0 || fd_dreq < 0 || fd_dres < 0) {
        perror("engine: cannot open the pipes");
        exit_status = 2;
        return NULL;
    }
    if (setjmp(quit_jmp))
        return NULL;

    char *argv[] = { "R", "--no-save", "--no-restore", "--quiet", "--no-readline" };
    sjava_setup_R(5, argv, ReadConsole, WriteConsoleEx, ShowMessage, CleanUp);

    sjava_register(R_getEmbeddingDllInfo(), NULL);
    /* the engine's S functions (packages sjava, spjava) and library(menu) come from $SHOME/library */
    sjava_load_packages(shome, "library(sjava); library(spjava)");
    running = 1;
    run_Rmainloop();
    return NULL;
}

JNIEXPORT jint JNICALL Java_com_dorvilix_splus_SplusThread_JavaMain(JNIEnv *env, jobject self,
        jstring in, jstring out, jstring err, jstring dreq, jstring dres, jobjectArray args)
{
    jstring p[5] = { in, out, err, dreq, dres };
    int n;
    (*env)->GetJavaVM(env, &jvm);
    for (int i = 0; i < 5; i++)
        paths[i] = sjava_utf8(env, p[i], &n);
    shome = sjava_shome(env);
    sjava_find_editmgr(env);
    if (pipe(wake) == 0) {
        fcntl(wake[0], F_SETFL, O_NONBLOCK);
        fcntl(wake[1], F_SETFL, O_NONBLOCK);
    }

    pthread_t t;
    if (sjava_start_thread(&t, engine_main, NULL) != 0)
        return 3;
    pthread_join(t, NULL);
    return exit_status;
}

JNIEXPORT jint JNICALL Java_com_dorvilix_splus_SplusSessionImpl_raiseInterrupt(JNIEnv *env, jobject self)
{
    if (!running)
        return -1;
    interrupt_requested = 1;
    R_interrupts_pending = 1;
    write(wake[1], "i", 1);
    return 0;
}
