/*
 * Builds the login screen, fills it from saved accounts, and sends the credentials to one of two
 * endpoints chosen by password length. Both callbacks re-enable the button. onSuccess then follows
 * a fixed order: the age block, saving the credentials, the real-name check, and finally
 * chooseAccount and pick, which log in the chosen bound user and close the activity.
 */
package com.valrevia.fragment.login;

import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valrevia.constant.Constant;
import com.valrevia.entity.QGUserInfo;
import com.valrevia.fragment.BaseFragment;
import com.valrevia.fragment.auth.RealNameAuthFragment;
import com.valrevia.manager.DataManager;
import com.valrevia.manager.NutLoginManager;
import com.valrevia.manager.QGFragmentManager;
import com.valrevia.net.HttpRequest;
import com.valrevia.net.QGParameter;
import com.valrevia.utils.QGSdkUtils;
import com.valrevia.view.QGEditText;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

/**
 * Account login: name and password (a saved password longer than 30 characters is a login token, as in
 * NutLoginManager.switchAccount). The saved accounts (ACCOUNT_INFO) are listed to fill the fields.
 * After the server accepts, a player without a verified real name verifies it first; then the account
 * to play is chosen: the only one, or the one the server marks autoLogin, else the chooser screen.
 */
public class AccountLoginFragment extends BaseFragment {
    /**
     * Key passed to QGSdkUtils.decryptAES for the passwords stored in ACCOUNT_INFO.
     */
    private static final String ACCOUNT_AES_KEY = "AES_KEY_16_CHARS";
    private QGEditText mAccount;
    private QGEditText mPassword;
    private Button mLogin;

    @Override
    protected String getRootName() {
        return "R.layout.qg_fragment_account_login";
    }

    @Override
    protected String getTitle() {
        return "R.string.qg_login_title";
    }

