/*
 * Stand-in for the accelerator's native library librunes.so (no source of the real one here).
 * It does not speed anything up: it checks the token is there and keeps the speed it is given, so the
 * Java side (com.alpha.runes.util.Tool) can run and read it back.
 */
#include <jni.h>

static int initialised = 0;
static float speed = 1.0f;

JNIEXPORT jint JNICALL Java_com_alpha_runes_util_Tool_nativeInit(JNIEnv *env, jclass cls, jstring token, jstring abi) {
    if (token == NULL || (*env)->GetStringLength(env, token) == 0) return 6; /* INITERROR */
    initialised = 1;
    return 0; /* AVAILABLE */
}

JNIEXPORT jint JNICALL Java_com_alpha_runes_util_Tool_nativeUpdate(JNIEnv *env, jclass cls, jfloat value) {
    speed = value;
    return initialised ? 0 : 6;
}

JNIEXPORT jfloat JNICALL Java_com_alpha_runes_util_Tool_nativeSpeed(JNIEnv *env, jclass cls) {
    return speed;
}
