/* Stand-in connect library (libSplJava): what spljava.c shares with debug.c. */
#include <jni.h>

/* Work done on the R thread between console reads: parse tests, data queries, debugger requests. */
struct job {
    void (*fn)(struct job *);
    const char *text;
    int flags[5];
    jlong id;
    int ret, done;
    struct job *next;
};

#define WB_REFUSAL "License checkout failed for license key[s] SPlus_WB"

int spljava_run(struct job *j);
int spljava_refused(JNIEnv *env);
void spljava_pause(void);
int spljava_input(const char *text, int start);
void debug_browsing(JNIEnv *renv, const char *prompt);
void debug_init(void);
