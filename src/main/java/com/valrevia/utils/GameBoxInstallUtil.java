/*
 * Downloads a companion game-box APK and hands it to the system installer, either by opening the
 * configured URL in another app or by fetching it in-app with a progress dialog.
 * handleInstallGameBox picks a host Activity, stores it in sActivity and branches on
 * Constant.UPDATETYPE. The in-app path runs startGameBoxPrivateDownload, then downloadGameBoxApk
 * on a worker thread, then onGameBoxDownloadSuccess or onGameBoxDownloadFail back on the UI
 * thread, then a confirm dialog and the installer. A PACKAGE_ADDED receiver is registered before
 * the installer opens and deletes the APK after a matching install. All state is static and shared
 * by the worker and UI threads, and sActivity must be set by handleInstallGameBox before any other
 * method runs.
 */
package com.valrevia.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.valrevia.NutManager;
import com.valrevia.constant.Constant;
import com.valrevia.entity.InitData;
import com.valrevia.manager.DataManager;
import com.valrevia.toast.Toaster;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 游戏盒子下载安装工具
 */
public final class GameBoxInstallUtil {

    /**
     * Host Activity chosen by handleInstallGameBox; dialogs, directory and resource lookups and
     * startActivity calls all go through it, and runOnUiThread drops work once it is finishing.
     */
    private static Activity sActivity;
    private static Dialog sDownloadDialog;
    private static ProgressBar sDownloadProgressBar;
    private static TextView sDownloadProgressText;
    /**
     * True from the start of an in-app download until success, failure, installer launch or
     * release; both the worker thread and the UI thread write it.
     */
    private static boolean sDownloading;
    /**
     * Kept so startGameBoxPrivateDownload can tell a live download from a stale sDownloading flag,
     * for example after release cleared the dialog while the thread kept writing.
     */
    private static Thread sDownloadThread;
    private static BroadcastReceiver sInstallReceiver;
    /**
     * APK path awaiting its install broadcast; the receiver uses it to match the installed package
     * name and to know which file to delete.
     */
    private static String sPendingApkPath;
    /**
     * Context the receiver was registered on, kept so unregisterGameBoxInstallReceiver uses the
     * same one.
     */
    private static Context sReceiverContext;

    private GameBoxInstallUtil() {
    }

