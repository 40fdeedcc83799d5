/*
 * Keeps one WebView for the H5 user center and moves it between containers. init() creates it with
 * JavaScript, DOM storage and the NutUserCenter bridge, then loads the base page. show() attaches
 * it to a container, reloading only when a target is given. hide() detaches it, and
 * destorySliderBar() closes the screen and destroys it. The last URL built is kept so retry() can
 * load the same page again.
 */
package com.valrevia.manager;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.valrevia.NutManager;
import com.valrevia.activity.GameSliderBarActivityV2;
import com.valrevia.activity.TempActivty;
import com.valrevia.alpha.AlphaAsst;
import com.valrevia.constant.Constant;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * The user-center H5 page. init() loads it ahead of time in a WebView that
 * GameSliderBarActivityV2 shows; the SDK talks to the page through callJsFunc, the page to the SDK
 * through window.NutUserCenter (UserCenterBridge).
 */
public class SliderBarV2Manager {
    private static SliderBarV2Manager instance;
    private Activity mActivity;
    private WebView webView;
    private String url;

    /**
     * Not synchronized. A null activity keeps the one stored before, so mActivity holds the last
     * non-null activity passed in.
     */
    public static SliderBarV2Manager getInstance(Activity activity) {
        if (instance == null) {
            instance = new SliderBarV2Manager();
        }
        if (activity != null) {
            instance.mActivity = activity;
        }
        return instance;
    }

    @SuppressLint("SetJavaScriptEnabled")
    public void init() {
        // The WebView is built once; later init() calls only reload the base page into it.
        if (webView == null) {
            // Built on the application context, not an activity, so the preloaded page is not
            // bound to any one activity.
            webView = new WebView(mActivity.getApplicationContext());
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setDomStorageEnabled(true);
            webView.setWebViewClient(new WebViewClient());
            webView.addJavascriptInterface(new UserCenterBridge(), "NutUserCenter");
        }
        load(null, null);
    }

    /**
     * Builds the page URL and keeps it for retry(), for example
     * HOST/v1/h5/userCenter?uid=42&action=cert&showGift=1; a null action or showGift is left out
     * of the query.
     */
    private void load(String action, String showGift) {
        Uri.Builder builder = Uri.parse(Constant.HOST + "/v1/h5/userCenter").buildUpon()
                .appendQueryParameter("uid", NutManager.getUID());
        if (action != null) {
            builder.appendQueryParameter("action", action);
        }
        if (showGift != null) {
            builder.appendQueryParameter("showGift", showGift);
        }
        url = builder.build().toString();
        webView.loadUrl(url);
    }

    /** Puts the page into the user-center screen, opened at the action or gift page asked for. */
    public void show(FrameLayout container, String action, String showGift) {
        if (webView == null) {
            init();
        }
        // With no target the preloaded page is shown as it is, keeping its state.
        if (action != null || showGift != null) {
            load(action, showGift);
        }
        // A view can have only one parent, so it is taken out of the old container first; addView
        // would throw otherwise.
        if (webView.getParent() != null) {
            ((ViewGroup) webView.getParent()).removeView(webView);
        }
        container.addView(webView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void hide(FrameLayout container) {
        // Only detaches when the page sits in this container, so a hide for a stale container does
        // not pull it from a newer one.
        if (webView != null && webView.getParent() == container) {
            container.removeView(webView);
        }
    }

    public String getUrl() {
        return url;
    }

    /**
     * The JSON text becomes the literal argument to the page's callJsFunc; nothing happens when
     * there is no WebView.
     */
    public void callJsFunc(JSONObject json) {
        if (webView != null) {
            webView.evaluateJavascript("javascript:callJsFunc(" + json.toString() + ")", null);
        }
    }

    /**
     * Sends {"action":"completePayPassword","params":{"password":...}} to the page.
     */
    public void completePayPassword(String password) {
        JSONObject json = new JSONObject();
        try {
            json.put("action", "completePayPassword");
            json.put("params", new JSONObject().put("password", password));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        callJsFunc(json);
    }

    /**
     * With no WebView, init() rebuilds it and loads the base page; otherwise the last URL, with
     * its action and showGift, is loaded again.
     */
    public void retry() {
        if (webView == null) {
            init();
        } else {
            webView.loadUrl(url);
        }
    }

    public void reloadWebView() {
        if (webView != null) {
            webView.reload();
        }
    }

    public void stopDownLoad() {
        if (webView != null) {
            webView.stopLoading();
        }
    }

    /** Closes the user center and drops the page; the next init() loads it anew. */
    public void destorySliderBar() {
        Activity slider = GameSliderBarActivityV2.getActivity();
        if (slider != null) {
            slider.finish();
        }
        // The view is detached before destroy(), and the field is nulled so the next init() builds
        // a new WebView.
        if (webView != null) {
            if (webView.getParent() != null) {
                ((ViewGroup) webView.getParent()).removeView(webView);
            }
            webView.destroy();
            webView = null;
        }
    }

    /** What the user-center page calls as window.NutUserCenter. */
    public class UserCenterBridge {
        /**
         * Opens an SDK screen over the user center (TempActivty, the json's fields as its extras: from =
         * slider_modify_password, slider_cert, slider_bind or slider_limit); a screen done (10001, result
         * 1) reloads the page.
         */
        @JavascriptInterface
        public void open(final String json) {
            // Prefers the open slider activity, so the new screen stacks over the user center, and
            // falls back to mActivity.
            final Activity activity = GameSliderBarActivityV2.getActivity() != null ? GameSliderBarActivityV2.getActivity() : mActivity;
            // JavascriptInterface methods are called on a WebView background thread, so the work
            // moves to the UI thread.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(activity, TempActivty.class);
                    try {
                        JSONObject extras = new JSONObject(json);
                        Iterator<String> keys = extras.keys();
                        while (keys.hasNext()) {
                            String key = keys.next();
                            // Each JSON value becomes a String extra; getString turns numbers and
                            // booleans into text.
                            intent.putExtra(key, extras.getString(key));
                        }
                    } catch (JSONException e) {
                        // Malformed JSON opens nothing.
                        Log.e("quickgame", "user center open: " + e.getMessage());
                        return;
                    }
                    // Request code 10001 is the one whose result reloads the page.
                    activity.startActivityForResult(intent, 10001);
                }
            });
        }

        /** The accelerator panel (where the accelerator banner's "去加速" sends the player). */
        @JavascriptInterface
        public void speedUp() {
            // Uses mActivity, not the slider activity, to reach the UI thread.
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AlphaAsst.getInstance().showAlphaPopup(null);
                }
            });
        }
    }
}
