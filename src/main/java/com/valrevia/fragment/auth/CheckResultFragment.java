/*
 * Shows the outcome of a face-scan identity check in one fragment with three panels: querying,
 * success and failed. A polling instance posts its flow id to the check-result endpoint, retrying
 * every three seconds up to three attempts, and switches to success on a passing status or to
 * failed once attempts run out; the static factories can also open it straight into success or
 * failed. Static helpers build and recognise the custom-scheme return URI the scan page comes back
 * to, and persist the pending flow id and auth type so that URI can rebuild this fragment. A
 * per-user, per-day attempt counter, overridden by a server-supplied remaining count when one
 * arrives, decides whether a retry is offered. With allowClose, leaving the screen reports the
 * result or closure once to ScanFaceWebFragment and may open the slider activity.
 */
package com.valrevia.fragment.auth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.valrevia.activity.GameSliderBarActivityV2;
import com.valrevia.activity.LoginActivity;
import com.valrevia.constant.Constant;
import com.valrevia.entity.QGUserInfo;
import com.valrevia.fragment.login.SwitchAccountFragment;
import com.valrevia.manager.DataManager;
import com.valrevia.manager.QGFragmentManager;
import com.valrevia.net.HttpRequest;
import com.valrevia.net.QGParameter;
import com.valrevia.utils.QGSdkUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

public class CheckResultFragment extends AuthBaseFragment {

    /**
     * Bundle keys; ARG_FLOW_ID and ARG_AUTH_TYPE also serve as the query parameter names of the
     * return URI, so renaming them changes what handleScanFaceCallback reads back.
     */
    private static final String ARG_FLOW_ID = "flowId";
    private static final String ARG_AUTH_TYPE = "authType";
    private static final String ARG_AUTH_URL = "authUrl";
    private static final String ARG_RESULT_STATE = "resultState";
    private static final String ARG_REMAIN_COUNT = "remainCount";
    private static final String ARG_ALLOW_CLOSE = "allowClose";
    /**
     * Storage keys, written and read through QGSdkUtils, for the last flow started; they are
     * consulted when a return URI arrives without its own parameters.
     */
    private static final String PENDING_FLOW_ID_KEY = "nut_scan_face_pending_flow_id";
    private static final String PENDING_AUTH_TYPE_KEY = "nut_scan_face_pending_auth_type";
    /**
     * Prefix of the per-user, per-day attempt counter key built by getTodayScanFaceCountKey.
     */
    private static final String FACE_COUNT_KEY_PREFIX = "nut_scan_face_count_";
    /**
     * Scheme and host of the return URI; isScanFaceCallbackUri compares both ignoring case.
     */
    private static final String CALLBACK_SCHEME = "valrevia";
    private static final String CALLBACK_HOST = "scanFaceResult";
    private static final int AUTH_TYPE_ALIPAY = 1;
    private static final int AUTH_TYPE_WECHAT = 2;
    /**
     * Initial state from the arguments: query starts polling, while success and failed show their
     * result panel directly.
     */
    private static final int RESULT_STATE_QUERY = 0;
    private static final int RESULT_STATE_SUCCESS = 1;
    private static final int RESULT_STATE_FAILED = -1;
    /**
     * Local cap on scans started per day, used when no server remaining count is known.
     */
    private static final int MAX_DAILY_FACE_COUNT = 5;
    /**
     * Polling limit and gap: attempts run at about 0, 3 and 6 seconds, and the third non-passing
     * answer shows the failed panel.
     */
    private static final int MAX_QUERY_COUNT = 3;
    private static final int QUERY_INTERVAL_MILLIS = 3000;

    private String mFlowId = "";
    private int mAuthType = AUTH_TYPE_ALIPAY;
    private int mInitialResultState = RESULT_STATE_QUERY;
    private int mQueryCount = 0;
    /**
     * Remaining attempts reported by the server; -1 means unknown, so getRemainCount falls back to
     * the local daily counter.
     */
    private int mRemainCount = -1;

    /**
     * mQuerying is true while a request is in flight and mRetryPending while a delayed query is
     * posted; either one stops another query from starting.
     */
    private boolean mQuerying = false;
    private boolean mRetryPending = false;
    private boolean mAllowClose = false;
    /**
     * Outcome recorded for notifyResultOrClosedIfNeeded; while mHasScanFaceResult is false the
     * closed notice is sent instead of a result.
     */
    private boolean mHasScanFaceResult = false;
    private boolean mLastScanFaceSuccess = false;
    /**
     * Keeps the result or closed notification to at most one, whichever of back, cancel or a
     * result button comes first.
     */
    private boolean mResultNotified = false;
    /**
     * Stops getScanFaceUrl from sending a second request while one is outstanding.
     */
    private boolean mRequestingScanUrl = false;
    private QGUserInfo mUserInfo;

    // Query state
    private View mQueryContent;
    private TextView mQueryCountView;
    private TextView mChannelStatusText;
    private TextView mStepJumpText;
    private TextView mPageTitle;
    private View mQueryBottom;
    private Button mCancelButton;

