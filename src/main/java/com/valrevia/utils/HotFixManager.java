/*
 * Loads a dex patch into the running app by reading `pathList` from a new `DexClassLoader` and
 * from the app's own class loader through reflection. It then writes back a `dexElements` array
 * with the patch entries ahead of the app's. Patches reach internal storage either by copying from
 * assets or by an HTTP download that writes to a temporary file and renames it. `initHotFix` ties
 * these together: it makes sure a local copy exists, calls `DexManager.fix`, then downloads on a
 * background thread and posts `applyPatch` to the main looper.
 */
package com.valrevia.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import dalvik.system.DexClassLoader;
import dalvik.system.PathClassLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 核心热修复管理器：负责补丁加载、合并、异步下载
 */
public class HotFixManager {
    private static final String TAG = "HotFixManager";

    /**
     * 应用本地补丁（核心方法）
     * 将补丁的dexElements合并到应用ClassLoader原有dexElements之前
     */
    public static void applyPatch(Context context, String patchFilePath) {
        // A missing file ends the method after logging, before any class loader is created.
        File patchFile = new File(patchFilePath);
        if (!patchFile.exists()) {
            Log.e(TAG, "补丁文件不存在：" + patchFilePath);
            return;
        }

        // 1. 创建DexClassLoader加载补丁
        File optimizedDir = context.getDir("dex_opt", Context.MODE_PRIVATE);
        DexClassLoader patchClassLoader = new DexClassLoader(
                patchFile.getAbsolutePath(),
                optimizedDir.getAbsolutePath(),
                null,
                context.getClassLoader()
        );

        // 2. 获取应用PathClassLoader
        PathClassLoader appClassLoader = (PathClassLoader) context.getClassLoader();

        // Any reflective failure in this block is logged and leaves the app's `dexElements`
        // unchanged, because the field is written only in the last step.
        try {
            // 3. 获取两边的dexElements
            Object patchElements = getDexElements(getPathList(patchClassLoader));
            Object appElements = getDexElements(getPathList(appClassLoader));

            // 4. 合并数组：补丁在前，原应用在后，保证补丁优先加载
            Object combineElements = combineDexElements(patchElements, appElements);

            // 5. 替换应用ClassLoader的dexElements
            setField(getPathList(appClassLoader), "dexElements", combineElements);

            Log.d(TAG, "补丁应用成功！");
        } catch (Exception e) {
            Log.e(TAG, "应用补丁失败", e);
        }
    }

    /**
     * 数组合并：补丁在前，原应用在后
     */
    private static Object combineDexElements(Object patchElements, Object appElements) {
        // The new array takes the patch array's element type; for example, 1 patch element and 3
        // app elements give a length-4 array with the patch at index 0 and the app entries at 1 to
        // 3.
        Class<?> componentType = patchElements.getClass().getComponentType();
        int patchLength = Array.getLength(patchElements);
        int appLength = Array.getLength(appElements);
        int combineLength = patchLength + appLength;

        Object combineArray = Array.newInstance(componentType, combineLength);
        // 先放补丁，再放原数据
        System.arraycopy(patchElements, 0, combineArray, 0, patchLength);
        System.arraycopy(appElements, 0, combineArray, patchLength, appLength);

        return combineArray;
    }

    /**
     * 从assets复制补丁到内部存储
     */
    public static File copyPatchFromAssets(Context context, String patchName) {
        // An existing file is returned as is, so a patch already in internal storage is never
        // overwritten by the asset copy.
        File patchFile = new File(context.getFilesDir(), patchName);
        if (patchFile.exists()) {
            Log.d(TAG, "补丁文件已存在：" + patchFile.getAbsolutePath());
            return patchFile;
        }

        try {
            InputStream is = context.getAssets().open(patchName);
            OutputStream fos = new FileOutputStream(patchFile);
            byte[] buffer = new byte[1024];
            int len;
            while ((len = is.read(buffer)) != -1) {
                fos.write(buffer, 0, len);
            }
            fos.flush();
            fos.close();
            is.close();
            Log.d(TAG, "从assets复制补丁成功：" + patchFile.getAbsolutePath());
            // `DexManager.fix` is reached only after a successful copy; on failure the same File
            // is returned after logging.
            DexManager.fix(context);
            return patchFile;
        } catch (Exception e) {
            Log.e(TAG, "复制补丁失败", e);
        }
        return patchFile;
    }

