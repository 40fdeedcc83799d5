/*
 * Returns a device ID stored as the first line of a text file in a fixed folder at the root of
 * external storage, and writes a random UUID there on first use. Nothing is cached in memory, so
 * every call reads or writes the file.
 */
package com.valrevia.utils;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.UUID;

public class SharedDeviceIdHelper {

    private static final String FILE_NAME = "uuid.txt";
    private static final String FOLDER_NAME = "com.lanlabex.deviceid";

    public static String getDeviceId(Context context) {
        try {
            File idFile = getDeviceIdFile();
            // An existing but empty file makes readFile return null instead of a new ID.
            if (idFile.exists()) {
                return readFile(idFile);
            } else {
                String uuid = UUID.randomUUID().toString();
                writeFile(idFile, uuid);
                return uuid;
            }
        } catch (Exception e) {
            Log.e("SharedDeviceIdHelper", "获取设备ID失败", e);
            // Any exception while reading or writing gives an empty string; nothing is stored, so
            // the next call tries again.
            return "";
        }
    }

    private static File getDeviceIdFile() {
        File externalDir = new File(Environment.getExternalStorageDirectory(), FOLDER_NAME);
        if (!externalDir.exists()) {
            boolean success = externalDir.mkdirs();
            Log.d("SharedDeviceIdHelper", "创建目录: " + externalDir + " 成功？" + success);
        }
        return new File(externalDir, FILE_NAME);
    }

    private static String readFile(File file) throws IOException {
        BufferedReader reader = new BufferedReader(new FileReader(file));
        String line = reader.readLine();
        reader.close();
        return line;
    }

    private static void writeFile(File file, String content) throws IOException {
        // Passing false overwrites the file instead of appending to it.
        FileWriter writer = new FileWriter(file, false);
        writer.write(content);
        writer.flush();
        writer.close();
    }
}
