package com.valrevia.activity;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.valrevia.fragment.login.AccountLoginFragment;
import com.valrevia.manager.NutLoginManager;
import com.valrevia.utils.QGSdkUtils;

/**
 * The login window (started by NutLoginManager.gotoLogin). With a saved login and a chosen account
 * from an earlier start it logs in again by itself (NutLoginManager.switchAccount: the saved token or
 * name and password); otherwise it shows the account login screen.
 */
public class LoginActivity extends BaseActivity {
    public static boolean isShowing = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isShowing = true;
    }

    @Override
    protected Fragment getDefaultFragment() {
        if (NutLoginManager.getInstance().isAutoLogin
                && !TextUtils.isEmpty(QGSdkUtils.getString(this, "currentLoginAccount"))
                && !TextUtils.isEmpty(QGSdkUtils.getString(this, "currentLoginPassword"))
                && !TextUtils.isEmpty(QGSdkUtils.getString(this, "lastChooseUid"))) {
            NutLoginManager.getInstance().switchAccount(this);
            return null;
        }
        return new AccountLoginFragment();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isShowing = false;
    }
}
