/*
 * Stand-in routes of the game's own server (the platform core's WebApiImpl: login check, order, recharge check;
 * CommonData's address is http://127.0.0.1:18731/fc:8001, channel 15, coreId 1 as assets/4iconfig.properties and
 * assets/joy_sdk_params.properties set them) and of JoySDK's device-report endpoint.
 * The game server answers URL-encoded JSON {code (0 = ok), message, data}; values that WebApiImpl URL-encodes
 * itself arrive encoded once more and are decoded here. Orders stay UNPAID; only test code may mark one paid.
 * A login passes only with a user id and token of a session the SDK service's login stand-in (LoginRoutes) holds.
 */
package com.valrevia.standin;

import com.valrevia.standin.StandInServer.Request;
import com.valrevia.standin.StandInServer.Response;

import org.json.JSONObject;

import java.math.BigDecimal;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public final class GameRoutes {

    public static final String PREFIX = "/fc:8001";
    public static final String CHANNEL = "15";
    public static final String CORE_ID = "1";
    public static final String DEVICE_REPORT = "/joy/device/report";
    private static final String SIGN_KEY = "YOUR_SIGN_KEY";

    private static final Map<String, String> users = new ConcurrentHashMap<>();
    private static final Map<String, Map<String, String>> orders = new ConcurrentHashMap<>();
    private static final Map<String, Map<String, String>> lastRequests = new ConcurrentHashMap<>();
    private static final List<Map<String, String>> deviceReports = new ArrayList<>();
    private static final AtomicInteger nextId = new AtomicInteger(1000);

    public static void register() {
        StandInServer.route(PREFIX + "/" + CHANNEL + "/login", GameRoutes::login);
        StandInServer.route(PREFIX + "/" + CHANNEL + "/order", GameRoutes::order);
        StandInServer.route(PREFIX + "/" + CHANNEL + "/recharge/" + CORE_ID, GameRoutes::recharge);
        StandInServer.route(DEVICE_REPORT, GameRoutes::deviceReport);
    }

    /** The parameters of the last request to the path (after the server's own form decoding). */
    public static Map<String, String> lastRequest(String path) {
        return lastRequests.get(path);
    }

    public static synchronized List<Map<String, String>> deviceReports() {
        return new ArrayList<>(deviceReports);
    }

    /** The order of this game order number (null: none). */
    public static Map<String, String> orderOf(String gameOrderNO) {
        for (Map<String, String> order : orders.values()) {
            if (gameOrderNO.equals(order.get("gameOrderNO"))) return order;
        }
        return null;
    }

    private static String dec(String v) {
        return URLDecoder.decode(v, StandardCharsets.UTF_8);
    }

    private static Response answer(int code, String message, JSONObject data) throws Exception {
        JSONObject json = new JSONObject();
        json.put("code", code);
        json.put("message", message);
        if (data != null) json.put("data", data);
        return Response.text(URLEncoder.encode(json.toString(), StandardCharsets.UTF_8));
    }

    private static Response login(Request r) throws Exception {
        lastRequests.put(r.path, r.params);
        String sdkUserId = r.param("sdkUserId");
        String token = dec(r.param("sdkAccessToken"));
        if (sdkUserId.isEmpty() || token.isEmpty()) return answer(1001, "sdkUserId and token required", null);
        if (!LoginRoutes.hasSession(sdkUserId, token)) return answer(1003, "token invalid", null);
        if (!CHANNEL.equals(r.param("channelId"))) return answer(1002, "channel mismatch", null);
        String userId = users.computeIfAbsent(sdkUserId, k -> String.valueOf(nextId.incrementAndGet()));
        JSONObject data = new JSONObject();
        data.put("userId", userId);
        data.put("sdkUserId", sdkUserId);
        data.put("appId", r.param("sdkAppId"));
        return answer(0, "ok", data);
    }

    private static Response order(Request r) throws Exception {
        lastRequests.put(r.path, r.params);
        String sdkUserId = r.param("sdkUserId");
        if (sdkUserId.isEmpty() || !users.containsKey(sdkUserId)) return answer(2001, "not logged in", null);
        BigDecimal price = new BigDecimal(r.param("price"));
        BigDecimal amount = new BigDecimal(r.param("amount"));
        BigDecimal num = new BigDecimal(r.param("productNum"));
        if (price.signum() <= 0 || amount.compareTo(price.multiply(num)) != 0) return answer(2002, "bad amount", null);
        String orderNo = "GO" + nextId.incrementAndGet();
        Map<String, String> order = new ConcurrentHashMap<>();
        order.put("orderNo", orderNo);
        order.put("gameOrderNO", dec(r.param("gameOrderNO")));
        order.put("productId", dec(r.param("productId")));
        order.put("amount", amount.toPlainString());
        order.put("sdkUserId", sdkUserId);
        order.put("status", "UNPAID");
        orders.put(orderNo, order);
        return answer(0, "ok", new JSONObject(order));
    }

    private static Response recharge(Request r) throws Exception {
        lastRequests.put(r.path, r.params);
        Map<String, String> order = orders.get(dec(r.param("orderNo")));
        if (order == null) return answer(3001, "no such order", null);
        if (!"PAID".equals(order.get("status"))) return answer(3002, "order not paid", null);
        return answer(0, "ok", new JSONObject(order));
    }

    private static Response deviceReport(Request r) throws Exception {
        String sign = md5(r.param("appID") + r.param("channelID") + r.param("subChannelID") + r.param("timestamp")
                + SIGN_KEY);
        if (!sign.equals(r.param("signature"))) return Response.json("{\"code\":1,\"msg\":\"bad signature\"}");
        synchronized (GameRoutes.class) {
            deviceReports.add(r.params);
        }
        return Response.json("{\"code\":0,\"msg\":\"ok\"}");
    }

    private static String md5(String s) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
