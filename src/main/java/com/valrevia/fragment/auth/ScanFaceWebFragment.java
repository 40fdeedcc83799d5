/*
 * Runs a face-verification page inside a WebView, watches the page for a result, and then shows a
 * native bottom panel with next-step buttons. Loading starts in onRootViewInflated. Page start and
 * finish events drive a polling loop that reads the page text through JavaScript. A matched
 * success or failure phrase triggers a server check, and its answer picks showSuccessAction or
 * showFailedAction, while a callback URL or an empty link hands over to CheckResultFragment
 * instead. The outcome reaches a static ScanFaceResultListener at most once per instance, guarded
 * by mResultNotified, either at once or, when closing is allowed, only when the user leaves; links
 * with non-web schemes go to other apps, and returning from them restarts polling through onPause
 * and onResume.
 */
package com.valrevia.fragment.auth;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.valrevia.QGConfig;
import com.valrevia.activity.GameSliderBarActivityV2;
import com.valrevia.activity.LoginActivity;
import com.valrevia.activity.ServiceActivity;
import com.valrevia.constant.Constant;
import com.valrevia.entity.InitData;
import com.valrevia.entity.QGUserInfo;
import com.valrevia.fragment.login.AccountLoginFragment;
import com.valrevia.fragment.login.CustomInLoginFragment;
import com.valrevia.manager.DataManager;
import com.valrevia.manager.NutInitManager;
import com.valrevia.manager.NutLoginManager;
import com.valrevia.manager.QGFragmentManager;
import com.valrevia.net.HttpRequest;
import com.valrevia.net.QGParameter;
import com.valrevia.toast.Toaster;
import com.valrevia.utils.QGSdkUtils;
import com.valrevia.view.ToastGame;
import com.tencent.mm.opensdk.modelbiz.WXOpenCustomerServiceChat;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Relies on members inherited from AuthBaseFragment that are not declared here: mRoot, mActivity,
 * findView, showToast, forceBack, mIsSupportBack and handleLoginActivitySuccess.
 */
public class ScanFaceWebFragment extends AuthBaseFragment {
    /**
     * Bundle keys written by newInstance and read back in onRootViewInflated; both places must use
     * the same constants.
     */
    private static final String ARG_FLOW_ID = "flowId";
    private static final String ARG_AUTH_TYPE = "authType";
    private static final String ARG_AUTH_URL = "authUrl";
    private static final String ARG_ALLOW_CLOSE = "allowClose";

    private static final String TAG = "ScanFaceWebFragment";

    /**
     * Prefix of the per-user, per-day preference key built by getTodayScanFaceCountKey.
     */
    private static final String FACE_COUNT_KEY_PREFIX = "nut_scan_face_count_";
    private static final int MAX_DAILY_FACE_COUNT = 5;
    /**
     * Outcome codes from parseScanFaceStatus. UNKNOWN means the response had no result field or
     * could not be parsed, so checkScanFaceResult falls back to the status that the page text
     * suggested.
     */
    private static final int SCAN_STATUS_UNKNOWN = 0;
    private static final int SCAN_STATUS_SUCCESS = 1;
    private static final int SCAN_STATUS_FAILED = -1;

    private WebView mWebView;
    private View mTitleBarView;
    private View mDividerView;
    private View mContentView;
    private View mWebFrame;
    private TextView mLoadingView;
    private TextView mBackView;
    private TextView mDoneView;
    private TextView mServiceTipView;

    private View mBottomPanel;
    private View mFailedTimesPanel;
    private TextView mFailedTimesLabel;
    private TextView mFailedTimesCount;
    private View mFailedActionRow;

    private Button mSuccessEnterButton;
    private Button mSwitchAccountButton;
    private Button mRetryButton;
    private Button mDisabledRetryButton;

    /**
     * WebView camera request held while the runtime permission dialog is open. It is answered in
     * onRequestPermissionsResult or denied in onDestroyView, so the page is not left waiting.
     */
    private PermissionRequest mPendingPermissionRequest;

    /**
     * Values copied from the arguments; the defaults stay when no arguments bundle was set.
     */
    private String mFlowId = "";
    private String mAuthUrl = "";
    private int mAuthType = 1;

    /**
     * Becomes true once a handover, success panel or failed panel has been shown. It stops
     * polling, allows back navigation and blocks later panel changes unless the caller passes
     * runDialogAnimation true.
     */
    private boolean mFinished = false;
    /**
     * True while checkScanFaceResult's request is outstanding, so only one check runs at a time
     * and polling pauses until it ends.
     */
    private boolean mCheckingResult = false;
    /**
     * Poll counter for the current detection run, reset by startDetectResultPage and capped at 80
     * in scheduleNextDetect.
     */
    private int mDetectCount = 0;
    private boolean mDetectingPage = false;
    /**
     * onResume restarts detection only when both flags are set: the first when another app is
     * launched, the second when this fragment is then paused.
     */
    private boolean mWaitingExternalReturn = false;
    private boolean mPausedForExternal = false;
    /**
     * Shared by both notify paths, so the listener receives at most one result or close event per
     * fragment instance.
     */
    private boolean mResultNotified = false;
    /**
     * Last outcome kept by saveScanFaceResult and replayed by notifyResultOrClosedIfNeeded when
     * the user leaves; a remaining count of -1 means unknown.
     */
    private boolean mHasScanFaceResult = false;
    private boolean mLastScanFaceSuccess = false;
    private int mLastRemainCount = -1;
    private boolean mAllowClose = false;

    /**
     * Convenience factory with closing disabled, so back stays blocked until a result is shown.
     */
    public static ScanFaceWebFragment newInstance(String flowId, int authType,
                                                  String authUrl) {
        return newInstance(flowId, authType, authUrl, false);
    }

    /**
     * allowClose selects the in-game mode. In that mode back is permitted at any time, the button
     * labels read as returning to the game, and results are reported on exit rather than at once.
     */
    public static ScanFaceWebFragment newInstance(String flowId, int authType,
                                                  String authUrl,
                                                  boolean allowClose) {
        ScanFaceWebFragment fragment = new ScanFaceWebFragment();
        Bundle arg = new Bundle();
        arg.putString(ARG_FLOW_ID, flowId);
        arg.putInt(ARG_AUTH_TYPE, authType);
        arg.putString(ARG_AUTH_URL, authUrl);
        arg.putBoolean(ARG_ALLOW_CLOSE, allowClose);
        fragment.setArguments(arg);
        return fragment;
    }

    /**
     * Callback for the embedding code. onScanFaceResult carries the outcome and the remaining
     * attempts; onScanFaceClosed is sent when the user leaves before any outcome was stored.
     */
    public interface ScanFaceResultListener {
        void onScanFaceResult(boolean success, String flowId, int authType,
                              int remainCount);

