/*
 * Stand-in (part of the stand-in server, see StandInServer) for the SDK service's crash-report endpoint
 * /v1/system/crashReport. It keeps every report it gets: a Java crash comes as a form (its fields in
 * REPORTS as sent); a native dump comes as multipart with an Idempotency-Key header, kept once per key in
 * NATIVE_DUMPS (its parts by name, the file part's content under "dumpFile"). Answers use the SDK's envelope.
 */
package com.valrevia.standin;

import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class CrashRoutes {

    /** Java crash reports, one map of fields per report, in arrival order. */
    public static final List<Map<String, String>> REPORTS = new CopyOnWriteArrayList<>();
    /** Native dumps by Idempotency-Key: part name -> value. */
    public static final Map<String, Map<String, String>> NATIVE_DUMPS = new ConcurrentHashMap<>();

    private CrashRoutes() {
    }

    public static void register() {
        StandInServer.route("/v1/system/crashReport", req -> {
            String type = req.headers.getOrDefault("content-type", "");
            if (type.startsWith("multipart/form-data")) {
                String key = req.headers.get("idempotency-key");
                if (key == null || key.isEmpty()) return error(400, "no Idempotency-Key");
                NATIVE_DUMPS.putIfAbsent(key, parts(req.body, type.substring(type.indexOf("boundary=") + 9)));
            } else {
                if (req.param("crashName").isEmpty()) return error(400, "no crashName");
                REPORTS.add(new HashMap<>(req.params));
            }
            JSONObject o = new JSONObject();
            o.put("result", true);
            o.put("id", 0);
            o.put("message", "ok");
            o.put("data", "");
            return StandInServer.Response.json(o.toJSONString());
        });
    }

    private static StandInServer.Response error(int id, String message) {
        JSONObject o = new JSONObject();
        o.put("result", false);
        o.put("id", id);
        o.put("message", message);
        return StandInServer.Response.json(o.toJSONString());
    }

    /** The parts of a multipart body: name -> content. */
    private static Map<String, String> parts(String body, String boundary) {
        Map<String, String> parts = new HashMap<>();
        for (String part : body.split("--" + boundary)) {
            int head = part.indexOf("\r\n\r\n");
            int name = part.indexOf("name=\"");
            if (head < 0 || name < 0 || name > head) continue;
            String value = part.substring(head + 4);
            parts.put(part.substring(name + 6, part.indexOf('"', name + 6)),
                    value.endsWith("\r\n") ? value.substring(0, value.length() - 2) : value);
        }
        return parts;
    }
}
