/*
 * Stand-in for the S engine's Java interface, the part shared by all engines (libSplusExecGui,
 * libSplJava, libSplusExecCL): S's page() and edit() hand their text to the client's pager and
 * editor through com.dorvilix.splus.SplusEditManager (.Call routines spjava_page, spjava_edit,
 * used by ../R/spjava), and the routines are registered with R together with engine.c's.
 */
#include <jni.h>
#include <limits.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <Rinternals.h>
#include <R_ext/Rdynload.h>

extern JavaVM *jvm;
extern const R_CallMethodDef call_methods[];
jstring sjava_string(JNIEnv *env, const char *s, int len);
char *sjava_utf8(JNIEnv *env, jstring s, int *len);

jclass sjava_editmgr;   /* global ref, found by the library's own class loader when it starts */

void sjava_find_editmgr(JNIEnv *env)
{
    jclass c = (*env)->FindClass(env, "com/dorvilix/splus/SplusEditManager");
    if (c) {
        sjava_editmgr = (*env)->NewGlobalRef(env, c);
        (*env)->DeleteLocalRef(env, c);
    }
    (*env)->ExceptionClear(env);
}

static JNIEnv *env_here(void)
{
    JNIEnv *env = NULL;
    if (jvm)
        (*jvm)->GetEnv(jvm, (void **) &env, JNI_VERSION_1_6);
    return env;
}

static jstring jstr(JNIEnv *env, SEXP s)
{
    const char *c = translateCharUTF8(STRING_ELT(s, 0));
    return sjava_string(env, c, strlen(c));
}

/* SplusEditManager.page(pager, text): TRUE when the client's pager took the text. */
static SEXP spjava_page(SEXP pager, SEXP text)
{
    JNIEnv *env = env_here();
    if (!env || !sjava_editmgr)
        return ScalarLogical(FALSE);
    jmethodID m = (*env)->GetStaticMethodID(env, sjava_editmgr, "page", "(Ljava/lang/String;Ljava/lang/String;)V");
    (*env)->CallStaticVoidMethod(env, sjava_editmgr, m, jstr(env, pager), jstr(env, text));
    int failed = (*env)->ExceptionCheck(env);
    (*env)->ExceptionClear(env);
    return ScalarLogical(!failed);
}

/* SplusEditManager.edit(editor, text): the edited text, or NULL when there is no client editor. */
static SEXP spjava_edit(SEXP editor, SEXP text)
{
    JNIEnv *env = env_here();
    if (!env || !sjava_editmgr)
        return R_NilValue;
    jmethodID m = (*env)->GetStaticMethodID(env, sjava_editmgr, "edit",
                                            "(Ljava/lang/String;Ljava/lang/String;)Ljava/lang/String;");
    jstring r = (*env)->CallStaticObjectMethod(env, sjava_editmgr, m, jstr(env, editor), jstr(env, text));
    if ((*env)->ExceptionCheck(env) || !r) {
        (*env)->ExceptionClear(env);
        return R_NilValue;
    }
    int n;
    char *c = sjava_utf8(env, r, &n);
    SEXP s = PROTECT(allocVector(STRSXP, 1));
    SET_STRING_ELT(s, 0, mkCharLenCE(c, n, CE_UTF8));
    free(c);
    UNPROTECT(1);
    return s;
}

/* engine.c's routines, these and the engine's own (more, or NULL), in the embedding's table (one
 * table: registering replaces it) */
void sjava_register(DllInfo *dll, const R_CallMethodDef *more)
{
    static R_CallMethodDef all[16];
    int n = 0;
    while (call_methods[n].name)
        all[n] = call_methods[n], n++;
    all[n++] = (R_CallMethodDef) { "spjava_page", (DL_FUNC) &spjava_page, 2 };
    all[n++] = (R_CallMethodDef) { "spjava_edit", (DL_FUNC) &spjava_edit, 2 };
    while (more && more->name)
        all[n++] = *more++;
    R_registerRoutines(dll, NULL, all, NULL, NULL);
}

/* The Java graphics device (jgraph.c, java.graph() in ../R/sjava) is in the pipe engine's library,
 * which R loads when sjava is attached; loaded through the JVM first, the device knows the JVM. */
void sjava_load_graph_lib(JNIEnv *env, const char *shome)
{
    char rel[4096], path[PATH_MAX];
    snprintf(rel, sizeof rel, "%s/lib/libSplusExecGui.so", shome);
    if (!realpath(rel, path))
        return;
    jclass sys = (*env)->FindClass(env, "java/lang/System");
    jmethodID load = (*env)->GetStaticMethodID(env, sys, "load", "(Ljava/lang/String;)V");
    (*env)->CallStaticVoidMethod(env, sys, load, (*env)->NewStringUTF(env, path));
    (*env)->ExceptionClear(env);
}
