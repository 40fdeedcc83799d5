/*
 * Shows the screen after a failed face-recognition attempt, with a retry button, a button that
 * switches to the other of two auth types, and the number of attempts left today. Switching posts
 * the auth type and user id to the getScanFaceUrl endpoint. The reply is parsed into a flow id and
 * a URL. Only when both are present is the daily counter incremented, the pending scan saved
 * through CheckResultFragment and the screen replaced by ScanFaceWebFragment. The daily counter is
 * a stored string keyed by user id and local date and allows up to five starts per day, while a
 * request flag and disabled buttons stop overlapping requests.
 */
package com.valrevia.fragment.auth;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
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

import org.json.JSONObject;

public class AuthFailedFragment extends AuthBaseFragment {

    private static final String ARG_AUTH_TYPE = "authType";
    private static final String ARG_REMAIN_COUNT = "remainCount";
    /**
     * getTodayScanFaceCountKey joins this prefix with the user id and the local date, so the
     * counter starts over each calendar day and is kept separately for each user.
     */
    private static final String FACE_COUNT_KEY_PREFIX = "nut_scan_face_count_";
    private static final int MAX_DAILY_FACE_COUNT = 5;

    private static final int AUTH_TYPE_ALIPAY = 1;
    private static final int AUTH_TYPE_WECHAT = 2;

    /**
     * Stays type 2 when the fragment was created without arguments.
     */
    private int mAuthType = AUTH_TYPE_WECHAT;
    /**
     * -1 means no count was passed in, so getRemainCountText works the value out from the stored
     * daily counter instead.
     */
    private int mRemainCount = -1;
    private Button mChangeChannel;
    private Button mRetry;
    private QGUserInfo userInfo;
    /**
     * Set before a request is sent and cleared only by onGetScanFaceUrlFailed. On success the
     * fragment is replaced instead, so taps while a request is pending are ignored.
     */
    private boolean mRequesting = false;

    @Override
    protected String getRootName() {
        return "R.layout.nut_auth_failed_fragment";
    }

    @Override
    protected boolean isRootMatchParent() {
        return true;
    }

    @Override
    protected String getTitle() {
        return "";
    }

    @Override
    protected void onRootViewInflated(View root) {
        Bundle bundle = getArguments();
        if (bundle != null) {
            mAuthType = bundle.getInt(ARG_AUTH_TYPE, AUTH_TYPE_WECHAT);
            mRemainCount = bundle.getInt(ARG_REMAIN_COUNT, -1);
        }

        // Read once here. getScanFaceUrl refuses to send a request when this or its user data is
        // null, and in that case the counter key uses the uid "unknown".
        userInfo = (QGUserInfo) DataManager.getInstance().getData("userInfo");
        mChangeChannel = (Button) findView("R.id.nut_auth_failed_change_channel");
        mRetry = (Button) findView("R.id.nut_auth_failed_retry");
        TextView tvTimesCount = (TextView) findView("R.id.nut_auth_failed_times_count");

        if (mChangeChannel != null) {
            mChangeChannel.setOnClickListener(listener);
        }
        if (mRetry != null) {
            mRetry.setOnClickListener(listener);
        }
        if (tvTimesCount != null) {
            tvTimesCount.setText(getRemainCountText());
        }
    }

    private String getRemainCountText() {
        if (mRemainCount >= 0) {
            return mRemainCount + " 次";
        }
        // Example: with 3 starts recorded today this shows "2 次". The max keeps the value at 0 if
        // the stored count is above five.
        return Math.max(0, MAX_DAILY_FACE_COUNT - getTodayScanFaceCount()) + " 次";
    }

    private int getOtherAuthType() {
        // Type 2 maps to 1, and every other value, including 1, maps to 2.
        return mAuthType == AUTH_TYPE_WECHAT ? AUTH_TYPE_ALIPAY : AUTH_TYPE_WECHAT;
    }

    @Override
    public void onClicks(int id) {
        if (mChangeChannel != null && id == mChangeChannel.getId()) {
            getScanFaceUrl(getOtherAuthType());
        } else if (mRetry != null && id == mRetry.getId()) {
            // Retry goes straight back to the recognition screen without checking the daily limit;
            // only the channel-switch path checks it.
            QGFragmentManager.getInstance(mActivity).replaceCurrent(new FaceRecognitionFragment());
        }
    }