        void onScanFaceClosed();
    }

    private static final int REQUEST_CAMERA = 3401;

    /**
     * Static, so one listener serves every instance and a newer registration replaces the older
     * one; it stays set until replaced.
     */
    private static ScanFaceResultListener sResultListener;

    public static void setScanFaceResultListener(ScanFaceResultListener listener) {
        sResultListener = listener;
    }

    /**
     * Static forwarding helpers that bypass the per-instance once-only guard.
     */
    public static void notifyScanFaceResult(boolean success, String flowId, int authType,
                                            int remainCount) {
        if (sResultListener != null) {
            sResultListener.onScanFaceResult(success, flowId, authType, remainCount);
        }
    }

    public static void notifyScanFaceClosed() {
        if (sResultListener != null) {
            sResultListener.onScanFaceClosed();
        }
    }

    /**
     * Sends the outcome only the first time, with this fragment's flow id and auth type. It marks
     * the notification as done even when no listener is registered.
     */
    private void notifyScanFaceResult(boolean success, int remainCount) {
        if (mResultNotified) {
            return;
        }
        mResultNotified = true;
        if (sResultListener != null) {
            sResultListener.onScanFaceResult(success, mFlowId, mAuthType, remainCount);
        }
    }

    /**
     * Leaves the WebView for CheckResultFragment; used when the auth link is empty.
     */
    private void finishScanPage() {
        showOurQueryPage();
    }

    @Override
    protected String getRootName() {
        return "R.layout.nut_scan_face_web_fragment";
    }

    @Override
    protected boolean isRootMatchParent() {
        return true;
    }

    /**
     * Reads the arguments, binds the views, applies labels for the current mode and then starts
     * loading. The WebView is configured before loadUrl so the custom clients see the first
     * navigation.
     */
    @Override
    protected void onRootViewInflated(View rootView) {
        Bundle args = getArguments();
        if (args != null) {
            mFlowId = args.getString(ARG_FLOW_ID, "");
            mAuthType = args.getInt(ARG_AUTH_TYPE, 1);
            mAuthUrl = args.getString(ARG_AUTH_URL, "");
            mAllowClose = args.getBoolean(ARG_ALLOW_CLOSE, false);
        }

        mWebView = (WebView) findView("R.id.nut_scan_face_webview");
        mTitleBarView = findView("R.id.nut_scan_face_web_title_bar");
        mDividerView = findView("R.id.nut_scan_face_web_divider");
        mContentView = findView("R.id.nut_scan_face_web_content");
        mWebFrame = findView("R.id.nut_scan_face_web_frame");

        mLoadingView = (TextView) findView("R.id.nut_scan_face_web_loading");
        mBackView = (TextView) findView("R.id.nut_scan_face_web_back");
        mDoneView = (TextView) findView("R.id.nut_scan_face_web_done");

        mBottomPanel = findView("R.id.nut_scan_face_web_bottom_panel");
        mFailedTimesPanel = findView("R.id.nut_scan_face_web_failed_times_panel");
        mFailedActionRow = findView("R.id.nut_scan_face_web_failed_action_row");
        mFailedTimesLabel = (TextView) findView("R.id.nut_scan_face_web_failed_times_label");
        mFailedTimesCount = (TextView) findView("R.id.nut_scan_face_web_failed_times_count");
        mServiceTipView = (TextView) findView("R.id.nut_scan_face_web_service_tip");

        mSuccessEnterButton = (Button) findView("R.id.nut_scan_face_web_success_enter");
        mSwitchAccountButton = (Button) findView("R.id.nut_scan_face_web_switch_account");
        mRetryButton = (Button) findView("R.id.nut_scan_face_web_retry");
        mDisabledRetryButton = (Button) findView("R.id.nut_scan_face_web_disabled_retry");

        if (mBackView != null) {
            mBackView.setOnClickListener(listener);
        }
        if (mDoneView != null) {
            mDoneView.setOnClickListener(listener);
        }
        if (mSuccessEnterButton != null) {
            mSuccessEnterButton.setOnClickListener(listener);
            // In allowClose mode both the success button and the switch-account button read as
            // returning to the game, and onClicks makes both finish the activity.
            mSuccessEnterButton.setText(mAllowClose ? "返回游戏" : "进入游戏");
        }
        if (mSwitchAccountButton != null) {
            mSwitchAccountButton.setText(mAllowClose ? "返回游戏" : "切换账号");
        }
        if (mSwitchAccountButton != null) {
            mSwitchAccountButton.setOnClickListener(listener);
        }
        if (mRetryButton != null) {
            mRetryButton.setOnClickListener(listener);
        }
        setupServiceTip();
        // The base class consults mIsSupportBack. onBackInvoke recomputes it later, once mFinished
        // may have changed.
        mIsSupportBack = mAllowClose;
        applyCloseUi();

        initWebView();
        // An empty link skips loading and goes straight to the result query page.
        if (TextUtils.isEmpty(mAuthUrl)) {
            showToast("人脸识别链接为空");
            finishScanPage();
            return;
        }
        // Gives the frame the full content height before the page loads; a failed result later
        // shrinks it to fit the page.
        resetWebFrameHeight();
        mWebView.loadUrl(mAuthUrl);
    }

    /**
     * Ignores mAllowClose, so these views stay hidden in both modes.
     */
    private void applyCloseUi() {
        // Hide the title bar, its divider and the done button.
        setVisible(mTitleBarView, false);
        setVisible(mDividerView, false);
        if (mDoneView != null) {
            mDoneView.setVisibility(View.GONE);
        }
    }

