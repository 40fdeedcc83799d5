package com.galtalix.platform.core.web;

import com.melsalia.mixsdk.utils.JoyHttpUtils;

import org.apache.http.NameValuePair;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.List;

public class HttpConnection {

    /**
     * Posts the parameters form-encoded to the url (through the channel layer's poster) and returns the
     * answer's body (null values go as empty). Values WebApiImpl has URL-encoded already arrive at the server
     * still encoded once.
     */
    public static String syncConnect(String url, List<NameValuePair> params) throws IOException {
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        if (params != null) {
            for (NameValuePair p : params) {
                map.put(p.getName(), p.getValue());
            }
        }
        return new JoyHttpUtils().httpPostByConnect(url, map);
    }
}
