/*
 * Stand-in for the database import library (libimport, with libSqpe in $SHOME/newfun/lib) that
 * SybaseInit.initServer loads before its native init_server: init_server names the database
 * server for the engine's database import as Sybase clients take it, in DSQUERY. No database
 * server comes with the stand-in.
 */
#include <jni.h>
#include <stdlib.h>

JNIEXPORT void JNICALL Java_com_dorvilix_splus_SybaseInit_init_1server(JNIEnv *env, jclass cls, jstring name)
{
    const char *s = (*env)->GetStringUTFChars(env, name, NULL);
    setenv("DSQUERY", s, 1);
    (*env)->ReleaseStringUTFChars(env, name, s);
}
