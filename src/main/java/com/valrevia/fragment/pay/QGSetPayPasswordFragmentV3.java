/*
 * Reads two password fields and checks that the first is exactly six digits and that both are the
 * same. It then disables submit and posts uid and password to /v1/auth/setPytPass through
 * DataManager. On success it toasts and returns with forceBack. On failure it enables submit again
 * and shows the server's message.
 */
package com.valrevia.fragment.pay;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.valrevia.NutManager;
import com.valrevia.constant.Constant;
import com.valrevia.fragment.BaseFragment;
import com.valrevia.manager.DataManager;
import com.valrevia.net.HttpRequest;
import com.valrevia.net.QGParameter;

/**
 * Sets the 6-digit pay password of SDK-coin/balance orders (opened by the coin screen's "forget
 * password"): POST /v1/auth/setPytPass {uid, password}, then back to the coin screen.
 */
public class QGSetPayPasswordFragmentV3 extends BaseFragment {
    private EditText mPassword;
    private EditText mPasswordAgain;
    private Button mSubmit;

    @Override
    protected String getRootName() {
        return "R.layout.qg_fragment_set_pay_password_v3";
    }

    @Override
    protected String getTitle() {
        return "设置支付密码";
    }

    @Override
    protected void onRootViewInflated(View view) {
        mPassword = findView("R.id.qg_set_pay_password");
        mPasswordAgain = findView("R.id.qg_set_pay_password_again");
        mSubmit = findView("R.id.qg_set_pay_password_submit");
        mSubmit.setOnClickListener(listener);
    }

    @Override
    public void onClicks(int id) {
        // Only the submit button is handled; clicks from other views return here.
        if (id != mSubmit.getId()) {
            return;
        }
        String password = mPassword.getText().toString();
        // matches needs the whole text to fit, so "12345" and "1234567" both fail, and \d here
        // takes only ASCII digits.
        if (!password.matches("\\d{6}")) {
            showToast("请输入6位数字支付密码");
            return;
        }
        if (!password.equals(mPasswordAgain.getText().toString())) {
            showToast("两次输入的密码不一致");
            return;
        }
        // Disabled before sending so repeated taps cannot send twice. Only onFailed enables it
        // again, since success leaves the screen.
        mSubmit.setEnabled(false);
        String param = new QGParameter(mActivity)
                .addParameter("uid", NutManager.getUID())
                .addParameter("password", password)
                .create();
        HttpRequest<String> request = new HttpRequest<String>() {
            @Override
            public void onSuccess(String data) {
                showToast("支付密码设置成功");
                forceBack();
            }

            @Override
            public void onFailed(int code, String message) {
                mSubmit.setEnabled(true);
                showToast(message);
            }
        }.addParameter(param).post().setUrl(Constant.HOST + "/v1/auth/setPytPass");
        DataManager.getInstance().requestHttp(request);
    }
}
