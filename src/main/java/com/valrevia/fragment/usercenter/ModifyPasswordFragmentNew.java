/*
 * Resets the user's password with the phone number, a six-character verification code and a new
 * password. The phone field is filled from the launching activity's "extra" intent string and made
 * read-only. Each of the three fields shows or hides its title label and enables or disables its
 * underline button as its text or focus changes, and every text change re-checks whether the
 * confirm button is enabled. Clicks arrive in onClicks: confirm runs checkText and then a
 * letter-and-digit check before updatePassword posts the change, and on success the saved account
 * is updated, the user is logged out and the activity finishes.
 */
package com.valrevia.fragment.usercenter;

import android.text.Editable;
import android.text.InputFilter;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.valrevia.activity.TempActivty;
import com.valrevia.constant.Constant;
import com.valrevia.entity.QGUserInfo;
import com.valrevia.fragment.BaseFragment;
import com.valrevia.manager.DataManager;
import com.valrevia.manager.NutLoginManager;
import com.valrevia.net.HttpRequest;
import com.valrevia.net.QGParameter;
import com.valrevia.utils.QGSdkUtils;
import com.valrevia.view.QGEditText;

public class ModifyPasswordFragmentNew extends BaseFragment {
    private QGEditText qg_password_phone;
    private QGEditText qg_ed_passwords_identifying_code;
    private QGEditText qg_passward_newreset;
    private Button btn_yes;
    private ImageView modify_eye;
    /**
     * The three qg_line_* buttons act as field underlines: enabled while their field has text,
     * disabled when it loses focus.
     */
    private Button qg_line_password_phone;
    private Button qg_line_password_logincode;
    private Button qg_line_newpassword;
    private Button qg_btn_password_get_identifying_code;
    private TextView ed_title_phone;
    private TextView ed_title_phone_code;
    private TextView ed_title_new_reset_password;

    @Override
    protected String getRootName() {
        // The layout and the title are named by resource-name strings, not R constants.
        return "R.layout.qg_fragment_modify_password_new";
    }

    @Override
    protected String getTitle() {
        return "R.string.qg_modifypsw_reset_password";
    }

    @Override
    protected void onRootViewInflated(View inflatedRoot) {

        initView(inflatedRoot);
    }

