/*
 * Shows a non-cancelable two-button dialog whose message is chosen from the default locale and
 * rendered as HTML, and passes button taps to an OnClickDialogInterface. BaseDialog's constructor
 * runs init(), which sets the text and wires both buttons before this constructor stores the
 * interface, so init must not touch mDialogInterface. Cancel closes the dialog and then notifies
 * the receiver, while confirm only notifies and leaves closing to the receiver.
 */
package com.alpha.runes.dialog;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alpha.runes.util.ResourceUtil;

import java.util.Locale;

public class AlertDialog extends BaseDialog implements View.OnClickListener{
    private Button sure_btn, cancel_btn;
    private TextView tv_content;

    private OnClickDialogInterface mDialogInterface;

    public AlertDialog(Context context,OnClickDialogInterface dialogInterface) {
        super(context);
        mDialogInterface = dialogInterface;
    }

    @Override
    protected void init() {
        setContentView(ResourceUtil.getLayoutId(mContext, "alpha_alert_dialog"));
        tv_content = $(ResourceUtil.getId(mContext,"alpha_tv_content"));
        Locale locale = Locale.getDefault();
        String language = locale.getLanguage();
        // Only the zh language gets Chinese text, and the country then picks between two strings.
        // For example, zh-TW or zh-HK gives the first string, zh-CN gives the second, and en-US
        // gets the English text.
        if ("zh".equals(language)) {
            String country = locale.getCountry();
            if ("TW".equals(country) || "HK".equals(country)) {
                tv_content.setText(Html.fromHtml("在<font color = \"#03A9F4\">【加速器】</font>中可重新開啓懸浮球"));
            }else {
                tv_content.setText(Html.fromHtml("在<font color = \"#A0262626\">确定要删除x1的倍率吗</font>"));
            }
        }else {
            tv_content.setText(Html.fromHtml("In the <font color = \"#03A9F4\">【accelerator】</font>" +
                    "the floating ball can be reactivated"));
        }
        sure_btn = $(ResourceUtil.getId(mContext,"alpha_sure_btn"));
        sure_btn.setOnClickListener(this);
        cancel_btn = $(ResourceUtil.getId(mContext,"alpha_cancel_btn"));
        cancel_btn.setOnClickListener(this);
        // Back presses and outside touches cannot close the dialog, so the two buttons are the
        // only way out.
        setCancelable(false);
    }

    @Override
    public void onClick(View v) {
       int id = v.getId();
       // The two checks are independent ifs, and a tap matches at most one button id.
       if (id == sure_btn.getId()){
           mDialogInterface.OkListener();
       }
       if (id == cancel_btn.getId()){
           // The dialog is closed before the callback runs, so the receiver always sees it already
           // dismissed.
           dismiss();
           mDialogInterface.DismissListener();
       }
    }

    /**
     * Replaces the locale-chosen HTML with plain text. tv_content already exists here because the
     * constructor ran init.
     */
    public void setContent(String content){
        tv_content.setText(content);
    }
}
