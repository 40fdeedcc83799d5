/*
 * Stand-in for the game's native library (libgame.so, the Cocos2d-x/Lua side). It receives what the Java
 * side hands back to the game through the natives of com.galtalix.mtj.Mtj, prints each call on stdout
 * ("FinishedToClient <result> <data>", "returnBaiduText <text>") and records it in
 * com.valrevia.standin.GameSide (when that class is there), so a run shows what the game got.
 */
#include <jni.h>
#include <stdio.h>

static void record(JNIEnv *env, const char *name, jint result, jstring text) {
    const char *s = text ? (*env)->GetStringUTFChars(env, text, NULL) : NULL;
    printf("%s %d %s\n", name, (int) result, s ? s : "null");
    fflush(stdout);
    if (s) (*env)->ReleaseStringUTFChars(env, text, s);
    jclass side = (*env)->FindClass(env, "com/valrevia/standin/GameSide");
    if (side == NULL) { (*env)->ExceptionClear(env); return; }
    jmethodID m = (*env)->GetStaticMethodID(env, side, "received", "(Ljava/lang/String;ILjava/lang/String;)V");
    if (m == NULL) { (*env)->ExceptionClear(env); return; }
    (*env)->CallStaticVoidMethod(env, side, m, (*env)->NewStringUTF(env, name), result, text);
}

JNIEXPORT void JNICALL Java_com_galtalix_mtj_Mtj_FinishedToClient(JNIEnv *env, jclass cls, jint result, jstring data) {
    record(env, "FinishedToClient", result, data);
}

JNIEXPORT void JNICALL Java_com_galtalix_mtj_Mtj_returnBaiduText(JNIEnv *env, jclass cls, jstring text) {
    record(env, "returnBaiduText", 0, text);
}
