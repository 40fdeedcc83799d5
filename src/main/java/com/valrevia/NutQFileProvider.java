/*
 * Content provider that exposes the SDK's stored account string as a read-only file. Only openFile
 * does real work: each call writes the value currently saved under ACCOUNT_INFO into the app's
 * private files directory, then opens that file for reading. The query, insert, update, delete and
 * type methods return null or zero.
 */
package com.valrevia;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;

import com.valrevia.utils.QGSdkUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class NutQFileProvider extends ContentProvider {
    public static final String AUTHORITY = "com.quickgamesdk.fileprovider";
    /**
     * openFile never checks the URI path or the mode, so any URI under this authority gets the
     * same file.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/file");

    private File getFile() {
        return new File(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                "ACCOUNT_INFO"
        );
    }

    private File getPrivateFile() {
        return new File(
                getContext().getFilesDir(),
                "ACCOUNT_INFO"
        );
    }

    @Override
    public boolean onCreate() {
        // There is nothing to set up here, because the file is written fresh on every open.
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // 不支持查询操作
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // SDK 保存的账号信息(QGSdkUtils.saveString "ACCOUNT_INFO")写入文件后提供
        try (FileOutputStream out = new FileOutputStream(getPrivateFile())) {
            out.write(QGSdkUtils.getString(getContext(), "ACCOUNT_INFO").getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            // openFile may only declare FileNotFoundException, so write failures are rethrown as
            // that type with the same message.
            throw new FileNotFoundException(e.getMessage());
        }
        return ParcelFileDescriptor.open(getPrivateFile(), ParcelFileDescriptor.MODE_READ_ONLY);
    }
}
