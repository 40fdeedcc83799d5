/*
 * Describes how a toast's view is built and where it sits: implementers must supply createView,
 * while the defaults center it with zero x and y offsets and zero margins unless overridden.
 */
package com.valrevia.toast.config;

import android.content.Context;
import android.view.Gravity;
import android.view.View;

/**
 * GlobalToast IToastStyle Toast样式interface
 */
public interface IToastStyle<V extends View> {

    /**
     * 创建 Toast 样式视图
     */
    V createView(Context context);

    default int getGravity() {
        return Gravity.CENTER;
    }

    default int getXOffset() {
        return 0;
    }

    default int getYOffset() {
        return 0;
    }

    default float getVerticalMargin() {
        return 0f;
    }

    default float getHorizontalMargin() {
        return 0f;
    }

}
