/*
 * Fetches the device's OAID through the MdidSdkHelper classes, using reflection only, so this code
 * builds without that library on the class path. getOaid first passes a PEM certificate read from
 * the app's assets to InitCert, then hands InitSdk a dynamic proxy of IIdentifierListener. Results
 * from OnSupport reach the Callback on the main thread, while a reflection failure inside getOaid
 * calls onFail directly on the caller's thread.
 */
package com.valrevia.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public class ReflectiveOaidHelper {
    private static final String TAG = "ReflectiveOaidHelper";
    private static final String ASSET_FILE_NAME_CERT = ".cert.pem";
    /**
     * Set only when InitCert returns true; otherwise every getOaid call tries again.
     */
    private static boolean certInitialized = false;

    public interface Callback {
        void onSuccess(String oaid);
        void onFail(Throwable t);
    }

    private static void ensureCertInitialized(Context context) {
        if (certInitialized) return;
        try {
            // 从assets读取证书内容
            String pem = loadPemFromAssetFile(context, ASSET_FILE_NAME_CERT);
            Class<?> helperCls = Class.forName("com.bun.miitmdid.core.MdidSdkHelper");
            java.lang.reflect.Method initCert = helperCls.getDeclaredMethod("InitCert", Context.class, String.class);
            Object result = initCert.invoke(null, context, pem);
            Log.d(TAG, "InitCert reflect result: " + result);
            certInitialized = Boolean.TRUE.equals(result);
        } catch (Exception e) {
            // Missing classes or a failed InitCert are only logged, and getOaid goes on to InitSdk
            // anyway.
            Log.e(TAG, "InitCert reflect failed", e);
        }
    }

    public static void getOaid(Context context, Callback callback) {
        try {
            ensureCertInitialized(context);

            Class<?> helperCls = Class.forName("com.bun.miitmdid.core.MdidSdkHelper");
            Class<?> listenerCls = Class.forName("com.bun.miitmdid.interfaces.IIdentifierListener");

            // Acts only on OnSupport calls with at least two arguments, taking the second as the
            // id supplier and calling getOAID on it; other calls are ignored and return null.
            Object proxy = Proxy.newProxyInstance(
                    listenerCls.getClassLoader(),
                    new Class[]{listenerCls},
                    (proxyObj, method, args) -> {
                        if ("OnSupport".equals(method.getName())) {
                            if (args != null && args.length >= 2) {
                                Object idSupplier = args[1];
                                if (idSupplier != null) {
                                    try {
                                        Method getOAID = method.getParameterTypes()[1].getMethod("getOAID");
                                        String oaid = (String) getOAID.invoke(idSupplier);
                                        // The OAID string is passed through as returned, even if
                                        // null or empty.
                                        postToMainThread(() -> callback.onSuccess(oaid));
                                    } catch (Exception e) {
                                        postToMainThread(() -> callback.onFail(e));
                                    }
                                } else {
                                    postToMainThread(() -> callback.onFail(new RuntimeException("IdSupplier is null")));
                                }
                            }
                        }
                        return null;
                    }
            );

            java.lang.reflect.Method initSdk = helperCls.getDeclaredMethod("InitSdk", Context.class, boolean.class, listenerCls);
            // A return value that is not an Integer throws here and ends in onFail.
            int code = (int) initSdk.invoke(null, context, true, proxy);
            Log.d(TAG, "InitSdk reflect return code: " + code + " (1008610=同步, 1008614=异步)");
        } catch (Exception e) {
            Log.e(TAG, "Reflective OAID fetch failed", e);
            // Runs on the calling thread, unlike the results posted from OnSupport.
            callback.onFail(e);
        }
    }

    private static String loadPemFromAssetFile(Context context, String fileName) {
        try (InputStream is = context.getAssets().open(fileName);
             BufferedReader reader = new BufferedReader(new InputStreamReader(is))) {
            StringBuilder pemBuilder = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                // A '\n' goes after every line, so the result ends with a newline.
                pemBuilder.append(line).append('\n');
            }
            return pemBuilder.toString();
        } catch (Exception e) {
            Log.e(TAG, "Failed to read cert", e);
            return "";
        }
    }

    private static void postToMainThread(Runnable r) {
        // Posts to the main looper, so callbacks run on the UI thread in the order they were
        // posted.
        new Handler(Looper.getMainLooper()).post(r);
    }
}
