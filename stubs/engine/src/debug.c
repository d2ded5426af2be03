/*
 * Stand-in for the S engine's debugger natives (SplusDebugHandler, in libSplJava), on R's own
 * debugger: a line breakpoint makes R's browser stop before the expression its address names
 * (spjava's debugBreakpoint), the stepping commands are R's browser commands given to the paused
 * evaluation, Pause interrupts it into the browser, and the objects, call stack and evaluations of
 * the paused frame (or the frame moved up to) come from R functions in ../R/spjava, handed to the
 * handler's set*Info callbacks. A pause in R's browser is reported through setBreakInfo, with the
 * breakpoint's address when one was hit. In workbench mode (no Workbench key) nothing is evaluated
 * or started: the natives refuse as syncParseEval does.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <Rinternals.h>
#include <R_ext/Parse.h>
#include "spljava.h"

#define CLS(m) Java_com_dorvilix_splus_SplusDebugHandler_##m

extern JavaVM *jvm;
jstring sjava_string(JNIEnv *env, const char *s, int len);
char *sjava_utf8(JNIEnv *env, jstring s, int *len);
int spljava_parse(const char *text);

static jclass handler;     /* SplusDebugHandler, once a debugger native has been called */
static jlong started;

static void know(JNIEnv *env, jclass cls)
{
    if (!handler)
        handler = (*env)->NewGlobalRef(env, cls);
}

static JNIEnv *env_here(void)
{
    JNIEnv *env = NULL;
    (*jvm)->GetEnv(jvm, (void **) &env, JNI_VERSION_1_6);
    return env;
}

/* Evaluates S code on the R thread (in a job); NULL on error. */
static SEXP eval_s(const char *code)
{
    ParseStatus st;
    int err = 1;
    SEXP t = PROTECT(allocVector(STRSXP, 1));
    SET_STRING_ELT(t, 0, mkCharCE(code, CE_UTF8));
    SEXP e = PROTECT(R_ParseVector(t, -1, &st, R_NilValue)), r = R_NilValue;
    if (st == PARSE_OK && LENGTH(e) == 1)
        r = R_tryEval(VECTOR_ELT(e, 0), R_GlobalEnv, &err);
    UNPROTECT(2);
    return err ? NULL : r;
}

static jobjectArray strings(JNIEnv *env, SEXP v)
{
    int n = isString(v) ? LENGTH(v) : 0;
    jclass sc = (*env)->FindClass(env, "java/lang/String");
    jobjectArray a = (*env)->NewObjectArray(env, n, sc, NULL);
    for (int i = 0; i < n; i++) {
        const char *c = translateCharUTF8(STRING_ELT(v, i));
        jstring s = sjava_string(env, c, strlen(c));
        (*env)->SetObjectArrayElement(env, a, i, s);
        (*env)->DeleteLocalRef(env, s);
    }
    return a;
}

/* Calls a set*Info(String[] x n) callback with the elements of an S list of character vectors. */
static void hand_over(const char *code, const char *method, int n)
{
    JNIEnv *env = env_here();
    SEXP r = code ? eval_s(code) : allocVector(VECSXP, n);   /* refused: nothing to show */
    if (!env || !handler || !r || TYPEOF(r) != VECSXP || LENGTH(r) != n)
        return;
    PROTECT(r);
    char sig[8 * 19 + 4] = "(";     /* up to 8 String[] */
    jvalue args[8];
    for (int i = 0; i < n; i++) {
        strcat(sig, "[Ljava/lang/String;");
        args[i].l = strings(env, VECTOR_ELT(r, i));
    }
    strcat(sig, ")V");
    (*env)->CallStaticVoidMethodA(env, handler, (*env)->GetStaticMethodID(env, handler, method, sig), args);
    (*env)->ExceptionClear(env);
    UNPROTECT(1);
}

static void objects_job(struct job *j) { hand_over(j->ret ? NULL : "spjava:::debugObjects()", "setObjectsInfo", 7); }
static void stack_job(struct job *j) { hand_over(j->ret ? NULL : "spjava:::debugCallStack()", "setCallStackInfo", 3); }

