/*
 * A horizontal LinearLayout built in code: an EditText that takes the remaining width and a "×"
 * TextView after it. An internal TextWatcher shows the mark while the text is not empty. Clicking
 * the mark sets the text to "", which fires that watcher and hides the mark again. The wrapper
 * methods forward to the inner EditText, so callers can treat the view as a field. Listeners given
 * through addTextChangedListener are added alongside the internal watcher.
 */
package com.valrevia.view;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Input field with a clear mark: the EditText (getEt) and the "×" that empties it (getClose),
 * shown while the field has text.
 */
public class QGEditText extends LinearLayout {
    private final EditText mEt;
    private final TextView mClose;

    public interface TextChangedListener {
        void afterTextChanged(Editable s);

        void onTextChanged(CharSequence s, int start, int before, int count);
    }

    public interface OnFocusChangeListener {
        void onFocusChange(boolean hasFocus);
    }

    public QGEditText(Context context) {
        this(context, null);
    }

    public QGEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        mEt = new EditText(context);
        mEt.setSingleLine(true);
        if (attrs != null) {
            // android:hint is read by hand from the XML attributes, because LinearLayout does not
            // pass it on to a child. "@string/x" gives a nonzero resource id. A literal string
            // gives 0, so the raw text is used; with no hint attribute at all the hint is null.
            String ns = "http://schemas.android.com/apk/res/android";
            int hint = attrs.getAttributeResourceValue(ns, "hint", 0);
            if (hint != 0) {
                mEt.setHint(hint);
            } else {
                mEt.setHint(attrs.getAttributeValue(ns, "hint"));
            }
        }
        mClose = new TextView(context);
        mClose.setText("×");
        mClose.setTextColor(Color.GRAY);
        mClose.setPadding(16, 0, 16, 0);
        // Hidden at first; later text, including a setText call with non-empty text, shows it
        // through the watcher.
        mClose.setVisibility(GONE);
        mClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEt.setText("");
            }
        });
        mEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                mClose.setVisibility(s.length() > 0 ? VISIBLE : GONE);
            }
        });
        // A width of 0 with weight 1 lets the EditText fill whatever space is left after the
        // mark's wrap-content width.
        addView(mEt, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(mClose, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public EditText getEt() {
        return mEt;
    }

    public TextView getClose() {
        return mClose;
    }

    public Editable getText() {
        return mEt.getText();
    }

    public void setText(CharSequence text) {
        mEt.setText(text);
    }

    public void setFilters(InputFilter[] filters) {
        mEt.setFilters(filters);
    }

    /**
     * Each call adds another watcher. They pile up and cannot be removed through this class, and
     * beforeTextChanged is not forwarded.
     */
    public void addTextChangedListener(final TextChangedListener l) {
        mEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                l.onTextChanged(s, start, before, count);
            }

            @Override
            public void afterTextChanged(Editable s) {
                l.afterTextChanged(s);
            }
        });
    }

    public void addFocusChangeListener(final OnFocusChangeListener l) {
        // The field holds only one focus listener, so a second call replaces the first, unlike the
        // text listeners, which accumulate.
        mEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                l.onFocusChange(hasFocus);
            }
        });
    }
}
