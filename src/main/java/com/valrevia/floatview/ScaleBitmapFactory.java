package com.valrevia.floatview;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Decodes the float's images scaled by one factor, set once from the logo's size.
 */
public class ScaleBitmapFactory {

    private static float scale = 1f;

    public static void setScale(float s) {
        scale = s;
    }

    public static Bitmap decodeResource(Resources res, int id) {
        Bitmap bitmap = BitmapFactory.decodeResource(res, id);
        int w = Math.max(1, Math.round(bitmap.getWidth() * scale));
        int h = Math.max(1, Math.round(bitmap.getHeight() * scale));
        return Bitmap.createScaledBitmap(bitmap, w, h, true);
    }
}
