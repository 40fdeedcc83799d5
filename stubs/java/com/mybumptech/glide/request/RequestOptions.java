/*
 * Stand-in for Glide's RequestOptions under the SDK's repackaged name (see com.mybumptech.glide.Glide).
 */
package com.mybumptech.glide.request;

import com.mybumptech.glide.load.resource.bitmap.RoundedCorners;

public class RequestOptions {
    private RoundedCorners transformation;

    public RequestOptions transform(RoundedCorners transformation) {
        this.transformation = transformation;
        return this;
    }

    public RoundedCorners getTransformation() {
        return transformation;
    }
}