    private void initView(View view) {
        qg_password_phone = (QGEditText) findView("R.id.qg_password_phone");
        // The 11-character cap matches the phone length that checkText and the code-request branch
        // both require.
        qg_password_phone.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
        qg_password_phone.setText(mActivity.getIntent().getStringExtra("extra"));
        qg_ed_passwords_identifying_code = (QGEditText) findView("R.id.qg_ed_passwords_identifying_code");
        // The 6-character cap matches the code length checkText demands.
        qg_ed_passwords_identifying_code.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
        qg_passward_newreset = (QGEditText) findView("R.id.qg_passward_newreset");
        // The 20-character cap matches the upper bound in checkText, so the too-long case cannot
        // be typed here.
        qg_passward_newreset.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
        btn_yes = (Button) findView("R.id.qg_password_btn_yes");
        modify_eye = (ImageView) findView("R.id.qg_img_modify_password_eye");

        // With no key listener and no focus, the phone stays read-only, so only the prefilled
        // number can be submitted.
        qg_password_phone.getEt().setFocusableInTouchMode(false);
        qg_password_phone.getEt().setKeyListener(null);
        qg_password_phone.getEt().setFocusable(false);

        qg_password_phone.getClose().setVisibility(View.GONE);// 删除手机号上的x

        qg_line_password_phone = (Button) findView("R.id.qg_line_password_phone");
        qg_line_password_logincode = (Button) findView("R.id.qg_line_password_logincode");
        qg_line_newpassword = (Button) findView("R.id.qg_line_newpassword");
        qg_btn_password_get_identifying_code = (Button) findView("R.id.qg_btn_password_get_identifying_code");
        ed_title_phone = (TextView) findView("R.id.ed_title_phone");
        ed_title_phone_code = (TextView) findView("R.id.ed_title_phone_code");
        ed_title_new_reset_password = (TextView) findView("R.id.ed_title_new_reset_password");
        btn_yes.setOnClickListener(listener);
        modify_eye.setOnClickListener(listener);
        qg_btn_password_get_identifying_code.setOnClickListener(listener);
        // The code button starts enabled, even before the phone field is checked.
        qg_btn_password_get_identifying_code.setEnabled(true);
        qg_password_phone.addTextChangedListener(new QGEditText.TextChangedListener() {
            @Override
            public void afterTextChanged(Editable s) {
                // Keeps the clear icon hidden after every change, not just at setup.
                qg_password_phone.getClose().setVisibility(View.GONE);

                // Empty text disables only the underline; the code button is never disabled here.
                if (qg_password_phone.getText().length() > 0) {
                    qg_line_password_phone.setEnabled(true);
                    qg_btn_password_get_identifying_code.setEnabled(true);
                } else {
                    qg_line_password_phone.setEnabled(false);
                }
                // All three text watchers end with this call, so the confirm button always
                // reflects the current state of all three fields.
                changeButtonColor();

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The title label is visible only while the field holds text.
                ed_title_phone.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
            }
        });
        qg_password_phone.addFocusChangeListener(new QGEditText.OnFocusChangeListener() {
            @Override
            public void onFocusChange(boolean hasFocus) {
                // Losing focus hides the title and disables the underline even when text remains;
                // regaining focus restores both only if there is text.
                if (!hasFocus) {
                    ed_title_phone.setVisibility(View.GONE);
                    qg_line_password_phone.setEnabled(false);
                } else {
                    // 获取焦点时
                    if (qg_password_phone.getText().length() > 0) {
                        ed_title_phone.setVisibility(View.VISIBLE);
                        qg_line_password_phone.setEnabled(true);
                    }
                }

            }
        });

        qg_ed_passwords_identifying_code.addTextChangedListener(new QGEditText.TextChangedListener() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                ed_title_phone_code.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (qg_ed_passwords_identifying_code.getText().length() > 0) {
                    qg_line_password_logincode.setEnabled(true);
                } else {
                    qg_line_password_logincode.setEnabled(false);
                }
                changeButtonColor();

            }
        });
        qg_ed_passwords_identifying_code.addFocusChangeListener(new QGEditText.OnFocusChangeListener() {
            @Override
            public void onFocusChange(boolean hasFocus) {
                if (!hasFocus) {
                    ed_title_phone_code.setVisibility(View.GONE);
                    qg_line_password_logincode.setEnabled(false);
                } else {
                    // 获取焦点时
                    if (qg_ed_passwords_identifying_code.getText().length() > 0) {
                        ed_title_phone_code.setVisibility(View.VISIBLE);
                        qg_line_password_logincode.setEnabled(true);
                    }
                }

            }
        });
        qg_passward_newreset.addTextChangedListener(new QGEditText.TextChangedListener() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                ed_title_new_reset_password.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (qg_passward_newreset.getText().length() > 0) {
                    qg_line_newpassword.setEnabled(true);
                } else {
                    qg_line_newpassword.setEnabled(false);
                }
                changeButtonColor();

            }
        });
        qg_passward_newreset.addFocusChangeListener(new QGEditText.OnFocusChangeListener() {
            @Override
            public void onFocusChange(boolean hasFocus) {
                if (!hasFocus) {
                    ed_title_new_reset_password.setVisibility(View.GONE);
                    qg_line_newpassword.setEnabled(false);
                } else {
                    // 获取焦点时
                    if (qg_passward_newreset.getText().length() > 0) {
                        ed_title_new_reset_password.setVisibility(View.VISIBLE);
                        qg_line_newpassword.setEnabled(true);
                    }
                }

            }
        });
        mTitleBar.hideCloseIcon();
    }

    @Override
    public void onClicks(int viewId) {
        // Separate ifs, not else-if, each matching one view id.
        if (viewId == btn_yes.getId()) {
            // Concatenating with "" turns each getText result into a String that is never null, so
            // the null checks in checkText always pass.
            String phone = qg_password_phone.getText() + "";
            String verifyCode = qg_ed_passwords_identifying_code.getText() + "";
            String password = qg_passward_newreset.getText() + "";
            // Length checks come before the composition check, so a five-character password such
            // as "abc12" gets the length toast and never reaches containsLetterAndDigit.
            if (checkText(phone, verifyCode, password)) {
                if (!QGSdkUtils.containsLetterAndDigit(password)) {
                   Toast.makeText(mActivity, "密码需要为6-20位，数字+字母组合", Toast.LENGTH_LONG).show();
                }
                else {
                    updatePassword(phone, verifyCode, password);
                }
            }
        }
        if (viewId == modify_eye.getId()) {
            changeEyeState(modify_eye, qg_passward_newreset);
        }
        if (viewId == qg_btn_password_get_identifying_code.getId()) {
            String phone = qg_password_phone.getText() + "";
            // Only an exactly 11-character phone requests a code; a 10-character value shows the
            // toast instead.
            if (phone != null && phone.length() == 11) {
                // The helper comes from the base class and receives the code field, this button,
                // the phone and the values 6 and 1.
                requestIdentfyingCode(qg_ed_passwords_identifying_code, qg_btn_password_get_identifying_code, phone, 6, 1);
            } else {
                showToast("请检查手机号~");
            }
        }
    }

    public void updatePassword(String mobilePhone, String verifyCode, final String password) {
        // Reads the stored user under the "userInfo" key; getUserdata().getUid() is dereferenced,
        // so a logged-in user with user data must be present.
        QGUserInfo userInfo = (QGUserInfo) DataManager.getInstance().getData("userInfo");

        // The form body carries the uid, the phone, the new password and the code.
        String content = new QGParameter(mActivity).addParameter("uid", userInfo.getUserdata().getUid())
                .addParameter("phone", mobilePhone)
                .addParameter("newPassword", password)
                .addParameter("code", verifyCode)
                .create();

        HttpRequest<String> request = new HttpRequest<String>() {
            @Override
            public void onFailed(int code, String message) {
                // The server's failure message is shown to the user as-is.
                showToast(message);
            }

            @Override
            public void onSuccess(String msg) {
                try {
                    //  修改本地保存的密码
                    QGUserInfo userInfo = (QGUserInfo) DataManager.getInstance().getData("userInfo");
                    // Stores the username with the new password before logout, so the saved
                    // credentials match the server.
                    saveAccountInfo(userInfo.getUserdata().getUsername(), password);
                    showToast("修改成功");
                    // Logs out, then finishes; only a TempActivty host also receives result code 1
                    // before finishing.
                    NutLoginManager.getInstance().logout(mActivity);
                    if (mActivity instanceof TempActivty) {
                        getActivity().setResult(1); // 通知 主界面修改密码完成
                        mActivity.finish();
                    } else {
                        mActivity.finish();
                    }

                } catch (Exception e) {
                }

            }
        }.addParameter(content).post().setUrl(Constant.HOST + "/v1/auth/changePassword");
        // DataManager runs the request, so the callbacks fire after this method has already
        // returned.
        DataManager.getInstance().requestHttp(request);
    }

    private boolean checkText(String phone, String verifyCode, String password) {

        // Checks run password length first, then phone, then code, and only the first failure is
        // reported: with a 10-character phone and a 5-character password, only the password-length
        // toast appears.
        if (password.length() < 6 || password.length() > 20) {
            showToast("R.string.toast_text_register_notice_length_error");
            return false;
        } else if (phone != null && phone.length() != 11) {
            showToast("请检查手机号~");
            return false;
        } else if (verifyCode != null && verifyCode.length() != 6) {
            showToast("请检查验证码~");
            return false;
        } else {
            return true;
        }
    }

    /**
     * Only checks that the fields are non-empty; exact lengths are left to checkText when confirm
     * is clicked.
     */
    public void changeButtonColor() {
        // 有一项输入框为空  确认按钮就不可用
        if (qg_password_phone.getText().length() > 0 && qg_ed_passwords_identifying_code.getText().length() > 0 && qg_passward_newreset.getText().length() > 0) {
            btn_yes.setEnabled(true);
        } else {
            btn_yes.setEnabled(false);
        }
    }
}
