/*
 * Makes the field numeric with masked digits and caps it at six characters; the one-argument
 * constructor delegates, so both constructors set this up.
 */
package com.valrevia.view;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * Six-digit numeric password field (pay password).
 */
public class CustomPasswordEditText extends EditText {

    public CustomPasswordEditText(Context context) {
        this(context, null);
    }

    public CustomPasswordEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        // setFilters replaces any input filters that were set from XML attributes.
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
    }
}