static void eval_job(struct job *j)
{
    JNIEnv *env = env_here();
    SEXP text = PROTECT(mkString(j->text));
    defineVar(install(".spjava.debug.expr"), text, R_GlobalEnv);
    SEXP r = j->ret ? mkString(WB_REFUSAL) : eval_s("spjava:::debugEvaluate(.spjava.debug.expr)");
    if (env && handler) {
        jstring e = sjava_string(env, j->text, strlen(j->text));
        jobjectArray v = strings(env, r ? r : mkString("Error in evaluation"));
        (*env)->CallStaticVoidMethod(env, handler, (*env)->GetStaticMethodID(env, handler, "setEvalInfo",
                                     "(Ljava/lang/String;[Ljava/lang/String;)V"), e, v);
        (*env)->ExceptionClear(env);
    }
    UNPROTECT(1);
}

static void code_job(struct job *j) { eval_s(j->text); }

/* On the R thread, when R's browser asks for a command: the handler hears of the pause. */
void debug_browsing(JNIEnv *renv, const char *prompt)
{
    if (!handler || strncmp(prompt, "Browse[", 7) != 0)
        return;
    SEXP r = eval_s("spjava:::debugBreakInfo()");
    PROTECT(r ? r : R_NilValue);
    SEXP at = eval_s("spjava:::debugBreakAddress()");
    const char *info = r && isString(r) && LENGTH(r) ? translateCharUTF8(STRING_ELT(r, 0)) : "";
    jlongArray address = NULL;
    if (at && isReal(at) && LENGTH(at)) {
        address = (*renv)->NewLongArray(renv, LENGTH(at));
        for (jsize i = 0; i < LENGTH(at); i++) {
            jlong v = REAL(at)[i];
            (*renv)->SetLongArrayRegion(renv, address, i, 1, &v);
        }
    }
    UNPROTECT(1);
    (*renv)->CallStaticVoidMethod(renv, handler, (*renv)->GetStaticMethodID(renv, handler, "setBreakInfo",
                                  "(Ljava/lang/String;[J)V"), sjava_string(renv, info, strlen(info)), address);
    (*renv)->ExceptionClear(renv);
}

static void run_code(JNIEnv *env, const char *code)
{
    struct job j = { code_job, code };
    if (!spljava_refused(env))
        spljava_run(&j);
}

/* Pause enters the browser through R's interrupt option (spjava's debugPause). */
void debug_init(void)
{
    eval_s("options(interrupt = spjava:::debugPause)");
}

static char *utf8(JNIEnv *env, jstring s)
{
    int n;
    return sjava_utf8(env, s, &n);
}

/* The command line stays open: this engine has no other input while debugging. */
JNIEXPORT void JNICALL CLS(doNativeSetCommandLine)(JNIEnv *env, jclass cls, jboolean on) { know(env, cls); }

JNIEXPORT jboolean JNICALL CLS(doNativeParse)(JNIEnv *env, jclass cls, jstring expr)
{
    know(env, cls);
    char *s = utf8(env, expr);
    int r = spljava_parse(s);
    free(s);
    return r == 1002;
}

/* Starts evaluating the expression; its number names it to the other requests. */
JNIEXPORT jlong JNICALL CLS(doNativeStart)(JNIEnv *env, jclass cls, jstring expr)
{
    know(env, cls);
    if (spljava_refused(env))
        return 0;
    char *s = utf8(env, expr);
    size_t n = strlen(s);
    char *t = malloc(n + 2);
    memcpy(t, s, n);
    strcpy(t + n, "\n");
    int ok = spljava_input(t, 1);
    free(t);
    free(s);
    return ok ? ++started : 0;
}

/* R's browser commands: Q ends, c goes on, n steps over, s steps in, f finishes the function. */
static void browser(JNIEnv *env, jclass cls, const char *command)
{
    know(env, cls);
    spljava_input(command, 0);
}

