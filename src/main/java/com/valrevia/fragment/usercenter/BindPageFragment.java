/*
 * Builds a WebView in code and places it in nut_bind_frame, with JavaScript on. It loads the
 * user-center page with the current uid and action=bindPhone as query parameters.
 */
package com.valrevia.fragment.usercenter;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.valrevia.NutManager;
import com.valrevia.constant.Constant;
import com.valrevia.fragment.BaseFragment;

/**
 * The bind screen (QGManager.showBind, TempActivty from=slider_bind): the user-center page opened at
 * its phone-binding part.
 */
public class BindPageFragment extends BaseFragment {

    @Override
    protected String getRootName() {
        return "R.layout.nut_bind_page";
    }

    @Override
    protected String getTitle() {
        return "R.string.nut_float_bind_title";
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onRootViewInflated(View rootView) {
        WebView webView = new WebView(mActivity);
        webView.getSettings().setJavaScriptEnabled(true);
        // Setting a plain WebViewClient keeps the page's link navigation inside this WebView
        // instead of handing it to a browser app.
        webView.setWebViewClient(new WebViewClient());
        ((FrameLayout) findView("R.id.nut_bind_frame")).addView(webView);
        // Uri.Builder encodes the uid and action values into the query.
        webView.loadUrl(Uri.parse(Constant.HOST + "/v1/h5/userCenter").buildUpon()
                .appendQueryParameter("uid", NutManager.getUID())
                .appendQueryParameter("action", "bindPhone").build().toString());
    }
}
