/*
 * Shows a non-cancelable confirmation dialog with a locale-chosen HTML message, a remind toggle,
 * and confirm and cancel buttons, reporting each tap to a LongDialogInterface. init runs from
 * BaseDialog's constructor before mDialogInterface is stored, so init only wires views, and
 * onClick is the only place that reads the interface. Unlike AlertDialog, no button closes this
 * dialog itself: the receiver must dismiss it and refresh the remind image through setRemind.
 */
package com.alpha.runes.dialog;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alpha.runes.util.ResourceUtil;

import java.util.Locale;

public class PromptDialog extends BaseDialog implements View.OnClickListener {

    private LinearLayout linear_remind;
    private ImageView remind_btn;
    private Button sure_btn, cancel_btn;
    private TextView tv_content;

    private LongDialogInterface mDialogInterface;

    public PromptDialog(Context context,LongDialogInterface dialogInterface) {
        super(context);
        mDialogInterface = dialogInterface;
    }

    @Override
    protected void init() {
        setContentView(ResourceUtil.getLayoutId(mContext, "alpha_prompt_dialog_black"));
        tv_content = $(ResourceUtil.getId(mContext, "alpha_tv_content"));

        Locale locale = Locale.getDefault();
        String language = locale.getLanguage();
        // zh-TW and zh-HK get the first Chinese string and any other zh locale gets the second.
        // Every other language gets the English text.
        if ("zh".equals(language)) {
            String country = locale.getCountry();
            if ("TW".equals(country) || "HK".equals(country)) {
                tv_content.setText(Html.fromHtml("在<font color = \"#03A9F4\">【加速器】</font>中可重新開啓懸浮球"));
            }else {
                tv_content.setText(Html.fromHtml("在<font color = \"#03A9F4\">【加速器】</font>中可以重新开启加速球"));
            }
        }else {
            tv_content.setText(Html.fromHtml("In the <font color = \"#03A9F4\">【accelerator】</font>" +
                    "the floating ball can be reactivated"));
        }

        linear_remind = $(ResourceUtil.getId(mContext, "alpha_linear_remind"));
        linear_remind.setOnClickListener(this);
        remind_btn = $(ResourceUtil.getId(mContext, "alpha_remind_btn"));
        remind_btn.setOnClickListener(this);
        sure_btn = $(ResourceUtil.getId(mContext, "alpha_sure_btn"));
        sure_btn.setOnClickListener(this);
        cancel_btn = $(ResourceUtil.getId(mContext, "alpha_cancel_btn"));
        cancel_btn.setOnClickListener(this);
        // With cancelling turned off, back presses and outside touches are ignored, so only the
        // receiver's callbacks can end the dialog.
        setCancelable(false);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The row and its button both map to RemindListener, so a tap on either one produces a
        // single call.
        if (id == linear_remind.getId()||id==remind_btn.getId()){
            mDialogInterface.RemindListener();
        }

        if (id == sure_btn.getId()){
            mDialogInterface.OkListener();
        }
        if (id == cancel_btn.getId()) {
            // Cancel only notifies the receiver, and the dialog stays open until the receiver
            // dismisses it.
            mDialogInterface.DismissListener();
        }
    }

    public void setContent(String content){
        tv_content.setText(content);
    }

    /**
     * selected is a drawable resource id that becomes the button background, not a boolean; the
     * caller chooses the checked or unchecked image.
     */
    public void setRemind(int selected){
        remind_btn.setBackgroundResource(selected);
    }
}
