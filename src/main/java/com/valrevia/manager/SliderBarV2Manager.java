package com.valrevia.manager;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.valrevia.NutManager;
import com.valrevia.activity.GameSliderBarActivityV2;
import com.valrevia.constant.Constant;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The user-center H5 page. init() loads it ahead of time in a WebView that
 * GameSliderBarActivityV2 shows; the SDK talks to the page through callJsFunc.
 */
public class SliderBarV2Manager {
    private static SliderBarV2Manager instance;
    private Activity mActivity;
    private WebView webView;
    private String url;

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
        if (webView == null) {
            webView = new WebView(mActivity.getApplicationContext());
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setDomStorageEnabled(true);
            webView.setWebViewClient(new WebViewClient());
        }
        load(null, null);
    }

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
        if (action != null || showGift != null) {
            load(action, showGift);
        }
        if (webView.getParent() != null) {
            ((ViewGroup) webView.getParent()).removeView(webView);
        }
        container.addView(webView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void hide(FrameLayout container) {
        if (webView != null && webView.getParent() == container) {
            container.removeView(webView);
        }
    }

    public String getUrl() {
        return url;
    }

    public void callJsFunc(JSONObject json) {
        if (webView != null) {
            webView.evaluateJavascript("javascript:callJsFunc(" + json.toString() + ")", null);
        }
    }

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
        if (webView != null) {
            if (webView.getParent() != null) {
                ((ViewGroup) webView.getParent()).removeView(webView);
            }
            webView.destroy();
            webView = null;
        }
    }
}