    @Override
    protected void onRootViewInflated(View rootView) {
        // Back from the title bar then calls onBackInvoke but does not leave this screen.
        mIsSupportBack = false;
        mTitleBar.hideCloseIcon();
        mAccount = findView("R.id.qg_login_account");
        mPassword = findView("R.id.qg_login_password");
        mPassword.getEt().setTransformationMethod(PasswordTransformationMethod.getInstance());
        mLogin = findView("R.id.qg_login_btn");
        mLogin.setOnClickListener(listener);
        LinearLayout saved = findView("R.id.qg_login_saved_accounts");
        JSONArray accounts = readAccounts();
        // Rows are added in the reverse of stored order, since the array is walked from its end;
        // entries that are not objects are skipped.
        for (int i = accounts.length() - 1; i >= 0; i--) {
            final JSONObject account = accounts.optJSONObject(i);
            if (account == null) {
                continue;
            }
            TextView row = new TextView(mActivity);
            row.setText(account.optString("account"));
            row.setPadding(8, 12, 8, 12);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each row keeps its own JSONObject, so a tap refills both fields from that
                    // entry.
                    fill(account);
                }
            });
            saved.addView(row);
        }
        if (accounts.length() > 0) {
            // The last stored entry fills the fields at start; it is also the first row in the
            // list.
            fill(accounts.optJSONObject(accounts.length() - 1));
        }
    }

    private JSONArray readAccounts() {
        try {
            // Any failure to read or parse the stored value gives an empty list.
            return new JSONArray(QGSdkUtils.getString(mActivity, "ACCOUNT_INFO"));
        } catch (Exception e) {
            return new JSONArray();
        }
    }

    private void fill(JSONObject account) {
        if (account == null) {
            return;
        }
        mAccount.setText(account.optString("account"));
        String pwd = account.optString("password");
        // An entry without a password leaves the field empty instead of decrypting an empty
        // string.
        mPassword.setText(TextUtils.isEmpty(pwd) ? "" : QGSdkUtils.decryptAES(pwd, ACCOUNT_AES_KEY));
    }

    @Override
    public void onClicks(int id) {
        if (id != mLogin.getId()) {
            return;
        }
        // The name is trimmed, but the password is sent as typed, spaces included.
        String name = mAccount.getText().toString().trim();
        String pwd = mPassword.getText().toString();
        if (TextUtils.isEmpty(name)) {
            showToast("R.string.toast_text_account_empty");
            return;
        }
        if (TextUtils.isEmpty(pwd)) {
            showToast("R.string.toast_text_password_empty");
            return;
        }
        login(name, pwd);
    }

    private void login(final String name, final String pwd) {
        QGParameter parameter = new QGParameter(mActivity);
        String url;
        // A value of 31 or more characters is sent as authToken to autoLogin, without the name. A
        // 30-character password still goes to loginByName.
        if (pwd.length() > 30) {
            parameter.addParameter("authToken", pwd);
            url = "/v1/user/autoLogin";
        } else {
            parameter.addParameter("username", name).addParameter("password", pwd);
            url = "/v1/user/loginByName";
        }
        // Disabled until either callback runs, so a second tap cannot send a parallel request.
        mLogin.setEnabled(false);
        HttpRequest<QGUserInfo> request = new HttpRequest<QGUserInfo>() {
            @Override
            public void onSuccess(QGUserInfo t) {
                mLogin.setEnabled(true);
                // Code 40040 with a nonzero age stops the login with the limit dialog and a
                // failure notice; nothing is saved.
                if (t.getId() == 40040 && t.getuAge() != 0) {
                    NutLoginManager.getInstance().showLimitedDialog(mActivity, t.getMessage());
                    NutLoginManager.getInstance().notifyLoginFiled(t.getMessage());
                    return;
                }
                NutLoginManager.getInstance().loginType = "1";
                // The credentials are stored before the real-name check, so they stay saved even
                // when verification follows.
                QGSdkUtils.saveString(mActivity, "currentLoginAccount", name);
                QGSdkUtils.saveString(mActivity, "currentLoginPassword", pwd);
                saveAccountInfo(name, pwd);
                // Any value other than 0 or -1 sends the player to verification, and chooseAccount
                // is not reached.
                if (t.getCheckrealname() != 0 && t.getCheckrealname() != -1) {
                    QGFragmentManager.getInstance(mActivity).add(new RealNameAuthFragment());
                    return;
                }
                chooseAccount(t);
            }

            @Override
            public void onFailed(int errorCode, String error) {
                mLogin.setEnabled(true);
                showToast(error);
            }
        };
        request.addParameter(parameter.create()).post().setUrl(Constant.HOST + url);
        DataManager.getInstance().requestHttp(request, "userInfo");
    }

    private void chooseAccount(QGUserInfo t) {
        List<QGUserInfo.BindUsers> binds = t.getUserdata().getBindUsers();
        QGUserInfo.BindUsers chosen = null;
        // A single bound user is taken as is. With several, the last one marked autoLogin==1 wins,
        // because the loop keeps overwriting. No match, an empty list or a null list opens
        // SwitchAccountFragment.
        if (binds != null && binds.size() == 1) {
            chosen = binds.get(0);
        } else if (binds != null) {
            for (QGUserInfo.BindUsers b : binds) {
                if (b.getAutoLogin() == 1) {
                    chosen = b;
                }
            }
        }
        if (chosen == null) {
            QGFragmentManager.getInstance(mActivity).add(new SwitchAccountFragment());
        } else {
            pick(chosen);
        }
    }

    private void pick(QGUserInfo.BindUsers user) {
        // Saves the chosen uid and nickname before logging in with its token. getAccount finishes
        // a LoginActivity host, and the finish() below closes any other host too.
        QGSdkUtils.saveString(mActivity, "lastChooseUid", user.getUid());
        QGSdkUtils.saveString(mActivity, "lastChooseUserNickName", user.getNickName());
        getAccount(user.getAuthToken(), user.getSale());
        mActivity.finish();
    }
}