    /**
     * 从服务器下载补丁
     */
    public static File downloadPatch(Context context, String patchUrl, String savePath) {
        File patchFile = new File(savePath);
        try {
            URL url = new URL(patchUrl);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            // Connect and read each time out after 5000 ms, which surfaces as an exception and a
            // null result.
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            conn.setRequestMethod("GET");
            conn.connect();

            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                InputStream is = conn.getInputStream();
                // 先下载到临时文件，完整后再替换，断网时原补丁不会被截断
                File tempFile = new File(savePath + ".download");
                FileOutputStream fos = new FileOutputStream(tempFile);
                byte[] buffer = new byte[1024];
                int len;
                while ((len = is.read(buffer)) != -1) {
                    fos.write(buffer, 0, len);
                }
                fos.flush();
                fos.close();
                is.close();
                // The rename replaces the saved patch only once the full body is on disk; if it
                // fails, the catch below logs it and null is returned.
                if (!tempFile.renameTo(patchFile)) {
                    throw new Exception("rename patch failed");
                }
                Log.d(TAG, "从网络下载补丁成功：" + patchFile.getAbsolutePath());
                return patchFile;
            } else {
                Log.e(TAG, "下载补丁失败，响应码：" + conn.getResponseCode());
            }
        } catch (Exception e) {
            Log.e(TAG, "下载补丁异常", e);
        }
        return null;
    }

    /**
     * 初始化热修复（业务层调用入口）
     */
    public static void initHotFix(Context context, String patchName, String patchUrl) {
        File localPatch = new File(context.getFilesDir(), patchName);
        if (!localPatch.exists()) {
            // `copyPatchFromAssets` also calls `DexManager.fix` after a fresh copy, so fix runs
            // twice on this path.
            copyPatchFromAssets(context, patchName);
        }
        // 执行修复
        DexManager.fix(context);

        // 异步下载，下载完成后在主线程应用
        if (patchUrl != null && !patchUrl.isEmpty()) {
            // The download overwrites the local patch path, and `applyPatch` is posted to the main
            // looper only when a file exists afterwards.
            new Thread(() -> {
                File downloadPatch = downloadPatch(context, patchUrl, localPatch.getAbsolutePath());
                if (downloadPatch != null && downloadPatch.exists()) {
                    new Handler(Looper.getMainLooper()).post(() -> {
                        applyPatch(context, downloadPatch.getAbsolutePath());
                    });
                }
            }).start();
        }
    }

    // ---------------------- 反射工具 ----------------------
    private static void setField(Object object, String name, Object value) throws Exception {
        // Looks the field up on the object's exact runtime class, so it must be declared there
        // rather than inherited.
        Field field = object.getClass().getDeclaredField(name);
        field.setAccessible(true);
        field.set(object, value);
    }

    private static Object getField(Object object, String name) throws Exception {
        Field field = object.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(object);
    }

    private static Object getPathList(Object classLoader) throws Exception {
        // `pathList` is declared on `BaseDexClassLoader`, so looking it up there works for both
        // `DexClassLoader` and `PathClassLoader` instances.
        Field field = Class.forName("dalvik.system.BaseDexClassLoader").getDeclaredField("pathList");
        field.setAccessible(true);
        return field.get(classLoader);
    }

    private static Object getDexElements(Object pathList) throws Exception {
        return getField(pathList, "dexElements");
    }
}
