/*
 * Stand-in for the S engine's in-process connect library (libSplJava, which SplusWinSessionImpl
 * loads from $SHOME/newfun/lib): R (Debian's r-base-core) embedded in the JVM, on a thread of its
 * own, serves SplusWinSessionImpl's natives. Console text goes to R's read-eval-print loop, output
 * (also R's pager's text, engine.c) comes back through the session's callbacks (handleOutput,
 * flushOutputBuffer), input that the evaluation asks for through getPendingInput, and q() through
 * setQuitFlag. Data queries are answered by the R function sjava.send.results (../R/sjava), whose
 * result frame (engine.c, fifo.c) travels over an in-process pipe.
 * The stand-in grants no licence: every feature check-out is refused, and in workbench mode
 * (S_ECLIPSE=T) the engine answers as one without the Workbench key.
 * SplusDebugHandler's natives are in debug.c; SybaseInit's init_server in sybase.c.
 */
#include <jni.h>
#include <fcntl.h>
#include <pthread.h>
#include <setjmp.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <unistd.h>

#define R_INTERFACE_PTRS 1
#define CSTACK_DEFNS 1
#include <Rinternals.h>
#include <Rembedded.h>
#include <Rinterface.h>
#include <R_ext/Parse.h>
#include <R_ext/Rdynload.h>
#include "spljava.h"

#define CLS(m) Java_com_dorvilix_splus_SplusWinSessionImpl_##m

extern int R_interrupts_pending;
extern void *R_GlobalContext;  /* R's context; its first member, the enclosing one, is NULL at top level */
extern void run_Rmainloop(void);
extern void R_CleanUp(SA_TYPE saveact, int status, int runLast);
extern JavaVM *jvm;            /* engine.c */
extern int fd_dres;            /* engine.c: where sjava_send writes result frames */
extern const R_CallMethodDef call_methods[];
extern jclass sjava_editmgr;
void sjava_find_editmgr(JNIEnv *env);
void sjava_register(DllInfo *dll, const R_CallMethodDef *more);
void sjava_load_graph_lib(JNIEnv *env, const char *shome);
jstring sjava_string(JNIEnv *env, const char *s, int len);
char *sjava_utf8(JNIEnv *env, jstring s, int *len);
char *sjava_shome(JNIEnv *env);
int sjava_start_thread(pthread_t *t, void *(*run)(void *), void *arg);
void sjava_setup_R(int argc, char **argv, int (*read)(const char *, unsigned char *, int, int),
                   void (*write)(const char *, int, int), void (*show)(const char *),
                   void (*cleanup)(SA_TYPE, int, int));
void sjava_load_packages(const char *home, const char *libraries);
jobject Java_com_dorvilix_splus_SplusFifo_readDataResult(JNIEnv *env, jobject self, jint fd);

static jclass session;          /* SplusWinSessionImpl, for the callbacks */
static jmethodID cb_output, cb_quit, cb_pending;
static JNIEnv *renv;            /* the R thread's */
static pthread_t rthread;
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static pthread_mutex_t query_lock = PTHREAD_MUTEX_INITIALIZER;
static pthread_cond_t cond = PTHREAD_COND_INITIALIZER;
static int state;               /* 0 starting, 1 running, 2 ended (or failed to start) */
static int workbench, destroying;
static char *inbuf;             /* console text not yet read by R */
static size_t inlen, incap;
static int eval_active;         /* a syncParseEval is running */
static int fetch;               /* getPendingInput: 0 idle, 1 wanted, 2 running */
static int interrupt_requested;
static int pausing;             /* the debugger's Pause, until the interrupt handler asks */
static int frames[2] = { -1, -1 };
static jmp_buf quit_jmp;

static struct job *jobs, *current;

int spljava_on_r_thread(void) { return state == 1 && pthread_equal(pthread_self(), rthread); }

/* Queues a job for the R thread; 0 when the engine is not running. */
int spljava_submit(struct job *j)
{
    int queued = 0;
    j->done = 0;
    j->next = NULL;
    pthread_mutex_lock(&lock);
    if (state != 1) {
        j->ret = -1;
        j->done = 1;
    } else {
        queued = 1;
        struct job **e = &jobs;
        while (*e)
            e = &(*e)->next;
        *e = j;
        pthread_cond_broadcast(&cond);
    }
    pthread_mutex_unlock(&lock);
    return queued;
}

void spljava_await(struct job *j)
{
    pthread_mutex_lock(&lock);
    while (!j->done)
        pthread_cond_wait(&cond, &lock);
    pthread_mutex_unlock(&lock);
}

