/*
 * Stand-in (part of the stand-in server, see StandInServer) for the downloads of the utils area: the hot-fix
 * patch and the game-box APK are plain files the server serves under /download/<name>. Which files exist is
 * server state: put(name, bytes) publishes one; a name never put answers 404. The init answer (CoreRoutes) names
 * gamebox.apk and gameBoxUpdateType (0 none, 1 the SDK downloads and installs it, 2 the browser opens the URL).
 */
package com.valrevia.standin;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class UtilsRoutes {

    /** How the init answer tells the SDK to offer the game box (server state). */
    public static volatile int gameBoxUpdateType;

    private static final Map<String, byte[]> FILES = new ConcurrentHashMap<>();

    private UtilsRoutes() {
    }

    public static void register() {
    }

    /** Publishes a file at BASE + "/download/" + name and returns that URL. */
    public static String put(String name, byte[] data) {
        FILES.put(name, data);
        StandInServer.route("/download/" + name, req -> {
            byte[] body = FILES.get(name);
            return body == null ? StandInServer.Response.status(404)
                    : StandInServer.Response.bytes(body, "application/octet-stream");
        });
        return StandInServer.BASE + "/download/" + name;
    }
}
