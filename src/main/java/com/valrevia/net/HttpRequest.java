/*
 * Runs one HTTP call to the SDK server on a background thread and posts the outcome to the main
 * thread. send() writes the form body, either as a POST body or as a GET query, and returns the
 * text of a 200 reply. parse() unwraps the result/id/message/data envelope and maps data onto T,
 * which dataType() reads from the subclass's type argument. A server refusal is reported as its id
 * and message, and any other fault as ERROR_NETWORK. Subclasses implement onSuccess and onFailed
 * and set the URL before calling execute().
 */
package com.valrevia.net;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * One call to the SDK server. The server answers {"result":true|false,"id":code,"message":text,"data":...}:
 * on result true, "data" is handed to onSuccess as T (its JSON text when T is String, else mapped onto T);
 * on result false, onFailed gets id and message; a network or parse fault gives onFailed(-1, reason).
 * Both arrive on the main thread.
 */
public abstract class HttpRequest<T> {
    public static final int ERROR_NETWORK = -1;

    private String url;
    private String method = "POST";
    /**
     * Never null, so send() can test it with isEmpty().
     */
    private String body = "";

    public abstract void onSuccess(T t);

    public abstract void onFailed(int errorCode, String error);

    public HttpRequest<T> addParameter(String body) {
        this.body = body == null ? "" : body;
        return this;
    }

    public HttpRequest<T> post() {
        method = "POST";
        return this;
    }

    public HttpRequest<T> get() {
        method = "GET";
        return this;
    }

    public HttpRequest<T> setUrl(String url) {
        this.url = url;
        return this;
    }

    public String getUrl() {
        return url;
    }

    /** Runs the call on a background thread; result (or fault) reaches the listener on the main thread. */
    public void execute(final ResultListener<T> listener) {
        // Each execute() starts a new daemon thread, so a pending call never keeps the process
        // alive.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                Runnable delivery;
                try {
                    final T result = parse(send());
                    delivery = new Runnable() {
                        @Override
                        public void run() {
                            // The listener is used only on success, and runs before onSuccess.
                            listener.onResult(result);
                            onSuccess(result);
                        }
                    };
                } catch (final ServerRefusal e) {
                    delivery = new Runnable() {
                        @Override
                        public void run() {
                            onFailed(e.id, e.getMessage());
                        }
                    };
                } catch (final Exception e) {
                    delivery = new Runnable() {
                        @Override
                        public void run() {
                            // String.valueOf turns a null message into the text "null".
                            onFailed(ERROR_NETWORK, String.valueOf(e.getMessage()));
                        }
                    };
                }
                new Handler(Looper.getMainLooper()).post(delivery);
            }
        }, "nut-http");
        thread.setDaemon(true);
        thread.start();
    }

    public interface ResultListener<T> {
        void onResult(T result);
    }

    private String send() throws Exception {
        String target = "GET".equals(method) && !body.isEmpty() ? url + (url.contains("?") ? "&" : "?") + body : url;
        HttpURLConnection conn = (HttpURLConnection) new URL(target).openConnection();
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(15000);
        conn.setRequestMethod(method);
        if ("POST".equals(method)) {
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
            try (OutputStream os = conn.getOutputStream()) {
                os.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        int code = conn.getResponseCode();
        // The error stream is read for codes of 400 and up; it can be null, hence the check below.
        InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (in != null) {
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            in.close();
        }
        conn.disconnect();
        // Any code other than 200, including other 2xx codes, becomes an IOException, which
        // reaches onFailed as ERROR_NETWORK with a message like "HTTP 500 <url>".
        if (code != 200) {
            throw new java.io.IOException("HTTP " + code + " " + url);
        }
        return out.toString("UTF-8");
    }

    @SuppressWarnings("unchecked")
    private T parse(String answer) throws ServerRefusal {
        JSONObject envelope = JSON.parseObject(answer);
        // A missing "result" reads as false, so the call is refused with id 0 and a null message.
        if (!envelope.getBooleanValue("result")) {
            throw new ServerRefusal(envelope.getIntValue("id"), envelope.getString("message"));
        }
        Object data = envelope.get("data");
        Type type = dataType();
        // For String, null data gives "", a string is passed as is, and an object or array becomes
        // its JSON text, for example {"a":1}.
        if (type == String.class) {
            if (data == null) {
                return (T) "";
            }
            return (T) (data instanceof String ? data : JSON.toJSONString(data));
        }
        // Other types go through JSON text into T; a missing "data" gives null.
        return data == null ? null : JSON.parseObject(JSON.toJSONString(data), type);
    }

    /**
     * Walks up to the class that extends HttpRequest directly and reads its type argument. For new
     * HttpRequest<UserInfo>(){}, that is UserInfo. A raw subclass has no type argument and gets
     * String.class.
     */
    private Type dataType() {
        Class<?> c = getClass();
        while (c.getSuperclass() != HttpRequest.class) {
            c = c.getSuperclass();
        }
        Type sup = c.getGenericSuperclass();
        return sup instanceof ParameterizedType ? ((ParameterizedType) sup).getActualTypeArguments()[0] : String.class;
    }

    private static class ServerRefusal extends Exception {
        final int id;

        ServerRefusal(int id, String message) {
            super(message);
            this.id = id;
        }
    }
}
