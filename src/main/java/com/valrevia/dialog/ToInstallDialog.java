/*
 * Builds an install prompt dialog whose layout and views are looked up by resource name through
 * QGSdkUtils, sliding in from the bottom and not cancelable by default. In landscape it resizes
 * the root and main panels to fixed dp sizes. The title chooses which of two confirm rows shows.
 * Clicks on the cancel, confirm and known buttons go to a caller-supplied OnClick, so
 * setOnClickListener must be called before the user can press a button.
 */
package com.valrevia.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valrevia.dialog.aop.SingleClick;
import com.valrevia.utils.DensityUtil;
import com.valrevia.utils.QGSdkUtils;

final public class ToInstallDialog {

    /**
     * Holds the views looked up once in the constructor. Most setters write into those views and
     * return this so calls can be chained; setContent and setOnClickListener return nothing.
     */
    public static final class Builder
            extends BaseDialog.Builder<Builder> {
        private final TextView tvDialogMsg;
        private final TextView tvTitle;
        private final LinearLayout llWxConfirm;
        private final RelativeLayout rlCheckConfirm;
        private final TextView tvCancel;
        private final TextView tvConfirm;
        private final TextView tvKnown;
        private Context mContext;
        private boolean mForceUpdate;
        private OnClick onItemClick;

        public Builder(Context context) {
            super(context);
            mContext = context;
            int layoutWidth = context.getResources().getDisplayMetrics().widthPixels;

            setContentView(QGSdkUtils.getResId(mContext, "R.layout.nut_dialog_to_install"));
            setAnimStyle(BaseDialog.ANIM_BOTTOM);
            setCancelable(false);

            tvCancel = findViewById(QGSdkUtils.getResId(mContext, "R.id.tv_cancel"));

            LinearLayout nut_ll_install_root = findViewById(QGSdkUtils.getResId(mContext, "R.id.nut_ll_install_root"));
            LinearLayout nut_ll_main = findViewById(QGSdkUtils.getResId(mContext, "R.id.nut_ll_main"));
            LinearLayout ll_wx_confirm = findViewById(QGSdkUtils.getResId(mContext, "R.id.ll_wx_confirm"));
            // The orientation is stored as a numeric string and compared with
            // Configuration.ORIENTATION_LANDSCAPE (2), and a non-numeric value makes parseInt
            // throw. For "2" the root becomes 320 by 240 dp, the main panel 320 dp wide with
            // wrapped height, and the confirm row gets 15 dp side margins.
            if (Integer.parseInt(QGSdkUtils.getString(mContext, "orientation")) == Configuration.ORIENTATION_LANDSCAPE) {
                FrameLayout.LayoutParams parentParams = (FrameLayout.LayoutParams) nut_ll_install_root.getLayoutParams();
                parentParams.height = DensityUtil.dpToPx(context, 240);
                parentParams.width = DensityUtil.dpToPx(context, 320);

                LinearLayout.LayoutParams childParams = (LinearLayout.LayoutParams) nut_ll_main.getLayoutParams();
                childParams.width = DensityUtil.dpToPx(context, 320);
                childParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;

                LinearLayout.LayoutParams confirmParams = (LinearLayout.LayoutParams) ll_wx_confirm.getLayoutParams();
                confirmParams.leftMargin = confirmParams.rightMargin = DensityUtil.dpToPx(context, 15);
            }

            tvConfirm = findViewById(QGSdkUtils.getResId(mContext, "R.id.tv_confirm"));
            tvKnown = findViewById(QGSdkUtils.getResId(mContext, "R.id.tv_known"));
            tvDialogMsg = findViewById(QGSdkUtils.getResId(mContext, "R.id.tv_dialog_msg"));
            tvTitle = findViewById(QGSdkUtils.getResId(mContext, "R.id.tv_title"));
            llWxConfirm = findViewById(QGSdkUtils.getResId(mContext, "R.id.ll_wx_confirm"));
            rlCheckConfirm = findViewById(QGSdkUtils.getResId(mContext, "R.id.rl_check_confirm"));

            // All three buttons share this builder as their listener, so onClick tells them apart
            // by view id.
            tvCancel.setOnClickListener(this);
            tvConfirm.setOnClickListener(this);
            tvKnown.setOnClickListener(this);
        }

        @SingleClick
        @Override
        public void onClick(View v) {
            // Each branch is checked separately. Cancel and confirm dismiss before notifying the
            // callback, while the known button leaves the dialog open.
            if (v.getId() == tvCancel.getId()) {
                dismiss();
                onItemClick.onCancelClick();
            }
            if (v.getId() == tvConfirm.getId()) {
                dismiss();
                onItemClick.onConfirmClick();
            }
            if (v.getId() == tvKnown.getId()) {
                onItemClick.onKnownClick();
            }
        }

        /**
         * 确认按钮内容
         */
        public Builder setConfirmMsg(CharSequence confirmMsg) {
            tvConfirm.setText(confirmMsg.toString());
            return this;
        }


        /**
         * Only swaps the stored context; the views were already looked up with the constructor's
         * context.
         */
        public void setContent(Activity context) {
            mContext = context;
        }

        //是否强制更新
        public Builder setForceUpdate(boolean forceUpdate) {
            mForceUpdate = forceUpdate;
            // Force update makes the dialog non-cancelable, and turning it off makes it cancelable
            // again, overriding the constructor's default.
            setCancelable(!mForceUpdate); // 强制更新不能取消
            return this;
        }

        /**
         * 显示的消息
         */
        public Builder setMessage(CharSequence msg) {
            msg.toString().equals("");
            // msg must be non-null, and converting it to String drops any styled spans.
            tvDialogMsg.setText(msg.toString());
            return this;
        }

        public void setOnClickListener(OnClick onClick) {
            this.onItemClick = onClick;
        }

        /**
         * title must not be null. The exact title "温馨提示" shows the check-confirm row; any other
         * title shows the wx-confirm row.
         */
        public Builder setTitle(String title) {
            tvTitle.setText(title);
            if (title.equals("温馨提示")) {
                llWxConfirm.setVisibility(View.GONE);
                rlCheckConfirm.setVisibility(View.VISIBLE);
            } else {
                llWxConfirm.setVisibility(View.VISIBLE);
                rlCheckConfirm.setVisibility(View.GONE);
            }
            return this;
        }

        /**
         * Receives the button presses; onKnownClick runs without the dialog being dismissed.
         */
        public interface OnClick {
            void onCancelClick();

            void onConfirmClick();

            void onKnownClick();
        }
    }

}
