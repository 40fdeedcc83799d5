/*
 * Stand-in for Glide's RoundedCorners under the SDK's repackaged name (see com.mybumptech.glide.Glide):
 * rounds the bitmap's corners by the given radius in pixels.
 */
package com.mybumptech.glide.load.resource.bitmap;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

public class RoundedCorners {
    private final int roundingRadius;

    public RoundedCorners(int roundingRadius) {
        this.roundingRadius = roundingRadius;
    }

    public Bitmap transform(Bitmap source) {
        Bitmap out = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        new Canvas(out).drawRoundRect(new RectF(0, 0, source.getWidth(), source.getHeight()),
                roundingRadius, roundingRadius, paint);
        return out;
    }
}
