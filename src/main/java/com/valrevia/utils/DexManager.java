package com.valrevia.utils;

import android.content.Context;

import java.io.File;

/**
 * Applies the local hot-fix patches kept in the app's files folder (the *.dex / *.apk / *.jar files that
 * HotFixManager copied or downloaded there).
 */
public class DexManager {
    public static void fix(Context context) {
        File[] files = context.getFilesDir().listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            String name = file.getName();
            if (file.isFile() && (name.endsWith(".dex") || name.endsWith(".apk") || name.endsWith(".jar"))) {
                HotFixManager.applyPatch(context, file.getAbsolutePath());
            }
        }
    }
}
