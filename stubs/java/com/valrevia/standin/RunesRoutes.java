/*
 * Stand-in (part of the stand-in server, see StandInServer) for the accelerator's speed server, which the
 * code names https://api.speed.example/speed/... (MiniRunesManager) and https://api.runes-speed.example/speed/...
 * (RunesManager). The JVM settings of the start and the tests route both here:
 *   http  -> -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=18731: the stand-in gets the full URL; routes match the path.
 *   https -> -Dhttps.proxyHost=127.0.0.1 -Dhttps.proxyPort=18732: a CONNECT tunnel (below) to an HTTPS listener on
 *            18733 whose certificate (CN api.runes-speed.example, SAN both hosts) the build makes (aapt.sh, runes-speed.p12);
 *            -Djavax.net.ssl.trustStore names that file so the client trusts it.
 * /speed/init answers {"code":0,"data":AES(config)} (AES/CBC/PKCS5, Base64, the key AESUtils opens it with);
 * the token is issued per appKey/channelCode and kept; an empty appKey is refused with code 1.
 * /speed/plan answers the engines' tokens the same way. /speed/icon.png is the share icon.
 */
package com.valrevia.standin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class RunesRoutes {
    public static final int TUNNEL_PORT = 18732;
    public static final int HTTPS_PORT = 18733;
    /** Shared with com.alpha.runes.util.AESUtils. */
    private static final String KEY = "alphaRunesSpeed!";
    /** appKey:channelCode -> token issued. */
    public static final Map<String, String> TOKENS = new ConcurrentHashMap<>();

    private RunesRoutes() {
    }

    public static void register() {
        StandInServer.route("/speed/init", req -> StandInServer.Response.json(init(req.body)));
        StandInServer.route("/speed/plan", req -> StandInServer.Response.json(plan(req.body)));
        StandInServer.route("/speed/icon.png", req -> StandInServer.Response.bytes(png(), "image/png"));
        startHttps();
    }

    public static String init(String body) throws Exception {
        JSONObject in = JSONObject.parseObject(body == null || body.isEmpty() ? "{}" : body);
        String appKey = in.getString("appKey");
        if (appKey == null || appKey.isEmpty()) {
            return new JSONObject().fluentPut("code", 1).fluentPut("message", "appKey 为空").toJSONString();
        }
        String token = token(appKey, in.getString("channelCode"));
        JSONArray libs = new JSONArray();
        for (String cpu : new String[]{"arm64-v8a", "armeabi-v7a", "x86_64", "x86"}) {
            libs.add(new JSONObject().fluentPut("cpu", cpu).fluentPut("link", StandInServer.BASE + "/speed/lib/" + cpu + "/librunes.so").fluentPut("version", 1));
        }
        JSONObject config = new JSONObject()
                .fluentPut("token", token)
                .fluentPut("gameLib", new JSONObject().fluentPut("version", 1).fluentPut("list", libs).toJSONString())
                .fluentPut("engineName", "unity3d").fluentPut("engineCode", 1).fluentPut("mode", 1)
                .fluentPut("ratio", "1.0")
                .fluentPut("tokenRefresh", String.valueOf(System.currentTimeMillis() / 1000 + 3600))
                .fluentPut("tips", "加速已开启")
                .fluentPut("icons", new JSONArray().fluentAdd(new JSONObject()
                        .fluentPut("iconUrl", StandInServer.BASE + "/speed/icon.png").fluentPut("jumpUrl", "https://www.example.com/runes")));
        return new JSONObject().fluentPut("code", 0).fluentPut("data", encrypt(config.toJSONString())).toJSONString();
    }

    static String plan(String body) throws Exception {
        JSONObject in = JSONObject.parseObject(body == null || body.isEmpty() ? "{}" : body);
        String token = token(String.valueOf(in.getString("appKey")), in.getString("channelCode"));
        JSONArray plans = new JSONArray();
        for (String engine : new String[]{"unity3d", "cocos2dx", "h5"}) {
            plans.add(new JSONObject().fluentPut("engineName", engine).fluentPut("mode", 1).fluentPut("token", token));
        }
        return new JSONObject().fluentPut("code", 0).fluentPut("data", encrypt(plans.toJSONString())).toJSONString();
    }

    private static String token(String appKey, String channelCode) {
        return TOKENS.computeIfAbsent(appKey + ":" + channelCode, k -> Base64.getEncoder().encodeToString(
                ("runes:" + k + ":" + System.nanoTime()).getBytes(StandardCharsets.UTF_8)));
    }

    public static String encrypt(String text) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY.getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec("0000000000000000".getBytes(StandardCharsets.UTF_8)));
        return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
    }

    /** A 16x16 blue PNG. */
    private static byte[] png() throws Exception {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < 16; y++) {
            raw.write(0);
            for (int x = 0; x < 16; x++) raw.write(new byte[]{0x31, 0x76, (byte) 0xff});
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw.toByteArray());
        deflater.finish();
        byte[] buf = new byte[4096];
        int n = deflater.deflate(buf);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", new byte[]{0, 0, 0, 16, 0, 0, 0, 16, 8, 2, 0, 0, 0});
        chunk(out, "IDAT", java.util.Arrays.copyOf(buf, n));
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws Exception {
        out.write(java.nio.ByteBuffer.allocate(4).putInt(data.length).array());
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        out.write(t);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.write(java.nio.ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }

    /** The HTTPS listener and the CONNECT tunnel to it; skipped when no certificate is configured. */
    private static void startHttps() {
        String store = System.getProperty("javax.net.ssl.trustStore");
        if (store == null) return;
        try {
            char[] pass = System.getProperty("javax.net.ssl.trustStorePassword", "changeit").toCharArray();
            KeyStore ks = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(store)) {
                ks.load(in, pass);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, pass);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
            // The JDK's TLS tables (named groups) are built once per JVM from the first security provider;
            // under Robolectric that is Conscrypt, which refuses some curves. Build them without it.
            java.security.Provider conscrypt = java.security.Security.getProvider("Conscrypt");
            if (conscrypt != null) java.security.Security.removeProvider(conscrypt.getName());
            try {
                ssl.createSSLEngine();
            } finally {
                if (conscrypt != null) java.security.Security.insertProviderAt(conscrypt, 1);
            }
            // Like StandInServer, a later sandbox takes the listeners over from an earlier one.
            Object[] old = (Object[]) System.getProperties().get("valrevia.standin.https");
            if (old != null) {
                ((HttpsServer) old[0]).stop(0);
                ((ServerSocket) old[1]).close();
            }
            HttpsServer https = bind(() -> HttpsServer.create(new InetSocketAddress("127.0.0.1", HTTPS_PORT), 0));
            https.setHttpsConfigurator(new HttpsConfigurator(ssl));
            https.createContext("/speed/", ex -> {
                String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                byte[] reply;
                try {
                    reply = (ex.getRequestURI().getPath().endsWith("/plan") ? plan(body) : init(body)).getBytes(StandardCharsets.UTF_8);
                } catch (Exception e) {
                    reply = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
                }
                ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                ex.sendResponseHeaders(200, reply.length);
                try (OutputStream os = ex.getResponseBody()) {
                    os.write(reply);
                }
            });
            https.setExecutor(java.util.concurrent.Executors.newCachedThreadPool(daemon()));
            https.start();
            ServerSocket tunnel = bind(() -> new ServerSocket(TUNNEL_PORT, 50, InetAddress.getByName("127.0.0.1")));
            System.getProperties().put("valrevia.standin.https", new Object[]{https, tunnel});
            daemon().newThread(() -> {
                while (true) {
                    try {
                        Socket client = tunnel.accept();
                        daemon().newThread(() -> connect(client)).start();
                    } catch (Exception e) {
                        return;
                    }
                }
            }).start();
        } catch (Exception e) {
            throw new IllegalStateException("runes https stand-in", e);
        }
    }

    /**
     * Opens a listener, again while the port is still held: a closed listener's port is released only once
     * the earlier sandbox's thread blocked in accept() has left it. Server sockets have SO_REUSEADDR (the JDK's
     * default on Unix), so its connections still open do not hold the port.
     */
    private static <T> T bind(java.util.concurrent.Callable<T> open) throws Exception {
        for (long end = System.currentTimeMillis() + 10000; ; Thread.sleep(20)) {
            try {
                return open.call();
            } catch (java.net.BindException e) {
                if (System.currentTimeMillis() > end) throw e;
            }
        }
    }

    /** Reads the CONNECT request, answers 200 and pipes the bytes to the HTTPS listener both ways. */
    private static void connect(Socket client) {
        try (Socket c = client; Socket server = new Socket("127.0.0.1", HTTPS_PORT)) {
            InputStream in = c.getInputStream();
            int last = 0;
            for (int b; (b = in.read()) >= 0; ) {
                last = (last << 8) | b;
                if (last == 0x0d0a0d0a) break;
            }
            c.getOutputStream().write("HTTP/1.1 200 Connection Established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            Thread up = daemon().newThread(() -> {
                try {
                    in.transferTo(server.getOutputStream());
                    server.shutdownOutput();
                } catch (Exception ignored) {
                    // closed
                }
            });
            up.start();
            server.getInputStream().transferTo(c.getOutputStream());
            up.join(2000);
        } catch (Exception ignored) {
            // connection dropped
        }
    }

    private static java.util.concurrent.ThreadFactory daemon() {
        return r -> {
            Thread t = new Thread(r, "stand-in-runes");
            t.setDaemon(true);
            return t;
        };
    }
}
