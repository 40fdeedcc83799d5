/*
 * Stand-in routes of the float area: marking gifts of the gift list float and the user-center H5 page
 * (its entries call the SDK's window.NutUserCenter).
 * Not the real service: the marks live in memory for the life of the process.
 */
package com.valrevia.standin;

import com.alibaba.fastjson.JSONObject;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class FloatRoutes {

    /** Marked gift codes per uid. */
    private static final Map<String, Set<String>> MARKS = new ConcurrentHashMap<>();

    public static void register() {
        // Toggles the mark of one gift of the user; the gift list float sends codeId, the other floats gift_code.
        StandInServer.route("/v1/user/changeGiftStatus", req -> {
            String uid = req.param("uid");
            String code = req.param("codeId").isEmpty() ? req.param("gift_code") : req.param("codeId");
            if (uid.isEmpty()) {
                return StandInServer.Response.json("{\"result\":false,\"id\":401,\"message\":\"not logged in\"}");
            }
            if (code.isEmpty()) {
                return StandInServer.Response.json("{\"result\":false,\"id\":400,\"message\":\"no gift given\"}");
            }
            Set<String> marks = MARKS.computeIfAbsent(uid, k -> ConcurrentHashMap.newKeySet());
            boolean marked = marks.add(code) || !marks.remove(code);
            return StandInServer.Response.json("{\"result\":true,\"id\":0,\"message\":\"ok\",\"data\":{\"code\":\""
                    + esc(code) + "\",\"status\":" + (marked ? 1 : 0) + "}}");
        });
        // The user center as a plain page: who is signed in, which page was asked for and the entries of the
        // account's screens (modify password with its phone, real name, bind, its play-time limit, the accelerator).
        StandInServer.route("/v1/h5/userCenter", req -> StandInServer.Response.html(
                "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>用户中心</title></head><body>"
                        + "<h1>用户中心</h1><p id=\"uid\">" + esc(req.param("uid")) + "</p>"
                        + "<p id=\"page\">" + esc(req.param("showGift").isEmpty() ? req.param("action") : req.param("showGift")) + "</p>"
                        + entries(LoginRoutes.accountOfUid(req.param("uid")))
                        + "<p id=\"msg\"></p><script>function callJsFunc(m){document.getElementById('msg').textContent="
                        + "JSON.stringify(m);}</script></body></html>"));
    }

    /** Whether the user's gift is marked now. */
    public static boolean isMarked(String uid, String code) {
        Set<String> marks = MARKS.get(uid);
        return marks != null && marks.contains(code);
    }

    /** The buttons that open the account's screens in the SDK (none for an unknown account). */
    private static String entries(LoginRoutes.Account a) {
        if (a == null) {
            return "";
        }
        int age = AuthRoutes.realNameAge(a);
        String limit = age < 0 ? "您尚未完成实名认证，请先完成实名认证"
                : age > 0 && age < 18 ? "根据防沉迷规定，您今日的游戏时间已用完" : "您已完成实名认证，游戏时间不受限制";
        return open("修改密码", "slider_modify_password", "extra", a.phone) + open("实名认证", "slider_cert")
                + open("绑定手机", "slider_bind") + open("防沉迷", "slider_limit", "message", limit)
                + "<button onclick=\"NutUserCenter.speedUp()\">加速</button>";
    }

    /** A button calling NutUserCenter.open with the screen's extras (from, then key/value pairs). */
    private static String open(String label, String from, String... extras) {
        JSONObject o = new JSONObject(true);
        o.put("from", from);
        for (int i = 0; i < extras.length; i += 2) {
            o.put(extras[i], extras[i + 1]);
        }
        return "<button onclick=\"NutUserCenter.open('" + esc(o.toJSONString()) + "')\">" + label + "</button>";
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
