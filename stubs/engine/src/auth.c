/*
 * Stand-in for the S engine's login library (libSplusAuth): SplusSessionFactoryFloor.unixAuth
 * checks a user name and password against the system's password database (shadow entry when
 * readable, as for the factory run by root, else the passwd entry) with crypt(3).
 * Returns 1 when they match, 0 otherwise.
 */
#include <jni.h>
#include <crypt.h>
#include <pwd.h>
#include <shadow.h>
#include <string.h>

JNIEXPORT jint JNICALL Java_com_dorvilix_splus_SplusSessionFactoryFloor_unixAuth(JNIEnv *env,
        jobject self, jstring juser, jstring jpass)
{
    if (juser == NULL || jpass == NULL)
        return 0;
    const char *user = (*env)->GetStringUTFChars(env, juser, NULL);
    const char *pass = (*env)->GetStringUTFChars(env, jpass, NULL);
    const char *hash = NULL;
    struct spwd *sp = getspnam(user);
    struct passwd *pw = getpwnam(user);
    if (sp != NULL)
        hash = sp->sp_pwdp;
    else if (pw != NULL)
        hash = pw->pw_passwd;
    int ok = 0;
    /* locked or password-less accounts ("!", "*", "x", "") never match */
    if (hash != NULL && hash[0] != 0 && hash[0] != '!' && hash[0] != '*' && strcmp(hash, "x") != 0) {
        struct crypt_data cd;
        memset(&cd, 0, sizeof cd);
        const char *c = crypt_r(pass, hash, &cd);
        ok = c != NULL && strcmp(c, hash) == 0;
    }
    (*env)->ReleaseStringUTFChars(env, juser, user);
    (*env)->ReleaseStringUTFChars(env, jpass, pass);
    return ok;
}