    // Success state
    private View mSuccessContent;
    private TextView mSuccessLevel;
    private TextView mSuccessChannel;
    private TextView mSuccessTime;
    private View mSuccessBottom;
    private Button mSuccessEnter;

    // Failed state
    private View mFailedContent;
    private TextView mFailedTimesLabel;
    private TextView mFailedTimes;
    private View mFailedTimesPanel;
    private View mFailedActionRow;
    private Button mFailedChangeChannel;
    private Button mFailedRetry;
    private View mFailedBottom;

    /**
     * Posted on mRoot by scheduleQuery and removed by clearRetry and onDestroyView.
     */
    private final Runnable mRetryRunnable = new Runnable() {
        @Override
        public void run() {
            // Must be cleared before querying, because queryScanFaceResult returns early while
            // mRetryPending is still true.
            mRetryPending = false;
            queryScanFaceResult();
        }
    };

    /**
     * Both shorter overloads open the polling state, passing an empty auth URL and allowClose
     * false.
     */
    public static CheckResultFragment newInstance(String flowId, int authType) {
        return newInstance(flowId, authType, "");
    }

    public static CheckResultFragment newInstance(String flowId, int authType, String authUrl) {
        return newInstance(flowId, authType, authUrl, false);
    }

    /**
     * Builds a polling-state instance; allowClose relabels the result buttons to return to the
     * game and turns on the notification to ScanFaceWebFragment.
     */
    public static CheckResultFragment newInstance(String flowId, int authType, String authUrl, boolean allowClose) {
        CheckResultFragment fragment = new CheckResultFragment();
        Bundle bundle = new Bundle();
        bundle.putString(ARG_FLOW_ID, flowId);
        bundle.putInt(ARG_AUTH_TYPE, authType);
        bundle.putString(ARG_AUTH_URL, authUrl);
        bundle.putInt(ARG_RESULT_STATE, RESULT_STATE_QUERY);
        bundle.putBoolean(ARG_ALLOW_CLOSE, allowClose);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Opens directly in the failed panel; remainCount seeds mRemainCount, so 0 shows the
     * limit-reached layout and a negative value falls back to the local counter.
     */
    public static CheckResultFragment newFailedResult(String flowId, int authType, int remainCount) {
        CheckResultFragment fragment = new CheckResultFragment();
        Bundle bundle = new Bundle();
        bundle.putString(ARG_FLOW_ID, flowId);
        bundle.putInt(ARG_AUTH_TYPE, authType);
        bundle.putInt(ARG_RESULT_STATE, RESULT_STATE_FAILED);
        bundle.putInt(ARG_REMAIN_COUNT, remainCount);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Opens directly in the success panel, which still clears the user's real-name and scan flags
     * through onScanFaceSuccess.
     */
    public static CheckResultFragment newSuccessResult(String flowId, int authType) {
        CheckResultFragment fragment = new CheckResultFragment();
        Bundle bundle = new Bundle();
        bundle.putString(ARG_FLOW_ID, flowId);
        bundle.putInt(ARG_AUTH_TYPE, authType);
        bundle.putInt(ARG_RESULT_STATE, RESULT_STATE_SUCCESS);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Returns the URL unchanged when empty; otherwise appends a redirectUrl query parameter
     * holding the buildCallbackUrl result, percent-encoded by Uri.Builder, and keeps any
     * parameters already present.
     */
    public static String appendCallbackUrl(String authUrl, String flowId, int authType) {
        if (TextUtils.isEmpty(authUrl)) {
            return authUrl;
        }
        return Uri.parse(authUrl)
                .buildUpon()
                .appendQueryParameter("redirectUrl", buildCallbackUrl(flowId, authType))
                .build()
                .toString();
    }

    public static boolean isScanFaceCallbackIntent(Intent intent) {
        return intent != null && isScanFaceCallbackUri(intent.getData());
    }

    /**
     * Returns true for any matching return intent, even when no flow id is found and nothing is
     * shown, so the caller can treat the intent as consumed. Parameters missing from the URI fall
     * back to the values stored by savePendingScanFace, and an auth type that is missing or not a
     * number becomes AUTH_TYPE_ALIPAY.
     */
    public static boolean handleScanFaceCallback(FragmentActivity activity, Intent intent) {
        if (activity == null || !isScanFaceCallbackIntent(intent)) {
            return false;
        }
        Uri data = intent.getData();
        // data cannot be null here because isScanFaceCallbackIntent already checked it;
        // getQueryParameter gives null for an absent parameter, which TextUtils.isEmpty treats as
        // empty.
        String flowId = data == null ? "" : data.getQueryParameter(ARG_FLOW_ID);
        String authTypeStr = data == null ? "" : data.getQueryParameter(ARG_AUTH_TYPE);
        if (TextUtils.isEmpty(flowId)) {
            flowId = QGSdkUtils.getString(activity, PENDING_FLOW_ID_KEY);
        }
        if (TextUtils.isEmpty(authTypeStr)) {
            authTypeStr = QGSdkUtils.getString(activity, PENDING_AUTH_TYPE_KEY);
        }
        int authType;
        // Integer.parseInt throws on null or non-numeric text such as "abc", which lands on the
        // default.
        try {
            authType = Integer.parseInt(authTypeStr);
        } catch (Exception ignored) {
            authType = AUTH_TYPE_ALIPAY;
        }
        if (!TextUtils.isEmpty(flowId)) {
            // The rebuilt instance starts in the polling state with allowClose false.
            QGFragmentManager.getInstance(activity).replaceCurrent(newInstance(flowId, authType));
        }
        return true;
    }

    /**
     * Called before the scan page opens so a return URI lacking parameters can still be matched to
     * this flow; a null context stores nothing.
     */
    public static void savePendingScanFace(Context context, String flowId, int authType) {
        if (context == null) {
            return;
        }
        QGSdkUtils.saveString(context, PENDING_FLOW_ID_KEY, flowId);
        QGSdkUtils.saveString(context, PENDING_AUTH_TYPE_KEY, String.valueOf(authType));
    }

    /**
     * Builds the return URI from the constants, e.g. flow id "f1" with type 2 gives scheme
     * valrevia, host scanFaceResult and query flowId=f1&authType=2.
     */
    public static String buildCallbackUrl(String flowId, int authType) {
        return new Uri.Builder()
                .scheme(CALLBACK_SCHEME)
                .authority(CALLBACK_HOST)
                .appendQueryParameter(ARG_FLOW_ID, flowId)
                .appendQueryParameter(ARG_AUTH_TYPE, String.valueOf(authType))
                .build()
                .toString();
    }

    /**
     * Matches on scheme and host only; the query parameters are not required.
     */
    static boolean isScanFaceCallbackUri(Uri uri) {
        return uri != null
                && CALLBACK_SCHEME.equalsIgnoreCase(uri.getScheme())
                && CALLBACK_HOST.equalsIgnoreCase(uri.getHost());
    }

    @Override
    protected String getRootName() {
        // Layout and view ids throughout are passed as resource-name strings rather than generated
        // constants.
        return "R.layout.nut_check_result_fragment";
    }

    @Override
    protected String getTitle() {
        return "";
    }

    @Override
    protected boolean isRootMatchParent() {
        return true;
    }

    /**
     * Reads the arguments, binds the views and labels, then branches on the initial state.
     * showQueryState runs first so the polling panel is the default, and the success or failed
     * branch then replaces it. Missing arguments keep the field defaults.
     */
    @Override
    protected void onRootViewInflated(View view) {
        Bundle bundle = getArguments();
        if (null != bundle) {
            mFlowId = bundle.getString(ARG_FLOW_ID, "");
            mAuthType = bundle.getInt(ARG_AUTH_TYPE, AUTH_TYPE_ALIPAY);
            mInitialResultState = bundle.getInt(ARG_RESULT_STATE, RESULT_STATE_QUERY);
            // Uses the current -1 as the default, so a bundle without remainCount leaves the count
            // unknown.
            mRemainCount = bundle.getInt(ARG_REMAIN_COUNT, mRemainCount);
            mAllowClose = bundle.getBoolean(ARG_ALLOW_CLOSE, false);
        }

        mQueryCountView = (TextView) findView("R.id.nut_check_query_count");
        mChannelStatusText = (TextView) findView("R.id.nut_check_channel_status_text");
        mStepJumpText = (TextView) findView("R.id.nut_check_step_jump");
        mPageTitle = (TextView) findView("R.id.nut_check_page_title");
        mQueryContent = findView("R.id.nut_check_content");
        mSuccessContent = findView("R.id.nut_check_success_content");
        mFailedContent = findView("R.id.nut_check_failed_scroll");
        mQueryBottom = findView("R.id.nut_check_bottom_panel");
        mSuccessBottom = findView("R.id.nut_check_success_bottom_panel");
        mFailedBottom = findView("R.id.nut_check_failed_bottom_panel");
        mSuccessLevel = (TextView) findView("R.id.nut_check_success_level");
        mSuccessChannel = (TextView) findView("R.id.nut_check_success_channel");
        mSuccessTime = (TextView) findView("R.id.nut_check_success_time");
        mFailedTimesLabel = (TextView) findView("R.id.nut_check_failed_times_label");
        mFailedTimes = (TextView) findView("R.id.nut_check_failed_times_count");
        mFailedTimesPanel = findView("R.id.nut_check_failed_times_panel");
        mFailedActionRow = findView("R.id.nut_check_failed_action_row");
        mCancelButton = (Button) findView("R.id.nut_check_cancel");
        mSuccessEnter = (Button) findView("R.id.nut_check_success_enter");
        mFailedChangeChannel = (Button) findView("R.id.nut_check_failed_change_channel");
        mFailedRetry = (Button) findView("R.id.nut_check_failed_retry");
        // User info comes from the shared DataManager store; onScanFaceSuccess reads it again if
        // it was absent here.
        mUserInfo = (QGUserInfo) DataManager.getInstance().getData("userInfo");

        if (mCancelButton != null) {
            mCancelButton.setOnClickListener(listener);
        }
        if (mSuccessEnter != null) {
            mSuccessEnter.setOnClickListener(listener);
            // Button labels depend on allowClose: return to the game versus enter the game, and
            // return to the game versus switch account.
            mSuccessEnter.setText(mAllowClose ? "返回游戏" : "进入游戏");
        }
        if (mFailedChangeChannel != null) {
            mFailedChangeChannel.setOnClickListener(listener);
            mFailedChangeChannel.setText(mAllowClose ? "返回游戏" : "切换账号");
        }
        if (mFailedRetry != null) {
            mFailedRetry.setOnClickListener(listener);
        }

        showQueryState();
        updateChannelText();

        if (mInitialResultState == RESULT_STATE_SUCCESS) {
            onScanFaceSuccess();
            return;
        }
        if (mInitialResultState == RESULT_STATE_FAILED) {
            showFailedState();
            return;
        }
        // A polling instance with no flow id shows a toast and never queries; scheduleQuery would
        // refuse it as well.
        if (TextUtils.isEmpty(mFlowId)) {
            showToast("人脸识别流水号为空");
            return;
        }
        // Posting defers the first query to a later UI message, after this inflate callback has
        // returned and mRoot is ready for the retry posts.
        view.post(new Runnable() {
            @Override
            public void run() {
                scheduleQuery(0);
            }
        });
    }

    /**
     * Matches the clicked id against each button in turn; a button that failed to bind skips its
     * branch.
     */
    @Override
    public void onClicks(int viewId) {
        if (mCancelButton != null && viewId == mCancelButton.getId()) {
            // Cancel sends the one-time notification, then leaves through forceBack.
            notifyResultOrClosedIfNeeded();
            forceBack();
        } else if (mSuccessEnter != null && viewId == mSuccessEnter.getId()) {
            notifyResultOrClosedIfNeeded();
            // The slider is scheduled before the host is finished or handed to
            // handleLoginActivitySuccess.
            openSliderGiftIfNeeded();
            // Inside LoginActivity its success handling runs; any other host is finished.
            if (mActivity instanceof LoginActivity) {
                handleLoginActivitySuccess();
            } else if (mActivity != null) {
                mActivity.finish();
            }
        } else if (mFailedChangeChannel != null && viewId == mFailedChangeChannel.getId()) {
            // With allowClose the button returns to the game and closes the host; otherwise the
            // auth window is restored first and SwitchAccountFragment is added once that
            // completes.
            if (mAllowClose) {
                notifyResultOrClosedIfNeeded();
                openSliderGiftIfNeeded();
                if (mActivity != null) {
                    mActivity.finish();
                }
                return;
            }
            restoreAuthWindowAnimated(new Runnable() {
                @Override
                public void run() {
                    QGFragmentManager.getInstance(mActivity).add(new SwitchAccountFragment());
                }
            });
        } else if (mFailedRetry != null && viewId == mFailedRetry.getId()) {
            // Does nothing once remaining attempts reach zero; the full layout also disables this
            // button.
            if (isFaceCountFull()) {
                return;
            }
            QGFragmentManager.getInstance(mActivity).replaceCurrent(mAllowClose
                    ? FaceRecognitionFragment.newSliderFaceAuthInstance()
                    : new FaceRecognitionFragment());
        }
    }

    /**
     * A zero or negative delay queries at once; a positive delay marks a retry pending and posts
     * mRetryRunnable. Nothing happens while a query runs, a retry is posted, the flow id is empty
     * or the root is gone, so overlapping schedules collapse into one.
     */
    private void scheduleQuery(long delayMillis) {
        if (mQuerying || mRetryPending || TextUtils.isEmpty(mFlowId) || mRoot == null) {
            return;
        }
        if (delayMillis <= 0) {
            queryScanFaceResult();
            return;
        }
        mRetryPending = true;
        mRoot.postDelayed(mRetryRunnable, delayMillis);
    }

    /**
     * Each call counts as one attempt before the request is sent, so the label reads 1, 2, then 3.
     * Status 1 shows success; -1, 0 or a network failure goes to retryOrFail.
     */
    private void queryScanFaceResult() {
        if (mQuerying || mRetryPending || TextUtils.isEmpty(mFlowId)) {
            return;
        }
        mQuerying = true;
        mQueryCount++;
        updateQueryCount();
        // The request body carries only the flow id, assembled by QGParameter.
        String parameter = new QGParameter(mActivity)
                .addParameter("flowId", mFlowId)
                .create();
        HttpRequest<String> httpRequest = new HttpRequest<String>() {
            @Override
            public void onSuccess(String data) {
                // Cleared first so a retry scheduled from this callback is not blocked by the
                // guard.
                mQuerying = false;
                // The remaining count is taken from every answer, pass or fail, before the status
                // is judged.
                updateRemainCount(data);
                int status = parseScanFaceStatus(data);
                if (status == 1) {
                    onScanFaceSuccess();
                } else if (status == -1) {
                    retryOrFail(getScanFaceMessage(data, "人脸识别认证失败"));
                } else {
                    retryOrFail("人脸识别认证失败");
                }
            }

            @Override
            public void onFailed(int statusCode, String msg) {
                mQuerying = false;
                retryOrFail(TextUtils.isEmpty(msg) ? "人脸识别认证失败" : msg);
            }
        }
                .addParameter(parameter)
                .post()
                .setUrl(Constant.HOST + "/v1/auth/checkScanFaceResult");
        DataManager.getInstance().requestHttp(httpRequest);
    }

    /**
     * With MAX_QUERY_COUNT 3: after attempt 1 or 2 a new query is posted 3000 ms later; after
     * attempt 3 the failed panel is shown.
     */
    private void retryOrFail(String message) {
        if (mQueryCount < MAX_QUERY_COUNT) {
            scheduleQuery(QUERY_INTERVAL_MILLIS);
        } else {
            showFailedState();
        }
    }

    /**
     * Clears the real-name and scan flags on the cached user info, records a passing result and
     * shows the success panel.
     */
    private void onScanFaceSuccess() {
        if (mUserInfo == null) {
            mUserInfo = (QGUserInfo) DataManager.getInstance().getData("userInfo");
        }
        if (mUserInfo != null) {
            mUserInfo.setCheckrealname(0);
            mUserInfo.setIsScanFace(0);
        }
        saveScanFaceResult(true);
        showSuccessState();
    }

    private void saveScanFaceResult(boolean success) {
        mHasScanFaceResult = true;
        mLastScanFaceSuccess = success;
    }

    /**
     * Reads num from the data object when present, else from the root, e.g. {"data":{"num":2}}
     * sets 2; a missing key or unparsable body keeps the previous value.
     */
    private void updateRemainCount(String rawData) {
        if (TextUtils.isEmpty(rawData)) {
            return;
        }
        try {
            JSONObject object = new JSONObject(rawData);
            JSONObject data = object.optJSONObject("data");
            JSONObject source = data == null ? object : data;
            if (source.has("num")) {
                mRemainCount = source.optInt("num", mRemainCount);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Unwraps a data object when present; empty or unparsable input gives 0, meaning undecided,
     * which retryOrFail treats like a failure.
     */
    private int parseScanFaceStatus(String data) {
        if (TextUtils.isEmpty(data)) {
            return 0;
        }
        try {
            JSONObject object = new JSONObject(data);
            JSONObject json = object.optJSONObject("data");
            if (json != null) {
                return parseStatusFromJson(json);
            }
            return parseStatusFromJson(object);
        } catch (Exception ignored) {
            return 0;
        }
    }

    /**
     * Takes the first listed key whose value is neither empty nor the text null and maps it: e.g.
     * {"status":"","result":"pass"} reads pass and returns 1, "2" or "fail" returns -1, and
     * anything else such as "0" returns 0. Word values compare ignoring case; numeric ones must
     * match exactly.
     */
    private int parseStatusFromJson(JSONObject json) {
        String statusValue = firstNonEmpty(json, "status", "authStatus", "faceStatus", "result", "passed", "success", "state");
        if (TextUtils.isEmpty(statusValue)) {
            return 0;
        }
        if ("true".equalsIgnoreCase(statusValue)
                || "1".equals(statusValue)
                || "success".equalsIgnoreCase(statusValue)
                || "passed".equalsIgnoreCase(statusValue)
                || "pass".equalsIgnoreCase(statusValue)
                || "SUCCESS".equals(statusValue)) {
            return 1;
        }
        if ("false".equalsIgnoreCase(statusValue)
                || "2".equals(statusValue)
                || "-1".equals(statusValue)
                || "fail".equalsIgnoreCase(statusValue)
                || "failed".equalsIgnoreCase(statusValue)
                || "FAIL".equals(statusValue)) {
            return -1;
        }
        return 0;
    }

    /**
     * Also serves as the default layout before the initial-state branch in onRootViewInflated.
     */
    private void showQueryState() {
        setVisible(mQueryContent, true);
        setVisible(mSuccessContent, false);
        setVisible(mFailedContent, false);
        setVisible(mQueryBottom, true);
        setVisible(mSuccessBottom, false);
        setVisible(mFailedBottom, false);
        if (mPageTitle != null) {
            mPageTitle.setText("查询结果");
        }
    }

    /**
     * Cancels any posted retry first so a delayed query does not run after success.
     */
    private void showSuccessState() {
        clearRetry();
        setVisible(mQueryContent, false);
        setVisible(mSuccessContent, true);
        setVisible(mFailedContent, false);
        setVisible(mQueryBottom, false);
        setVisible(mSuccessBottom, true);
        setVisible(mFailedBottom, false);
        if (mPageTitle != null) {
            mPageTitle.setText("认证结果");
        }
        if (mSuccessLevel != null) {
            // Shows level three only when the user info reports 3; missing user info or any other
            // level shows level two.
            int level = mUserInfo == null ? 2 : mUserInfo.getCheckRealNameLevel();
            mSuccessLevel.setText(getLevelText(level));
        }
        if (mSuccessChannel != null) {
            mSuccessChannel.setText(getChannelText(mAuthType));
        }
        if (mSuccessTime != null) {
            // The time shown is when this panel is displayed, not a server timestamp.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
            mSuccessTime.setText(format.format(new Date()));
        }
    }

    /**
     * Stops polling, records a failing result for the notification, then lays out the retry row
     * from the remaining count.
     */
    private void showFailedState() {
        clearRetry();
        saveScanFaceResult(false);
        setVisible(mQueryContent, false);
        setVisible(mSuccessContent, false);
        setVisible(mFailedContent, true);
        setVisible(mQueryBottom, false);
        setVisible(mSuccessBottom, false);
        setVisible(mFailedBottom, true);
        if (mPageTitle != null) {
            mPageTitle.setText("认证结果");
        }
        updateFailedRemainState();
    }

    /**
     * Requests a new scan URL and flow id for the given channel. It refuses when the user is
     * missing, a request is already out, or the local daily count has reached 5, and dims the
     * failed-panel buttons while waiting. On success it counts the attempt, stores the pending
     * flow and replaces this fragment with ScanFaceWebFragment loading the URL with the return URI
     * appended; a failed request re-enables the buttons and shows a toast.
     */
    private void getScanFaceUrl(int authType) {
        if (mUserInfo == null || mUserInfo.getUserdata() == null) {
            showToast("用户信息异常，请重新登录");
            return;
        }
        if (mRequestingScanUrl) {
            return;
        }
        if (!canStartScanFaceToday()) {
            showToast("今日人脸识别次数已达上限，请明天再试");
            return;
        }
        mRequestingScanUrl = true;
        updateFailedButtonState(false);
        String parameter = new QGParameter(mActivity)
                .addParameter("authType", String.valueOf(authType))
                .addParameter("uid", mUserInfo.getUserdata().getUid())
                .create();
        HttpRequest<String> httpRequest = new HttpRequest<String>() {
            @Override
            public void onSuccess(String data) {
                ScanFaceInfo info = parseScanFaceInfo(data);
                if (TextUtils.isEmpty(info.authUrl)) {
                    onGetScanFaceUrlFailed("获取人脸识别链接失败");
                    return;
                }
                if (TextUtils.isEmpty(info.flowId)) {
                    onGetScanFaceUrlFailed("获取人脸识别流水号失败");
                    return;
                }
                // The daily counter rises only after a usable URL and flow id arrived, so failed
                // requests cost no attempt.
                recordScanFaceCount();
                savePendingScanFace(mActivity, info.flowId, authType);
                QGFragmentManager.getInstance(mActivity).replaceCurrent(
                        ScanFaceWebFragment.newInstance(info.flowId, authType, appendCallbackUrl(info.authUrl, info.flowId, authType)));
            }

            @Override
            public void onFailed(int statusCode, String msg) {
                onGetScanFaceUrlFailed(msg);
            }
        }
                .addParameter(parameter)
                .post()
                .setUrl(Constant.HOST + "/v1/auth/getScanFaceUrl");
        DataManager.getInstance().requestHttp(httpRequest);
    }

    /**
     * An empty message falls back to the generic link-failure text.
     */
    private void onGetScanFaceUrlFailed(String msg) {
        mRequestingScanUrl = false;
        updateFailedButtonState(true);
        showToast(TextUtils.isEmpty(msg) ? "获取人脸识别链接失败" : msg);
    }

    private boolean canStartScanFaceToday() {
        return getTodayScanFaceCount() < MAX_DAILY_FACE_COUNT;
    }

    /**
     * Full means getRemainCount is zero.
     */
    private boolean isFaceCountFull() {
        return getRemainCount() <= 0;
    }

    /**
     * A known server count wins, clamped to zero; otherwise the local count is used, e.g. 2 scans
     * today gives 5 - 2 = 3, and 7 gives 0 rather than -2.
     */
    private int getRemainCount() {
        if (mRemainCount >= 0) {
            return Math.max(0, mRemainCount);
        }
        return Math.max(0, MAX_DAILY_FACE_COUNT - getTodayScanFaceCount());
    }

    /**
     * Read, add one, write back; a stored value that is not a number counts as 0, so the counter
     * restarts at 1.
     */
    private void recordScanFaceCount() {
        int count = getTodayScanFaceCount() + 1;
        QGSdkUtils.saveString(mActivity, getTodayScanFaceCountKey(), String.valueOf(count));
    }

    /**
     * An absent or non-numeric stored value reads as 0.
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
     * The key joins the prefix, the uid (or unknown without user data), an underscore and the
     * yyyyMMdd day, so each user gets a separate count and the count resets when the day changes.
     */
    private String getTodayScanFaceCountKey() {
        String uid = mUserInfo == null || mUserInfo.getUserdata() == null
                ? "unknown"
                : mUserInfo.getUserdata().getUid();
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
        return FACE_COUNT_KEY_PREFIX + uid + "_" + format.format(new Date());
    }

    /**
     * Used on entering a result state so no queued query runs afterwards.
     */
    private void clearRetry() {
        if (mRoot != null) {
            mRoot.removeCallbacks(mRetryRunnable);
        }
        mRetryPending = false;
    }

    private void updateQueryCount() {
        if (mQueryCountView != null) {
            mQueryCountView.setText("第 " + mQueryCount + " 次查询中");
        }
    }

    /**
     * Only AUTH_TYPE_WECHAT selects the second channel name; every other type reads as the first.
     */
    private void updateChannelText() {
        String channel = mAuthType == AUTH_TYPE_WECHAT ? "微信" : "支付宝";
        if (mChannelStatusText != null) {
            mChannelStatusText.setText("已完成" + channel + "人脸识别");
        }
        if (mStepJumpText != null) {
            mStepJumpText.setText("已在" + channel + "完成人脸识别");
        }
    }

    /**
     * When full: shows the limit label, hides the count and the change-channel button, and turns
     * retry into a disabled button with weight 1 and no margin; this branch returns before
     * updateFailedButtonState, so retry stays disabled. Otherwise it restores the count and change
     * button and gives retry weight 2 with a dp_7 left margin.
     */
    private void updateFailedRemainState() {
        if (isFaceCountFull()) {
            if (mFailedTimesLabel != null) {
                mFailedTimesLabel.setText("⚠ 今日认证次数已满");
                mFailedTimesLabel.setTextColor(0xFFDC2626);
                mFailedTimesLabel.setGravity(Gravity.CENTER);
            }
            if (mFailedTimes != null) {
                mFailedTimes.setVisibility(View.GONE);
            }
            if (mFailedChangeChannel != null) {
                mFailedChangeChannel.setVisibility(View.GONE);
            }
            if (mFailedRetry != null) {
                mFailedRetry.setText("请明日再试");
                mFailedRetry.setEnabled(false);
                // Alpha stays at 1 so the disabled background drawable shows at full strength,
                // unlike the 0.6 used while a request runs.
                mFailedRetry.setAlpha(1f);
                mFailedRetry.setBackgroundResource(getResId("R.drawable.nut_auth_failed_disabled_btn_bg"));
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        0,
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        1f);
                params.leftMargin = 0;
                mFailedRetry.setLayoutParams(params);
            }
            return;
        }

        if (mFailedTimesLabel != null) {
            mFailedTimesLabel.setText("今日剩余尝试");
            mFailedTimesLabel.setTextColor(0xFF334155);
            mFailedTimesLabel.setGravity(Gravity.CENTER_VERTICAL);
        }
        if (mFailedTimes != null) {
            mFailedTimes.setVisibility(View.VISIBLE);
            mFailedTimes.setText(getRemainCountText());
        }
        if (mFailedChangeChannel != null) {
            mFailedChangeChannel.setVisibility(View.VISIBLE);
        }
        if (mFailedRetry != null) {
            mFailedRetry.setText("重新识别");
            mFailedRetry.setBackgroundResource(getResId("R.drawable.nut_realname_submit_bg"));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    0,
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    2f);
            params.leftMargin = getResources().getDimensionPixelSize(getResId("R.dimen.dp_7"));
            mFailedRetry.setLayoutParams(params);
        }
        updateFailedButtonState(true);
    }

    /**
     * Used both for the normal enabled state and to dim the buttons to 0.6 while getScanFaceUrl
     * waits.
     */
    private void updateFailedButtonState(boolean enabled) {
        if (mFailedChangeChannel != null) {
            mFailedChangeChannel.setEnabled(enabled);
            mFailedChangeChannel.setAlpha(enabled ? 1f : 0.6f);
        }
        if (mFailedRetry != null) {
            mFailedRetry.setEnabled(enabled);
            mFailedRetry.setAlpha(enabled ? 1f : 0.6f);
        }
    }

    private String getRemainCountText() {
        return getRemainCount() + " 次";
    }

    private String getLevelText(int currentLevel) {
        if (currentLevel == 3) {
            return "三级 · 已认证";
        }
        return "二级 · 已认证";
    }

    /**
     * Only AUTH_TYPE_ALIPAY gets the first channel label; any other type gets the second.
     */
    private String getChannelText(int authType) {
        return authType == AUTH_TYPE_ALIPAY ? "支付宝人脸识别" : "微信人脸识别";
    }

    /**
     * Returns the channel type that is not mAuthType; any value other than AUTH_TYPE_WECHAT maps
     * to AUTH_TYPE_WECHAT.
     */
    private int getOtherAuthType() {
        return mAuthType == AUTH_TYPE_WECHAT ? AUTH_TYPE_ALIPAY : AUTH_TYPE_WECHAT;
    }

    /**
     * Uses GONE rather than INVISIBLE, so hidden panels take no space.
     */
    private void setVisible(View view, boolean visible) {
        if (view != null) {
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Prefers message, msg or reason inside data, then on the root; an empty or unparsable body
     * returns the fallback.
     */
    private String getScanFaceMessage(String rawData, String fallback) {
        try {
            JSONObject object = new JSONObject(rawData);
            JSONObject data = object.optJSONObject("data");
            if (data != null) {
                String message = firstNonEmpty(data, "message", "msg", "reason");
                if (!TextUtils.isEmpty(message)) {
                    return message;
                }
            }
            String message = firstNonEmpty(object, "message", "msg", "reason");
            if (!TextUtils.isEmpty(message)) {
                return message;
            }
        } catch (Exception ignored) {
        }
        return fallback;
    }

    /**
     * Removes the posted retry so no query starts after the view is gone.
     */
    @Override
    public void onDestroyView() {
        if (mRoot != null) {
            mRoot.removeCallbacks(mRetryRunnable);
        }
        mRetryPending = false;
        super.onDestroyView();
    }

    /**
     * A back press sends the one-time notification like cancel, without calling forceBack here.
     */
    @Override
    public void onBackInvoke() {
        notifyResultOrClosedIfNeeded();
    }

    /**
     * Sets the flag before checking allowClose, so an instance without allowClose also marks
     * itself notified. With allowClose it sends the recorded result, passing -1 as remaining count
     * on success and getRemainCount on failure, or the closed notice when no result was reached.
     */
    private void notifyResultOrClosedIfNeeded() {
        if (mResultNotified) {
            return;
        }
        mResultNotified = true;
        if (!mAllowClose) {
            return;
        }
        if (mHasScanFaceResult) {
            ScanFaceWebFragment.notifyScanFaceResult(
                    mLastScanFaceSuccess,
                    mFlowId,
                    mAuthType,
                    mLastScanFaceSuccess ? -1 : getRemainCount());
        } else {
            ScanFaceWebFragment.notifyScanFaceClosed();
        }
    }

    /**
     * Runs only with allowClose. The activity is captured first so the delayed runnable uses it
     * even if mActivity changes. After 120 ms on mRoot, or at once without a root, it starts
     * GameSliderBarActivityV2 with showGift set to cpl unless one already exists, choosing side
     * animations in landscape and bottom ones otherwise.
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
                int orientation = activity.getResources().getConfiguration().orientation;
                if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    activity.overridePendingTransition(
                            QGSdkUtils.getResId(activity, "R.anim.slide_bar_in"),
                            QGSdkUtils.getResId(activity, "R.anim.slide_bar_out"));
                } else {
                    activity.overridePendingTransition(
                            QGSdkUtils.getResId(activity, "R.anim.slide_bar_in_bottom"),
                            QGSdkUtils.getResId(activity, "R.anim.slide_bar_out_bottom"));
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
     * A body that does not start with { after trimming is taken as the URL itself, leaving flowId
     * empty, which getScanFaceUrl then rejects. JSON is read from data when present, else from the
     * root; a parse error returns the empty info.
     */
    private ScanFaceInfo parseScanFaceInfo(String data) {
        ScanFaceInfo info = new ScanFaceInfo();
        if (TextUtils.isEmpty(data)) {
            return info;
        }
        String trimData = data.trim();
        if (!trimData.startsWith("{")) {
            info.authUrl = trimData;
            return info;
        }
        try {
            JSONObject object = new JSONObject(trimData);
            JSONObject realData = object.optJSONObject("data");
            if (realData != null) {
                fillScanFaceInfo(info, realData);
            } else {
                fillScanFaceInfo(info, object);
            }
        } catch (Exception ignored) {
        }
        return info;
    }

    private void fillScanFaceInfo(ScanFaceInfo info, JSONObject json) {
        info.flowId = json.optString("flowId");
        info.authUrl = getUrlFromJson(json);
    }

    /**
     * Returns the first non-empty value in the listed key order, or an empty string.
     */
    private String getUrlFromJson(JSONObject json) {
        String[] keys = new String[]{"authUrl", "originalUrl", "url", "scanFaceUrl", "faceUrl", "redirectUrl", "link"};
        for (String key : keys) {
            String value = json.optString(key);
            if (!TextUtils.isEmpty(value)) {
                return value;
            }
        }
        return "";
    }

    /**
     * Skips empty values and the text null in any case; returns an empty string when no key
     * qualifies.
     */
    private String firstNonEmpty(JSONObject json, String... keys) {
        for (String key : keys) {
            String value = json.optString(key);
            if (!TextUtils.isEmpty(value) && !"null".equalsIgnoreCase(value)) {
                return value;
            }
        }
        return "";
    }

    /**
     * Defaults to empty strings so callers can test with TextUtils.isEmpty without null checks.
     */
    private static class ScanFaceInfo {
        String flowId = "";
        String authUrl = "";
    }
}
