/*
 * Runs the start page of face verification. It shows the user's masked real name and ID number,
 * lets the user pick a WeChat or Alipay channel, and asks the server how many scans remain today.
 * On start it posts for a scan URL, parses the reply, counts the attempt locally per uid and day,
 * and replaces itself with a web page for the scan. The user info read in onRootViewInflated must
 * be present before getRemainTime or getScanFaceUrl can send anything. mRequesting and
 * mRemainScanFaceNum gate the start button across the asynchronous callbacks.
 */
package com.valrevia.fragment.auth;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valrevia.constant.Constant;
import com.valrevia.entity.QGUserInfo;
import com.valrevia.manager.DataManager;
import com.valrevia.manager.QGFragmentManager;
import com.valrevia.net.HttpRequest;
import com.valrevia.net.QGParameter;
import com.valrevia.utils.QGSdkUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves two entry modes: the plain mode takes a name and ID from its arguments, and the slider
 * mode allows back navigation and closes itself through the scan web page.
 */
public class FaceRecognitionFragment extends AuthBaseFragment {

    private static final String TAG = "FaceRecognitionFragment";
    private static final String ARG_REAL_NAME = "realName";
    private static final String ARG_PEOPLE_ID = "peopleId";
    private static final String ARG_FROM_SLIDER_FACE_AUTH = "fromSliderFaceAuth";
    private static final int AUTH_TYPE_ALIPAY = 1;
    private static final int AUTH_TYPE_WECHAT = 2;
    /**
     * Joined with the uid and a yyyyMMdd day string, so the local attempt count starts again from
     * zero each calendar day.
     */
    private static final String FACE_COUNT_KEY_PREFIX = "nut_scan_face_count_";
    //每日人脸识别次数上限
    private static final int MAX_DAILY_FACE_COUNT = 5;

    private QGUserInfo userInfo;
    private String mRealName = "";
    private String mPeopleId = "";
    /**
     * Maps to the auth type sent on start: true gives AUTH_TYPE_WECHAT (2), false gives
     * AUTH_TYPE_ALIPAY (1).
     */
    private boolean mWechatSelected = true;
    /**
     * Set before the URL request is posted. It is cleared only on failure or an empty URL, because
     * on success this page is replaced.
     */
    private boolean mRequesting = false;
    /**
     * A value of -1 means the server count is not known yet, so canStartScanFaceToday falls back
     * to the locally stored count.
     */
    private int mRemainScanFaceNum = -1;
    private boolean mFromSliderFaceAuth = false;

    private LinearLayout mWechatChannel;
    private LinearLayout mAlipayChannel;
    private Button mStartButton;
    private TextView mSkipView;
    private View mSkipDashView;
    private View mBackView;
    private TextView mUserNameView;
    private TextView mUserIdView;
    private TextView mRemainCountView;
    private LinearLayout mLimitPanel;

