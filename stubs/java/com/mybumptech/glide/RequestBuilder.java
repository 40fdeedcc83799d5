/*
 * Stand-in for Glide's RequestBuilder under the SDK's repackaged name (see Glide): decodes the
 * drawable resource, applies the options' transformation and sets the result on the view.
 */
package com.mybumptech.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.mybumptech.glide.request.RequestOptions;

public class RequestBuilder {
    private final Context context;
    private final int resourceId;
    private RequestOptions options;

    RequestBuilder(Context context, int resourceId) {
        this.context = context;
        this.resourceId = resourceId;
    }

    public RequestBuilder apply(RequestOptions options) {
        this.options = options;
        return this;
    }

    public void into(ImageView view) {
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resourceId);
        if (bitmap == null) {
            view.setImageResource(resourceId);
            return;
        }
        if (options != null && options.getTransformation() != null) {
            bitmap = options.getTransformation().transform(bitmap);
        }
        view.setImageBitmap(bitmap);
    }
}
