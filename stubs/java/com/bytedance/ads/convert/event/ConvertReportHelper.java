/*
 * Stand-in for ByteDance's ad-conversion SDK (com.bytedance.ads.convert). It is not the SDK: it only keeps the
 * purchase events the code reports, in memory, so nothing is sent anywhere.
 */
package com.bytedance.ads.convert.event;

import java.util.ArrayList;
import java.util.List;

public final class ConvertReportHelper {

    /** Each reported purchase as "type|name|contentId|num|channel|currency|isSuccess|amount". */
    public static final List<String> EVENTS = new ArrayList<>();

    private ConvertReportHelper() {
    }

    public static synchronized void onEventPurchase(String type, String name, String contentId, int num,
                                                    String channel, String currency, boolean isSuccess, int amount) {
        EVENTS.add(type + "|" + name + "|" + contentId + "|" + num + "|" + channel + "|" + currency + "|"
                + isSuccess + "|" + amount);
    }
}