    private void getScanFaceUrl(int authType) {
        if (userInfo == null || userInfo.getUserdata() == null) {
            showToast("用户信息异常，请重新登录");
            return;
        }
        if (mRequesting) {
            return;
        }
        if (!canStartScanFaceToday()) {
            showToast("今日人脸识别次数已达上限，请明天再试");
            return;
        }
        // Both buttons are disabled before sending and are re-enabled only in
        // onGetScanFaceUrlFailed.
        mRequesting = true;
        updateButtonState(false);

        String params = new QGParameter(mActivity)
                .addParameter("authType", String.valueOf(authType))
                .addParameter("uid", userInfo.getUserdata().getUid())
                .create();

        HttpRequest<String> request = new HttpRequest<String>() {
            @Override
            public void onSuccess(String result) {
                ScanFaceInfo info = parseScanFaceInfo(result);
                // A non-JSON reply yields a URL but no flow id, so it fails the flow id check
                // below.
                if (TextUtils.isEmpty(info.authUrl)) {
                    onGetScanFaceUrlFailed("获取人脸识别链接失败");
                    return;
                }
                if (TextUtils.isEmpty(info.flowId)) {
                    onGetScanFaceUrlFailed("获取人脸识别流水号失败");
                    return;
                }
                // The count is recorded only after both fields are valid, so failed or malformed
                // replies do not use up a daily attempt. The pending scan is stored before the web
                // page is shown.
                recordScanFaceCount();
                CheckResultFragment.savePendingScanFace(mActivity, info.flowId, authType);
                QGFragmentManager.getInstance(mActivity).replaceCurrent(ScanFaceWebFragment.newInstance(
                        info.flowId,
                        authType,
                        CheckResultFragment.appendCallbackUrl(info.authUrl, info.flowId, authType)
                ));
            }

            @Override
            public void onFailed(int code, String errorMsg) {
                onGetScanFaceUrlFailed(errorMsg);
            }
        }.addParameter(params).post().setUrl(Constant.HOST + "/v1/auth/getScanFaceUrl");

        DataManager.getInstance().requestHttp(request);
    }

    /**
     * Empty input returns both fields empty. Text not starting with "{" is taken whole as the URL.
     * A JSON object is read from its "data" child when present, otherwise from the top level, and
     * a parse error leaves both fields empty.
     */
    private ScanFaceInfo parseScanFaceInfo(String result) {
        ScanFaceInfo info = new ScanFaceInfo();
        if (TextUtils.isEmpty(result)) {
            return info;
        }
        String text = result.trim();
        if (!text.startsWith("{")) {
            info.authUrl = text;
            return info;
        }
        try {
            JSONObject jsonObject = new JSONObject(text);
            JSONObject dataObject = jsonObject.optJSONObject("data");
            if (dataObject != null) {
                fillScanFaceInfo(info, dataObject);
            } else {
                fillScanFaceInfo(info, jsonObject);
            }
        } catch (Exception ignored) {
        }
        return info;
    }

    private void fillScanFaceInfo(ScanFaceInfo info, JSONObject object) {
        info.flowId = object.optString("flowId");
        info.authUrl = getUrlFromJson(object);
    }

    /**
     * Returns the value of the first key in this order that is non-empty; for example, an object
     * with both "url" and "link" yields "url". If none is set, the result is an empty string.
     */
    private String getUrlFromJson(JSONObject object) {
        String[] keys = new String[]{
                "authUrl",
                "originalUrl",
                "url",
                "scanFaceUrl",
                "faceUrl",
                "redirectUrl",
                "link"
        };
        for (String key : keys) {
            String value = object.optString(key);
            if (!TextUtils.isEmpty(value)) {
                return value;
            }
        }
        return "";
    }

    private boolean canStartScanFaceToday() {
        return getTodayScanFaceCount() < MAX_DAILY_FACE_COUNT;
    }

    private int getTodayScanFaceCount() {
        // A missing, empty or non-numeric stored value counts as zero starts.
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

    private void recordScanFaceCount() {
        // Adds one to today's stored value; for example, "2" becomes "3".
        int count = getTodayScanFaceCount() + 1;
        QGSdkUtils.saveString(mActivity, getTodayScanFaceCountKey(), String.valueOf(count));
    }

    private String getTodayScanFaceCountKey() {
        String uid = "unknown";
        if (userInfo != null && userInfo.getUserdata() != null) {
            uid = userInfo.getUserdata().getUid();
        }
        // SimpleDateFormat uses the device's default time zone, so the key changes at local
        // midnight. The key has the form prefix + uid + "_" + yyyyMMdd.
        String date = new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(new Date());
        return FACE_COUNT_KEY_PREFIX + uid + "_" + date;
    }

    private void onGetScanFaceUrlFailed(String message) {
        mRequesting = false;
        updateButtonState(true);
        // A null or empty error message falls back to the generic failure text.
        showToast(TextUtils.isEmpty(message) ? "获取人脸识别链接失败" : message);
    }

    private void updateButtonState(boolean enabled) {
        if (mChangeChannel != null) {
            mChangeChannel.setEnabled(enabled);
            // Disabled buttons are dimmed to 60% opacity.
            mChangeChannel.setAlpha(enabled ? 1f : 0.6f);
        }
        if (mRetry != null) {
            mRetry.setEnabled(enabled);
            mRetry.setAlpha(enabled ? 1f : 0.6f);
        }
    }

    private static class ScanFaceInfo {
        String flowId = "";
        String authUrl = "";
    }

    public static AuthFailedFragment newInstance(int authType) {
        // Passing -1 makes the screen work out the remaining count from the stored counter.
        return newInstance(authType, -1);
    }

    public static AuthFailedFragment newInstance(int authType, int remainCount) {
        AuthFailedFragment fragment = new AuthFailedFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(ARG_AUTH_TYPE, authType);
        bundle.putInt(ARG_REMAIN_COUNT, remainCount);
        fragment.setArguments(bundle);
        return fragment;
    }
}