    /**
     * JavaScript must stay enabled because detection and frame fitting both run through
     * evaluateJavascript. Multiple windows are enabled so onCreateWindow receives window.open
     * targets. Autoplay and mixed-content settings are applied only on the API levels that provide
     * them.
     */
    private void initWebView() {
        if (mWebView == null) {
            return;
        }
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setSupportMultipleWindows(true);
        if (Build.VERSION.SDK_INT >= 17) {
            webSettings.setMediaPlaybackRequiresUserGesture(false);
        }
        if (Build.VERSION.SDK_INT >= 21) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        mWebView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        mWebView.setVerticalScrollBarEnabled(false);
        mWebView.setHorizontalScrollBarEnabled(false);
        mWebView.setLongClickable(false);
        mWebView.setHapticFeedbackEnabled(false);
        // Long presses are consumed and the context menu listener is cleared, so no selection or
        // link menu appears over the page.
        mWebView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
        mWebView.setOnCreateContextMenuListener(null);
        // Once a result is shown, move events are consumed so the page cannot be scrolled away
        // from the top position that applyFailedWebFrameHeight sets; taps still pass through.
        mWebView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return mFinished && event != null && event.getAction() == MotionEvent.ACTION_MOVE;
            }
        });

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // On API 21 and later the request-based override routes through handleUrl;
                // returning false lets the WebView load the URL itself.
                if (Build.VERSION.SDK_INT >= 21 && request != null) {
                    return handleUrl(view, request.getUrl().toString());
                }
                return false;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return handleUrl(view, url);
            }

            @Override
            public void onPageCommitVisible(WebView view, String url) {
                // Commit-visible and finished events only trigger an immediate poll within an
                // active run; they do not reset its counter.
                super.onPageCommitVisible(view, url);
                runDetectNow();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Each page start resets the counter to 0 and begins a fresh run, so every page in
                // a redirect chain gets its own 80 polls.
                super.onPageStarted(view, url, favicon);
                startDetectResultPage();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                Log.d(TAG, "scan face page finished url=" + url);
                if (mLoadingView != null) {
                    mLoadingView.setVisibility(View.GONE);
                }
                runDetectNow();
            }
        });

        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
                WebView popup = new WebView(mActivity);
                popup.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                        if (Build.VERSION.SDK_INT >= 21 && request != null) {
                            return shouldOverrideUrlLoading(view, request.getUrl().toString());
                        }
                        return false;
                    }

                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        boolean handled = handleUrl(mWebView, url);
                        if (!handled && mWebView != null) {
                            mWebView.loadUrl(url);
                            handled = true;
                        }
                        popup.destroy();
                        return handled;
                    }
                });
                WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
                transport.setWebView(popup);
                resultMsg.sendToTarget();
                return true;
            }

            @Override
            public void onPermissionRequest(final PermissionRequest request) {
                if (Build.VERSION.SDK_INT < 21 || request == null) {
                    return;
                }
                if (ContextCompat.checkSelfPermission(mActivity, Manifest.permission.CAMERA)
                        == PackageManager.PERMISSION_GRANTED) {
                    request.grant(request.getResources());
                } else {
                    mPendingPermissionRequest = request;
                    requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
                }
            }
        });
    }

    /**
     * Returns true when this code takes over the navigation. A scan-face callback URI switches to
     * the query page; http, https, about, javascript, data and blob return false so the page loads
     * normally; intent: goes to openIntentUrl; any other scheme is opened in another app.
     */
    private boolean handleUrl(WebView view, String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        Uri uri = Uri.parse(url);
        if (CheckResultFragment.isScanFaceCallbackUri(uri)) {
            showOurQueryPage();
            return true;
        }
        String scheme = uri.getScheme();
        if ("http".equalsIgnoreCase(scheme)
                || "https".equalsIgnoreCase(scheme)
                || "about".equalsIgnoreCase(scheme)
                || "javascript".equalsIgnoreCase(scheme)
                || "data".equalsIgnoreCase(scheme)
                || "blob".equalsIgnoreCase(scheme)) {
            return false;
        }
        if ("intent".equalsIgnoreCase(scheme)) {
            return openIntentUrl(view, url);
        }
        openExternalApp(url);
        return true;
    }

    private void scheduleDetectSuccessPage() {
        startDetectResultPage();
    }

    /**
     * Runs one poll at once, but only while a run is active. Removing the callback first keeps a
     * single pending copy of the runnable.
     */
    private void runDetectNow() {
        if (mRoot == null || !mDetectingPage) {
            return;
        }
        mRoot.removeCallbacks(mDetectSuccessRunnable);
        mRoot.post(mDetectSuccessRunnable);
    }

    /**
     * Starts a new run: it cancels any pending poll, resets the count and posts the first poll.
     */
    private void startDetectResultPage() {
        if (mRoot == null) {
            return;
        }
        mRoot.removeCallbacks(mDetectSuccessRunnable);
        mDetectCount = 0;
        mDetectingPage = true;
        mRoot.post(mDetectSuccessRunnable);
    }

    /**
     * Each miss schedules the next poll 75 ms later. After 80 misses, about six seconds plus
     * script time, the run ends until the next page start or the return from another app.
     */
    private void scheduleNextDetect() {
        if (mRoot == null || mFinished || mCheckingResult) {
            return;
        }
        mDetectCount++;
        if (mDetectCount >= 80) {
            mDetectingPage = false;
            return;
        }
        mRoot.postDelayed(mDetectSuccessRunnable, 75);
    }

    /**
     * Reads the page's rendered text through JavaScript and classifies it. Below API 19
     * evaluateJavascript is unavailable, so nothing is read and no further poll is scheduled.
     */
    private void detectSuccessPage() {
        if (mFinished || mCheckingResult || mWebView == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= 19) {
            mWebView.evaluateJavascript(WEB_SUCCESS_TEXT_JS,
                    new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String value) {
                            if (isSuccessPageText(value)) {
                                // the server's check decides; the page text alone only where there is no flow to check
                                if (TextUtils.isEmpty(mFlowId)) {
                                    showSuccessAction();
                                }
                                // Passes the page's verdict as the fallback, and a result field
                                // from the server overrides it. With an empty flow id the check
                                // returns at once, so the success panel shown just above stands.
                                checkScanFaceResult(SCAN_STATUS_SUCCESS, true);
                            } else if (isFailedPageText(value)) {
                                Log.e(TAG, "scan face failed page url=" + mWebView.getUrl()
                                        + ", originalAuthUrl=" + mAuthUrl);
                                // A failure page still asks the server, which also supplies the
                                // remaining attempt count.
                                checkScanFaceResult(SCAN_STATUS_FAILED, true);
                            } else {
                                scheduleNextDetect();
                            }
                        }
                    });
        }
    }

    /**
     * evaluateJavascript returns the text as a JSON string literal, so escaped newlines, quotes,
     * angle brackets and slashes are unescaped before matching. Success needs one of two phrase
     * combinations to appear together.
     */
    private boolean isSuccessPageText(String script) {
        if (TextUtils.isEmpty(script)) {
            return false;
        }
        String text = script
                .replace("\\n", "\n")
                .replace("\\\"", "\"")
                .replace("\\u003C", "<")
                .replace("\\u003E", ">")
                .replace("\\/", "/");
        return (text.contains("实名认证成功")
                && (text.contains("认证流程已结束") || text.contains("已完成扫脸实名认证")))
                || (text.contains("认证通过")
                && text.contains("双认证均已通过"));
    }

    /**
     * Uses the same unescaping, and any one of four phrase combinations counts as failure.
     * detectSuccessPage tests success first, so a page that matches both is treated as success.
     */
    private boolean isFailedPageText(String script) {
        if (TextUtils.isEmpty(script)) {
            return false;
        }
        String text = script
                .replace("\\n", "\n")
                .replace("\\\"", "\"")
                .replace("\\u003C", "<")
                .replace("\\u003E", ">")
                .replace("\\/", "/");
        return text.contains("扫脸认证失败")
                || (text.contains("失败原因")
                && text.contains("重新发起"))
                || (text.contains("认证未通过")
                && text.contains("未能与您的身份信息匹配"))
                || (text.contains("认证未通过")
                && text.contains("可能原因"));
    }

    /**
     * Posts the flow id to the checkScanFaceResult endpoint and maps the answer. A result of true
     * shows success, and false shows failure with the server's count. A missing result field or an
     * unparsable body falls back to fallbackStatus, and so does a failed request, which reports -1
     * remaining.
     */
    private void checkScanFaceResult(final int fallbackStatus, final boolean runDialogAnimation) {
        if (mCheckingResult || TextUtils.isEmpty(mFlowId)) {
            return;
        }
        // Set before the request so polling stops; both callbacks clear it before showing
        // anything.
        mCheckingResult = true;

        String param = new QGParameter(mActivity)
                .addParameter("flowId", mFlowId)
                .create();

        HttpRequest<String> httpRequest = new HttpRequest<String>() {
            @Override
            public void onSuccess(String data) {
                mCheckingResult = false;
                int status = parseScanFaceStatus(data);
                int remainCount = parseRemainCount(data);
                if (status == SCAN_STATUS_SUCCESS) {
                    showSuccessAction(runDialogAnimation);
                } else if (status == SCAN_STATUS_FAILED) {
                    showFailedAction(remainCount, runDialogAnimation);
                } else if (fallbackStatus == SCAN_STATUS_FAILED) {
                    showFailedAction(remainCount, runDialogAnimation);
                } else {
                    showSuccessAction(runDialogAnimation);
                }
            }

            @Override
            public void onFailed(int code, String msg) {
                mCheckingResult = false;
                if (fallbackStatus == SCAN_STATUS_FAILED) {
                    // getDisplayRemainCount shows -1 as 0, so the panel shows the limit-reached
                    // state and the disabled retry button.
                    showFailedAction(-1, runDialogAnimation);
                } else {
                    showSuccessAction(runDialogAnimation);
                }
            }
        }.addParameter(param)
                .post()
                .setUrl(Constant.HOST + "/v1/auth/checkScanFaceResult");

        DataManager.getInstance().requestHttp(httpRequest);
    }

    /**
     * Reads result from the data object, or from the top level when data is missing or is not an
     * object. {"data":{"result":true}} gives SUCCESS, {"result":false} gives FAILED, and
     * {"data":{}} or invalid JSON gives UNKNOWN.
     */
    private int parseScanFaceStatus(String json) {
        if (TextUtils.isEmpty(json)) {
            return SCAN_STATUS_UNKNOWN;
        }
        try {
            JSONObject obj = new JSONObject(json);
            JSONObject data = obj.optJSONObject("data");
            if (data == null) {
                data = obj;
            }
            if (!data.has("result")) {
                return SCAN_STATUS_UNKNOWN;
            }
            return data.optBoolean("result", false) ? SCAN_STATUS_SUCCESS : SCAN_STATUS_FAILED;
        } catch (Exception e) {
            return SCAN_STATUS_UNKNOWN;
        }
    }

    /**
     * Does the same lookup for num; a missing value, a non-numeric value or an unparsable body
     * gives -1.
     */
    private int parseRemainCount(String json) {
        if (TextUtils.isEmpty(json)) {
            return -1;
        }
        try {
            JSONObject obj = new JSONObject(json);
            JSONObject data = obj.optJSONObject("data");
            if (data == null) {
                data = obj;
            }
            if (data.has("num")) {
                return data.optInt("num", -1);
            }
            return -1;
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * Turns an unknown (-1) or negative count into 0; 2 stays 2.
     */
    private int getDisplayRemainCount(int remainCount) {
        if (remainCount >= 0) {
            return remainCount;
        }
        return 0;
    }

    /**
     * The flag is set before launching so onPause can tell that the pause followed this launch. It
     * is cleared when no app can handle the URL.
     */
    private void openExternalApp(String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            mWaitingExternalReturn = true;
            mActivity.startActivity(intent);
        } catch (Exception e) {
            mWaitingExternalReturn = false;
            showToast("无法打开人脸识别");
        }
    }

    /**
     * Parses an intent: URL, clears any explicit component and selector, and adds the browsable
     * category so that only activities accepting browsable links can resolve it. If none resolves,
     * the browser_fallback_url extra is loaded in the WebView. Always returns true, so the WebView
     * never loads the intent: URL itself; parse errors end in a toast.
     */
    private boolean openIntentUrl(WebView view, String url) {
        try {
            Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
            if (intent != null) {
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setComponent(null);
                if (Build.VERSION.SDK_INT >= 15) {
                    intent.setSelector(null);
                }
                try {
                    mWaitingExternalReturn = true;
                    mActivity.startActivity(intent);
                    return true;
                } catch (ActivityNotFoundException e) {
                    mWaitingExternalReturn = false;
                    String fallbackUrl = intent.getStringExtra("browser_fallback_url");
                    if (!TextUtils.isEmpty(fallbackUrl) && view != null) {
                        view.loadUrl(fallbackUrl);
                        return true;
                    }
                }
            }
        } catch (Exception ignored) {
        }
        showToast("无法打开人脸识别");
        return true;
    }

    private void showBottomPanel() {
        setVisible(mBottomPanel, true);
    }

    /**
     * Visibility toggle that tolerates null views. Hidden views are GONE, so they take no layout
     * space.
     */
    private void setVisible(View view, boolean visible) {
        if (view != null) {
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    private void showSuccessAction() {
        showSuccessAction(false);
    }

    /**
     * With runDialogAnimation true, a server answer can replace a panel that is already shown;
     * without it the call is ignored once finished. Bumping the generation drops any pending
     * failed-panel fitting. The method then clears the real-name and scan-face flags in the cached
     * user info, stores the outcome, and notifies at once unless closing is allowed.
     */
    private void showSuccessAction(boolean runDialogAnimation) {
        if (mFinished && !runDialogAnimation) {
            return;
        }
        mFailedWebFitGeneration++;
        mFinished = true;
        mDetectingPage = false;
        QGUserInfo userInfo = (QGUserInfo) DataManager.getInstance().getData("userInfo");
        if (userInfo != null) {
            userInfo.setCheckrealname(0);
            userInfo.setIsScanFace(0);
        }
        saveScanFaceResult(true, -1);
        if (!mAllowClose) {
            notifyScanFaceResult(true, -1);
        }

        showBottomPanel();
        setVisible(mSuccessEnterButton, true);
        setVisible(mFailedTimesPanel, false);
        setVisible(mFailedActionRow, false);
        setVisible(mDisabledRetryButton, false);
        setVisible(mServiceTipView, false);
        if (mFailedTimesPanel != null) {
            // An earlier failure may have moved the panel up, so its offset and the fitting state
            // are reset and the frame goes back to full height.
            mFailedTimesPanel.setTranslationY(0f);
        }
        mLastFailedWebFrameHeight = -1;
        mStableFailedWebFrameCount = 0;
        resetWebFrameHeight();
    }

    private void showFailedAction(int remainCount) {
        showFailedAction(remainCount, false);
    }

    /**
     * Returns the body's rendered text, or an empty string before the body exists.
     */
    private static final String WEB_SUCCESS_TEXT_JS =
            "(function(){return document.body ? document.body.innerText : '';})()";

    /**
     * Attempt bounds for the fitting loop: the panel may be revealed from attempt 1, and each
     * failure takes at most 4 measurements.
     */
    private static final int FAILED_WEB_FIT_MIN_ATTEMPT = 1;
    private static final int FAILED_WEB_FIT_MAX_ATTEMPT = 4;

    /**
     * Document height in CSS pixels, taken as the largest of the body's and the root element's
     * scroll, offset and client heights, rounded up.
     */
    private static final String WEB_CONTENT_HEIGHT_JS =
            "(function(){"
                    + "var b=document.body;"
                    + "var d=document.documentElement;"
                    + "return Math.ceil(Math.max("
                    + "b?b.scrollHeight:0,"
                    + "b?b.offsetHeight:0,"
                    + "d?d.clientHeight:0,"
                    + "d?d.scrollHeight:0,"
                    + "d?d.offsetHeight:0));"
                    + "})()";

    /**
     * Bottom edge, in document coordinates, of the lowest visible content. Each non-blank text
     * node with a visible parent adds its line boxes, and each visible img, svg, canvas or video
     * element adds its box; viewport positions are shifted by the scroll offset. Elements that are
     * display none, hidden, zero-opacity or zero-size are skipped, and the result is 0 when there
     * is no body.
     */
    private static final String WEB_VISIBLE_CONTENT_BOTTOM_JS =
            "(function(){"
                    + "var b=document.body;"
                    + "var d=document.documentElement;"
                    + "if(!b){return 0;}"
                    + "var maxBottom=0;"
                    + "var scrollTop=window.pageYOffset||d.scrollTop||b.scrollTop||0;"
                    + "function visible(el){"
                    + "var s=window.getComputedStyle?window.getComputedStyle(el):el.currentStyle;"
                    + "if(!s||s.display==='none'||s.visibility==='hidden'||s.opacity==='0'){return false;}"
                    + "var r=el.getBoundingClientRect();"
                    + "return r.width>0&&r.height>0;"
                    + "}"
                    + "try{"
                    + "var walker=document.createTreeWalker(b,NodeFilter.SHOW_TEXT,null,false);"
                    + "var node;"
                    + "while((node=walker.nextNode())){"
                    + "if(!node.nodeValue||node.nodeValue.replace(/\\s+/g,'').length===0){continue;}"
                    + "var p=node.parentElement;"
                    + "if(!p||!visible(p)){continue;}"
                    + "var range=document.createRange();"
                    + "range.selectNodeContents(node);"
                    + "var rects=range.getClientRects();"
                    + "for(var i=0;i<rects.length;i++){"
                    + "if(rects[i].width>0&&rects[i].height>0){"
                    + "maxBottom=Math.max(maxBottom,rects[i].bottom+scrollTop);"
                    + "}"
                    + "}"
                    + "range.detach&&range.detach();"
                    + "}"
                    + "}catch(e){}"
                    + "var tags={IMG:1,SVG:1,CANVAS:1,VIDEO:1};"
                    + "var els=b.getElementsByTagName('*');"
                    + "for(var j=0;j<els.length;j++){"
                    + "var el=els[j];"
                    + "if(!tags[el.tagName]||!visible(el)){continue;}"
                    + "var r=el.getBoundingClientRect();"
                    + "maxBottom=Math.max(maxBottom,r.bottom+scrollTop);"
                    + "}"
                    + "return Math.ceil(maxBottom);"
                    + "})()";

    /**
     * Fitting state. The generation discards callbacks from earlier results, and the last height
     * and the stable count decide when measurements have settled.
     */
    private int mFailedWebFitGeneration = 0;
    private int mLastFailedWebFrameHeight = -1;
    private int mStableFailedWebFrameCount = 0;

    /**
     * Shows the failed panel with today's remaining attempts. The panel is made visible but fully
     * transparent so it takes part in layout; the fitting loop then places it and reveals it. With
     * remainCount 3 it shows the remaining label, "3 次" and the retry row; with 0 or -1 it shows
     * the limit-reached warning and only the disabled retry button.
     */
    private void showFailedAction(int remainCount, boolean runDialogAnimation) {
        if (mFinished && !runDialogAnimation) {
            return;
        }
        mFinished = true;
        mDetectingPage = false;
        int displayRemainCount = getDisplayRemainCount(remainCount);
        saveScanFaceResult(false, displayRemainCount);
        if (!mAllowClose) {
            notifyScanFaceResult(false, displayRemainCount);
        }

        // The pre-increment gives this failure a new generation, and applyFailedWebFrameHeight
        // drops callbacks that carry an older number.
        final int generation = ++mFailedWebFitGeneration;
        mLastFailedWebFrameHeight = -1;
        mStableFailedWebFrameCount = 0;

        showBottomPanel();
        setVisible(mSuccessEnterButton, false);
        setVisible(mFailedTimesPanel, true);
        if (mFailedTimesPanel != null) {
            mFailedTimesPanel.setVisibility(View.VISIBLE);
            mFailedTimesPanel.setAlpha(0f);
            mFailedTimesPanel.setTranslationY(0f);
        }
        setVisible(mServiceTipView, true);
        scheduleFitFailedWebFrameHeight(generation);

        if (displayRemainCount <= 0) {
            if (mFailedTimesLabel != null) {
                mFailedTimesLabel.setText("⚠ 今日认证次数已满");
                mFailedTimesLabel.setTextColor(0xFFDC2626);
                mFailedTimesLabel.setGravity(Gravity.CENTER);
            }
            setVisible(mFailedTimesCount, false);
            setVisible(mFailedActionRow, false);
            setVisible(mDisabledRetryButton, true);
        } else {
            if (mFailedTimesLabel != null) {
                mFailedTimesLabel.setText("今日剩余尝试");
                mFailedTimesLabel.setTextColor(0xFF334155);
                mFailedTimesLabel.setGravity(Gravity.CENTER_VERTICAL);
            }
            if (mFailedTimesCount != null) {
                mFailedTimesCount.setText(displayRemainCount + " 次");
                mFailedTimesCount.setVisibility(View.VISIBLE);
            }
            setVisible(mFailedActionRow, true);
            setVisible(mDisabledRetryButton, false);
        }
    }

    /**
     * Waits 16 ms, about one frame, before the first measurement so the new panel can be laid out.
     * Without a root view it measures once with the last attempt number, which keeps any retry
     * from being scheduled.
     */
    private void scheduleFitFailedWebFrameHeight(final int generation) {
        if (mFailedTimesPanel != null) {
            mFailedTimesPanel.setVisibility(View.VISIBLE);
            mFailedTimesPanel.setAlpha(0f);
        }
        if (mRoot != null) {
            mRoot.postDelayed(new Runnable() {
                @Override
                public void run() {
                    fitFailedWebFrameHeight(generation, 1);
                }
            }, 16);
        } else {
            fitFailedWebFrameHeight(generation, FAILED_WEB_FIT_MAX_ATTEMPT);
        }
    }

    /**
     * Runs both measurement scripts in one call, joined as "height,bottom", so the two numbers
     * come from the same layout. It returns without measuring once the views are gone or below API
     * 19, and in that case the panel keeps the alpha of 0 set earlier.
     */
    private void fitFailedWebFrameHeight(final int generation, final int attempt) {
        if (mWebView == null || mWebFrame == null || mContentView == null || mFailedTimesPanel == null) {
            return;
        }
        if (Build.VERSION.SDK_INT < 19) {
            return;
        }
        mWebView.evaluateJavascript(
                "(function(){return "
                        + WEB_CONTENT_HEIGHT_JS
                        + " + ',' + "
                        + WEB_VISIBLE_CONTENT_BOTTOM_JS
                        + ";})()",
                new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {
                        applyFailedWebFrameHeight(
                                parseJsPair(value, 0),
                                parseJsPair(value, 1),
                                generation,
                                attempt
                        );
                    }
                }
        );
    }

    /**
     * Strips the JSON quotes around a script result and parses the number; empty or invalid input
     * gives 0.
     */
    private double parseJsNumber(String value) {
        if (TextUtils.isEmpty(value)) {
            return 0;
        }
        try {
            return Double.parseDouble(value.replace("\"", ""));
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Splits the quoted pair returned to fitFailedWebFrameHeight. A value such as "812,640" gives
     * 812 at index 0 and 640 at index 1; a missing index or a bad number gives 0.
     */
    private double parseJsPair(String value, int index) {
        if (TextUtils.isEmpty(value)) {
            return 0;
        }
        try {
            String[] parts = value.replace("\"", "").split(",");
            if (index >= 0 && index < parts.length) {
                return Double.parseDouble(parts[index]);
            }
        } catch (Exception ignored) {
        }
        return 0;
    }

    /**
     * Converts CSS heights to pixels with the WebView scale, taking at least 1. At density 2 and
     * scale 1, a content height of 600 gives 600+8=608, which is above the 360 minimum. A visible
     * bottom of 400 gives 400+28=428, so the target is min(608, max(360, 428)) = 428. The frame
     * gets 608, and the panel is lifted by 608-428-52 = 128 px.
     */
    private void applyFailedWebFrameHeight(double contentHeight, double visibleBottom,
                                           int generation, int attempt) {
        if (mWebView == null || mWebFrame == null || mContentView == null || mFailedTimesPanel == null) {
            return;
        }
        // A newer failure or a success has started since this measurement was requested.
        if (generation != mFailedWebFitGeneration) {
            return;
        }
        int minHeight = dpToPx(180);
        double scale = Math.max(1.0f, mWebView.getScale());
        int webHeightByDocument = (int) Math.ceil(contentHeight * scale) + dpToPx(4);
        webHeightByDocument = Math.max(minHeight, webHeightByDocument);

        int targetHeight = webHeightByDocument;
        if (visibleBottom > 0) {
            int webHeightByVisibleContent = (int) Math.ceil(visibleBottom * scale) + dpToPx(14);
            targetHeight = Math.min(webHeightByDocument, Math.max(minHeight, webHeightByVisibleContent));
        }

        ViewGroup.LayoutParams params = mWebFrame.getLayoutParams();
        if (params instanceof LinearLayout.LayoutParams) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) params;
            // Lays out again only when the height or the weight changes. Weight 0 makes the fixed
            // height take effect inside the LinearLayout.
            if (layoutParams.height != webHeightByDocument || layoutParams.weight != 0) {
                layoutParams.height = webHeightByDocument;
                layoutParams.weight = 0;
                mWebFrame.setLayoutParams(layoutParams);
            }

            // Keeps the page at its top so the measured content lines up with the lifted panel.
            mWebView.scrollTo(0, 0);

            // A reading within 1 dp of the previous one counts as stable. The first reading always
            // differs from the starting value of -1, so at least two measurements are taken when a
            // root view exists.
            boolean heightStable = Math.abs(webHeightByDocument - mLastFailedWebFrameHeight) <= dpToPx(1);
            if (heightStable) {
                mStableFailedWebFrameCount++;
            } else {
                mStableFailedWebFrameCount = 0;
                mLastFailedWebFrameHeight = webHeightByDocument;
            }

            boolean shouldShowPanel = attempt >= FAILED_WEB_FIT_MIN_ATTEMPT;
            if (shouldShowPanel) {
                // Pull the panel up over the blank area below the visible page content.
                int visibleBlank = Math.max(0, webHeightByDocument - targetHeight);
                // The lift leaves a 26 dp gap between the visible content and the panel; a blank
                // area smaller than that causes no lift.
                int adjust = Math.max(0, visibleBlank - dpToPx(26));
                mFailedTimesPanel.setTranslationY(-adjust);
                mFailedTimesPanel.setVisibility(View.VISIBLE);
                mFailedTimesPanel.setAlpha(1f);
            }

            // Measures again every 120 ms until two readings agree or attempt 4 is reached.
            if (mRoot != null && attempt < FAILED_WEB_FIT_MAX_ATTEMPT) {
                boolean stableEnough = mStableFailedWebFrameCount >= 1;
                if (!stableEnough || !shouldShowPanel) {
                    mRoot.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            fitFailedWebFrameHeight(generation, attempt + 1);
                        }
                    }, 120);
                }
            }
        }
    }


    /**
     * Rounds to the nearest pixel, so 180 dp at density 3 becomes 540.
     */
    private int dpToPx(int dp) {
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Before layout the content view's height is 0, so the screen height is used instead. The
     * fixed height is applied with weight 0, the same way as in the failed case.
     */
    private void resetWebFrameHeight() {
        if (mWebFrame == null) {
            return;
        }
        ViewGroup.LayoutParams params = mWebFrame.getLayoutParams();
        if (params instanceof LinearLayout.LayoutParams) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) params;
            int contentHeight = mContentView != null && mContentView.getHeight() > 0
                    ? mContentView.getHeight()
                    : getResources().getDisplayMetrics().heightPixels;
            layoutParams.height = contentHeight;
            layoutParams.weight = 0;
            mWebFrame.setLayoutParams(layoutParams);
        }
    }

    /**
     * The link covers the four characters found by indexOf. The clickable span handles taps,
     * LinkMovementMethod lets the TextView deliver them, and the transparent highlight removes the
     * tap background.
     */
    private void setupServiceTip() {
        if (mServiceTipView == null) {
            return;
        }
        String content = "多次失败请 联系客服 支持进入人工处理";
        SpannableString spannableString = new SpannableString(content);
        int linkColor = 0xFF2F79DF;
        int start = content.indexOf("联系客服");
        int end = start + 4;
        spannableString.setSpan(new ForegroundColorSpan(linkColor), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View v) {
                openService();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(linkColor);
                ds.setUnderlineText(false);
            }
        }, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mServiceTipView.setText(spannableString);
        mServiceTipView.setHighlightColor(Color.TRANSPARENT);
        mServiceTipView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Chooses the support channel from the product config's service-center value. "1" or "3" opens
     * CustomInLoginFragment, "4" calls QGSdkUtils.openServiceInfo, and "2" opens IM support when
     * QGConfig allows it; any other value does nothing. Missing init data or a missing product
     * config shows a toast.
     */
    private void openService() {
        //在线客服业务
        InitData initData = (InitData) DataManager.getInstance().getData("initData");
        if (initData != null && initData.getProductconfig() != null) {
            String useservicecenter = initData.getProductconfig().getUseservicecenter();
            if ("1".equals(useservicecenter) || "3".equals(useservicecenter) || "4".equals(useservicecenter)) {
                if ("1".equals(useservicecenter) || "3".equals(useservicecenter)) {
                    QGFragmentManager.getInstance(mActivity).add(new CustomInLoginFragment());
                }
                if ("4".equals(useservicecenter)) {
                    QGSdkUtils.openServiceInfo(mActivity);
                }
            } else if ("2".equals(useservicecenter)) {
                if (QGConfig.isSupportIM()) {
                    NutInitManager.getInstance().showCustomService(mActivity);
                } else {
                    ToastGame.makeText(mActivity, "暂不支持IM客服", Toast.LENGTH_SHORT).show();
                }
            }
        } else {
            showToast("客服暂不可用");
        }
    }

    /**
     * Requires initData with a product config. It opens ServiceActivity with the configured URL
     * only when QGSdkUtils.checkApkExist finds the checked package; an empty URL or a missing app
     * ends in a toast.
     */
    private void openServiceInfo(InitData initData) {
        String serviceinfo = initData.getProductconfig().getServiceinfo();
        if (TextUtils.isEmpty(serviceinfo)) {
            showToast("客服暂不可用");
            return;
        }
        if(QGSdkUtils.checkApkExist(mActivity, "com.tencent.mm")){
            Intent intent = new Intent(mActivity, ServiceActivity.class);
            intent.putExtra("url", serviceinfo);
            startActivity(intent);
        }else{
            Toaster.showShort("请先安装微信");
            return;
        }
    }

    /**
     * Opens the URI only in the checked package; if that fails to start it shows a toast and
     * returns false.
     */
    private boolean openServiceIntent(Uri uri) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.setPackage("com.tencent.mm");
            mActivity.startActivity(intent);
            return true;
        } catch (Exception e) {
            showToast("客服暂不可用");
            return false;
        }
    }

    /**
     * Returns true when the case is handled, including the not-installed toast. When a corpId
     * query parameter is present, under either spelling, it sends an open-customer-service request
     * through the WeChat open SDK. When there is no id, or sending fails or throws, it falls back
     * to openServiceIntent.
     */
    private boolean openWechatCustomerService(String url, Uri uri) {
        if (!QGSdkUtils.checkApkExist(mActivity, "com.tencent.mm")) {
            Toaster.showShort("请先安装微信");
            return true;
        }

        String corpId = uri.getQueryParameter("corpId");
        if (TextUtils.isEmpty(corpId)) {
            corpId = uri.getQueryParameter("corpid");
        }
        if (!TextUtils.isEmpty(corpId)) {
            try {
                IWXAPI wxapi = WXAPIFactory.createWXAPI(mActivity, QGConfig.getWXAppId(), false);
                wxapi.registerApp(QGConfig.getWXAppId());
                WXOpenCustomerServiceChat.Req req = new WXOpenCustomerServiceChat.Req();
                req.corpId = corpId;
                req.url = url;
                if (wxapi.sendReq(req)) {
                    return true;
                }
            } catch (Exception e) {
                Log.e("lanlabex","openWechatCustomerService: " + e.getMessage());
            }
        }
        return openServiceIntent(uri);
    }



    /**
     * Runs only in allowClose mode. After 120 ms it opens GameSliderBarActivityV2 with the
     * showGift extra, unless an instance is already registered, and picks side or bottom slide
     * animations by orientation. The activity is captured now because onClicks finishes it right
     * after this call, before the runnable runs.
     */
    private void openSliderGiftIfNeeded() {
        if (!mAllowClose || mActivity == null) {
            return;
        }
        final Activity activity = mActivity;
        Runnable openRunnable = new Runnable() {
            @Override
            public void run() {
                if (GameSliderBarActivityV2.getActivity() != null) {
                    return;
                }
                Intent intent = new Intent();
                intent.putExtra("showGift", "cpl");
                intent.setClass(activity, GameSliderBarActivityV2.class);
                activity.startActivity(intent);
                if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
                    activity.overridePendingTransition(QGSdkUtils.getResId(activity,"R.anim.slide_bar_in"),QGSdkUtils.getResId(activity,"R.anim.slide_bar_out"));
                }else {
                    activity.overridePendingTransition(QGSdkUtils.getResId(activity,"R.anim.slide_bar_in_bottom"),QGSdkUtils.getResId(activity,"R.anim.slide_bar_out_bottom"));
                }
            }
        };
        if (mRoot != null) {
            mRoot.postDelayed(openRunnable, 120);
        } else {
            openRunnable.run();
        }
    }

    /**
     * Only records the outcome; the notify methods do the sending.
     */
    private void saveScanFaceResult(boolean success, int remainCount) {
        mHasScanFaceResult = true;
        mLastScanFaceSuccess = success;
        mLastRemainCount = remainCount;
    }

    /**
     * Shares mResultNotified with the instance notifyScanFaceResult. In non-close mode the result
     * was already sent, so leaving sends nothing more; otherwise it sends the stored result, or a
     * close event when no result was reached.
     */
    private void notifyResultOrClosedIfNeeded() {
        if (mResultNotified) {
            return;
        }
        mResultNotified = true;
        if (mHasScanFaceResult) {
            notifyScanFaceResult(mLastScanFaceSuccess, mFlowId, mAuthType, mLastRemainCount);
        } else {
            notifyScanFaceClosed();
        }
    }

    /**
     * Reads the counter stored under today's key; missing or non-numeric values count as 0.
     */
    private int getTodayScanFaceCount() {
        String value = QGSdkUtils.getString(mActivity, getTodayScanFaceCountKey());
        if (TextUtils.isEmpty(value)) {
            return 0;
        }
        try {
            return Integer.parseInt(value);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * The key joins the prefix, the user's uid ("unknown" when no user data is cached) and the
     * date as yyyyMMdd in the default time zone. Counts therefore start fresh each day and are
     * kept apart per account.
     */
    private String getTodayScanFaceCountKey() {
        QGUserInfo userInfo = (QGUserInfo) DataManager.getInstance().getData("userInfo");
        String uid = userInfo == null || userInfo.getUserdata() == null
                ? "unknown"
                : userInfo.getUserdata().getUid();
        String date = new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(new Date());
        return FACE_COUNT_KEY_PREFIX + uid + "_" + date;
    }

    /**
     * A single shared runnable, so removeCallbacks can cancel any pending poll.
     */
    private final Runnable mDetectSuccessRunnable = new Runnable() {
        @Override
        public void run() {
            detectSuccessPage();
        }
    };

    /**
     * Hands over to CheckResultFragment with the same flow id, auth type and close mode. Only the
     * first call has effect, since it sets mFinished.
     */
    private void showOurQueryPage() {
        if (mFinished) {
            return;
        }
        mFinished = true;
        mDetectingPage = false;
        QGFragmentManager.getInstance(mActivity).replaceCurrent(
                CheckResultFragment.newInstance(mFlowId, mAuthType, "", mAllowClose)
        );
    }

    @Override
    public void onClicks(int id) {
        // Back and done both require allowClose or a finished result. The success button reports,
        // opens the slider when allowed, and then either continues login in LoginActivity or
        // finishes the host activity.
        if (mBackView != null && id == mBackView.getId()) {
            if (mAllowClose || mFinished) {
                notifyResultOrClosedIfNeeded();
                forceBack();
            } else {
                showToast("请先完成当前人脸识别");
            }
        } else if (mDoneView != null && id == mDoneView.getId()) {
            if (mAllowClose || mFinished) {
                notifyResultOrClosedIfNeeded();
                forceBack();
            } else {
                showToast("请先完成当前人脸识别");
            }
        } else if (mSuccessEnterButton != null && id == mSuccessEnterButton.getId()) {
            notifyResultOrClosedIfNeeded();
            openSliderGiftIfNeeded();
            if (mActivity instanceof LoginActivity) {
                handleLoginActivitySuccess();
            } else if (mActivity != null) {
                mActivity.finish();
            }
        } else if (mSwitchAccountButton != null && id == mSwitchAccountButton.getId()) {
            // In close mode, switch account exits the same way as the success button. Otherwise it
            // restores the auth window, turns auto-login off, and replaces this page with the
            // account login screen.
            if (mAllowClose) {
                notifyResultOrClosedIfNeeded();
                openSliderGiftIfNeeded();
                if (mActivity != null) {
                    mActivity.finish();
                }
            } else {
                restoreAuthWindowAnimated(new Runnable() {
                    @Override
                    public void run() {
                        NutLoginManager.getInstance().isAutoLogin = false;
                        if (mRoot != null) {
                            mRoot.post(new Runnable() {
                                @Override
                                public void run() {
                                    QGFragmentManager.getInstance(mActivity)
                                            .replaceCurrent(new AccountLoginFragment());
                                }
                            });
                        } else {
                            QGFragmentManager.getInstance(mActivity)
                                    .replaceCurrent(new AccountLoginFragment());
                        }
                    }
                });
            }
        } else if (mRetryButton != null && id == mRetryButton.getId()) {
            // Retry starts a new recognition flow, using the slider variant in close mode.
            QGFragmentManager.getInstance(mActivity).replaceCurrent(
                    mAllowClose ? FaceRecognitionFragment.newSliderFaceAuthInstance() : new FaceRecognitionFragment()
            );
        }
    }

    @Override
    protected String getTitle() {
        return "";
    }

    /**
     * Recomputed on every back press because mFinished can become true after inflation. When back
     * is allowed, the pending result or close event is sent first.
     */
    @Override
    public void onBackInvoke() {
        mIsSupportBack = mAllowClose || mFinished;
        if (mIsSupportBack) {
            notifyResultOrClosedIfNeeded();
        }
        if (!mIsSupportBack) {
            showToast("请先完成当前人脸识别");
        }
    }

    /**
     * Restarts detection only when this resume follows a pause that came after another app was
     * launched, since the verification may have finished there.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mWaitingExternalReturn && mPausedForExternal) {
            mWaitingExternalReturn = false;
            mPausedForExternal = false;
            scheduleDetectSuccessPage();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mWaitingExternalReturn) {
            mPausedForExternal = true;
        }
    }

    /**
     * Answers the parked WebView request. A granted permission grants the resources the page
     * requested; otherwise the request is denied and a toast is shown. Either way the request is
     * cleared, so it is answered only once.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != REQUEST_CAMERA || mPendingPermissionRequest == null || Build.VERSION.SDK_INT < 21) {
            return;
        }
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            mPendingPermissionRequest.grant(mPendingPermissionRequest.getResources());
        } else {
            mPendingPermissionRequest.deny();
            showToast("需要相机权限才能进行人脸识别");
        }
        mPendingPermissionRequest = null;
    }

    /**
     * Cancels pending polls and destroys the WebView. Setting it to null makes any later fitting
     * callback stop at its null check, and a camera request that is still pending is denied.
     */
    @Override
    public void onDestroyView() {
        if (mRoot != null) {
            mRoot.removeCallbacks(mDetectSuccessRunnable);
        }
        if (mWebView != null) {
            mWebView.stopLoading();
            mWebView.setWebChromeClient(null);
            mWebView.setWebViewClient(null);
            mWebView.destroy();
            mWebView = null;
        }
        if (mPendingPermissionRequest != null && Build.VERSION.SDK_INT >= 21) {
            mPendingPermissionRequest.deny();
            mPendingPermissionRequest = null;
        }
        super.onDestroyView();
    }
}
