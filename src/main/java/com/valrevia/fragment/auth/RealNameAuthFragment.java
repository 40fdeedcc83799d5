/*
 * Collects a real name and ID number, keeps the submit button enabled only while both trimmed
 * fields are non-empty, and posts them with the user's uid to the checkRealName endpoint. On
 * success it updates the QGUserInfo held by DataManager under "userInfo", then takes the first
 * route that applies: the face recognition fragment, closing when entered from the limited state,
 * the LoginActivity handler, the TempActivty handler keyed by the "from" extra, or a toast and
 * back. NutLoginManager's isFromLimited flag is shared state, cleared on back, on skip and on a
 * limited-state success. initView runs from onRootViewInflated, so the views exist only after the
 * layout named by getRootName is inflated.
 */
package com.valrevia.fragment.auth;

import android.content.Intent;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.valrevia.activity.CertificationActivity;
import com.valrevia.activity.LoginActivity;
import com.valrevia.activity.TempActivty;
import com.valrevia.constant.Constant;
import com.valrevia.entity.InitData;
import com.valrevia.entity.QGUserInfo;
import com.valrevia.fragment.login.SwitchAccountFragment;
import com.valrevia.manager.DataManager;
import com.valrevia.manager.NutLoginManager;
import com.valrevia.manager.QGFragmentManager;
import com.valrevia.manager.SliderBarV2Manager;
import com.valrevia.net.HttpRequest;
import com.valrevia.net.QGParameter;
import com.valrevia.utils.WriteTimeUtils;

import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;

// 认证fragment
public class RealNameAuthFragment extends AuthBaseFragment {
    private Button mSubmit;
    private TextView mSkip;
    private TextView mAgreement;
    private TextView mPolicyText;
    private EditText mRealNameView;
    private EditText mPeopleIdView;
    /**
     * Read once in initView and never reloaded; identification does nothing while it is null, and
     * a successful check writes the name, ID and age back into this same object.
     */
    private QGUserInfo userInfo;

    @Override
    protected void onRootViewInflated(View view) {
        initView();
    }

