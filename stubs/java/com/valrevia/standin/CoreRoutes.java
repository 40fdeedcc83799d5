/*
 * Stand-in (part of the stand-in server, see StandInServer) for the SDK service's core endpoints:
 * /v1/system/init (the product's settings), /v1/productStatus (the product's kill switch) and
 * /v1/user/getDeviceBindAccount. Answers use the SDK's envelope {"result":..,"id":..,"message":..,"data":..}.
 * The server knows the products in PRODUCTS (the app's shipped product_code is one); a product's status
 * (0 running, 2 stop charge, 3 off shelf, 4 stop register) is server state, set through setProductStatus;
 * so is the accelerator's speedConfig the init answer carries (set through setSpeedConfig; by default an
 * empty token and engine "cocos2dx", which asks for no accelerator), and so are its red pack and marquee switches
 * rpDialogSwitch / rpScrollSwitch ("0" on, "1" off by default; set through setRpSwitches), and its trial rewards
 * per game server (set through setTrialReward; LoginRoutes' /v1/auth/setGameRoleInfo answers with them).
 */
package com.valrevia.standin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class CoreRoutes {

    /** productCode -> productId of the products this server serves. */
    public static final Map<String, String> PRODUCTS = new ConcurrentHashMap<>(Map.of("mtj64", "1064"));
    private static final Map<String, Integer> status = new ConcurrentHashMap<>();
    private static final Map<String, Long> statusSince = new ConcurrentHashMap<>();
    private static final Map<String, JSONObject> speedConfigs = new ConcurrentHashMap<>();
    private static final Map<String, String[]> rpSwitches = new ConcurrentHashMap<>();
    /** productCode/serverId -> the trial reward's showNotification. */
    static final Map<String, JSONObject> TRIAL_REWARDS = new ConcurrentHashMap<>();
    /** Device ids that have an account bound to them. */
    public static final Set<String> BOUND_DEVICES = ConcurrentHashMap.newKeySet();

    private CoreRoutes() {
    }

    /** Sets the product's status from now on (0 running, 2 stop charge, 3 off shelf, 4 stop register). */
    public static void setProductStatus(String productCode, int value) {
        status.put(productCode, value);
        statusSince.put(productCode, System.currentTimeMillis() / 1000);
    }

    /** Sets the speedConfig (token, engineName, engineCode, mode, ratio, lib, packages) the product's init answers with; null: the default. */
    public static void setSpeedConfig(String productCode, JSONObject speedConfig) {
        speedConfigs.compute(productCode, (k, v) -> speedConfig);
    }

    /** Sets the product's red pack (rpDialogSwitch) and marquee (rpScrollSwitch) switches: "0" on, "1" off. */
    public static void setRpSwitches(String productCode, String rpDialogSwitch, String rpScrollSwitch) {
        rpSwitches.put(productCode, new String[]{rpDialogSwitch, rpScrollSwitch});
    }

    /**
     * Sets the trial reward the product offers the roles of a game server, as the role upload's showNotification
     * (title, description, ok, duration, type: 0 the gift page at url, else a face check first); null: none.
     */
    public static void setTrialReward(String productCode, String serverId, JSONObject showNotification) {
        TRIAL_REWARDS.compute(productCode + "/" + serverId, (k, v) -> showNotification);
    }

    public static void register() {
        StandInServer.route("/v1/system/init", CoreRoutes::init);
        StandInServer.route("/v1/productStatus", CoreRoutes::productStatus);
        StandInServer.route("/v1/user/getDeviceBindAccount", CoreRoutes::deviceBindAccount);
    }

    static StandInServer.Response ok(Object data) {
        JSONObject o = new JSONObject();
        o.put("result", true);
        o.put("id", 0);
        o.put("message", "");
        o.put("data", data);
        return StandInServer.Response.json(o.toJSONString());
    }

    static StandInServer.Response refuse(int id, String message) {
        JSONObject o = new JSONObject();
        o.put("result", false);
        o.put("id", id);
        o.put("message", message);
        return StandInServer.Response.json(o.toJSONString());
    }

    private static StandInServer.Response init(StandInServer.Request req) {
        String productCode = req.param("productCode");
        String productId = PRODUCTS.get(productCode);
        if (productId == null) {
            return refuse(10001, "产品不存在: " + productCode);
        }
        if (req.param("channelCode").isEmpty()) {
            return refuse(10002, "渠道号为空");
        }
        JSONObject config = new JSONObject();
        config.put("banshuSwitch", 0);
        String[] rp = rpSwitches.getOrDefault(productCode, new String[]{"1", "1"});
        config.put("rpDialogSwitch", rp[0]);
        config.put("rpScrollSwitch", rp[1]);
        config.put("isShowFloat", "1");
        config.put("useservicecenter", "1");
        config.put("serviceinfo", StandInServer.BASE + "/service?product=" + productCode);
        config.put("idverifyTipTit", "根据国家规定，游戏用户需进行实名认证");
        JSONArray payTypes = new JSONArray();
        for (int id : new int[]{2, 173}) {
            JSONObject rebate = new JSONObject();
            rebate.put("rate", "1");
            JSONObject payType = new JSONObject();
            payType.put("paytypeid", id);
            payType.put("rebate", rebate);
            payTypes.add(payType);
        }
        JSONObject theme = new JSONObject();
        theme.put("theme", "1CC8F0");
        JSONObject speed = speedConfigs.get(productCode);
        if (speed == null) {
            speed = new JSONObject();
            speed.put("token", "");
            speed.put("engineName", "cocos2dx");
        }
        JSONObject data = new JSONObject();
        data.put("productId", productId);
        data.put("gameId", req.param("gameId"));
        data.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        data.put("productconfig", config);
        data.put("paytypes", payTypes);
        data.put("appAuthInfo", theme);
        data.put("speedConfig", speed);
        data.put("notice", LoginRoutes.notice);
        data.put("updateType", UtilsRoutes.gameBoxUpdateType);
        data.put("gameBoxDownloadUrl", StandInServer.BASE + "/download/gamebox.apk");
        return ok(data);
    }

    private static StandInServer.Response productStatus(StandInServer.Request req) {
        String productCode = req.param("productCode");
        if (!PRODUCTS.containsKey(productCode)) {
            return refuse(10001, "产品不存在: " + productCode);
        }
        int value = status.getOrDefault(productCode, 0);
        String since = String.valueOf(statusSince.getOrDefault(productCode, System.currentTimeMillis() / 1000));
        JSONObject info = new JSONObject();
        info.put("status", String.valueOf(value));
        info.put("productId", PRODUCTS.get(productCode));
        info.put("stopRegisterTime", since);
        info.put("stopChargeTime", since);
        info.put("outageTime", since);
        info.put("stopChargeType", "1");
        JSONObject data = new JSONObject();
        data.put("status", value);
        data.put("whiteStatus", false);
        data.put("appLink", StandInServer.BASE + "/app?product=" + productCode);
        data.put("info", info);
        return ok(data);
    }

    private static StandInServer.Response deviceBindAccount(StandInServer.Request req) {
        if (!BOUND_DEVICES.contains(req.param("deviceId"))) {
            return refuse(20001, "该设备未绑定账号");
        }
        JSONObject data = new JSONObject();
        data.put("deviceId", req.param("deviceId"));
        return ok(data);
    }
}