/* Runs a job on the R thread and waits for it; -1 when the engine is not running. */
int spljava_run(struct job *j)
{
    if (spljava_on_r_thread()) {
        j->fn(j);
        return j->ret;
    }
    spljava_submit(j);
    spljava_await(j);
    return j->ret;
}

static void append(const char *s, size_t n)
{
    if (inlen + n + 1 > incap) {
        incap = (inlen + n + 1) * 2;
        inbuf = realloc(inbuf, incap);
    }
    memcpy(inbuf + inlen, s, n);
    inlen += n;
}

/* ---- R's console ---- */

static void output(const char *s, int n)
{
    if (n <= 0 || !renv)
        return;
    jbyteArray b = (*renv)->NewByteArray(renv, n);
    (*renv)->SetByteArrayRegion(renv, b, 0, n, (const jbyte *) s);
    (*renv)->CallStaticVoidMethod(renv, session, cb_output, b, n);
    (*renv)->ExceptionClear(renv);
    (*renv)->DeleteLocalRef(renv, b);
}

static void WriteConsoleEx(const char *s, int n, int otype) { output(s, n); }

static void ShowMessage(const char *s)
{
    output(s, strlen(s));
    output("\n", 1);
}

static void run_jobs(void)         /* with the lock held */
{
    while (jobs) {
        struct job *j = jobs, *outer = current;
        jobs = j->next;
        current = j;
        pthread_mutex_unlock(&lock);
        j->fn(j);
        pthread_mutex_lock(&lock);
        current = outer;
        j->done = 1;
        pthread_cond_broadcast(&cond);
    }
}

/* R asks for console text: at top level the next lines of the running syncParseEval (which ends
 * when none are left); inside an evaluation (readline, browser, scan) the session's pending input. */
static int ReadConsole(const char *prompt, unsigned char *buf, int len, int hist)
{
    int nested = *(void **) R_GlobalContext != NULL, prompted = 0;
    pthread_mutex_lock(&lock);
    for (;;) {
        run_jobs();
        if (pausing) {           /* nothing runs: nothing to pause */
            pausing = 0;
            R_interrupts_pending = 0;
        }
        if (interrupt_requested) {
            interrupt_requested = 0;
            R_interrupts_pending = 0;
            inlen = 0;
            if (nested) {
                pthread_mutex_unlock(&lock);
                onintr();
            }
        }
        if (eval_active && inlen > 0) {
            char *nl = memchr(inbuf, '\n', inlen);
            size_t n = nl ? (size_t) (nl - inbuf) + 1 : inlen;
            if (n > (size_t) len - 1)
                n = len - 1;
            memcpy(buf, inbuf, n);
            buf[n] = 0;
            memmove(inbuf, inbuf + n, inlen - n);
            inlen -= n;
            pthread_mutex_unlock(&lock);
            return 1;
        }
        if (eval_active && !nested) {
            eval_active = 0;
            pthread_cond_broadcast(&cond);
        } else if (eval_active) {
            if (!prompted) {
                prompted = 1;
                pthread_mutex_unlock(&lock);
                debug_browsing(renv, prompt);
                output(prompt, strlen(prompt));
                pthread_mutex_lock(&lock);
                continue;
            }
            if (fetch == 0) {
                fetch = 1;
                pthread_cond_broadcast(&cond);
            }
        }
        pthread_cond_wait(&cond, &lock);
    }
}

/* Fetches input for an evaluation from the session (which may wait for the user) on a thread of
 * its own, so the R thread goes on serving the other requests meanwhile. */
static void *fetcher(void *unused)
{
    JNIEnv *env;
    (*jvm)->AttachCurrentThreadAsDaemon(jvm, (void **) &env, NULL);
    pthread_mutex_lock(&lock);
    for (;;) {
        while (fetch != 1)
            pthread_cond_wait(&cond, &lock);
        fetch = 2;
        pthread_mutex_unlock(&lock);
        jstring s = (*env)->CallStaticObjectMethod(env, session, cb_pending);
        (*env)->ExceptionClear(env);
        int n = 0;
        char *c = s ? sjava_utf8(env, s, &n) : NULL;
        pthread_mutex_lock(&lock);
        if (c)
            append(c, n);
        free(c);
        if (s)
            (*env)->DeleteLocalRef(env, s);
        fetch = 0;
        pthread_cond_broadcast(&cond);
    }
    return NULL;
}

