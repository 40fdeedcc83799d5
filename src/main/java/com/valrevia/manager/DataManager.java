package com.valrevia.manager;

import com.valrevia.net.HttpRequest;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The SDK's shared state by key ("initData", "timestamp", "userInfo", "userExtraInfo", "walletInfo") and
 * the runner of its server calls.
 */
public class DataManager {
    private static DataManager instance;
    private final Map<String, Object> data = new ConcurrentHashMap<>();

    public static synchronized DataManager getInstance() {
        if (instance == null) {
            instance = new DataManager();
        }
        return instance;
    }

    public Object getData(String key) {
        return data.get(key);
    }

    public void putData(String key, Object value) {
        if (value == null) {
            data.remove(key);
        } else {
            data.put(key, value);
        }
    }

    /** Removes everything kept; the caller puts back what must outlive it. */
    public void clear() {
        data.clear();
    }

    public <T> void requestHttp(HttpRequest<T> request) {
        request.execute(new HttpRequest.ResultListener<T>() {
            @Override
            public void onResult(T result) {
            }
        });
    }

    /** As requestHttp, and the answer is kept under key before the request's onSuccess runs. */
    public <T> void requestHttp(HttpRequest<T> request, final String key) {
        request.execute(new HttpRequest.ResultListener<T>() {
            @Override
            public void onResult(T result) {
                putData(key, result);
            }
        });
    }
}