    private void initView() {
        // 实名输入框
        mRealNameView = (EditText) findView("R.id.nut_realname_name_input");
        // 身份证输入框
        mPeopleIdView = (EditText) findView("R.id.nut_realname_id_input");
        // 提交按钮
        mSubmit = (Button) findView("R.id.nut_realname_submit");
        // 跳过实名
        mSkip = (TextView) findView("R.id.nut_realname_skip");
        // 实名协议
        mAgreement = (TextView) findView("R.id.nut_realname_agreement");
        // 个人信息保护指引文本
        mPolicyText = (TextView) findView("R.id.nut_realname_policy_text");

        // The success path mutates this object in place, so the change is seen through the same
        // DataManager entry.
        userInfo = (QGUserInfo) DataManager.getInstance().getData("userInfo");

        if (mPeopleIdView != null) {
            // Caps input at 18 characters. getAge reads the year from characters 7 to 10, the
            // month from characters 11 to 12 and the day from characters 13 to 14.
            mPeopleIdView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(18)});
        }
        if (mSubmit != null) {
            // Submit, skip and agreement share one listener, and onClicks tells them apart by view
            // id.
            mSubmit.setOnClickListener(listener);
        }
        if (mSkip != null) {
            mSkip.setOnClickListener(listener);
        }
        if (mAgreement != null) {
            mAgreement.setOnClickListener(listener);
            // Any exception in this chain, such as a null initData entry making getProductconfig
            // throw, is swallowed, and the layout's own agreement text stays.
            try {
                String tipTitle = ((InitData) DataManager.getInstance().getData("initData")).getProductconfig().getIdverifyTipTit();
                if (!TextUtils.isEmpty(tipTitle)) {
                    mAgreement.setText(tipTitle);
                }
            } catch (Exception e) {
            }
        }

        // 设置个人信息保护指引的点击事件
        setupPolicyText();

        // One watcher serves both inputs, so every edit in either field re-evaluates the button.
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                changeButtonState();
            }
        };

        if (mRealNameView != null) {
            mRealNameView.addTextChangedListener(textWatcher);
        }
        if (mPeopleIdView != null) {
            mPeopleIdView.addTextChangedListener(textWatcher);
        }
        mIsSupportBack = false;
        // Runs once at setup so that with both fields empty the button starts disabled and dimmed.
        changeButtonState();
    }

    public void changeButtonState() {
        if (mSubmit == null || mRealNameView == null || mPeopleIdView == null) {
            return;
        }
        // Whitespace does not count: a name of only spaces trims to length 0, giving disabled and
        // alpha 0.6.
        boolean enabled = mRealNameView.getText().toString().trim().length() > 0
                && mPeopleIdView.getText().toString().trim().length() > 0;
        mSubmit.setEnabled(enabled);
        mSubmit.setAlpha(enabled ? 1f : 0.6f);
    }

    @Override
    protected boolean isRootMatchParent() {
        return true;
    }

    @Override
    protected String getRootName() {
        return "R.layout.nut_realname_auth_fragment";
    }

    @Override
    protected String getTitle() {
        return "";
    }

    @Override
    public void onClicks(int id) {
        // Each branch checks its view for null first, so a view missing from the layout never
        // matches an id.
        if (mSubmit != null && id == mSubmit.getId()) {
            // 实名认证
            identification();
        } else if (mSkip != null && id == mSkip.getId()) {
            // 跳过实名认证
            skipCertification();
        } else if (mAgreement != null && id == mAgreement.getId()) {
            // 实名认证协议
            openCertificationAgreement();
        }
    }

    private void identification() {
        // Returns without feedback when userInfo or either input is missing.
        if (userInfo == null || mRealNameView == null || mPeopleIdView == null) {
            return;
        }

        final String realName = mRealNameView.getText().toString().trim();
        final String peopleId = mPeopleIdView.getText().toString().trim();

        if (TextUtils.isEmpty(realName) || TextUtils.isEmpty(peopleId)) {
            showToast("R.string.toast_text_error_msg_cert");
            return;
        }

        // The uid comes from userInfo.getUserdata(), so userInfo must carry user data by this
        // point.
        String param = new QGParameter(mActivity)
                .addParameter("realName", realName)
                .addParameter("peopleId", peopleId)
                .addParameter("uid", userInfo.getUserdata().getUid())
                .create();

        HttpRequest<String> request = new HttpRequest<String>() {
            @Override
            public void onSuccess(final String bean) {
                // Both callbacks pass their work through runOnUiThreadIfNeeded before touching the
                // activity or showing a toast.
                runOnUiThreadIfNeeded(new Runnable() {
                    @Override
                    public void run() {
                        handleIdentificationSuccess(bean, realName, peopleId);
                    }
                });
            }

            @Override
            public void onFailed(int code, final String message) {
                runOnUiThreadIfNeeded(new Runnable() {
                    @Override
                    public void run() {
                        showToast(message);
                    }
                });
            }
        }.addParameter(param).post().setUrl(Constant.HOST + "/v1/auth/checkRealName");

        // Building the request with POST and the URL does not send it; it goes out only through
        // requestHttp.
        DataManager.getInstance().requestHttp(request);
    }

    private void handleIdentificationSuccess(String bean, String realName, String peopleId) {
        // Drops the result if the activity is gone or finishing, since every route below uses
        // mActivity.
        if (mActivity == null || mActivity.isFinishing()) {
            return;
        }

        // Stays "0" unless the response has an "age" field or is "ExSuccess" (age from the ID
        // number). handleTempActivitySuccess only shows the minor dialog for ages 1 to 17, so "0"
        // never triggers it.
        String age = "0";
        if (userInfo != null) {
            // The submitted name and ID are stored before the response is parsed, so they persist
            // even if parsing throws.
            userInfo.setCheckrealname(0);
            userInfo.setTrueName(realName);
            userInfo.setIdCard(peopleId);
            try {
                // For "ExSuccess" the age is computed locally from the ID; any other body is
                // parsed as JSON. A body that is not JSON throws, the catch skips the slider, face
                // and limited steps, and control falls to the activity routing with age "0".
                if ("ExSuccess".equals(bean)) {
                    age = String.valueOf(getAge(peopleId));
                    userInfo.setuAge(Integer.valueOf(age));
                } else {
                    JSONObject jsonObject = new JSONObject(bean);
                    if (jsonObject.has("age")) {
                        age = jsonObject.optString("age");
                        userInfo.setuAge(Integer.valueOf(age));
                    }
                }

                // 静默登录触发的认证成功后重新初始化滑动条
                String from = getFromExtra();
                // Both silent-login "from" values re-initialise the slider bar before any later
                // route is chosen.
                if ("slienceLogin_cert".equals(from) || "slienceLogin_tryplay".equals(from)) {
                    SliderBarV2Manager.getInstance(mActivity).init();
                }

                // 判断是否需要人脸识别
                if (isNeedFaceRecognition()) {
                    QGFragmentManager.getInstance(mActivity)
                            .replaceCurrent(FaceRecognitionFragment.newInstance(realName, peopleId));
                    return;
                }

                // 受限状态下进入认证时直接关闭
                if (NutLoginManager.getInstance().isFromLimited) {
                    restoreAuthWindowNow();
                    mActivity.finish();
                    NutLoginManager.getInstance().isFromLimited = false;
                    return;
                }
            } catch (Exception e) {
            }
        }

        // Reached when userInfo is null, when the try block threw, or when no early return fired.
        if (mActivity instanceof LoginActivity) {
            handleLoginActivitySuccess();
        } else if (mActivity instanceof TempActivty) {
            handleTempActivitySuccess(age);
        } else {
            showToast("R.string.toast_text_authentication_success");
            restoreAuthWindowNow();
            forceBack();
        }
    }

    private void handleTempActivitySuccess(String age) {
        // Reads the extra straight from the intent, without the null guards getFromExtra uses.
        final String from = mActivity.getIntent().getStringExtra("from");
        // "slider_cert" retries the slider and "guest_cert" reloads its web view; any other value
        // skips both, but every path still sets result 1 and finishes.
        if ("slider_cert".equals(from)) {
            // 滑动条触发的认证，成功后重试
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    SliderBarV2Manager.getInstance(mActivity).retry();
                }
            });
        } else if ("guest_cert".equals(from)) {
            // 游客登录后进行的实名认证
            if (!TextUtils.isEmpty(age) && Integer.valueOf(age) > 0 && Integer.valueOf(age) < 18) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        WriteTimeUtils.getInstance().showDiaLog(mActivity, 3);
                    }
                });
            }

            // The reload runs for every "guest_cert" success, whatever the age.
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    SliderBarV2Manager.getInstance(mActivity).reloadWebView();
                }
            });
        }
        // Result code 1 is set before finish so the caller receives it for every TempActivty
        // outcome.
        mActivity.setResult(1);
        restoreAuthWindowNow();
        mActivity.finish();
    }

    @Override
    public void onBackInvoke() {
        mIsSupportBack = false;
        // Leaving by back clears the limited flag, just as skip does.
        NutLoginManager.getInstance().isFromLimited = false;
    }

    private void skipCertification() {
        // 跳过实名认证
        NutLoginManager.getInstance().isFromLimited = false;
        if (mActivity != null) {
            restoreAuthWindowNow();
            // Ends the whole process after restoring the auth window; with a null mActivity
            // nothing happens except the flag reset.
            System.exit(0);
        }
    }

    /**
     * 打开实名认证协议界面
     */
    private void openCertificationAgreement() {
        Intent intent = new Intent();
        // The "CERT" extra is passed to CertificationActivity.
        intent.putExtra("from", "CERT");
        intent.setClass(mActivity, CertificationActivity.class);
        mActivity.startActivity(intent);
    }

    /**
     * 从Intent中获取from参数
     */
    private String getFromExtra() {
        // Returns "" when there is no intent, no extras or no "from" key, and also when any
        // exception is thrown.
        String from = "";
        try {
            if (mActivity.getIntent() != null && mActivity.getIntent().getExtras() != null) {
                from = mActivity.getIntent().getExtras().getString("from", "");
            }
        } catch (Exception e) {
        }
        return from;
    }

    /**
     * 判断是否需要进行人脸识别
     *
     * @return true-需要人脸识别, false-不需要
     */
    private boolean isNeedFaceRecognition() {
        // checkRealNameLevel == 2 或 checkRealNameLevel == 3 时需要人脸识别
        return (userInfo != null && userInfo.getCheckRealNameLevel() == 2)
                || (userInfo != null && userInfo.getCheckRealNameLevel() == 3);
    }

    /**
     * 设置个人信息保护政策文本的点击事件
     * 与《国家新闻出版署关于进一步严格管理 切实防止未成年人沉迷网络游戏的通知》添加链接
     */
    private void setupPolicyText() {
        // Works on the text the layout already set; empty or missing text is left unchanged.
        if (mPolicyText == null || TextUtils.isEmpty(mPolicyText.getText())) {
            return;
        }

        String text = mPolicyText.getText().toString();
        String linkText = "《国家新闻出版署关于进一步严格管理 切实防止未成年人沉迷网络游戏的通知》";

        // The link phrase must appear verbatim, brackets included; otherwise no span is added and
        // the text stays plain.
        int linkStart = text.indexOf(linkText);
        if (linkStart < 0) {
            return;
        }
        // The end index is exclusive, so the two spans cover exactly the phrase.
        int linkEnd = linkStart + linkText.length();

        SpannableString spannableString = new SpannableString(text);

        // 设置点击事件
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // Tapping the phrase opens the same agreement screen as the agreement view.
                openCertificationAgreement();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false); // 不显示下划线
            }
        };

        spannableString.setSpan(clickableSpan, linkStart, linkEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // 设置蓝色文本
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#1677FF"));
        spannableString.setSpan(colorSpan, linkStart, linkEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        mPolicyText.setText(spannableString);
        // ClickableSpan gets taps only with LinkMovementMethod set, and the transparent highlight
        // hides the press background.
        mPolicyText.setMovementMethod(LinkMovementMethod.getInstance());
        mPolicyText.setHighlightColor(Color.TRANSPARENT); // 移除点击时的高亮背景
    }

    public int getAge(String idCard) {
        try {
            // Input that is too short or non-numeric throws, and the method returns 0. For an ID
            // whose characters 7 to 14 are 19900715, year is 1990, month is 7 and day is 15.
            int year = Integer.valueOf(idCard.substring(6, 10));
            int month = Integer.valueOf(idCard.substring(10, 12));
            int day = Integer.valueOf(idCard.substring(12, 14));
            Calendar calendar = Calendar.getInstance();
            int currentYear = calendar.get(Calendar.YEAR);
            // Starts from the difference in calendar years and subtracts one if this year's
            // birthday has not come yet. Calendar.MONTH is zero-based, hence the +1: a July
            // birthday checked in June gives month 6 < 7, so the count drops by one.
            int age = currentYear - year;
            if (calendar.get(Calendar.MONTH) + 1 < month
                    || calendar.get(Calendar.MONTH) + 1 == month && calendar.get(Calendar.DAY_OF_MONTH) < day) {
                age--;
            }
            return age;
        } catch (Exception e) {
            return 0;
        }
    }
}