static void CleanUp(SA_TYPE sa, int status, int runLast)
{
    if (runLast)
        R_dot_Last();
    R_RunExitFinalizers();
    Rf_KillAllDevices();
    R_CleanTempDir();
    if (!destroying) {
        (*renv)->CallStaticVoidMethod(renv, session, cb_quit, JNI_TRUE);
        (*renv)->ExceptionClear(renv);
    }
    longjmp(quit_jmp, 1);
}

/* The debugger's Pause interrupts the running evaluation as raiseInterrupt does; the engine's
 * interrupt handler (spjava) asks whether it was a pause, and then enters R's browser. */
void spljava_pause(void)
{
    pthread_mutex_lock(&lock);
    if (state == 1 && eval_active) {
        pausing = 1;
        R_interrupts_pending = 1;
        pthread_cond_broadcast(&cond);
    }
    pthread_mutex_unlock(&lock);
}

static SEXP spjava_pausing(void)
{
    pthread_mutex_lock(&lock);
    int p = pausing;
    pausing = 0;
    pthread_mutex_unlock(&lock);
    return ScalarLogical(p);
}

/* A breakpoint (spjava's debugAt) makes R's browser stop before the frame's next expression, as
 * its command n does, so that the first Step runs the expression stopped before. */
static SEXP spjava_step(SEXP frame)
{
    SET_RDEBUG(frame, 1);
    return R_NilValue;
}

static const R_CallMethodDef debug_methods[] = {
    { "spjava_pausing", (DL_FUNC) &spjava_pausing, 0 },
    { "spjava_step", (DL_FUNC) &spjava_step, 1 },
    { NULL, NULL, 0 }
};

/* In workbench mode the engine holds no Workbench key: nothing is evaluated or started, and the
 * refusal goes to the console. */
int spljava_refused(JNIEnv *env)
{
    if (!workbench)
        return 0;
    jbyteArray b = (*env)->NewByteArray(env, strlen(WB_REFUSAL "\n"));
    (*env)->SetByteArrayRegion(env, b, 0, strlen(WB_REFUSAL "\n"), (const jbyte *) WB_REFUSAL "\n");
    (*env)->CallStaticVoidMethod(env, session, cb_output, b, (jint) strlen(WB_REFUSAL "\n"));
    return 1;
}

static void *engine_main(void *shome)
{
    (*jvm)->AttachCurrentThreadAsDaemon(jvm, (void **) &renv, NULL);
    if (setjmp(quit_jmp)) {
        /* q(): the engine has ended; whoever waits on it is released */
        pthread_mutex_lock(&lock);
        state = 2;
        eval_active = 0;
        inlen = 0;
        for (struct job *j = jobs; j; j = j->next)
            j->ret = -1, j->done = 1;
        if (current)
            current->ret = -1, current->done = 1;
        jobs = current = NULL;
        close(frames[1]);
        pthread_cond_broadcast(&cond);
        pthread_mutex_unlock(&lock);
        (*jvm)->DetachCurrentThread(jvm);
        return NULL;
    }
    char *argv[] = { "R", "--no-save", "--no-restore", "--quiet", "--no-readline" };
    sjava_setup_R(5, argv, ReadConsole, WriteConsoleEx, ShowMessage, CleanUp);
    sjava_register(R_getEmbeddingDllInfo(), debug_methods);
    sjava_load_packages(shome, "library(sjava); library(spjava)");
    debug_init();
    pthread_mutex_lock(&lock);
    state = 1;
    pthread_cond_broadcast(&cond);
    pthread_mutex_unlock(&lock);
    run_Rmainloop();
    return NULL;
}

/* ---- SplusWinSessionImpl's natives ---- */

