/*
 * Stand-in for the SDK's own sign-in and billing service and the other servers the code posts to.
 * It is not the real service: a plain HTTP server on this machine (127.0.0.1) that answers each endpoint
 * the code calls with the fields its callers read. Each area registers its routes in its own *Routes class.
 * Billing answers unpaid.
 */
package com.valrevia.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public final class StandInServer {

    /** The port that the app's settings name (assets/nut_sdk.properties, 4iconfig.properties). */
    public static final int PORT = 18731;
    public static final String BASE = "http://127.0.0.1:" + PORT;

    private static final String[] AREAS = {"CoreRoutes", "LoginRoutes", "PayRoutes", "AuthRoutes", "FloatRoutes",
            "UtilsRoutes", "CrashRoutes", "GameRoutes", "RunesRoutes"};

    private static final Map<String, Route> routes = new ConcurrentHashMap<>();
    private static HttpServer server;

    public interface Route {
        Response handle(Request request) throws Exception;
    }

    public static final class Request {
        public final String method;
        public final String path;
        public final String body;
        public final Map<String, String> params = new HashMap<>();
        public final Map<String, String> headers = new HashMap<>();

        Request(String method, String path, String query, String body, Map<String, String> headers) {
            this.method = method;
            this.path = path;
            this.body = body;
            this.headers.putAll(headers);
            parse(query);
            if (body != null && !body.startsWith("{") && !body.startsWith("[")) parse(body);
        }

        private void parse(String s) {
            if (s == null || s.isEmpty()) return;
            for (String pair : s.split("&")) {
                int i = pair.indexOf('=');
                String k = i < 0 ? pair : pair.substring(0, i);
                String v = i < 0 ? "" : pair.substring(i + 1);
                params.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
            }
        }

        public String param(String name) {
            String v = params.get(name);
            return v == null ? "" : v;
        }
    }

    public static final class Response {
        public final int status;
        public final String contentType;
        public final byte[] body;

        public Response(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        public static Response json(String json) {
            return new Response(200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
        }

        public static Response html(String html) {
            return new Response(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
        }

        public static Response text(String text) {
            return new Response(200, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        }

        public static Response bytes(byte[] data, String contentType) {
            return new Response(200, contentType, data);
        }

        public static Response status(int status) {
            return new Response(status, "text/plain", new byte[0]);
        }
    }

    public static void route(String path, Route route) {
        routes.put(path, route);
    }

    /** Key under which the listening server is kept in the JVM-wide system properties. */
    private static final String RUNNING = "valrevia.standin.server";

    /**
     * Starts the server; later calls return at once. Robolectric loads this class once per sandbox (test
     * configuration), so a sandbox that finds another sandbox's server on the port takes the port over, and its
     * own routes and their state answer from then on.
     */
    public static synchronized void start() {
        Object running = System.getProperties().get(RUNNING);
        if (server != null && running == server) return;
        if (running instanceof HttpServer) {
            ((HttpServer) running).stop(0);
        }
        routes.clear();
        for (String area : AREAS) {
            try {
                Class.forName("com.valrevia.standin." + area).getMethod("register").invoke(null);
            } catch (ClassNotFoundException ignored) {
                // area not written yet
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        } catch (java.io.IOException e) {
            throw new IllegalStateException("stand-in server cannot listen on " + BASE, e);
        }
        server.createContext("/", StandInServer::serve);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stand-in-server");
            t.setDaemon(true);
            return t;
        }));
        server.start();
        System.getProperties().put(RUNNING, server);
    }

    /**
     * For an area's own listeners on fixed ports (one JVM, one class copy per Robolectric sandbox): stops the
     * listener that another sandbox left under key. Call before binding, then hold(key, stop) after.
     */
    public static synchronized void release(String key) {
        Object stop = System.getProperties().remove("valrevia.standin." + key);
        if (stop instanceof Runnable) {
            ((Runnable) stop).run();
        }
    }

    /** Keeps how to stop this sandbox's listener under key, for release(key) in the next sandbox. */
    public static synchronized void hold(String key, Runnable stop) {
        System.getProperties().put("valrevia.standin." + key, stop);
    }

    private static void serve(HttpExchange ex) throws java.io.IOException {
        Response response;
        try {
            String path = ex.getRequestURI().getPath();
            System.out.println("[stand-in] " + ex.getRequestMethod() + " " + path);
            Route route = routes.get(path);
            if (route == null) {
                response = Response.status(404);
            } else {
                Map<String, String> headers = new HashMap<>();
                ex.getRequestHeaders().forEach((k, v) -> headers.put(k.toLowerCase(), v.isEmpty() ? "" : v.get(0)));
                response = route.handle(new Request(ex.getRequestMethod(), path, ex.getRequestURI().getRawQuery(),
                        read(ex.getRequestBody()), headers));
            }
        } catch (Exception e) {
            response = new Response(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
        ex.getResponseHeaders().set("Content-Type", response.contentType);
        ex.sendResponseHeaders(response.status, response.body.length == 0 ? -1 : response.body.length);
        if (response.body.length > 0) {
            try (OutputStream os = ex.getResponseBody()) {
                os.write(response.body);
            }
        }
        ex.close();
    }

    private static String read(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toString(StandardCharsets.UTF_8);
    }
}
