/*
 * init posts gameId to the init endpoint. On success it keeps InitData and the timestamp, copies
 * product id, update type, game-box URL and theme into Constant, and may start the game-box
 * install. It then hands the notice to NoticeFragment.onInit and calls NutSdk's InitCallback. On
 * failure it logs and reports the error. getDeviceBindAccountResult passes the server's answer
 * straight to its callback. showCustomService reads the page from the kept "initData", so before a
 * successful init it falls back to QGSdkUtils.openServiceInfo.
 */
package com.valrevia.manager;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tencent.mm.opensdk.modelbiz.WXOpenCustomerServiceChat;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.valrevia.NutSdk;
import com.valrevia.QGConfig;
import com.valrevia.toast.Toaster;
import com.valrevia.callback.InitCallback;
import com.valrevia.callback.QGCallBack;
import com.valrevia.constant.Constant;
import com.valrevia.entity.InitData;
import com.valrevia.fragment.notice.NoticeFragment;
import com.valrevia.net.HttpRequest;
import com.valrevia.net.QGParameter;
import com.valrevia.utils.GameBoxInstallUtil;
import com.valrevia.utils.QGSdkUtils;

/** The SDK's init call and the other questions about the product/device asked before login. */
public class NutInitManager {
    private static NutInitManager instance;

    public static synchronized NutInitManager getInstance() {
        if (instance == null) {
            instance = new NutInitManager();
        }
        return instance;
    }

    /**
     * POST /v1/system/init: keeps the answer as "initData" (and the server time as "timestamp") and
     * reports to NutSdk's InitCallback.
     */
    public void init(Activity activity, String gameId) {
        HttpRequest<String> request = new HttpRequest<String>() {
            @Override
            public void onSuccess(String result) {
                JSONObject data = JSON.parseObject(result);
                DataManager.getInstance().putData("initData", data.toJavaObject(InitData.class));
                DataManager.getInstance().putData("timestamp", data.getString("timestamp"));
                Constant.PRODUCT_ID = data.getString("productId");
                // getIntValue gives 0 when the field is missing, and 0 means no game-box install
                // below.
                Constant.UPDATETYPE = data.getIntValue("updateType");
                Constant.GAMEBOX_DOWNLOADURL = data.getString("gameBoxDownloadUrl");
                // the accelerator (AlphaAsst) asks its speed server as this product and channel, in the product's theme
                Constant.alphaAppKey = Constant.PRODUCT_CODE;
                Constant.alphaChannelCode = Constant.CHANNEL_ID;
                Constant.themeString = data.getJSONObject("appAuthInfo").getString("theme");
                // Any non-zero update type starts handleInstallGameBox.
                if (Constant.UPDATETYPE != 0) {
                    GameBoxInstallUtil.handleInstallGameBox(activity);
                }
                // The notice flags are set before the game hears of success, so they are ready
                // when the game goes on. onInit itself skips a null notice.
                NoticeFragment.onInit(activity, data.getJSONObject("notice"));
                // The callback is read when the answer arrives, not when init was called.
                InitCallback callback = NutSdk.getInstance().getInitCallback();
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onFailed(int errorCode, String error) {
                Log.e("quickgame", "init failed: " + errorCode + " " + error);
                InitCallback callback = NutSdk.getInstance().getInitCallback();
                if (callback != null) {
                    callback.onFailed(error);
                }
            }
        };
        // Only gameId is added here, on top of what QGParameter builds.
        request.addParameter(new QGParameter(activity).addParameter("gameId", gameId).create())
                .post()
                .setUrl(Constant.HOST + "/v1/system/init");
        // No key is given, so DataManager keeps nothing; onSuccess above stores the parts itself.
        DataManager.getInstance().requestHttp(request);
    }

    /** POST /v1/user/getDeviceBindAccount: success when an account is bound to this device. */
    public void getDeviceBindAccountResult(Activity activity, final QGCallBack callBack) {
        HttpRequest<String> request = new HttpRequest<String>() {
            @Override
            public void onSuccess(String result) {
                // callBack is used without a null check, so callers must pass one.
                callBack.onSuccess();
            }

            @Override
            public void onFailed(int errorCode, String error) {
                callBack.onFailed(error);
            }
        };
        // No fields are added beyond what QGParameter builds.
        request.addParameter(new QGParameter(activity).create())
                .post()
                .setUrl(Constant.HOST + "/v1/user/getDeviceBindAccount");
        DataManager.getInstance().requestHttp(request);
    }

    /**
     * The IM customer service: the WeChat customer-service chat of the page that init named
     * (productconfig.serviceinfo, its corpId in the query); without WeChat the code's message, and when
     * WeChat can't open the chat the page itself.
     */
    public void showCustomService(Activity activity) {
        // Without the WeChat package, only the toast is shown and nothing is sent.
        if (!QGSdkUtils.checkApkExist(activity, "com.tencent.mm")) {
            Toaster.showShort("请先安装微信");
            return;
        }
        InitData initData = (InitData) DataManager.getInstance().getData("initData");
        // Missing init data or config gives an empty url.
        String url = initData == null || initData.getProductconfig() == null ? "" : initData.getProductconfig().getServiceinfo();
        // corpId is null for an empty url or when the query has no corpId.
        String corpId = TextUtils.isEmpty(url) ? null : Uri.parse(url).getQueryParameter("corpId");
        // Reuses the shared IWXAPI when one exists; otherwise a new one is created and registered
        // with the configured app id.
        IWXAPI api = ThirdManager.getInstance().getIWXAPI();
        if (api == null) {
            api = WXAPIFactory.createWXAPI(activity, QGConfig.getWXAppId(), false);
            api.registerApp(QGConfig.getWXAppId());
        }
        WXOpenCustomerServiceChat.Req req = new WXOpenCustomerServiceChat.Req();
        req.corpId = corpId;
        req.url = url;
        // The || short-circuits, so sendReq is not tried when corpId is empty. Either that case or
        // a false from sendReq opens the page through openServiceInfo.
        if (TextUtils.isEmpty(corpId) || !api.sendReq(req)) {
            QGSdkUtils.openServiceInfo(activity);
        }
    }
}
