/*
 * Stand-in for the S engine's command-line library (libSplusExecCL): SplusExecCL.JavaMain runs
 * the engine, R (Debian's r-base-core) embedded in the JVM, on the terminal with R's own console
 * (prompts "> " and "+ ", line editing when the terminal allows) until q(), and then ends the JVM
 * with q()'s status. The engine's S functions (../R/sjava, ../R/spjava) are loaded as in the GUI's
 * engine; graphs go to SplusMinGui's canvas handler through the Java graphics device when S opens one.
 */
#include <jni.h>
#include <pthread.h>
#include <setjmp.h>
#include <signal.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>

#define R_INTERFACE_PTRS 1
#define CSTACK_DEFNS 1
#include <Rinternals.h>
#include <Rembedded.h>
#include <Rinterface.h>
#include <R_ext/Parse.h>
#include <R_ext/Rdynload.h>

extern int R_interrupts_pending;
extern void run_Rmainloop(void);
extern JavaVM *jvm;                /* engine.c */
void sjava_find_editmgr(JNIEnv *env);
void sjava_register(DllInfo *dll);
void sjava_load_graph_lib(JNIEnv *env, const char *shome);
char *sjava_utf8(JNIEnv *env, jstring s, int *len);

static char **argv;
static int argc, exit_status;
static char *shome;
static jmp_buf quit_jmp;

static void CleanUp(SA_TYPE sa, int status, int runLast)
{
    if (sa == SA_SAVE)
        R_SaveGlobalEnv();
    if (runLast)
        R_dot_Last();
    R_RunExitFinalizers();
    Rf_KillAllDevices();
    R_CleanTempDir();
    exit_status = status;
    longjmp(quit_jmp, 1);
}

static void on_interrupt(int sig) { R_interrupts_pending = 1; }

static void *engine_main(void *unused)
{
    JNIEnv *env;   /* the engine thread is known to the JVM, for calls into the Java classes */
    (*jvm)->AttachCurrentThreadAsDaemon(jvm, (void **) &env, NULL);
    if (setjmp(quit_jmp))
        return NULL;
    setenv("R_HOME", R_HOME_DIR, 0);
    R_SignalHandlers = 0;           /* the JVM keeps its own signal handlers */
    Rf_initialize_R(argc, argv);
    R_CStackLimit = (uintptr_t) -1; /* R runs on this thread, not the process's main thread */
    ptr_R_CleanUp = CleanUp;
    setup_Rmainloop();
    sjava_register(R_getEmbeddingDllInfo());
    setenv("SHOME", shome, 1);
    ParseStatus st;
    SEXP init = PROTECT(R_ParseVector(mkString(".libPaths(c(file.path(Sys.getenv('SHOME'), 'library'),"
                                               " .libPaths())); suppressMessages({ library(sjava); library(spjava) })"),
                                      -1, &st, R_NilValue));
    for (int i = 0; st == PARSE_OK && i < LENGTH(init); i++)
        R_tryEval(VECTOR_ELT(init, i), R_GlobalEnv, NULL);
    UNPROTECT(1);
    signal(SIGINT, on_interrupt);   /* Ctrl-C interrupts the evaluation, not the JVM */
    run_Rmainloop();
    return NULL;
}

JNIEXPORT jint JNICALL Java_com_dorvilix_splus_SplusExecCL_JavaMain(JNIEnv *env, jobject self, jobjectArray args)
{
    int n = args ? (*env)->GetArrayLength(env, args) : 0, len;
    (*env)->GetJavaVM(env, &jvm);
    sjava_find_editmgr(env);
    argv = calloc(n + 4, sizeof *argv);
    argv[argc++] = "S";
    argv[argc++] = "--no-save";
    argv[argc++] = "--quiet";
    for (int i = 0; i < n; i++)
        argv[argc++] = sjava_utf8(env, (*env)->GetObjectArrayElement(env, args, i), &len);
    jclass sys = (*env)->FindClass(env, "java/lang/System");
    jmethodID gp = (*env)->GetStaticMethodID(env, sys, "getProperty",
                                             "(Ljava/lang/String;Ljava/lang/String;)Ljava/lang/String;");
    jstring sh = (*env)->CallStaticObjectMethod(env, sys, gp, (*env)->NewStringUTF(env, "splus.shome"),
                                                (*env)->NewStringUTF(env, "."));
    shome = sjava_utf8(env, sh, &len);
    sjava_load_graph_lib(env, shome);

    /* R needs a deeper C stack than a Java thread has: it runs on its own attached thread */
    pthread_t t;
    pthread_attr_t a;
    pthread_attr_init(&a);
    pthread_attr_setstacksize(&a, 64L << 20);
    if (pthread_create(&t, &a, engine_main, NULL) != 0)
        return 3;
    pthread_join(t, NULL);
    /* the graph windows end with the engine */
    (*env)->CallStaticVoidMethod(env, sys, (*env)->GetStaticMethodID(env, sys, "exit", "(I)V"), exit_status);
    return exit_status;
}
