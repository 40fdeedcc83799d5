/*
 * Stand-in for libqgcrash.so, the SDK's native crash catcher (its source is not here). nativeInit keeps the
 * dump folder and installs a handler for the abort signal; on one it writes <time>.log (signal number and
 * name) into that folder, where QGNativeCrashHandler.uploadPending looks, then lets the signal take its course.
 */
#include <jni.h>
#include <signal.h>
#include <stdio.h>
#include <string.h>
#include <time.h>
#include <unistd.h>
#include <fcntl.h>

static char dump_dir[1024];
/* SIGABRT only: the host VM uses SIGSEGV/SIGBUS/SIGFPE/SIGILL for its own work. */
static const int sigs[] = {SIGABRT};

static void on_signal(int sig) {
    char path[1200], line[128];
    snprintf(path, sizeof path, "%s/%ld.log", dump_dir, (long) time(NULL));
    int fd = open(path, O_WRONLY | O_CREAT | O_TRUNC, 0600);
    if (fd >= 0) {
        int n = snprintf(line, sizeof line, "Fatal signal %d (%s)\n", sig, strsignal(sig));
        write(fd, line, n);
        close(fd);
    }
    signal(sig, SIG_DFL);
    raise(sig);
}

JNIEXPORT void JNICALL Java_com_valrevia_utils_QGNativeCrashHandler_nativeInit(JNIEnv *env, jclass cls, jstring dir) {
    const char *d = (*env)->GetStringUTFChars(env, dir, NULL);
    strncpy(dump_dir, d, sizeof dump_dir - 1);
    (*env)->ReleaseStringUTFChars(env, dir, d);
    for (unsigned i = 0; i < sizeof sigs / sizeof sigs[0]; i++) {
        signal(sigs[i], on_signal);
    }
}
