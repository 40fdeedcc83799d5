/*
 * Shows a limit notice dialog once this fragment's root view is inflated. The message and a "from"
 * tag come from the host activity's intent extras, and the code comes from the fragment arguments.
 * An empty code or any code other than "9999" gets the general limited title; its right button
 * logs out and exits the process when from is "slider_limit", and otherwise only finishes the
 * activity. Code "9999" shows a system title only while Constant.logined is true, and its button
 * always logs out and exits. The call order is newInstance, then onCreate reading the code, then
 * onRootViewInflated calling showLimitedDialog.
 */
package com.valrevia.fragment.usercenter;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.valrevia.constant.Constant;
import com.valrevia.fragment.BaseFragment;
import com.valrevia.manager.NutLoginManager;
import com.valrevia.utils.LogUtil;
import com.valrevia.view.AlertDialog;

public class LimitFragment extends BaseFragment{
    /**
     * Bundle key written by newInstance and read back in onCreate.
     */
    private static final String ARG_CODE = "code";

    /**
     * Defaults to empty, so the empty-code branch applies when no arguments arrive.
     */
    private String code = "";
    /**
     * Use this factory rather than the bare constructor so that onCreate finds the code argument.
     */
    public static LimitFragment newInstance(String code) {
        LimitFragment fragment = new LimitFragment();
        Bundle args = new Bundle();
        args.putString(ARG_CODE, code);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected String getRootName() {
        return "R.layout.qg_fragment_limit";
    }

    @Override
    protected String getTitle() {
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // The "" default keeps code non-null even when the key is absent, so the code.equals
            // call in showLimitedDialog always has a string to work on.
            code = bundle.getString(ARG_CODE, "");
        }
    }

    @Override
    protected void onRootViewInflated(View rootView) {
        LogUtil.d("quickgame", "onRootViewInflated");
        // The message is read from the activity intent, not the fragment arguments, so the hosting
        // activity has to carry a "message" extra.
        String message = mActivity.getIntent().getExtras().getString("message");
        showLimitedDialog(message);
    }


    public void showLimitedDialog(String message){
        final String from = mActivity.getIntent().getExtras().getString("from");
        String logoutText = getString("R.string.qg_usercenter_limit_logout");
        // Default label; it is replaced by the logout text when the fragment is opened from
        // "slider_limit", so the label matches the logout the right button then performs.
        String rightButtonText = "我知道了";
        if(from.equals("slider_limit")){
            rightButtonText = logoutText;
        }
        // An empty code gets the same dialog as any code other than "9999"; only "9999" changes
        // the title and the button action.
        if(TextUtils.isEmpty(code)){
            final AlertDialog dialog = new AlertDialog(mActivity, null,getString("R.string.qg_limited_title"), message,"", rightButtonText) {

                @Override
                public void onDismiss() {

                }
            };
            dialog.setClickListener(new AlertDialog.onClick() {
                @Override
                public void onLeftClick() {

                }

                @Override
                public void onRightClick() {
                    if(from.equals("slider_limit")){
                        dialog.dismiss();
                        NutLoginManager.getInstance().logout(mActivity);
                        mActivity.finish();
                        // After logout and finish, System.exit ends the whole process, not just
                        // this activity.
                        System.exit(0);
                    }else{
                        dialog.dismiss();
                        mActivity.finish();
                    }
                }
            });
            // The dialog cannot be cancelled and has no close button, so the right button is the
            // only way out.
            dialog.setCancelable(false);
            dialog.hideClose();
            dialog.show();
        }else{
            if(code.equals("9999")){
                // When not logged in, no dialog is shown and the activity stays open on the bare
                // fragment layout.
                if (Constant.logined){
                    final AlertDialog dialog = new AlertDialog(mActivity, null,getString("R.string.qg_limited_title_system"), message,"", rightButtonText) {
                        @Override
                        public void onDismiss() {

                        }
                    };
                    dialog.setClickListener(new AlertDialog.onClick() {
                        @Override
                        public void onLeftClick() {

                        }

                        @Override
                        public void onRightClick() {
                            // This button ignores from and always logs out and exits, even when
                            // its label is the default "我知道了".
                            dialog.dismiss();
                            NutLoginManager.getInstance().logout(mActivity);
                            mActivity.finish();
                            System.exit(0);
                        }
                    });
                    dialog.setCancelable(false);
                    dialog.hideClose();
                    dialog.show();
                }
            }else{
                final AlertDialog dialog = new AlertDialog(mActivity, null,getString("R.string.qg_limited_title"), message,"", rightButtonText) {

                    @Override
                    public void onDismiss() {

                    }
                };
                dialog.setClickListener(new AlertDialog.onClick() {
                    @Override
                    public void onLeftClick() {

                    }

                    @Override
                    public void onRightClick() {
                        if(from.equals("slider_limit")){
                            dialog.dismiss();
                            NutLoginManager.getInstance().logout(mActivity);
                            mActivity.finish();
                            System.exit(0);
                        }else{
                            dialog.dismiss();
                            mActivity.finish();
                        }
                    }
                });
                dialog.setCancelable(false);
                dialog.hideClose();
                dialog.show();
            }
        }
    }
}
