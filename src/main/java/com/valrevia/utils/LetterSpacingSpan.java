/*
 * Draws a run of text one character at a time with a fixed extra gap after each character, and
 * reports the matching width so layout reserves room for the gaps.
 */
package com.valrevia.utils;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.style.ReplacementSpan;

public class LetterSpacingSpan extends ReplacementSpan {

    private final float spacing; // 字间距

    public LetterSpacingSpan(float spacing) {
        this.spacing = spacing;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end,
                     float x, int top, int y, int bottom, Paint paint) {

        float currentX = x;
        for (int i = start; i < end; i++) {
            canvas.drawText(text, i, i + 1, currentX, y, paint);
            currentX += paint.measureText(text, i, i + 1) + spacing; // 每个字符后加间距
        }
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end,
                       Paint.FontMetricsInt fm) {

        float totalWidth = 0;
        for (int i = start; i < end; i++) {
            // Spacing is added after every character including the last; e.g. three 10px glyphs
            // with spacing 2 give 36, and the float sum is truncated to int.
            totalWidth += paint.measureText(text, i, i + 1) + spacing;
        }
        return (int) totalWidth;
    }
}
