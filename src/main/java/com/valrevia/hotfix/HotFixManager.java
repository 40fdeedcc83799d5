package com.valrevia.hotfix;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.lang.reflect.Field;
import java.net.URL;

import org.apache.commons.io.FileUtils;

public class HotFixManager {
    
    private static final String TAG = "HotFixManager";
    private static final String PATCH_DIR = "patch";
    
    private Context mContext;
    
    public HotFixManager(Context context) {
        mContext = context.getApplicationContext();
    }
    
    public void init() {
        // 清理旧补丁
        cleanOldPatch();
    }
    
    public void loadPatch(String patchPath) {
        if (TextUtils.isEmpty(patchPath)) {
            return;
        }
        
        try {
            File dexDir = mContext.getFilesDir();
            
            // 加载补丁
            ClassLoader patchClassLoader = new DexClassLoader(
                patchPath,
                dexDir.getAbsolutePath(),
                null,
                mContext.getClassLoader()
            );
            
            // 注入ClassLoader
            injectClassLoader(patchClassLoader);
            
            Log.d(TAG, "补丁加载成功: " + patchPath);
        } catch (Exception e) {
            Log.e(TAG, "补丁加载失败", e);
        }
    }
    
    private void injectClassLoader(ClassLoader patchClassLoader) {
        try {
            // the app's class loader lives in its LoadedApk (ContextImpl.mPackageInfo), not in ActivityThread
            Object contextImpl = ((android.content.ContextWrapper) mContext).getBaseContext();
            Field packageInfoField = contextImpl.getClass().getDeclaredField("mPackageInfo");
            packageInfoField.setAccessible(true);
            Object loadedApk = packageInfoField.get(contextImpl);
            
            Field mClassLoaderField = loadedApk.getClass().getDeclaredField("mClassLoader");
            mClassLoaderField.setAccessible(true);
            mClassLoaderField.set(loadedApk, patchClassLoader);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
            throw new RuntimeException("注入ClassLoader失败", e);
        }
    }
    
    private void cleanOldPatch() {
        File patchDir = new File(mContext.getFilesDir(), PATCH_DIR);
        if (patchDir.exists()) {
            FileUtils.deleteQuietly(patchDir);
        }
    }
    
    public interface OnPatchDownloadListener {
        void onSuccess(String patchPath);
        void onFailed(String error);
    }
    
    public void downloadPatch(String patchUrl, OnPatchDownloadListener listener) {
        // 后台下载补丁
        new Thread(() -> {
            try {
                File patchFile = new File(mContext.getFilesDir(), "latest.patch");
                // 下载到 latest.patch
                FileUtils.copyURLToFile(new URL(patchUrl), patchFile, 5000, 5000);
                
                if (verifyPatch(patchFile)) {
                    listener.onSuccess(patchFile.getAbsolutePath());
                } else {
                    listener.onFailed("校验失败");
                }
            } catch (Exception e) {
                listener.onFailed(e.getMessage());
            }
        }).start();
    }
    
    private boolean verifyPatch(File patchFile) {
        // 未做实际校验，始终视为通过
        return true;
    }
}
