/*
 * Calls into an optional SDK by class name through reflection. One method fetches the
 * switch-account callback from the manager class, the other invokes `onSuccess` on it, and both
 * turn a missing class or reflective failure into a null or a no-op.
 */
package com.valrevia.utils;

import android.util.Log;

import java.lang.reflect.Method;

/**
 * Reaches the legacy quickgamesdk classes through reflection, so no compile-time dependency is needed.
 */
public final class LegacyQuickGameSdkBridge {
    private static final String CALLBACK_CLASS_NAME = "com.quickgamesdk.callback.QGCallBack";
    private static final String MANAGER_CLASS_NAME = "com.quickgamesdk.QGManager";
    private static final String TAG = "LegacyQuickGameSdk";

    private LegacyQuickGameSdkBridge() {
    }

    public static Object getSwitchAccountCallback() {
        try {
            Class<?> managerClass = Class.forName(MANAGER_CLASS_NAME);
            Method method = managerClass.getMethod("getSwitchAccountCallback");
            return method.invoke(null);
        } catch (ClassNotFoundException ignored) {
            return null;
        } catch (ReflectiveOperationException | LinkageError error) {
            Log.w(TAG, "Unable to get legacy switch-account callback", error);
            return null;
        }
    }

    public static void notifySwitchAccountSuccess(Object callback) {
        if (callback == null) {
            return;
        }
        try {
            Class<?> callbackClass = Class.forName(CALLBACK_CLASS_NAME);
            // `onSuccess` is looked up on the SDK callback class and invoked on the object passed
            // in, so that object must be an instance of it.
            Method method = callbackClass.getMethod("onSuccess");
            method.invoke(callback);
        } catch (ReflectiveOperationException | LinkageError error) {
            Log.w(TAG, "Unable to notify legacy switch-account callback", error);
        }
    }
}
