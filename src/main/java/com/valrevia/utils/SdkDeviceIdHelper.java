/*
 * Returns a random UUID as a device ID, kept in a static cache after the first call and saved in a
 * text file so that later launches read the same value. The synchronized getDeviceId checks the
 * cache, then a file in shared external storage, then a copy in the app's files directory. It
 * generates a new UUID only when neither file gives a non-empty first line.
 */
package com.valrevia.utils;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.UUID;

public class SdkDeviceIdHelper {

    private static final String DIR_NAME = "com.sdk.id";
    private static final String FILE_NAME = "uuid.txt";

    /**
     * Static and shared by all callers, so once it is set no file is read again while the process
     * lives.
     */
    private static String cachedId;  // 缓存内存中的ID，只生成一次

    public static synchronized String getDeviceId(Context context) {
        if (cachedId != null) return cachedId;

        File baseDir;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Android 10+ 写在 Android/media 目录下
            baseDir = new File(Environment.getExternalStorageDirectory(), "Android/media/com.lanlabex.deviceid");
        } else {
            // Android 9 及以下，可以写在公共目录
            baseDir = new File(Environment.getExternalStorageDirectory(), "com.lanlabex.deviceid");
        }

        // 创建目录（如果不存在）
        if (!baseDir.exists()) {
            baseDir.mkdirs();
        }

        File idFile = new File(baseDir, FILE_NAME);
        // 共享存储写不进时（如分区存储）ID 存在应用自己的目录里，下次启动从那里读
        File localFile = new File(context.getFilesDir(), FILE_NAME);
        // The private copy is used only when the shared file is missing; if both exist, the shared
        // one wins.
        if (!idFile.exists() && localFile.exists()) {
            idFile = localFile;
        }

        if (idFile.exists()) {
            try (BufferedReader reader = new BufferedReader(new FileReader(idFile))) {
                cachedId = reader.readLine();
                // A missing or empty first line falls through to generating a fresh ID, which then
                // overwrites that same file.
                if (cachedId != null && !cachedId.isEmpty()) {
                    return cachedId;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // 没有找到就生成一个并保存
        cachedId = UUID.randomUUID().toString();
        try (BufferedWriter writer = new BufferedWriter(new FileWriter(idFile))) {
            writer.write(cachedId);
        } catch (IOException e) {
            e.printStackTrace();
            // Falls back to the files directory so that later calls find the ID through localFile;
            // if this write also fails, the ID lives only in cachedId.
            try (BufferedWriter writer = new BufferedWriter(new FileWriter(localFile))) {
                writer.write(cachedId);
            } catch (IOException e2) {
                e2.printStackTrace();
            }
        }

        return cachedId;
    }
}
