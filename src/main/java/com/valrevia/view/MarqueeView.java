/*
 * show posts a request and reads the answer as a JSON array of objects, whose "content" fields
 * become Items. It then builds a single-line marquee TextView, adds it at the top of the
 * activity's content, and removes it after SHOW_MS. A parse error keeps the items read before it;
 * an empty result or a finishing activity shows nothing.
 */
package com.valrevia.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.valrevia.NutManager;
import com.valrevia.constant.Constant;
import com.valrevia.manager.DataManager;
import com.valrevia.net.HttpRequest;
import com.valrevia.net.QGParameter;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

/**
 * The scrolling message bar shown over the top of the game after login (QGSdkUtils.showMarQ): the
 * server's messages (POST /v1/system/getMarquee) run across once each, then the bar goes away.
 */
public class MarqueeView extends TextView {
    /**
     * The bar stays attached for 15 s, however long the scroll takes.
     */
    private static final long SHOW_MS = 15000;

    /** One message of the bar. */
    public static class Item implements IMarqueeItem {
        private final String text;

        public Item(String text) {
            this.text = text;
        }

        @Override
        public CharSequence marqueeMessage() {
            return text;
        }
    }

    public MarqueeView(Context context) {
        super(context);
        setSingleLine(true);
        setEllipsize(TextUtils.TruncateAt.MARQUEE);
        // A repeat limit of 1 scrolls the text once. setSelected(true) is needed because a
        // TextView marquee runs only while the view is selected or focused.
        setMarqueeRepeatLimit(1);
        setSelected(true);
        setTextColor(Color.WHITE);
        // ARGB color: black with an alpha of 0x99, a partly see-through dark strip.
        setBackgroundColor(0x99000000);
        // Padding is in raw pixels, not dp, so it looks smaller on dense screens.
        setPadding(24, 8, 24, 8);
    }

    public void setItems(List<? extends IMarqueeItem> items) {
        StringBuilder sb = new StringBuilder();
        for (IMarqueeItem item : items) {
            // Spacing goes only between messages: "A" and "B" become "A", eight spaces, then "B".
            if (sb.length() > 0) {
                sb.append("        ");
            }
            sb.append(item.marqueeMessage());
        }
        setText(sb);
    }

    public static void show(final Activity activity) {
        HttpRequest<String> request = new HttpRequest<String>() {
            @Override
            public void onSuccess(String t) {
                List<Item> items = new ArrayList<>();
                try {
                    JSONArray list = new JSONArray(t);
                    // getJSONObject throws on an element that is not an object, which ends the
                    // loop but keeps the items added before it.
                    for (int i = 0; i < list.length(); i++) {
                        items.add(new Item(list.getJSONObject(i).optString("content")));
                    }
                } catch (Exception e) {
                    android.util.Log.e("quickgame", "marquee: " + e.getMessage());
                }
                if (items.isEmpty() || activity.isFinishing()) {
                    return;
                }
                final MarqueeView bar = new MarqueeView(activity);
                bar.setId(com.valrevia.utils.QGSdkUtils.getResId(activity, "R.id.nut_marquee_bar"));
                bar.setItems(items);
                final ViewGroup content = activity.findViewById(android.R.id.content);
                content.addView(bar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
                // The runnable is posted on the bar itself and removes it through the captured
                // content view once SHOW_MS has passed.
                bar.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        content.removeView(bar);
                    }
                }, SHOW_MS);
            }

            @Override
            public void onFailed(int errorCode, String error) {
                android.util.Log.d("quickgame", "no marquee: " + error);
            }
        };
        request.addParameter(new QGParameter(activity).addParameter("uid", NutManager.getUID()).create())
                .post()
                .setUrl(Constant.HOST + "/v1/system/getMarquee");
        DataManager.getInstance().requestHttp(request);
    }
}
