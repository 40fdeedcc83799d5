/*
 * Builds a white horizontal title row from three text views made by item: a back mark, a title and
 * a close mark, split by layout weights 1:4:1. After construction, callers set the title and
 * attach click listeners to the back and close marks.
 */
package com.valrevia.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Title row of the SDK screens: back mark, title text, close mark.
 */
public class QGTitleBar extends LinearLayout {
    private final TextView mBack;
    private final TextView mTitle;
    private final TextView mClose;

    public QGTitleBar(Context context) {
        this(context, null);
    }

    public QGTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(Color.WHITE);
        // Back mark sits left in its cell, close mark right and title centered; only the title is
        // recolored black after item sets dark gray.
        mBack = item("<", Gravity.START);
        mTitle = item("", Gravity.CENTER);
        mTitle.setTextColor(Color.BLACK);
        mClose = item("×", Gravity.END);
        // Zero width with weights splits the whole row, so a 600 px bar gives cells of 100, 400
        // and 100 px.
        addView(mBack, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(mTitle, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 4));
        addView(mClose, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
    }

    private TextView item(String text, int gravity) {
        TextView tv = new TextView(getContext());
        tv.setText(text);
        tv.setGravity(gravity);
        tv.setTextSize(18);
        tv.setTextColor(Color.DKGRAY);
        // setTextSize(float) is in sp, but the padding is raw pixels and does not scale with
        // density.
        tv.setPadding(24, 16, 24, 16);
        return tv;
    }

    public void setTitle(CharSequence title) {
        mTitle.setText(title);
    }

    public void setOnBackListener(OnClickListener l) {
        mBack.setOnClickListener(l);
    }

    public void setOnCloseListener(OnClickListener l) {
        mClose.setOnClickListener(l);
    }

    public void hideCloseIcon() {
        // INVISIBLE keeps the close cell's width, so the title stays centered.
        mClose.setVisibility(INVISIBLE);
    }
}
