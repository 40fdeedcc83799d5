package com.valrevia.net;

import android.content.Context;

import com.valrevia.constant.Constant;
import com.valrevia.utils.QGSdkUtils;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The form body of a call to the SDK server: the common fields every call carries (product, channel,
 * device, OAID, SDK version, time) and the call's own fields added by addParameter.
 */
public class QGParameter {
    private final Map<String, String> params = new LinkedHashMap<>();

    public QGParameter(Context context) {
        params.put("productCode", Constant.PRODUCT_CODE);
        params.put("channelCode", Constant.CHANNEL_ID);
        params.put("deviceId", String.valueOf(QGSdkUtils.getDeviceID(context)));
        params.put("oaid", Constant.OAID);
        params.put("sdkVersion", String.valueOf(Constant.LANLABEX_VERSION));
        params.put("platform", "android");
        params.put("time", String.valueOf(System.currentTimeMillis() / 1000));
    }

    public QGParameter addParameter(String key, Object value) {
        params.put(key, value == null ? "" : String.valueOf(value));
        return this;
    }

    public String create() {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(URLEncoder.encode(e.getKey(), StandardCharsets.UTF_8))
                    .append('=')
                    .append(URLEncoder.encode(e.getValue(), StandardCharsets.UTF_8));
        }
        return sb.toString();
    }
}
