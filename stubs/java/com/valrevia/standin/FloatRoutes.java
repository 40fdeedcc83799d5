/*
 * Stand-in routes of the float area: marking gifts of the gift list float and the user-center H5 page.
 * Not the real service: the marks live in memory for the life of the process.
 */
package com.valrevia.standin;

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
        // The user center as a plain page: who is signed in and which page was asked for.
        StandInServer.route("/v1/h5/userCenter", req -> StandInServer.Response.html(
                "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>用户中心</title></head><body>"
                        + "<h1>用户中心</h1><p id=\"uid\">" + esc(req.param("uid")) + "</p>"
                        + "<p id=\"page\">" + esc(req.param("showGift").isEmpty() ? req.param("action") : req.param("showGift")) + "</p>"
                        + "<p id=\"msg\"></p><script>function callJsFunc(m){document.getElementById('msg').textContent="
                        + "JSON.stringify(m);}</script></body></html>"));
    }

    /** Whether the user's gift is marked now. */
    public static boolean isMarked(String uid, String code) {
        Set<String> marks = MARKS.get(uid);
        return marks != null && marks.contains(code);
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
