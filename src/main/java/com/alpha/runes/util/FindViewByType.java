/*
 * Searches an activity's view hierarchy depth-first, starting at the window's decor view, for a
 * WebView.
 */
package com.alpha.runes.util;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

public class FindViewByType {

    /** The first WebView in the activity's view tree, or null. */
    public static WebView findWebView(Activity activity) {
        return activity == null ? null : find(activity.getWindow().getDecorView());
    }

    private static WebView find(View view) {
        if (view instanceof WebView) return (WebView) view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Children are searched in index order, each subtree fully before the next, so the
            // first WebView in pre-order wins and anything nested inside it is never visited.
            for (int i = 0; i < group.getChildCount(); i++) {
                WebView found = find(group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