JNIEXPORT jint JNICALL CLS(createEngineConnect)(JNIEnv *env, jobject self, jobjectArray args)
{
    if (state != 0 || rthread) {
        fprintf(stderr, "The engine of this process has already run; it cannot start again.\n");
        return 0;
    }
    (*env)->GetJavaVM(env, &jvm);
    jclass c = (*env)->FindClass(env, "com/dorvilix/splus/SplusWinSessionImpl");
    session = (*env)->NewGlobalRef(env, c);
    cb_output = (*env)->GetStaticMethodID(env, c, "handleOutput", "([BI)V");
    cb_quit = (*env)->GetStaticMethodID(env, c, "setQuitFlag", "(Z)V");
    cb_pending = (*env)->GetStaticMethodID(env, c, "getPendingInput", "()Ljava/lang/String;");
    sjava_find_editmgr(env);

    /* NAME=value arguments are the engine's environment: SHOME (S_HOME), S_PROJ, S_ECLIPSE ... */
    int n = args ? (*env)->GetArrayLength(env, args) : 0, len;
    for (int i = 0; i < n; i++) {
        jstring a = (*env)->GetObjectArrayElement(env, args, i);
        char *s = a ? sjava_utf8(env, a, &len) : NULL, *eq = s ? strchr(s, '=') : NULL;
        if (eq && eq != s) {
            *eq = 0;
            setenv(strcmp(s, "S_HOME") == 0 ? "SHOME" : s, eq + 1, 1);
        }
        free(s);
    }
    const char *wb = getenv("S_ECLIPSE");
    workbench = wb && (*wb == 'T' || *wb == 't');
    const char *proj = getenv("S_PROJ");
    if (proj && *proj)
        chdir(proj);
    char *shome = getenv("SHOME") ? strdup(getenv("SHOME")) : NULL;
    if (!shome) {
        shome = sjava_shome(env);
    }
    sjava_load_graph_lib(env, shome);

    if (pipe(frames) != 0)
        return 0;
    fd_dres = frames[1];
    pthread_t t;
    if (sjava_start_thread(&rthread, engine_main, shome) != 0 || pthread_create(&t, NULL, fetcher, NULL) != 0)
        return 0;
    pthread_mutex_lock(&lock);
    while (state == 0)
        pthread_cond_wait(&cond, &lock);
    pthread_mutex_unlock(&lock);
    return state == 1;
}

JNIEXPORT jint JNICALL CLS(syncParseEval)(JNIEnv *env, jobject self, jstring text)
{
    if (state != 1 || spljava_on_r_thread())
        return -1;
    int n;
    char *s = sjava_utf8(env, text, &n);
    if (strcmp(s, "q()") != 0 && spljava_refused(env)) {   /* q() still ends the session */
        free(s);
        return -1;
    }
    pthread_mutex_lock(&lock);
    while (eval_active && state == 1)
        pthread_cond_wait(&cond, &lock);
    if (state == 1) {
        append(s, n);
        if (n == 0 || s[n - 1] != '\n')
            append("\n", 1);
        eval_active = 1;
        pthread_cond_broadcast(&cond);
        while (eval_active && state == 1)
            pthread_cond_wait(&cond, &lock);
    }
    pthread_mutex_unlock(&lock);
    free(s);
    return 0;
}

/* Console text for the running evaluation (the debugger's commands to R's browser); with none
 * running, the text starts one of its own that nobody waits for (SplusDebugHandler.doStart).
 * Returns 0 when the engine is not running. */
int spljava_input(const char *text, int start)
{
    pthread_mutex_lock(&lock);
    int ok = state == 1 && (eval_active || start);
    if (ok) {
        append(text, strlen(text));
        eval_active = 1;
        pthread_cond_broadcast(&cond);
    }
    pthread_mutex_unlock(&lock);
    return ok;
}

/* Does the text end inside a quoted string (or backquoted name)? */
static int ends_in_string(const char *s)
{
    char q = 0;
    for (; *s; s++) {
        if (q) {
            if (*s == '\\' && s[1])
                s++;
            else if (*s == q)
                q = 0;
        } else if (*s == '#') {
            while (s[1] && s[1] != '\n')
                s++;
        } else if (*s == '"' || *s == '\'' || *s == '`') {
            q = *s;
        }
    }
    return q != 0;
}

static void parse_in_r(void *p)
{
    struct job *j = p;
    ParseStatus st;
    SEXP t = PROTECT(allocVector(STRSXP, 1));
    SET_STRING_ELT(t, 0, mkCharCE(j->text, CE_UTF8));
    SEXP e = PROTECT(R_ParseVector(t, -1, &st, R_NilValue));
    j->ret = st == PARSE_OK ? (LENGTH(e) ? 1002 : 0)
           : st == PARSE_NULL ? 0
           : st == PARSE_INCOMPLETE ? (ends_in_string(j->text) ? 1004 : 1003)
           : st == PARSE_ERROR ? 1001 : -1;
    UNPROTECT(2);
}

static void parse_job(struct job *j)
{
    j->ret = -1;
    R_ToplevelExec(parse_in_r, j);
}

int spljava_parse(const char *text)
{
    struct job j = { parse_job, text };
    return spljava_run(&j);
}

JNIEXPORT jint JNICALL CLS(parseTest)(JNIEnv *env, jobject self, jstring text)
{
    int n;
    char *s = sjava_utf8(env, text, &n);
    int r = spljava_parse(s);
    free(s);
    return r;
}

