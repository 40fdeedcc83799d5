/*
 * Shows the verification success screen with the face-recognition channel, the real-name level and
 * the current time, and finishes the host activity when the enter button is tapped. The channel
 * comes from the authType argument, and the level comes from the shared user info.
 */
package com.valrevia.fragment.auth;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.valrevia.entity.QGUserInfo;
import com.valrevia.manager.DataManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class AuthSuccessFragment extends AuthBaseFragment {

    private static final String ARG_AUTH_TYPE = "authType";

    private int mAuthType = 1;
    private Button mEnterButton;

    @Override
    protected String getRootName() {
        return "R.layout.nut_auth_success_fragment";
    }

    @Override
    protected boolean isRootMatchParent() {
        return true;
    }

    @Override
    protected String getTitle() {
        return "";
    }

    @Override
    protected void onRootViewInflated(View root) {
        QGUserInfo userInfo = (QGUserInfo) DataManager.getInstance().getData("userInfo");
        // Level 2 is used when no user info is stored.
        int level = userInfo == null ? 2 : userInfo.getCheckRealNameLevel();
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Without arguments the channel stays type 1.
            mAuthType = bundle.getInt(ARG_AUTH_TYPE, 1);
        }

        TextView tvChannel = (TextView) findView("R.id.nut_auth_success_channel");
        TextView tvLevel = (TextView) findView("R.id.nut_auth_success_level");
        TextView tvTime = (TextView) findView("R.id.nut_auth_success_time");
        mEnterButton = (Button) findView("R.id.nut_auth_success_enter");

        if (tvLevel != null) {
            tvLevel.setText(getLevelText(level));
        }
        if (tvChannel != null) {
            tvChannel.setText(getChannelText(mAuthType));
        }
        if (tvTime != null) {
            // This is the time the view is inflated, not a time taken from the verification
            // result.
            tvTime.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date()));
        }
        if (mEnterButton != null) {
            mEnterButton.setOnClickListener(listener);
        }
    }

    @Override
    public void onClicks(int id) {
        if (mEnterButton != null && id == mEnterButton.getId()) {
            if (mActivity != null) {
                mActivity.finish();
            }
        }
    }

    private String getLevelText(int level) {
        // Only level 3 gets the level-three text; every other value, including 0 or 1, is shown as
        // level two.
        if (level == 3) {
            return "三级 · 已认证";
        }
        return "二级 · 已认证";
    }

    private String getChannelText(int authType) {
        // Type 1 selects the first channel label and any other value selects the second, matching
        // the type values used by AuthFailedFragment.
        if (authType == 1) {
            return "支付宝人脸识别";
        }
        return "微信人脸识别";
    }

    public static AuthSuccessFragment newInstance(int authType) {
        AuthSuccessFragment fragment = new AuthSuccessFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(ARG_AUTH_TYPE, authType);
        fragment.setArguments(bundle);
        return fragment;
    }
}