    /**
     * 创建圆角矩形背景。
     */
    private static GradientDrawable createRoundRectDrawable(int color, float radius) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadius(radius);
        return drawable;
    }

    /**
     * 删除已安装完成的游戏盒子安装包。
     */
    private static void deleteGameBoxApk(String apkPath) {
        // Runs on the main thread from the receiver's delayed post, so it also clears the download
        // flag and any leftover progress dialog before removing the file.
        sDownloading = false;
        dismissGameBoxDownloadDialog();
        try {
            File file = new File(apkPath);
            // A file that is already gone also takes the failure branch and is only logged.
            if (file.exists() && file.delete()) {
                LogUtil.d("quickgame", "delete gamebox apk success: " + apkPath);
            } else {
                LogUtil.e("quickgame", "delete gamebox apk failed: " + apkPath);
            }
        } catch (Exception e) {
            LogUtil.e("quickgame", "deleteGameBoxApk Exception: " + e.toString());
        }
    }

    /**
     * 关闭私包下载进度弹窗。
     */
    private static void dismissGameBoxDownloadDialog() {
        if (sDownloadDialog != null && sDownloadDialog.isShowing()) {
            sDownloadDialog.dismiss();
        }
        // Nulling the view references turns late progress posts from the worker into no-ops,
        // because updateGameBoxDownloadProgress checks for null.
        sDownloadDialog = null;
        sDownloadProgressBar = null;
        sDownloadProgressText = null;
    }

    /**
     * 执行私包游戏盒子安装包下载。
     */
    private static void downloadGameBoxApk(String downloadUrl) {
        HttpURLConnection connection = null;
        InputStream inputStream = null;
        FileOutputStream outputStream = null;
        try {
            // A directory that can't be created throws, and the catch below routes it to
            // onGameBoxDownloadFail like any network error.
            File downloadDir = getGameBoxDownloadDir();
            if (!downloadDir.exists() && !downloadDir.mkdirs()) {
                throw new Exception("create download dir failed");
            }
            File apkFile = new File(downloadDir, getGameBoxApkFileName(downloadUrl));
            // Bytes go to a ".download" sibling first, so a partial file never carries the final
            // name that startGameBoxPrivateDownload treats as a finished download.
            File tempFile = new File(downloadDir, apkFile.getName() + ".download");
            // A temp file left by an interrupted run is discarded; downloads always restart from
            // byte zero.
            if (tempFile.exists()) {
                tempFile.delete();
            }
            LogUtil.d("quickgame", "download gamebox apk start: " + downloadUrl + ", savePath=" + apkFile.getAbsolutePath());

            URL url = new URL(downloadUrl);
            connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            connection.connect();

            int responseCode = connection.getResponseCode();
            // Any status outside 200–299 fails the download, e.g. 404 throws "download response
            // code: 404".
            if (responseCode < 200 || responseCode >= 300) {
                throw new Exception("download response code: " + responseCode);
            }

            // getContentLength returns -1 when the size is unknown, in which case the bar stays at
            // 0 until onGameBoxDownloadSuccess sets 100.
            int contentLength = connection.getContentLength();
            inputStream = connection.getInputStream();
            outputStream = new FileOutputStream(tempFile);
            byte[] buffer = new byte[8192];
            int readLength;
            long totalReadLength = 0;
            int lastProgress = -1;
            while ((readLength = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, readLength);
                totalReadLength += readLength;
                if (contentLength > 0) {
                    // totalReadLength is a long, so multiplying by 100 can't overflow; e.g.
                    // 4,000,000 of 10,000,000 bytes gives 40.
                    int progress = (int) (totalReadLength * 100 / contentLength);
                    // A UI post is made only when the whole percent changes, so about 101 posts at
                    // most, however many 8 KB reads there are.
                    if (progress != lastProgress) {
                        lastProgress = progress;
                        updateGameBoxDownloadProgress(progress);
                    }
                }
            }
            outputStream.flush();

            // An older APK at the final name is removed first because renameTo can fail when the
            // target exists.
            if (apkFile.exists()) {
                apkFile.delete();
            }
            if (!tempFile.renameTo(apkFile)) {
                throw new Exception("rename apk failed");
            }
            // Called on the worker thread; the callee posts its dialog work to the UI thread.
            onGameBoxDownloadSuccess(apkFile);
        } catch (Exception e) {
            // Rename failures land here too and leave the temp file behind; the next download
            // deletes it before starting.
            LogUtil.e("quickgame", "downloadGameBoxApk Exception: " + e.toString());
            onGameBoxDownloadFail();
        } finally {
            // Streams and the connection are released on both the success and failure paths; close
            // errors are ignored so one failed close doesn't skip the others.
            try {
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (Exception ignored) {
            }
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (Exception ignored) {
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * 获取可用于弹窗和跳转的页面 Activity。
     */
    private static Activity getGameBoxActivity(Activity activity) {
        // Tries in order the passed Activity, NutManager's current Activity, the last stored
        // sActivity and the init Activity, returning the first that isn't finishing, or null.
        if (activity != null && !activity.isFinishing()) {
            return activity;
        }
        Activity currentActivity = NutManager.getmCurrentActivity();
        if (currentActivity != null && !currentActivity.isFinishing()) {
            return currentActivity;
        }
        if (sActivity != null && !sActivity.isFinishing()) {
            return sActivity;
        }
        Activity initActivity = NutManager.getInitActivity();
        if (initActivity != null && !initActivity.isFinishing()) {
            return initActivity;
        }
        return null;
    }

    /**
     * 获取私包下载保存的 APK 文件名。
     */
    private static String getGameBoxApkFileName(String downloadUrl) {
        String fileName = "gamebox.apk";
        try {
            fileName = Uri.parse(downloadUrl).getLastPathSegment();
            if (TextUtils.isEmpty(fileName)) {
                fileName = "gamebox.apk";
            }
        } catch (Exception ignored) {
        }
        if (!fileName.toLowerCase().endsWith(".apk")) {
            return "gamebox.apk";
        }
        return fileName;
    }

    /**
     * 获取游戏盒子安装确认弹窗按钮背景资源。
     */
    private static int getGameBoxConfirmButtonRes() {
        String buttonDrawableName = "shape_dialog_button_right_bg_blue";
        InitData initData = (InitData) DataManager.getInstance().getData("initData");
        // The theme string's prefix picks the colour variant, e.g. "FC3A3A" selects red; the
        // comparison is case-sensitive, and a missing or empty theme keeps blue.
        if (initData != null && initData.getAppAuthInfo() != null && !TextUtils.isEmpty(initData.getAppAuthInfo().getTheme())) {
            String theme = initData.getAppAuthInfo().getTheme();
            if (theme.startsWith("66")) {
                buttonDrawableName = "shape_dialog_button_right_bg_purple";
            } else if (theme.startsWith("FC")) {
                buttonDrawableName = "shape_dialog_button_right_bg_red";
            } else if (theme.startsWith("07")) {
                buttonDrawableName = "shape_dialog_button_right_bg_green";
            } else if (theme.startsWith("FF")) {
                buttonDrawableName = "shape_dialog_button_right_bg_orange";
            } else if (theme.startsWith("40")) {
                buttonDrawableName = "shape_dialog_button_right_bg_black";
            } else {
                buttonDrawableName = "shape_dialog_button_right_bg_blue";
            }
        }
        // The caller treats 0 as no resource and draws a plain rounded background instead.
        return QGSdkUtils.getResId(sActivity, "R.drawable." + buttonDrawableName);
    }

    /**
     * 获取游戏盒子安装包下载目录。
     */
    private static File getGameBoxDownloadDir() {
        // Prefers the app's external Downloads directory and falls back to a "gamebox" folder in
        // the internal cache when external storage returns null; both the download and the
        // existing-file check resolve paths through here.
        File externalDir = sActivity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if (externalDir != null) {
            return externalDir;
        }
        return new File(sActivity.getCacheDir(), "gamebox");
    }

    /**
     * 获取私包下载后的安装包文件。
     */
    private static File getGameBoxDownloadedApkFile(String downloadUrl) {
        // Resolves the same directory and name as downloadGameBoxApk so a finished download is
        // found again; any exception, such as a null sActivity, yields null, which the caller
        // treats as not downloaded.
        try {
            File downloadDir = getGameBoxDownloadDir();
            return new File(downloadDir, getGameBoxApkFileName(downloadUrl));
        } catch (Exception e) {
            LogUtil.e("quickgame", "getGameBoxDownloadedApkFile Exception: " + e.toString());
            return null;
        }
    }

    /**
     * 获取游戏盒子下载进度条的主题样式。
     *
     * @return 进度条样式资源 ID
     */
    private static int getGameBoxProgressDrawableRes() {
        String progressDrawableName = "pb_shape_blue";
        InitData initData = (InitData) DataManager.getInstance().getData("initData");
        // Same prefix-to-colour mapping as the confirm button, here choosing the progress bar
        // drawable.
        if (initData != null && initData.getAppAuthInfo() != null && !TextUtils.isEmpty(initData.getAppAuthInfo().getTheme())) {
            String theme = initData.getAppAuthInfo().getTheme();
            if (theme.startsWith("66")) {
                progressDrawableName = "pb_shape_purple";
            } else if (theme.startsWith("FC")) {
                progressDrawableName = "pb_shape_red";
            } else if (theme.startsWith("07")) {
                progressDrawableName = "pb_shape_green";
            } else if (theme.startsWith("FF")) {
                progressDrawableName = "pb_shape_orange";
            } else if (theme.startsWith("40")) {
                progressDrawableName = "pb_shape_black";
            } else {
                progressDrawableName = "pb_shape_blue";
            }
        }
        return QGSdkUtils.getResId(sActivity, "R.drawable." + progressDrawableName);
    }

    /**
     * 处理游戏盒子安装入口，按配置选择公包浏览器下载或私包下载。
     */
    public static void handleInstallGameBox(Activity activity) {
        Activity gameBoxActivity = getGameBoxActivity(activity);
        LogUtil.d("quickgame", "handleInstallGameBox updateType=" + Constant.UPDATETYPE + ", url=" + Constant.GAMEBOX_DOWNLOADURL + ", isDownloading=" + sDownloading);
        // Without a usable Activity nothing is stored or started, so sActivity keeps its previous
        // value.
        if (gameBoxActivity == null) {
            Toaster.showShort("页面不可用，请稍后重试");
            return;
        }
        // Stored before any branch so every later helper uses this Activity.
        sActivity = gameBoxActivity;
        if (TextUtils.isEmpty(Constant.GAMEBOX_DOWNLOADURL)) {
            Toaster.showShort("下载地址为空");
            return;
        }
        // Type 2 opens the URL in another app, type 1 downloads in-app, and any other value only
        // shows a toast.
        if (Constant.UPDATETYPE == 2) {
            openGameBoxDownloadUrl();
        } else if (Constant.UPDATETYPE == 1) {
            startGameBoxPrivateDownload();
        } else {
            Toaster.showShort("暂不支持该下载方式");
        }
    }

    /**
     * 调用系统安装器打开已下载完成的安装包。
     */
    private static void installCallSystem(String apkPath) {
        File apkFile = new File(apkPath);
        Intent installApkIntent = new Intent(Intent.ACTION_VIEW);
        installApkIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            installApkIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Uri apkUri = FileProvider.getUriForFile(sActivity, sActivity.getPackageName() + ".qgfileprovider", apkFile);
            installApkIntent.setDataAndType(apkUri, "application/vnd.android.package-archive");
        } else {
            installApkIntent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
        }
        // Exceptions from building the URI or starting the installer propagate to
        // installGameBoxApkAndDeleteAfterInstalled.
        sActivity.startActivity(installApkIntent);
    }

    /**
     * 调起系统安装界面，并在系统安装完成后删除安装包（其它应用的安装不算）。
     */
    private static void installGameBoxApkAndDeleteAfterInstalled(String apkPath) {
        sDownloading = false;
        dismissGameBoxDownloadDialog();
        // The receiver is registered before the installer opens so an install broadcast can't
        // arrive before anyone listens.
        registerGameBoxInstallReceiver(apkPath);
        try {
            installCallSystem(apkPath);
        } catch (Exception e) {
            // If the installer could not be opened, the receiver is removed so no install is left
            // pending.
            unregisterGameBoxInstallReceiver();
            LogUtil.e("quickgame", "installGameBoxApkAndDeleteAfterInstalled Exception: " + e.toString());
            Toaster.showShort("打开安装失败");
        }
    }

    /**
     * 私包下载失败后关闭进度弹窗并提示。
     */
    private static void onGameBoxDownloadFail() {
        // The flag is cleared on the worker thread at once; the dialog dismissal and toast are
        // posted and are lost if sActivity is finishing.
        sDownloading = false;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissGameBoxDownloadDialog();
                Toaster.showShort("下载失败，请稍后重试");
            }
        });
    }

    /**
     * 私包下载成功后让用户确认是否立即安装。
     * @param apkFile 下载完成后的 APK 文件
     */
    private static void onGameBoxDownloadSuccess(final File apkFile) {
        sDownloading = false;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Sets 100 first for downloads whose size was unknown, then swaps the progress
                // dialog for the install prompt.
                updateGameBoxDownloadProgress(100);
                dismissGameBoxDownloadDialog();
                showGameBoxInstallConfirmDialog(apkFile.getAbsolutePath());
            }
        });
    }

    /**
     * 打开公包游戏盒子下载链接。
     */
    private static void openGameBoxDownloadUrl() {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(Constant.GAMEBOX_DOWNLOADURL));
            // Without an app that handles the URL, startActivity would throw, so this shows a
            // specific toast instead.
            if (intent.resolveActivity(sActivity.getPackageManager()) == null) {
                Toaster.showShort("未找到可打开下载链接的应用");
                return;
            }
            sActivity.startActivity(intent);
        } catch (Exception e) {
            LogUtil.e("quickgame", "openGameBoxDownloadUrl Exception: " + e.toString());
            Toaster.showShort("打开下载链接失败");
        }
    }

    /**
     * 注册广播监听应用安装完成事件。
     */
    private static void registerGameBoxInstallReceiver(String apkPath) {
        // Only one pending install is tracked; a new registration replaces any earlier receiver
        // and path.
        unregisterGameBoxInstallReceiver();
        sPendingApkPath = apkPath;
        sInstallReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent == null || !Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
                    return;
                }
                // Copied to a local because unregisterGameBoxInstallReceiver, called below, nulls
                // sPendingApkPath.
                final String pendingApkPath = sPendingApkPath;
                // Reads the package name from the downloaded APK itself; if the archive can't be
                // parsed, box stays null and any package install is accepted.
                android.content.pm.PackageInfo box = TextUtils.isEmpty(pendingApkPath) ? null : context.getPackageManager().getPackageArchiveInfo(pendingApkPath, 0);
                // Broadcasts for other packages return early and keep the receiver registered for
                // the game box install.
                if (box != null && intent.getData() != null && !box.packageName.equals(intent.getData().getSchemeSpecificPart())) return;
                // One-shot: the receiver is removed on the first matching broadcast.
                unregisterGameBoxInstallReceiver();
                if (TextUtils.isEmpty(pendingApkPath)) {
                    return;
                }
                // The file is deleted on the main thread 1000 ms after the broadcast, not inside
                // onReceive.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        deleteGameBoxApk(pendingApkPath);
                    }
                }, 1000);
            }
        };
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        // PACKAGE_ADDED carries a "package:" data URI, so without this scheme the filter would
        // match nothing.
        intentFilter.addDataScheme("package");
        // The application context lets the receiver outlive the Activity that started the install.
        sReceiverContext = sActivity.getApplicationContext();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // From API 33 an export flag is passed; RECEIVER_NOT_EXPORTED still receives system
            // broadcasts such as PACKAGE_ADDED.
            sReceiverContext.registerReceiver(sInstallReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            sReceiverContext.registerReceiver(sInstallReceiver, intentFilter);
        }
    }

    /**
     * 释放游戏盒子下载安装相关资源。
     */
    public static void release() {
        // A worker thread already running keeps going; startGameBoxPrivateDownload still sees it
        // alive and refuses to start another.
        unregisterGameBoxInstallReceiver();
        dismissGameBoxDownloadDialog();
        sDownloading = false;
    }

    /**
     * 切换到页面线程执行弹窗操作。
     */
    private static void runOnUiThread(Runnable runnable) {
        // Work is dropped without notice when there is no host Activity or it is finishing.
        if (sActivity != null && !sActivity.isFinishing()) {
            sActivity.runOnUiThread(runnable);
        }
    }

    /**
     * 展示私包下载进度弹窗。
     */
    private static void showGameBoxDownloadDialog() {
        // Returns early while a dialog is showing, so repeated calls don't stack dialogs.
        if (sDownloadDialog != null && sDownloadDialog.isShowing()) {
            return;
        }

        int styleId = QGSdkUtils.getResId(sActivity, "R.style.qg_dialog_style");
        sDownloadDialog = new Dialog(sActivity, styleId);
        sDownloadDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        sDownloadDialog.setCanceledOnTouchOutside(false);
        // Neither back nor an outside touch closes it; only dismissGameBoxDownloadDialog does.
        sDownloadDialog.setCancelable(false);

        LinearLayout dialogContent = new LinearLayout(sActivity);
        dialogContent.setOrientation(LinearLayout.VERTICAL);
        dialogContent.setPadding(QGSdkUtils.dp2px(sActivity, 24), QGSdkUtils.dp2px(sActivity, 22), QGSdkUtils.dp2px(sActivity, 24), QGSdkUtils.dp2px(sActivity, 22));
        dialogContent.setBackground(createRoundRectDrawable(0xFFFFFFFF, QGSdkUtils.dp2px(sActivity, 14)));

        TextView titleText = new TextView(sActivity);
        titleText.setText("下载游戏盒子");
        titleText.setTextColor(Color.parseColor("#222222"));
        titleText.setTextSize(17);
        titleText.setGravity(Gravity.CENTER);
        titleText.setTypeface(Typeface.DEFAULT_BOLD);
        dialogContent.addView(titleText, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        sDownloadProgressBar = new ProgressBar(sActivity, null, android.R.attr.progressBarStyleHorizontal);
        sDownloadProgressBar.setMax(100);
        sDownloadProgressBar.setProgress(0);
        int progressDrawableRes = getGameBoxProgressDrawableRes();
        // A 0 resource ID keeps the platform's default horizontal drawable.
        if (progressDrawableRes != 0) {
            sDownloadProgressBar.setProgressDrawable(ContextCompat.getDrawable(sActivity, progressDrawableRes));
        }
        LinearLayout.LayoutParams progressBarParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, QGSdkUtils.dp2px(sActivity, 8));
        progressBarParams.topMargin = QGSdkUtils.dp2px(sActivity, 22);
        dialogContent.addView(sDownloadProgressBar, progressBarParams);

        sDownloadProgressText = new TextView(sActivity);
        sDownloadProgressText.setText("下载进度：0%");
        sDownloadProgressText.setTextColor(Color.parseColor("#666666"));
        sDownloadProgressText.setTextSize(14);
        sDownloadProgressText.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams progressTextParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        progressTextParams.topMargin = QGSdkUtils.dp2px(sActivity, 14);
        dialogContent.addView(sDownloadProgressText, progressTextParams);

        sDownloadDialog.setContentView(dialogContent);
        sDownloadDialog.show();
        // Window size and transparent background are set after show(); the transparent window lets
        // the rounded content background show its corners at a fixed 280dp width.
        Window window = sDownloadDialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.gravity = Gravity.CENTER;
            layoutParams.width = QGSdkUtils.dp2px(sActivity, 280);
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(layoutParams);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    /**
     * 展示下载完成后的安装确认弹窗。
     * @param apkPath 下载完成后的 APK 文件路径
     */
    private static void showGameBoxInstallConfirmDialog(final String apkPath) {
        int styleId = QGSdkUtils.getResId(sActivity, "R.style.qg_dialog_style");
        // Held only in a local, so dismissGameBoxDownloadDialog and release don't close it.
        final Dialog dialog = new Dialog(sActivity, styleId);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Outside touches are ignored, but back still dismisses it because setCancelable is left
        // untouched.
        dialog.setCanceledOnTouchOutside(false);

        LinearLayout dialogContent = new LinearLayout(sActivity);
        dialogContent.setOrientation(LinearLayout.VERTICAL);
        dialogContent.setPadding(QGSdkUtils.dp2px(sActivity, 24), QGSdkUtils.dp2px(sActivity, 22), QGSdkUtils.dp2px(sActivity, 24), QGSdkUtils.dp2px(sActivity, 18));
        dialogContent.setBackground(createRoundRectDrawable(0xFFFFFFFF, QGSdkUtils.dp2px(sActivity, 14)));

        TextView titleText = new TextView(sActivity);
        titleText.setText("下载完成");
        titleText.setTextColor(Color.parseColor("#222222"));
        titleText.setTextSize(17);
        titleText.setTypeface(Typeface.DEFAULT_BOLD);
        titleText.setGravity(Gravity.CENTER);
        dialogContent.addView(titleText, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        TextView contentText = new TextView(sActivity);
        contentText.setText("游戏盒子已下载完成，是否立即安装？");
        contentText.setTextColor(Color.parseColor("#666666"));
        contentText.setTextSize(14);
        contentText.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        contentParams.topMargin = QGSdkUtils.dp2px(sActivity, 14);
        dialogContent.addView(contentText, contentParams);

        LinearLayout buttonLayout = new LinearLayout(sActivity);
        buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams buttonLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, QGSdkUtils.dp2px(sActivity, 42));
        buttonLayoutParams.topMargin = QGSdkUtils.dp2px(sActivity, 22);

        TextView cancelButton = new TextView(sActivity);
        cancelButton.setText("取消");
        cancelButton.setTextColor(Color.parseColor("#666666"));
        cancelButton.setTextSize(15);
        cancelButton.setGravity(Gravity.CENTER);
        cancelButton.setBackground(createRoundRectDrawable(Color.parseColor("#F2F2F2"), QGSdkUtils.dp2px(sActivity, 21)));
        buttonLayout.addView(cancelButton, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));

        TextView confirmButton = new TextView(sActivity);
        confirmButton.setText("立即安装");
        confirmButton.setTextColor(0xFFFFFFFF);
        confirmButton.setTextSize(15);
        confirmButton.setGravity(Gravity.CENTER);
        int confirmButtonBgRes = getGameBoxConfirmButtonRes();
        // When no themed drawable resolves, the confirm button falls back to a rounded light-blue
        // background.
        if (confirmButtonBgRes != 0) {
            confirmButton.setBackgroundResource(confirmButtonBgRes);
        } else {
            confirmButton.setBackground(createRoundRectDrawable(Color.parseColor("#1CC1FA"), QGSdkUtils.dp2px(sActivity, 21)));
        }
        LinearLayout.LayoutParams confirmButtonParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
        confirmButtonParams.leftMargin = QGSdkUtils.dp2px(sActivity, 12);
        buttonLayout.addView(confirmButton, confirmButtonParams);
        dialogContent.addView(buttonLayout, buttonLayoutParams);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The prompt is closed first, then the installer opens and the
                // delete-after-install receiver is armed.
                installGameBoxApkAndDeleteAfterInstalled(apkPath);
            }
        });

        dialog.setContentView(dialogContent);
        dialog.show();
        Window window = dialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.gravity = Gravity.CENTER;
            layoutParams.width = QGSdkUtils.dp2px(sActivity, 280);
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(layoutParams);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    /**
     * 启动私包游戏盒子下载；已下载过则直接走安装提示。
     */
    private static void startGameBoxPrivateDownload() {
        // 下载线程仍在写文件时（弹窗已关或已 release）不能再开一个线程写同一个文件
        boolean threadAlive = sDownloadThread != null && sDownloadThread.isAlive();
        // A flag left true with no live thread is reset so the user can retry instead of being
        // told a download is running.
        if (sDownloading && !threadAlive) {
            LogUtil.e("quickgame", "gamebox download state is stale, reset and retry");
            sDownloading = false;
        }
        if (sDownloading || threadAlive) {
            Toaster.showShort("正在下载中");
            return;
        }

        final File downloadedApkFile = getGameBoxDownloadedApkFile(Constant.GAMEBOX_DOWNLOADURL);
        // A non-empty file at the final name counts as complete because the temp-then-rename step
        // only produces it after a full read; the install prompt is shown without downloading
        // again.
        if (downloadedApkFile != null && downloadedApkFile.exists() && downloadedApkFile.length() > 0) {
            LogUtil.d("quickgame", "gamebox apk exists: " + downloadedApkFile.getAbsolutePath());
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showGameBoxInstallConfirmDialog(downloadedApkFile.getAbsolutePath());
                }
            });
            return;
        }

        // Set before the thread starts so a second tap during startup already sees a download in
        // progress.
        sDownloading = true;
        // Clears leftover dialog references so showGameBoxDownloadDialog builds a fresh dialog
        // instead of returning early.
        dismissGameBoxDownloadDialog();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showGameBoxDownloadDialog();
            }
        });
        // The thread is stored so the next call can check isAlive.
        sDownloadThread = new Thread(new Runnable() {
            @Override
            public void run() {
                downloadGameBoxApk(Constant.GAMEBOX_DOWNLOADURL);
            }
        });
        sDownloadThread.start();
    }

    /**
     * 注销游戏盒子安装完成广播。
     */
    private static void unregisterGameBoxInstallReceiver() {
        if (sInstallReceiver != null && sReceiverContext != null) {
            try {
                // Errors from unregistering, e.g. a receiver that is already gone, are ignored so
                // the fields below are still cleared.
                sReceiverContext.unregisterReceiver(sInstallReceiver);
            } catch (Exception ignored) {
            }
            sInstallReceiver = null;
        } else {
            sInstallReceiver = null;
        }
        // Clearing the path and context marks no install as pending for later calls.
        sPendingApkPath = null;
        sReceiverContext = null;
    }

    /**
     * 更新私包游戏盒子下载进度。
     */
    private static void updateGameBoxDownloadProgress(final int progress) {
        // Called from the worker thread; the posted update checks for null because the dialog may
        // have been dismissed by then.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (sDownloadProgressBar != null) {
                    sDownloadProgressBar.setProgress(progress);
                }
                if (sDownloadProgressText != null) {
                    sDownloadProgressText.setText("下载进度：" + progress + "%");
                }
            }
        });
    }
}
