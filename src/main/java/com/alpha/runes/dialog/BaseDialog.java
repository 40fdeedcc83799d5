/*
 * Base for the package's dialogs: every constructor stores the context and then calls the
 * subclass's init() to build the content, and onCreate later stretches the window over the whole
 * display with no dimming. Because init runs inside this constructor, a subclass's own constructor
 * assignments and field initializers have not run yet while init executes. The $ helpers wrap
 * findViewById with an unchecked cast to whatever view type the caller assigns the result to.
 */
package com.alpha.runes.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.alpha.runes.util.ResourceUtil;

public abstract class BaseDialog extends Dialog {
    protected Context mContext;

    public BaseDialog(Activity context, int theme) {
        super(context, theme);
        // mContext must be set before init() is called, because every subclass init reads it for
        // its resource lookups.
        mContext = context;
        init();
    }

    protected BaseDialog(Activity context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        mContext = context;
        init();
    }

    public BaseDialog(Context context) {
        // This constructor looks up the RunesDialog style by name at runtime through ResourceUtil.
        super(context, ResourceUtil.getStyleId(context, "RunesDialog"));
        mContext = context;
        init();
    }

    public <T extends View> T $(int id) {
        // If the caller asks for the wrong view type, the ClassCastException is thrown at the
        // caller's assignment, not inside this method.
        return (T) super.findViewById(id);
    }

    public <T extends View> T $(View view, int id) {
        return (T) view.findViewById(id);
    }

    protected abstract void init();

    /**
     * 初始化弹窗位置大小
     */
    protected void initWindowParams() {
        Window window = getWindow();
        DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        // Width and height are the display size in pixels, so on a 1080×2340 screen the window
        // covers 1080×2340. A dim amount of 0 leaves whatever is behind the window undimmed.
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = width;
        params.height = height;
        window.setDimAmount(0f);
        window.setGravity(Gravity.CENTER);
        window.setAttributes(params);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate, once the window exists and init has already set the content
        // view.
        initWindowParams();
    }
}