static void query_job(struct job *j)
{
    static const char *tf[] = { "F", "T" };
    size_t n = strlen(j->text) + 128;
    char *code = malloc(n);
    snprintf(code, n, "sjava.send.results(cmd=\"%s\",Output=%s,Result=%s,Errors=%s,Warnings=%s,Expr=%s)",
             j->text, tf[j->flags[0]], tf[j->flags[1]], tf[j->flags[2]], tf[j->flags[3]], tf[j->flags[4]]);
    ParseStatus st;
    int err = 1;
    SEXP t = PROTECT(allocVector(STRSXP, 1));
    SET_STRING_ELT(t, 0, mkCharCE(code, CE_UTF8));
    SEXP e = PROTECT(R_ParseVector(t, -1, &st, R_NilValue));
    if (st == PARSE_OK && LENGTH(e) == 1)
        R_tryEval(VECTOR_ELT(e, 0), R_GlobalEnv, &err);
    if (err) {   /* the request failed before it could answer: answer with an error */
        SEXP (*send)(SEXP, SEXP, SEXP, SEXP, SEXP) = (SEXP (*)(SEXP, SEXP, SEXP, SEXP, SEXP)) call_methods[0].fun;
        send(R_NilValue, R_NilValue, mkString("Problem in engine request\n"), R_NilValue, R_NilValue);
    }
    UNPROTECT(2);
    free(code);
    j->ret = 0;
}

/* The flags in the order the session passes them, as on the pipe path: Output, Result, Errors,
 * Warnings, Expr. The command comes escaped for a quoted string. */
JNIEXPORT jobject JNICALL CLS(createDataResult)(JNIEnv *env, jobject self, jstring cmd, jboolean output,
        jboolean result, jboolean errors, jboolean warnings, jboolean expr)
{
    if (workbench) {
        jclass c = (*env)->FindClass(env, "com/dorvilix/splus/SplusLicenseException");
        (*env)->ThrowNew(env, c, WB_REFUSAL);
        return NULL;
    }
    if (state != 1 || spljava_on_r_thread())
        return NULL;
    int n;
    struct job j = { query_job, NULL, { output != 0, result != 0, errors != 0, warnings != 0, expr != 0 } };
    char *s = sjava_utf8(env, cmd, &n);
    j.text = s;
    pthread_mutex_lock(&query_lock);
    /* read while R writes: a large frame does not fit the pipe at once */
    jobject r = spljava_submit(&j) ? Java_com_dorvilix_splus_SplusFifo_readDataResult(env, self, frames[0]) : NULL;
    spljava_await(&j);
    pthread_mutex_unlock(&query_lock);
    free(s);
    return r;
}

/* Output goes to the session as R writes it: nothing is held back to request. */
JNIEXPORT void JNICALL CLS(requestOutput)(JNIEnv *env, jobject self) { }

JNIEXPORT void JNICALL CLS(raiseInterrupt)(JNIEnv *env, jobject self)
{
    pthread_mutex_lock(&lock);
    if (state == 1 && (eval_active || current)) {
        interrupt_requested = 1;
        R_interrupts_pending = 1;
        pthread_cond_broadcast(&cond);
    }
    pthread_mutex_unlock(&lock);
}

static void quit_job(struct job *j)
{
    destroying = 1;
    R_CleanUp(SA_NOSAVE, 0, 1);
}

/* Ends the engine if it is still running (after q() it has ended already). */
JNIEXPORT void JNICALL CLS(destroyEngineConnect)(JNIEnv *env, jobject self)
{
    struct job j = { quit_job };
    if (state == 1 && !spljava_on_r_thread())
        spljava_run(&j);
}

JNIEXPORT jstring JNICALL CLS(nativeCheckoutLicenseFeature)(JNIEnv *env, jclass cls, jstring feature)
{
    int n;
    char *f = sjava_utf8(env, feature, &n), msg[512];
    snprintf(msg, sizeof msg, "License checkout failed for license key[s] %s", f);
    free(f);
    return sjava_string(env, msg, strlen(msg));
}

/* The Windows GUI's natives: no such GUI is loaded here. */
JNIEXPORT jboolean JNICALL CLS(isWindowsGUILoaded)(JNIEnv *env, jclass cls) { return JNI_FALSE; }
JNIEXPORT jboolean JNICALL CLS(isWindowsGUIClosing)(JNIEnv *env, jclass cls) { return JNI_FALSE; }
JNIEXPORT void JNICALL CLS(setExecutingScriptThreaded)(JNIEnv *env, jclass cls, jboolean b) { }
JNIEXPORT void JNICALL CLS(setDialogRegister)(JNIEnv *env, jclass cls, jint i, jboolean b) { }
JNIEXPORT void JNICALL CLS(setDialogActivated)(JNIEnv *env, jclass cls, jint i, jboolean b) { }
