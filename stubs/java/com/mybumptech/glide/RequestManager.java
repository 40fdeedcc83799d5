/*
 * Stand-in for Glide's RequestManager under the SDK's repackaged name (see Glide).
 */
package com.mybumptech.glide;

import android.content.Context;

public class RequestManager {
    private final Context context;

    RequestManager(Context context) {
        this.context = context;
    }

    public RequestBuilder load(int resourceId) {
        return new RequestBuilder(context, resourceId);
    }
}
