/*
 * Loads the SDK parameters, builds the user, pay and device-report plugins from the class names
 * they give, and passes results on to every registered listener. onAppCreate must run before the
 * parameters are read, and init calls it itself when the application context is still unset.
 * onResult, onLoginResult and onLogout deliver to the listeners in the order they were added.
 * onResume and onPause reach only the activity callbacks added since the last init.
 */
package com.melsalia.mixsdk;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.melsalia.mixsdk.listener.IDeviceReport;
import com.melsalia.mixsdk.listener.IJoySDKListener;
import com.melsalia.mixsdk.listener.IPay;
import com.melsalia.mixsdk.listener.IUser;
import com.melsalia.mixsdk.utils.PreferenceUtils;
import com.melsalia.mixsdk.verify.JoyToken;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.InputStream;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The channel layer: holds the app's meta-data and the SDK parameters (assets/joy_sdk_params.properties), builds
 * the plugins named there and hands the plugins' results on to its listeners.
 * Result codes: 1/2 init success/failure, 4/5 login success/failure, 10/11 pay success/failure.
 */
public class JoySDK {

    public static final String PARAMS_FILE = "joy_sdk_params.properties";

    private static final String TAG = "JoySDK";
    /**
     * Built lazily under the class lock, so two threads asking at once get the same object.
     */
    private static JoySDK instance;

    private Context application;
    /**
     * Starts empty, so getMetaData never returns null; it is replaced only when the app declares
     * meta-data.
     */
    private Bundle metaData = new Bundle();
    private final Bundle sdkParams = new Bundle();
    private Activity context;
    private JoyToken uToken;
    private IUser userPlugin;
    private IPay payPlugin;
    private IDeviceReport deviceReportPlugin;
    /**
     * Copy-on-write lists let listeners be added or removed while results are being delivered,
     * because each loop walks a snapshot.
     */
    private final List<IJoySDKListener> listeners = new CopyOnWriteArrayList<IJoySDKListener>();
    private final List<ActivityCallbackAdapter> activityCallbacks = new CopyOnWriteArrayList<ActivityCallbackAdapter>();
    /** The listeners the plugins of the last init added: the next init drops them with those plugins. */
    private final List<IJoySDKListener> pluginListeners = new CopyOnWriteArrayList<IJoySDKListener>();

    private JoySDK() {
    }

    public static synchronized JoySDK getInstance() {
        if (instance == null) {
            instance = new JoySDK();
        }
        return instance;
    }

    /** Called from the application's onCreate: reads the meta-data and the SDK parameters. */
    public void onAppCreate(Context app) {
        application = app.getApplicationContext();
        try {
            ApplicationInfo ai = app.getPackageManager().getApplicationInfo(app.getPackageName(),
                    PackageManager.GET_META_DATA);
            if (ai.metaData != null) {
                metaData = ai.metaData;
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "no meta-data", e);
        }
        try {
            InputStream in = app.getAssets().open(PARAMS_FILE);
            Properties props = new Properties();
            // Values are read as UTF-8 and trimmed, so a line like "Channel = 12 " stores "12". A
            // missing or unreadable file leaves the parameters empty, so every plugin is null and
            // every number reads 0.
            props.load(new java.io.InputStreamReader(in, "UTF-8"));
            in.close();
            for (String key : props.stringPropertyNames()) {
                sdkParams.putString(key, props.getProperty(key).trim());
            }
        } catch (Exception e) {
            Log.e(TAG, "cannot read " + PARAMS_FILE, e);
        }
    }

    /**
     * Builds the plugins for the game activity: the device report first (so it hears the init result), then the
     * user plugin (which starts the channel SDK's init), then the pay plugin. The plugins of an earlier init (an
     * earlier game activity) go with their listeners and activity callbacks.
     */
    public void init(Activity activity) {
        context = activity;
        // Reading the parameters here covers apps whose application never called onAppCreate,
        // since the plugins below need them.
        if (application == null) {
            onAppCreate(activity);
        }
        listeners.removeAll(pluginListeners);
        pluginListeners.clear();
        // All activity callbacks are removed, including any not added by a plugin, so only those
        // registered during this init remain.
        activityCallbacks.clear();
        // For example, with one game listener already added and two added by the plugins'
        // constructors, listeners holds three, and subList(1, 3) records the two that the next
        // init removes.
        int gameListeners = listeners.size();
        deviceReportPlugin = (IDeviceReport) newPlugin("DeviceReportPlugin");
        userPlugin = (IUser) newPlugin("UserPlugin");
        payPlugin = (IPay) newPlugin("PayPlugin");
        pluginListeners.addAll(listeners.subList(gameListeners, listeners.size()));
    }