JNIEXPORT void JNICALL CLS(doNativeStop)(JNIEnv *env, jclass cls, jlong id) { browser(env, cls, "Q\n"); }
JNIEXPORT void JNICALL CLS(doNativeResume)(JNIEnv *env, jclass cls, jlong id) { browser(env, cls, "c\n"); }
JNIEXPORT void JNICALL CLS(doNativeStep)(JNIEnv *env, jclass cls, jlong id) { browser(env, cls, "n\n"); }
JNIEXPORT void JNICALL CLS(doNativeStepIn)(JNIEnv *env, jclass cls, jlong id) { browser(env, cls, "s\n"); }
JNIEXPORT void JNICALL CLS(doNativeStepOut)(JNIEnv *env, jclass cls, jlong id) { browser(env, cls, "f\n"); }
JNIEXPORT void JNICALL CLS(doNativePause)(JNIEnv *env, jclass cls, jlong id) { know(env, cls); spljava_pause(); }
/* R's browser moves no frame: the views show the frame moved up to (its caller) or down. */
JNIEXPORT void JNICALL CLS(doNativeFrameUp)(JNIEnv *env, jclass cls, jlong id)
{
    know(env, cls);
    run_code(env, "spjava:::debugFrameMove(1L)");
}
JNIEXPORT void JNICALL CLS(doNativeFrameDown)(JNIEnv *env, jclass cls, jlong id)
{
    know(env, cls);
    run_code(env, "spjava:::debugFrameMove(-1L)");
}

JNIEXPORT void JNICALL CLS(doNativeEvaluate)(JNIEnv *env, jclass cls, jlong id, jstring expr)
{
    know(env, cls);
    char *s = utf8(env, expr);
    struct job j = { eval_job, s };
    j.ret = spljava_refused(env);
    spljava_run(&j);
    free(s);
}

JNIEXPORT void JNICALL CLS(doNativeObjects)(JNIEnv *env, jclass cls, jlong id)
{
    struct job j = { objects_job };
    know(env, cls);
    j.ret = spljava_refused(env);
    spljava_run(&j);
}

JNIEXPORT void JNICALL CLS(doNativeCallStack)(JNIEnv *env, jclass cls, jlong id)
{
    struct job j = { stack_job };
    know(env, cls);
    j.ret = spljava_refused(env);
    spljava_run(&j);
}

/* The breakpoint's address: the path from the function's definition down to its line (1-based). */
static void breakpoint(JNIEnv *env, jclass cls, jstring name, jlongArray hash, jlong n, const char *on)
{
    know(env, cls);
    char *s = utf8(env, name), code[2048];
    int len = snprintf(code, sizeof code, "try(spjava:::debugBreakpoint(\"%s\", c(", s);
    jlong *a = (*env)->GetLongArrayElements(env, hash, NULL);
    for (jlong i = 0; i < n && len < (int) sizeof code - 64; i++)
        len += snprintf(code + len, sizeof code - len, "%s%ld", i ? ", " : "", (long) a[i]);
    (*env)->ReleaseLongArrayElements(env, hash, a, JNI_ABORT);
    snprintf(code + len, sizeof code - len, "), %s), silent = TRUE)", on);
    free(s);
    run_code(env, code);
}

JNIEXPORT void JNICALL CLS(doNativeAddBreakpoint)(JNIEnv *env, jclass cls, jstring name, jstring container,
                                                  jlongArray hash, jlong n) { breakpoint(env, cls, name, hash, n, "TRUE"); }
JNIEXPORT void JNICALL CLS(doNativeRemoveBreakpoint)(JNIEnv *env, jclass cls, jstring name, jstring container,
                                                     jlongArray hash, jlong n) { breakpoint(env, cls, name, hash, n, "FALSE"); }

/* Debug mode is R's browser itself; errors and warnings break into it when asked. */
JNIEXPORT void JNICALL CLS(doNativeSetDebugMode)(JNIEnv *env, jclass cls, jboolean on) { know(env, cls); }

JNIEXPORT void JNICALL CLS(doNativeSetErrorBreakpoint)(JNIEnv *env, jclass cls, jboolean on)
{
    know(env, cls);
    run_code(env, on ? "options(error = browser)" : "options(error = NULL)");
}

JNIEXPORT void JNICALL CLS(doNativeSetWarningBreakpoint)(JNIEnv *env, jclass cls, jboolean on)
{
    know(env, cls);
    run_code(env, on ? "options(warning.expression = quote(browser()))" : "options(warning.expression = NULL)");
}
