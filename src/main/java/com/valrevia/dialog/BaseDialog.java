/*
 * Wraps Dialog with a fluent Builder. The Builder inflates the layout into its own FrameLayout and
 * keeps the animation and cancelable settings. It builds the dialog lazily on the first create or
 * show, and setter calls made after that reach the built dialog directly.
 */
package com.valrevia.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.valrevia.R;

/**
 * The SDK's dialog base (the getActivity/AndroidProject BaseDialog shape, relocated): a Builder sets the
 * content view and window animation, then create()/show() builds the Dialog.
 */
public class BaseDialog extends Dialog {
    /** Window animation: slides in from the bottom. */
    public static final int ANIM_BOTTOM = R.style.nut_dialog_bottom_anim;

    public BaseDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * B is the concrete builder type, so chained setters on subclasses keep returning the
     * subclass; the cast to B is unchecked and holds only when each subclass names itself as B.
     */
    @SuppressWarnings("unchecked")
    public static class Builder<B extends Builder<?>> implements View.OnClickListener {
        private final Context context;
        private final FrameLayout root;
        private BaseDialog dialog;
        private int animStyle;
        /**
         * Dialogs are cancelable unless setCancelable(false) is called.
         */
        private boolean cancelable = true;

        public Builder(Context context) {
            this.context = context;
            root = new FrameLayout(context);
        }

        public B setContentView(int layoutId) {
            // Clears any earlier layout, so only the latest setContentView call is shown; the root
            // is shared with a built dialog, so this also changes a dialog already created.
            root.removeAllViews();
            LayoutInflater.from(context).inflate(layoutId, root, true);
            return (B) this;
        }

        public B setAnimStyle(int animStyle) {
            this.animStyle = animStyle;
            // Before create the value is only stored and applied there; after create the live
            // window changes at once.
            if (dialog != null) {
                dialog.getWindow().setWindowAnimations(animStyle);
            }
            return (B) this;
        }

        public B setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            if (dialog != null) {
                dialog.setCancelable(cancelable);
            }
            return (B) this;
        }

        /**
         * Searches the builder's root, so views can be found and wired before the dialog exists.
         */
        public <V extends View> V findViewById(int id) {
            return root.findViewById(id);
        }

        public BaseDialog create() {
            // One dialog per builder: the first call builds it and every later call returns that
            // same instance.
            if (dialog == null) {
                dialog = new BaseDialog(context, R.style.qg_dialog_style);
                dialog.setContentView(root, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                dialog.setCancelable(cancelable);
                // Zero means no animation style was set, so the theme's own window animation
                // stays.
                if (animStyle != 0) {
                    dialog.getWindow().setWindowAnimations(animStyle);
                }
            }
            return dialog;
        }

        public BaseDialog show() {
            create().show();
            return dialog;
        }

        /**
         * Does nothing when no dialog has been built yet.
         */
        public void dismiss() {
            if (dialog != null) {
                dialog.dismiss();
            }
        }

        /**
         * Empty by default; a subclass can override it for views it registers this builder on.
         */
        @Override
        public void onClick(View v) {
        }
    }
}
