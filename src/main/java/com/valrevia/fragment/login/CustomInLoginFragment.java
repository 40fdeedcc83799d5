/*
 * Shows the customer service contact text from the cached init data, or a fixed "none" string when
 * that text is missing or empty.
 */
package com.valrevia.fragment.login;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.valrevia.entity.InitData;
import com.valrevia.fragment.BaseFragment;
import com.valrevia.manager.DataManager;

/**
 * Customer service while logging in: the service contact the server sent with the init data.
 */
public class CustomInLoginFragment extends BaseFragment {

    @Override
    protected String getRootName() {
        return "R.layout.qg_fragment_custom_in_login";
    }

    @Override
    protected String getTitle() {
        return "R.string.qg_custom_service_title";
    }

    @Override
    protected void onRootViewInflated(View rootView) {
        TextView info = findView("R.id.qg_custom_service_info");
        InitData initData = (InitData) DataManager.getInstance().getData("initData");
        // Missing init data or a missing product config counts as no text, so the placeholder
        // appears instead of a crash.
        String text = initData == null || initData.getProductconfig() == null ? null : initData.getProductconfig().getServiceinfo();
        info.setText(TextUtils.isEmpty(text) ? getString("R.string.qg_custom_service_none") : text);
    }
}
