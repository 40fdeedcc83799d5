/*
 * Injects a dex patch into the app class loader in one pass. It builds a `DexClassLoader` for the
 * patch, reads `pathList` from `BaseDexClassLoader` and `dexElements` from `DexPathList` for both
 * loaders, and writes back a merged array with the patch first. Unlike `HotFixManager`, reflective
 * failures propagate to the caller as exceptions.
 */
package com.valrevia.utils;

import android.content.Context;

import dalvik.system.DexClassLoader;
import dalvik.system.PathClassLoader;

import java.io.File;
import java.lang.reflect.Array;
import java.lang.reflect.Field;

public class HotFixUtil {
    /**
     * 加载补丁
     * @param context 上下文
     * @param dexFilePath 补丁路径
     */
    public static void applyPatch(Context context, String dexFilePath) throws Exception {
        PathClassLoader pathClassLoader = (PathClassLoader) context.getClassLoader();
        File dexOptDir = context.getFilesDir();

        // 1. 创建补丁加载器
        DexClassLoader dexClassLoader = new DexClassLoader(
                dexFilePath,
                dexOptDir.getAbsolutePath() + File.separator + "dex_opt",
                null,
                pathClassLoader
        );

        // 2. 反射获取 pathList
        Class<?> baseDexCls = Class.forName("dalvik.system.BaseDexClassLoader");
        // Reading the field from `BaseDexClassLoader` rather than from each loader's runtime class
        // lets the same Field serve both loaders.
        Field pathListField = baseDexCls.getDeclaredField("pathList");
        pathListField.setAccessible(true);

        Object oldPathList = pathListField.get(pathClassLoader);
        Object newPathList = pathListField.get(dexClassLoader);

        // 3. 获取 dexElements
        Class<?> dexPathListCls = Class.forName("dalvik.system.DexPathList");
        // Looking up `dexElements` on `DexPathList` directly means the same Field works on both
        // `pathList` objects.
        Field dexElementsField = dexPathListCls.getDeclaredField("dexElements");
        dexElementsField.setAccessible(true);

        Object[] oldElements = (Object[]) dexElementsField.get(oldPathList);
        Object[] newElements = (Object[]) dexElementsField.get(newPathList);

        // 4. 合并数组（补丁在前）
        Object[] combined = (Object[]) Array.newInstance(
                oldElements.getClass().getComponentType(),
                oldElements.length + newElements.length
        );
        // Patch entries go first; e.g. 1 patch element and 2 app elements give [patch, app0,
        // app1], so lookups see the patch classes first.
        System.arraycopy(newElements, 0, combined, 0, newElements.length);
        System.arraycopy(oldElements, 0, combined, newElements.length, oldElements.length);

        // 5. 替换
        dexElementsField.set(oldPathList, combined);
    }

    // 合并数组（前者在前，后者在后）
    private static Object combineArray(Object arrayLhs, Object arrayRhs) {
        // Result length is the sum of both lengths, with the left array's element type; a left
        // array of 2 and a right of 3 give 5, with the right starting at index 2.
        Class<?> componentType = arrayLhs.getClass().getComponentType();
        int i = Array.getLength(arrayLhs);
        int j = Array.getLength(arrayRhs);
        int k = i + j;
        Object result = Array.newInstance(componentType, k);
        System.arraycopy(arrayLhs, 0, result, 0, i);
        System.arraycopy(arrayRhs, 0, result, i, j);
        return result;
    }

    private static Object getField(Object target, String fieldName) throws Exception {
        Field field = target.getClass().getDeclaredField(fieldName);
        field.setAccessible(true);
        return field.get(target);
    }

    private static void setField(Object target, String fieldName, Object value) throws Exception {
        Field field = target.getClass().getDeclaredField(fieldName);
        field.setAccessible(true);
        field.set(target, value);
    }
}
