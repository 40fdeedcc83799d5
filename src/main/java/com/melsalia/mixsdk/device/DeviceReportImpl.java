/*
 * Sends a signed device report to the device URL after the SDK reports a successful init. The
 * constructor stores a media code in preferences and registers a JoySDK listener; on result code
 * 1, that listener looks up the OAID through the mdid SDK, unless an earlier lookup already ran.
 * Both paths end in a message to a main-looper handler, which starts a background thread to build
 * the signed parameters and post them. When a lookup has to run, the report goes out after a fixed
 * delay, whether or not the OAID has arrived by then.
 */
package com.melsalia.mixsdk.device;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;
import com.melsalia.mixsdk.JoySDK;
import com.melsalia.mixsdk.listener.IDeviceReport;
import com.melsalia.mixsdk.listener.IJoySDKListener;
import com.melsalia.mixsdk.utils.EncryptUtils;
import com.melsalia.mixsdk.utils.JoyHttpUtils;
import com.melsalia.mixsdk.utils.LogUtil;
import com.melsalia.mixsdk.utils.PreferenceUtils;
import com.melsalia.mixsdk.verify.JoyToken;

import java.util.HashMap;

public class DeviceReportImpl implements IDeviceReport {

    /**
     * Delay in milliseconds (3 seconds) that the OAID lookup gets before the report is sent.
     */
    private static final int TIMEOUT = 3 * 1000;

    private Handler handler;

    public DeviceReportImpl(Activity activity) {
        // The handler only schedules the report. The HTTP post runs on a new thread so it does not
        // block the main thread.
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            HashMap<String, String> params = new HashMap<String, String>();
                            // The timestamp is in whole seconds, so 1700000123456 ms becomes
                            // "1700000123".
                            String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
                            String appID = String.valueOf(JoySDK.getInstance().getAppID());
                            String channelID = String.valueOf(JoySDK.getInstance().getCurrChannel());
                            String subChannelID = String.valueOf(JoySDK.getInstance().getCurrChannelSub());
                            // The signature is the MD5 of appID, channelID, subChannelID and
                            // timestamp joined in that order, followed by the sign key.
                            String signature = EncryptUtils.md5(appID + channelID + subChannelID + timestamp + "YOUR_SIGN_KEY");
                            params.put("appID", appID);
                            params.put("channelID", channelID);
                            params.put("subChannelID", subChannelID);
                            params.put("timestamp", timestamp);
                            params.put("signature", signature);
                            params.put("commonData", JoySDK.getInstance().getCommonInfo());
                            new JoyHttpUtils().httpPostByConnect(DeviceUtils.getDeviceUrl(), params);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }.start();
            }
        };

        // This runs before the listener is registered, so the media code is stored before any
        // report can be triggered.
        handleMediaCode();

        JoySDK.getInstance().setSDKListener(new IJoySDKListener() {
            @Override
            public void onResult(int code, String msg) {
                if (code == 1) {
                    initOaid();
                }
            }

            @Override
            public void onAuthResult(JoyToken pToken) {
            }

            @Override
            public void onLogout() {
            }

            @Override
            public void onSwitchAccount(String result) {
            }
        });

    }


    /**
     * A stored media code is never replaced. Otherwise the value comes from DeviceUtils, then from
     * the SDK param, then from the default, and the result is saved.
     */
    private void handleMediaCode() {
        String mediaCode = PreferenceUtils.instance().getMediaCode();
        if (!TextUtils.isEmpty(mediaCode))
            return;

        mediaCode = DeviceUtils.getMediaCodeFromSDK();
        if (TextUtils.isEmpty(mediaCode)) {
            // 取不到时从 SDK 参数中读取 key 为 mediaCode 的值
            mediaCode = JoySDK.getInstance().getSDKParams().getString("mediaCode");
        }
        // 默认为 200000
        mediaCode = TextUtils.isEmpty(mediaCode) ? "200000" : mediaCode;
        PreferenceUtils.instance().setMediaCode(mediaCode);
    }

    /**
     * If no earlier lookup ran, the delayed message is queued before InitSdk is called, so the
     * report is still sent after TIMEOUT if InitSdk throws or never calls back.
     */
    private void initOaid() {
        if (DeviceUtils.hadGetOaid()) {
            handler.sendEmptyMessage(0);
        } else {
            handler.sendEmptyMessageDelayed(0, TIMEOUT);
            try {
                MdidSdkHelper.InitSdk(JoySDK.getInstance().getContext(), true, new IIdentifierListener() {
                    @Override
                    public void OnSupport(boolean isSupport, IdSupplier idSupplier) {
                        // This runs whether or not an OAID is supplied; the OAID is saved only
                        // when it is non-empty.
                        DeviceUtils.setGetOaid();
                        if (idSupplier != null && !TextUtils.isEmpty(idSupplier.getOAID())) {
                            LogUtil.d(DeviceReportImpl.class.getSimpleName(), "initOaid", "oaid: " + idSupplier.getOAID());
                            PreferenceUtils.instance().setOaid(idSupplier.getOAID());
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean isSupportMethod(String methodName) {
        return true;
    }

}