    /**
     * Both values only feed the masked display; getDisplayRealName and getDisplayPeopleId use them
     * ahead of the stored user info.
     */
    public static FaceRecognitionFragment newInstance(String realName, String peopleId) {
        FaceRecognitionFragment fragment = new FaceRecognitionFragment();
        Bundle bundle = new Bundle();
        bundle.putString(ARG_REAL_NAME, realName);
        bundle.putString(ARG_PEOPLE_ID, peopleId);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Gives no name or ID, so the display falls back to the user info, and the skip and back
     * actions close the page instead of exiting.
     */
    public static FaceRecognitionFragment newSliderFaceAuthInstance() {
        FaceRecognitionFragment fragment = new FaceRecognitionFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean(ARG_FROM_SLIDER_FACE_AUTH, true);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected String getTitle() {
        return "";
    }

    @Override
    protected String getRootName() {
        return "R.layout.nut_face_recognition_fragment_new";
    }

    @Override
    protected boolean isRootMatchParent() {
        return true;
    }

    @Override
    protected void onRootViewInflated(View rootView) {
        // Every request and the daily count key depend on this object. When it or its user data is
        // missing, both requests stop with a toast.
        userInfo = (QGUserInfo) DataManager.getInstance().getData("userInfo");
        Bundle args = getArguments();
        if (args != null) {
            mRealName = args.getString(ARG_REAL_NAME, "");
            mPeopleId = args.getString(ARG_PEOPLE_ID, "");
            mFromSliderFaceAuth = args.getBoolean(ARG_FROM_SLIDER_FACE_AUTH, false);
        }
        // Back navigation is allowed only in slider mode. onBackInvoke sets the same value again.
        mIsSupportBack = mFromSliderFaceAuth;
        mWechatChannel = (LinearLayout) findView("R.id.nut_face_wechat_channel");
        mAlipayChannel = (LinearLayout) findView("R.id.nut_face_alipay_channel");
        mStartButton = (Button) findView("R.id.nut_face_start");
        mSkipView = (TextView) findView("R.id.nut_face_skip");
        mSkipDashView = findView("R.id.nut_face_skip_dash");
        mBackView = findView("R.id.nut_face_back");
        mUserNameView = (TextView) findView("R.id.tv_user_name");
        mUserIdView = (TextView) findView("R.id.tv_user_id");
        mRemainCountView = (TextView) findView("R.id.nut_face_remain_count");
        mLimitPanel = (LinearLayout) findView("R.id.nut_scan_face_web_failed_times_panel");

        if (mWechatChannel != null) {
            mWechatChannel.setOnClickListener(listener);
        }
        if (mAlipayChannel != null) {
            mAlipayChannel.setOnClickListener(listener);
        }
        if (mStartButton != null) {
            mStartButton.setOnClickListener(listener);
        }
        if (mSkipView != null) {
            mSkipView.setOnClickListener(listener);
        }
        if (mBackView != null) {
            mBackView.setOnClickListener(listener);
        }
        // Runs after all views are looked up. getRemainTime disables the start button until the
        // server answers, and WeChat is then preselected.
        applySliderFaceAuthUi();
        getRemainTime();
        updateUserInfo();

        // 默认选中微信渠道
        setChannelSelected(true);
    }

    @Override
    public void onClicks(int viewId) {
        // Ids are resolved by resource name on each click and compared with the clicked view's id.
        if (viewId == getResId("R.id.nut_face_wechat_channel")) {
            setChannelSelected(true);
        } else if (viewId == getResId("R.id.nut_face_alipay_channel")) {
            setChannelSelected(false);
        } else if (viewId == getResId("R.id.nut_face_start")) {
            getScanFaceUrl(mWechatSelected ? AUTH_TYPE_WECHAT : AUTH_TYPE_ALIPAY);
        } else if (viewId == getResId("R.id.nut_face_skip")) {
            if (mFromSliderFaceAuth) {
                closeSliderFaceAuthPage();
            } else if (mActivity != null) {
                // Outside slider mode, skip ends the whole process when an activity is attached.
                System.exit(0);
            }
        } else if (viewId == getResId("R.id.nut_face_back")) {
            // Back does nothing outside slider mode, where the back view is hidden anyway.
            if (mFromSliderFaceAuth) {
                closeSliderFaceAuthPage();
            }
        }
    }

    /**
     * 设置渠道选中状态
     */
    private void setChannelSelected(boolean isWechat) {
        // Stored before the view check, so the start button still uses the chosen channel when a
        // channel view is missing.
        mWechatSelected = isWechat;
        if (mWechatChannel == null || mAlipayChannel == null) {
            return;
        }
        mWechatChannel.setBackgroundResource(getResId(isWechat ? "R.drawable.nut_face_channel_selected_bg" : "R.drawable.nut_face_channel_default_bg"));
        mAlipayChannel.setBackgroundResource(getResId(isWechat ? "R.drawable.nut_face_channel_default_bg" : "R.drawable.nut_face_channel_selected_bg"));
    }

    /**
     * Counts of zero or less, including the -1 given when "num" is absent, show the limit panel
     * and disable start. For example, 3 shows the remaining-count text with 3 and enables the
     * button.
     */
    private void applyRemainCount(int remainCount) {
        mRemainScanFaceNum = remainCount;
        if (remainCount <= 0) {
            if (mRemainCountView != null) {
                mRemainCountView.setVisibility(View.GONE);
            }
            if (mLimitPanel != null) {
                mLimitPanel.setVisibility(View.VISIBLE);
            }
            updateStartButtonState(false);
            return;
        }

        if (mLimitPanel != null) {
            mLimitPanel.setVisibility(View.GONE);
        }
        if (mRemainCountView != null) {
            mRemainCountView.setVisibility(View.VISIBLE);
            mRemainCountView.setText("今日剩余认证次数：" + remainCount + " 次");
        }
        updateStartButtonState(true);
    }

    /**
     * Skip is always shown, with a shorter label in slider mode. The back view is hidden in both
     * modes, and the title bar only in slider mode.
     */
    private void applySliderFaceAuthUi() {
        if (mSkipView != null) {
            mSkipView.setVisibility(View.VISIBLE);
            mSkipView.setText(mFromSliderFaceAuth ? "暂不认证" : "暂不认证(无法进入游戏)");
        }
        if (mSkipDashView != null) {
            mSkipDashView.setVisibility(View.VISIBLE);
        }
        if (mBackView != null) {
            mBackView.setVisibility(View.GONE);
        }
        if (mTitleBar != null && mFromSliderFaceAuth) {
            mTitleBar.setVisibility(View.GONE);
        }
    }

    /**
     * A server count of zero or more decides the result, so 0 gives false. When it is -1, a local
     * count of 4 gives true and a local count of 5 gives false.
     */
    private boolean canStartScanFaceToday() {
        if (mRemainScanFaceNum >= 0) {
            return mRemainScanFaceNum > 0;
        }
        return getTodayScanFaceCount() < MAX_DAILY_FACE_COUNT;
    }

    /**
     * The web page is told about the close before this page is forced off the stack.
     */
    private void closeSliderFaceAuthPage() {
        ScanFaceWebFragment.notifyScanFaceClosed();
        forceBack();
    }

    /**
     * 获取人脸识别链接
     */
    private void getScanFaceUrl(final int authType) {
        Log.e(TAG, "getScanFaceUrl start authType=" + authType);
        // The guards run in order: missing user, request already in flight, then the daily limit.
        // Only after all three pass is the flag set and the button disabled, so a second tap is
        // ignored.
        if (userInfo == null || userInfo.getUserdata() == null) {
            Log.e(TAG, "getScanFaceUrl blocked: userInfo is empty");
            showToast("用户信息异常，请重新登录");
            return;
        }
        if (mRequesting) {
            Log.e(TAG, "getScanFaceUrl blocked: requesting");
            return;
        }
        if (!canStartScanFaceToday()) {
            Log.e(TAG, "getScanFaceUrl blocked: daily count limit, todayCount=" + getTodayScanFaceCount());
            showToast("今日人脸识别次数已达上限，请明天再试");
            return;
        }
        mRequesting = true;
        updateStartButtonState(false);

        String params = new QGParameter(mActivity)
                .addParameter("authType", String.valueOf(authType))
                .addParameter("uid", this.userInfo.getUserdata().getUid())
                .create();
        HttpRequest<String> request = new HttpRequest<String>() {
            @Override
            public void onSuccess(final String bean) {
                Log.e(TAG, "getScanFaceUrl response=" + bean);
                // The callback may arrive off the main thread. If the fragment has been detached
                // by the time it runs, the result is dropped.
                runOnUiThreadIfNeeded(new Runnable() {
                    @Override
                    public void run() {
                        if (!isFragmentUsable()) {
                            return;
                        }
                        ScanFaceInfo scanFaceInfo = parseScanFaceInfo(bean);
                        // getWebUrl prefers directFaceUrl and otherwise uses authUrl.
                        final String url = scanFaceInfo.getWebUrl();
                        Log.e(TAG, "parsed scan face info flowId=" + scanFaceInfo.flowId
                                + ", authUrl=" + scanFaceInfo.authUrl
                                + ", directFaceUrl=" + scanFaceInfo.directFaceUrl
                                + ", webUrl=" + url);
                        if (TextUtils.isEmpty(url)) {
                            mRequesting = false;
                            updateStartButtonState(true);
                            showToast("获取人脸识别链接失败");
                            return;
                        }
                        // An empty flowId still opens the page, but with no pending record and no
                        // callback parameters.
                        if (TextUtils.isEmpty(scanFaceInfo.flowId)) {
                            Log.e(TAG, "scan face flowId is empty, open web page for debug. url=" + scanFaceInfo.authUrl);
                        }
                        // The local attempt is counted only once a usable URL exists, just before
                        // this page is replaced.
                        recordScanFaceCount();
                        openScanFaceUrl(url, scanFaceInfo.flowId, authType);
                    }
                });
            }

            @Override
            public void onFailed(int id, final String message) {
                Log.e(TAG, "getScanFaceUrl failed id=" + id + ", message=" + message);
                runOnUiThreadIfNeeded(new Runnable() {
                    @Override
                    public void run() {
                        if (!isFragmentUsable()) {
                            return;
                        }
                        // Resetting the in-flight flag and the button here lets the user retry
                        // after a failed request.
                        mRequesting = false;
                        updateStartButtonState(true);
                        showToast(message);
                    }
                });
            }
        }.addParameter(params).post().setUrl(Constant.HOST + "/v1/auth/getScanFaceUrl");
        DataManager.getInstance().requestHttp(request);
    }

    /**
     * Fetches the server's remaining count. On a parse error the button is re-enabled and
     * mRemainScanFaceNum stays -1, so the local count decides.
     */
    private void getRemainTime() {
        if (userInfo == null || userInfo.getUserdata() == null) {
            showToast("用户信息异常，请重新登录");
            return;
        }
        updateStartButtonState(false);
        String params = new QGParameter(mActivity)
                .addParameter("uid", userInfo.getUserdata().getUid())
                .create();
        HttpRequest<String> request = new HttpRequest<String>() {
            @Override
            public void onSuccess(final String bean) {
                Log.e(TAG, "getScanFaceUrl response=" + bean);
                runOnUiThreadIfNeeded(new Runnable() {
                    @Override
                    public void run() {
                        if (!isFragmentUsable()) {
                            return;
                        }
                        int remainCount = -1;
                        try {
                            JSONObject jsonObject = new JSONObject(bean);
                            // A missing or non-integer "num" yields -1, which applyRemainCount
                            // treats as no scans left.
                            remainCount = jsonObject.optInt("num", -1);
                            applyRemainCount(remainCount);
                        } catch (JSONException e) {
                            Log.e(TAG, "parse remain count failed: " + e.getMessage());
                            updateStartButtonState(true);
                        }
                    }
                });
            }

            @Override
            public void onFailed(int id, final String message) {
                Log.e(TAG, "getScanFaceUrl failed id=" + id + ", message=" + message);
                runOnUiThreadIfNeeded(new Runnable() {
                    @Override
                    public void run() {
                        if (!isFragmentUsable()) {
                            return;
                        }
                        updateStartButtonState(true);
                        showToast(message);
                    }
                });
            }
        }.addParameter(params).post().setUrl(Constant.HOST + "/v1/auth/getRemainScanFaceNum");
        DataManager.getInstance().requestHttp(request);
    }

    /**
     * With a flowId, the pending scan is saved and callback parameters are appended to the URL.
     * replaceCurrent then swaps this page for the web page, passing the slider flag along.
     */
    private void openScanFaceUrl(String url, String flowId, int authType) {
        Log.e(TAG, "openScanFaceUrl url=" + url + ", flowId=" + flowId + ", authType=" + authType);
        if (!TextUtils.isEmpty(flowId)) {
            CheckResultFragment.savePendingScanFace(mActivity, flowId, authType);
        }
        String openUrl = !TextUtils.isEmpty(flowId)
                ? CheckResultFragment.appendCallbackUrl(url, flowId, authType)
                : url;
        QGFragmentManager.getInstance(mActivity).replaceCurrent(
                ScanFaceWebFragment.newInstance(flowId, authType, openUrl, mFromSliderFaceAuth));
    }

    /**
     * An empty reply gives all-empty fields. Plain text that does not start with "{" becomes
     * authUrl as it is. JSON is read from its "data" object when one exists, otherwise from the
     * top level. A parse error returns empty fields, which leads to the failure toast.
     */
    private ScanFaceInfo parseScanFaceInfo(String response) {
        ScanFaceInfo scanFaceInfo = new ScanFaceInfo();
        if (TextUtils.isEmpty(response)) {
            return scanFaceInfo;
        }
        String trimmed = response.trim();
        if (!trimmed.startsWith("{")) {
            scanFaceInfo.authUrl = trimmed;
            return scanFaceInfo;
        }
        try {
            JSONObject jsonObject = new JSONObject(trimmed);
            JSONObject dataJson = jsonObject.optJSONObject("data");
            if (dataJson != null) {
                fillScanFaceInfo(scanFaceInfo, dataJson);
            } else {
                fillScanFaceInfo(scanFaceInfo, jsonObject);
            }
        } catch (Exception ignored) {
            return scanFaceInfo;
        }
        return scanFaceInfo;
    }

    private void fillScanFaceInfo(ScanFaceInfo scanFaceInfo, JSONObject jsonObject) {
        // optString gives "" for absent keys, so the fields never become null here.
        scanFaceInfo.flowId = jsonObject.optString("flowId");
        scanFaceInfo.authUrl = getUrlFromJson(jsonObject);
        scanFaceInfo.directFaceUrl = jsonObject.optString("directFaceUrl");
    }

    /**
     * Keys are tried in this order and the first non-empty value wins. If both "url" and "link"
     * are present, "url" is used.
     */
    private String getUrlFromJson(JSONObject jsonObject) {
        String[] keys = new String[]{"authUrl", "originalUrl", "url", "scanFaceUrl", "faceUrl", "redirectUrl", "link"};
        for (String key : keys) {
            String value = jsonObject.optString(key);
            if (!TextUtils.isEmpty(value)) {
                return value;
            }
        }
        return "";
    }

    /**
     * Reads, increments and writes back the stored string. For example, a stored "2" becomes "3".
     */
    private void recordScanFaceCount() {
        int count = getTodayScanFaceCount() + 1;
        QGSdkUtils.saveString(mActivity, getTodayScanFaceCountKey(), String.valueOf(count));
    }

    /**
     * A missing or non-numeric stored value counts as 0.
     */
    private int getTodayScanFaceCount() {
        String value = QGSdkUtils.getString(mActivity, getTodayScanFaceCountKey());
        if (TextUtils.isEmpty(value)) {
            return 0;
        }
        try {
            return Integer.valueOf(value);
        } catch (Exception ignored) {
            return 0;
        }
    }

    private String getTodayScanFaceCountKey() {
        // Without user data, attempts are counted under the uid "unknown".
        String uid = userInfo != null && userInfo.getUserdata() != null ? userInfo.getUserdata().getUid() : "unknown";
        // The day comes from the device clock and default time zone, so the count rolls over at
        // local midnight.
        String today = new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(new Date());
        return FACE_COUNT_KEY_PREFIX + uid + "_" + today;
    }

    /**
     * Works only from the local count, floored at 0 by Math.max. For example, a count of 7 gives
     * 0, which hides the count text, shows the limit panel and disables start.
     */
    private void updateRemainCount() {
        if (mRemainCountView == null) {
            return;
        }
        int remain = Math.max(0, MAX_DAILY_FACE_COUNT - getTodayScanFaceCount());
        if (remain > 0) {
            mRemainCountView.setText("今日剩余认证次数：" + remain + " 次");
        } else if (remain == 0) {
            mRemainCountView.setVisibility(View.GONE);
            mLimitPanel.setVisibility(View.VISIBLE);
            mStartButton.setEnabled(false);
        }
    }

    /**
     * Values from the arguments take precedence over the stored user info, and both are masked
     * before display.
     */
    private void updateUserInfo() {
        if (mUserNameView != null) {
            mUserNameView.setText(maskName(getDisplayRealName()));
        }
        if (mUserIdView != null) {
            mUserIdView.setText(maskIdCard(getDisplayPeopleId()));
        }
    }

    private void updateStartButtonState(boolean enabled) {
        if (mStartButton == null) {
            return;
        }
        mStartButton.setEnabled(enabled);
        // A disabled button is also dimmed to 60% opacity as a visual cue.
        mStartButton.setAlpha(enabled ? 1.0f : 0.6f);
    }

    /**
     * Checked in every network callback before touching views, since the page may be gone when the
     * reply arrives.
     */
    private boolean isFragmentUsable() {
        return isAdded() && getActivity() != null && mActivity != null && !mActivity.isFinishing() && !mActivity.isDestroyed();
    }

    private String getDisplayRealName() {
        if (!TextUtils.isEmpty(mRealName)) {
            return mRealName;
        }
        return userInfo == null ? "" : userInfo.getTrueName();
    }

    private String getDisplayPeopleId() {
        if (!TextUtils.isEmpty(mPeopleId)) {
            return mPeopleId;
        }
        return userInfo == null ? "" : userInfo.getIdCard();
    }

    /**
     * Holds the parsed reply. All fields default to "", so callers test emptiness instead of null.
     */
    private static class ScanFaceInfo {
        String flowId = "";
        String authUrl = "";
        String directFaceUrl = "";

        String getWebUrl() {
            return TextUtils.isEmpty(directFaceUrl) ? authUrl : directFaceUrl;
        }
    }

    /**
     * A name already containing "*" is returned unchanged. A one-character name gets one star
     * added. Longer names keep the first character and star the rest, so a three-character name
     * becomes its first character plus "**".
     */
    private String maskName(String name) {
        if (TextUtils.isEmpty(name)) {
            return "--";
        }
        String value = name.trim();
        if (value.contains("*")) {
            return value;
        }
        int length = value.length();
        if (length <= 1) {
            return value + "*";
        }
        StringBuilder builder = new StringBuilder();
        builder.append(value.charAt(0));
        for (int i = 1; i < value.length(); i++) {
            builder.append("*");
        }
        return builder.toString();
    }

    /**
     * Up to 6 characters are shown unmasked. From 7 to 10 characters, the first 3 and last 2 are
     * kept around "****". Longer values keep the first 6 and last 2 around eight stars, so an
     * 18-character ID shows as 16 characters.
     */
    private String maskIdCard(String idCard) {
        if (TextUtils.isEmpty(idCard)) {
            return "--";
        }
        String value = idCard.trim();
        if (value.length() <= 6) {
            return value;
        }
        if (value.length() <= 10) {
            return value.substring(0, 3) + "****" + value.substring(value.length() - 2);
        }
        return value.substring(0, 6) + "********" + value.substring(value.length() - 2);
    }

    @Override
    public void onBackInvoke() {
        // Restores the back permission from the mode each time back is invoked.
        mIsSupportBack = mFromSliderFaceAuth;
    }
}
