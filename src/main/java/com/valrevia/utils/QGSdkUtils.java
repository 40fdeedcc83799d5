/*
 * Static helpers used across the SDK: looking up resource ids by name at run time, a private
 * preferences store, opening links and checking installed packages, immersive window flags, AES
 * string encryption carried as Base64 text, and device and network facts. The only state the
 * methods share is the preferences file name. Each method reads everything else from the Context
 * or Activity it is given, so the helpers can be called in any order.
 */
package com.valrevia.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.valrevia.QGConfig;
import com.valrevia.entity.InitData;
import com.valrevia.manager.DataManager;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/** The SDK's small helpers: resources by name, its preferences, device facts. */
public class QGSdkUtils {
    /**
     * getString and saveString both use this one private file, so every key the SDK stores through
     * them shares a single namespace.
     */
    private static final String PREFS = "nut_sdk_prefs";

    /** "R.layout.name" -> the id of that resource in the app's resource table, 0 if it is not there. */
    public static int getResId(Context context, String name) {
        // Splitting "R.layout.qg_alert_dialog" on dots gives ["R", "layout", "qg_alert_dialog"],
        // so parts[1] is the resource type and parts[2] the entry name. A name with fewer than
        // three dot-separated parts throws ArrayIndexOutOfBoundsException.
        String[] parts = name.split("\\.");
        return context.getResources().getIdentifier(parts[2], parts[1], context.getPackageName());
    }

    public static String getString(Context context, String key) {
        // A missing key reads as "", so callers cannot tell an absent key from one saved as an
        // empty string.
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(key, "");
    }

    public static void saveString(Context context, String key, String value) {
        // apply() writes to disk in the background, but getString sees the new value at once.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    public static void gotoApp(Activity activity, String link) {
        // A null or empty link does nothing. Any failure to start the view intent, such as no app
        // that handles the URI, is logged and swallowed.
        if (TextUtils.isEmpty(link)) {
            return;
        }
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        } catch (Exception e) {
            Log.e("quickgame", "gotoApp: " + e);
        }
    }

    public static boolean isTapTap(Activity activity) {
        return checkApkExist(activity, "com.taptap");
    }

    public static boolean checkApkExist(Context context, String packageName) {
        try {
            // The package counts as installed when the package manager returns its
            // ApplicationInfo; NameNotFoundException means it is not installed.
            context.getPackageManager().getApplicationInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void setHideVirtualKey(Window window) {
        // The layout flags keep content laid out as if the bars were gone, so the game does not
        // resize when they appear. IMMERSIVE_STICKY lets a swipe show the bars only briefly.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    /** Games that share only the account (meta-data share_account_only = "1") ask for no permission. */
    public static boolean isSharedPreferencesOnlyAccountGame(Activity activity) {
        return "1".equals(QGConfig.getMetaData(activity, "share_account_only"));
    }

    public static String getAppName(Context context) {
        ApplicationInfo info = context.getApplicationInfo();
        // getApplicationLabel returns a CharSequence; String.valueOf turns it into a plain String.
        return String.valueOf(context.getPackageManager().getApplicationLabel(info));
    }

    public static void showToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static String encryptAES(String text, String key) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            // The key's UTF-8 bytes are used directly as the AES key, so they must be 16, 24 or 32
            // bytes long. Any other length makes init throw, and the method then returns "".
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
            // Base64 with NO_WRAP produces a single line of text, which is the form decryptAES
            // decodes.
            return Base64.encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        } catch (Exception e) {
            Log.e("quickgame", "encryptAES: " + e);
            return "";
        }
    }

    public static String decryptAES(String text, String key) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
            // Undoes encryptAES with the same key. Bad Base64, a wrong key or a padding error all
            // return "" instead of throwing, so "" can mean either a failure or an empty
            // plaintext.
            return new String(cipher.doFinal(Base64.decode(text, Base64.NO_WRAP)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            Log.e("quickgame", "decryptAES: " + e);
            return "";
        }
    }

    public static void showRedPack(Activity activity) {
        com.valrevia.view.RedPackDialog.show(activity);
    }

    public static void showMarQ(Activity activity) {
        com.valrevia.view.MarqueeView.show(activity);
    }

    public static int dp2px(Context context, float dp) {
        return DensityUtil.dpToPx(context, dp);
    }

    public static boolean getIsEmulator(Context context) {
        // Decides only from build strings: true as soon as any one of the four tests matches. The
        // context argument is not consulted.
        return Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.contains("robolectric")
                || Build.MODEL.contains("Emulator") || Build.MODEL.contains("Android SDK built for");
    }

    public static String getDeviceID(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager and no active network both lead to "none".
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "none";
        }
        // Any connected type other than Wi-Fi, such as ethernet, is reported as "mobile".
        return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
    }

    public static int getPhoneWidthPixels(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /** Opens the service page named by initData's productconfig.serviceinfo. */
    public static void openServiceInfo(Activity activity) {
        // The init data is read from DataManager's store under the key "initData". If it has not
        // been stored yet, or has no productconfig, nothing opens.
        InitData initData = (InitData) DataManager.getInstance().getData("initData");
        if (initData != null && initData.getProductconfig() != null) {
            gotoApp(activity, initData.getProductconfig().getServiceinfo());
        }
    }

    public static boolean containsLetterAndDigit(String text) {
        // The two lookaheads require at least one letter and at least one digit; the character
        // class allows only ASCII letters and digits, 6 to 20 of them. "abc123" matches, "abcdef"
        // has no digit, and "abc_123" has a disallowed character.
        return text != null && text.matches("(?=.*[A-Za-z])(?=.*\\d)[A-Za-z\\d]{6,20}");
    }
}
