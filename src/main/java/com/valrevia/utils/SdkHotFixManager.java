/*
 * Loads a patch file into the running app by putting its dex elements in front of the app class
 * loader's own elements, so that classes in the patch are found before the originals. initHotFix
 * makes sure a copy exists in the files directory, copying it from assets when absent, and applies
 * it at once. If a URL is given, it then downloads a replacement on a background thread and
 * applies that on the main thread. getPathList, getDexElements and setField use reflection to read
 * and write the private pathList and dexElements fields, and combineDexElements merges the arrays.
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
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;

public class SdkHotFixManager {

    private static final String TAG = "SdkHotFixManager";

    /**
     * 初始化热修复，先应用本地补丁（不存在时从 assets 复制），若提供网络地址则再异步下载并应用
     *
     * @param context   上下文
     * @param assetName assets目录下的补丁文件名，例如 "hotfix.apk"
     * @param url       网络地址，例如 "https://patch.example/hotfix.apk"
     */
    public static void initHotFix(Context context, String assetName, String url) {
        // The asset name is also the file name in the files directory, so an existing file there,
        // including an earlier download, is used instead of the asset.
        File patchFile = new File(context.getFilesDir(), assetName);
        if (!patchFile.exists()) {
            copyFileFromAssets(context, assetName, patchFile);
        }
        applyPatch(context, patchFile.getAbsolutePath());
        // 网络补丁异步
        if (url != null && !url.isEmpty()) {
            new Thread(() -> {
                // The download writes to the same path as the local patch, so a successful
                // download also replaces it on disk for later launches.
                File downloadedFile = downloadFileFromUrl(context, url, patchFile.getAbsolutePath());
                if (downloadedFile != null && downloadedFile.exists()) {
                    // The second patch is merged on the main thread, the same thread that ran the
                    // first applyPatch.
                    new Handler(Looper.getMainLooper()).post(() -> applyPatch(context, downloadedFile.getAbsolutePath()));
                }
            }).start();
        }
    }

    /**
     * 应用补丁
     */
    public static void applyPatch(Context context, String patchPath) {
        File patchFile = new File(patchPath);
        if (!patchFile.exists()) {
            Log.e(TAG, "补丁文件不存在: " + patchPath);
            return;
        }

        // Private directory given to DexClassLoader as its optimized-output directory.
        File dexOptDir = context.getDir("dex_opt", Context.MODE_PRIVATE);
        DexClassLoader dexClassLoader = new DexClassLoader(
                patchFile.getAbsolutePath(),
                dexOptDir.getAbsolutePath(),
                null,
                context.getClassLoader());

        // The cast expects the app's loader to be a PathClassLoader; any other type throws
        // ClassCastException here, before the try block.
        PathClassLoader pathClassLoader = (PathClassLoader) context.getClassLoader();

        try {
            // Both loaders are read through BaseDexClassLoader's pathList field, which
            // DexClassLoader and PathClassLoader both inherit.
            Object newDexElements = getDexElements(getPathList(dexClassLoader));
            Object oldDexElements = getDexElements(getPathList(pathClassLoader));

            // 补丁的 dex 放在前面，优先加载
            Object combined = combineDexElements(newDexElements, oldDexElements);

            // Writing dexElements on the app loader's pathList changes its search order in place;
            // for example, a patch with 1 element and an app with 2 gives [patch, app0, app1].
            Object oldPathList = getPathList(pathClassLoader);
            setField(oldPathList, "dexElements", combined);

            Log.d(TAG, "补丁应用成功！");
        } catch (Exception e) {
            Log.e(TAG, "补丁应用失败", e);
        }
    }

    private static Object combineDexElements(Object firstElements, Object secondElements) {
        // The element class is taken from the first array so that the new array has the same type
        // and can be assigned back to dexElements.
        Class<?> componentType = firstElements.getClass().getComponentType();
        int firstLength = Array.getLength(firstElements);
        int secondLength = Array.getLength(secondElements);
        int totalLength = firstLength + secondLength;

        Object combined = Array.newInstance(componentType, totalLength);
        System.arraycopy(firstElements, 0, combined, 0, firstLength);
        System.arraycopy(secondElements, 0, combined, firstLength, secondLength);

        return combined;
    }

    private static Object getDexElements(Object pathList) throws Exception {
        Field dexElementsField = pathList.getClass().getDeclaredField("dexElements");
        dexElementsField.setAccessible(true);
        return dexElementsField.get(pathList);
    }

    private static Object getPathList(Object dexClassLoader) throws Exception {
        // The field is looked up on BaseDexClassLoader itself because getDeclaredField does not
        // see inherited fields.
        Field pathListField = Class.forName("dalvik.system.BaseDexClassLoader").getDeclaredField("pathList");
        pathListField.setAccessible(true);
        return pathListField.get(dexClassLoader);
    }

    private static void setField(Object obj, String fieldName, Object value) throws Exception {
        // getDeclaredField only finds fields declared on the object's runtime class, not on its
        // superclasses.
        Field field = obj.getClass().getDeclaredField(fieldName);
        field.setAccessible(true);
        field.set(obj, value);
    }

    /**
     * 从 assets 拷贝文件到内部存储
     */
    private static void copyFileFromAssets(Context context, String assetName, File targetFile) {
        try {
            // If the asset cannot be opened, the exception is logged, no target file is created,
            // and applyPatch then reports the file as missing.
            InputStream is = context.getAssets().open(assetName);
            FileOutputStream fos = new FileOutputStream(targetFile);
            byte[] buffer = new byte[1024];
            int len;
            while ((len = is.read(buffer)) != -1) {
                fos.write(buffer, 0, len);
            }
            fos.flush();
            fos.close();
            is.close();
            Log.d(TAG, "从 assets 复制补丁成功：" + targetFile.getAbsolutePath());
        } catch (Exception e) {
            Log.e(TAG, "复制补丁失败", e);
        }
    }

    /**
     * 从网络下载补丁文件
     */
    private static File downloadFileFromUrl(Context context, String urlString, String targetFilePath) {
        File targetFile = new File(targetFilePath);
        try {
            URL url = new URL(urlString);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            conn.setRequestMethod("GET");
            conn.connect();

            // Only a 200 response is saved; any other status is logged and the method returns
            // null.
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                InputStream is = conn.getInputStream();
                // 先下载到临时文件，完整后再替换，断网时原补丁不会被截断
                File tempFile = new File(targetFilePath + ".download");
                FileOutputStream fos = new FileOutputStream(tempFile);
                byte[] buffer = new byte[1024];
                int len;
                while ((len = is.read(buffer)) != -1) {
                    fos.write(buffer, 0, len);
                }
                fos.flush();
                fos.close();
                is.close();
                // A failed rename becomes an exception, so it is logged and the method returns
                // null while the existing patch file stays untouched.
                if (!tempFile.renameTo(targetFile)) {
                    throw new Exception("rename patch failed");
                }
                Log.d(TAG, "从网络下载补丁成功：" + targetFile.getAbsolutePath());
                return targetFile;
            } else {
                Log.e(TAG, "下载补丁失败，响应码：" + conn.getResponseCode());
            }
        } catch (Exception e) {
            Log.e(TAG, "下载补丁异常", e);
        }
        return null;
    }
}
