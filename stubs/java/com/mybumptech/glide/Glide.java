/*
 * Stand-in for the repackaged image loader the SDK imports as com.mybumptech.glide (Glide under
 * another package name). It loads the image itself: only the calls the SDK makes, a drawable
 * resource into an ImageView, with rounded corners where asked.
 */
package com.mybumptech.glide;

import android.app.Activity;

public class Glide {

    public static RequestManager with(Activity activity) {
        return new RequestManager(activity);
    }
}
