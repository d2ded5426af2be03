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
void sjava_register(DllInfo *dll, const R_CallMethodDef *more);
void sjava_load_graph_lib(JNIEnv *env, const char *shome);
char *sjava_utf8(JNIEnv *env, jstring s, int *len);
char *sjava_shome(JNIEnv *env);
int sjava_start_thread(pthread_t *t, void *(*run)(void *), void *arg);
void sjava_setup_R(int argc, char **argv, int (*read)(const char *, unsigned char *, int, int),
                   void (*write)(const char *, int, int), void (*show)(const char *),
                   void (*cleanup)(SA_TYPE, int, int));
void sjava_load_packages(const char *home, const char *libraries);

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
    sjava_setup_R(argc, argv, NULL, NULL, NULL, CleanUp);
    sjava_register(R_getEmbeddingDllInfo(), NULL);
    sjava_load_packages(shome, "library(sjava); library(spjava)");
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
    shome = sjava_shome(env);
    sjava_load_graph_lib(env, shome);

    pthread_t t;
    if (sjava_start_thread(&t, engine_main, NULL) != 0)
        return 3;
    pthread_join(t, NULL);
    /* the graph windows end with the engine */
    jclass sys = (*env)->FindClass(env, "java/lang/System");
    (*env)->CallStaticVoidMethod(env, sys, (*env)->GetStaticMethodID(env, sys, "exit", "(I)V"), exit_status);
    return exit_status;
}