    private Object newPlugin(String key) {
        String className = sdkParams.getString(key);
        if (className == null || className.isEmpty()) {
            return null;
        }
        try {
            // A plugin needs a public constructor taking the Activity. A missing class or
            // constructor is logged and gives null, so getUser, getPay and the device report can
            // be null.
            return Class.forName(className).getConstructor(Activity.class).newInstance(context);
        } catch (Exception e) {
            Log.e(TAG, "cannot build " + key + " " + className, e);
            return null;
        }
    }

    public Context getApplication() {
        return application;
    }

    public Activity getContext() {
        return context;
    }

    public Bundle getSDKParams() {
        return sdkParams;
    }

    public Bundle getMetaData() {
        return metaData;
    }

    public IUser getUser() {
        return userPlugin;
    }

    public IPay getPay() {
        return payPlugin;
    }

    public int getAppID() {
        return intParam("AppID");
    }

    public int getCurrChannel() {
        return intParam("Channel");
    }

    public int getCurrChannelSub() {
        return intParam("SubChannel");
    }

    public String getCurrentChannelName() {
        return sdkParams.getString("ChannelName", "");
    }

    private int intParam(String key) {
        try {
            // A missing key parses "0", and a non-number such as "abc" also gives 0.
            return Integer.parseInt(sdkParams.getString(key, "0"));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public JoyToken getUToken() {
        return uToken;
    }

    /** Device and channel data as one JSON object string. */
    public String getCommonInfo() {
        JSONObject json = new JSONObject();
        try {
            json.put("appID", getAppID());
            json.put("channelID", getCurrChannel());
            json.put("subChannelID", getCurrChannelSub());
            // The preference values are read only once the application context is set; before that
            // both are empty.
            json.put("mediaCode", application == null ? "" : PreferenceUtils.instance().getMediaCode());
            json.put("oaid", application == null ? "" : PreferenceUtils.instance().getOaid());
            json.put("model", Build.MODEL);
            json.put("osVersion", Build.VERSION.RELEASE);
        } catch (JSONException e) {
            Log.e(TAG, "common info", e);
        }
        return json.toString();
    }

    public void setSDKListener(IJoySDKListener listener) {
        // Adds rather than replaces, and ignores a listener already present, so repeated
        // registration does not deliver results twice.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void setActivityCallback(ActivityCallbackAdapter callback) {
        activityCallbacks.add(callback);
    }

    public void onResult(int code, String msg) {
        Log.d(TAG, "onResult " + code + " " + msg);
        for (IJoySDKListener l : listeners) {
            l.onResult(code, msg);
        }
    }

    /** The channel's login result JSON (uid, token, ...) becomes the user's token, handed to the listeners. */
    public void onLoginResult(String result) {
        try {
            JSONObject json = new JSONObject(result);
            // Missing keys become empty strings through optString.
            uToken = new JoyToken(json.optString("uid"), json.optString("userName"), json.optString("token"));
        } catch (JSONException e) {
            Log.e(TAG, "bad login result " + result, e);
            // On bad JSON the listeners get code 5 (login failure), and uToken keeps its previous
            // value.
            onResult(5, "bad login result");
            return;
        }
        for (IJoySDKListener l : listeners) {
            l.onAuthResult(uToken);
        }
    }

    public void onLogout() {
        // The token is cleared before the listeners run, so they already see no user.
        uToken = null;
        for (IJoySDKListener l : listeners) {
            l.onLogout();
        }
    }

    public void onResume() {
        for (ActivityCallbackAdapter c : activityCallbacks) {
            c.onResume();
        }
    }

    public void onPause() {
        for (ActivityCallbackAdapter c : activityCallbacks) {
            c.onPause();
        }
    }
}
