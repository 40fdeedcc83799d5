package com.valrevia.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.valrevia.activity.LoginActivity;
import com.valrevia.constant.Constant;
import com.valrevia.manager.NutLoginManager;
import com.valrevia.manager.QGFragmentManager;
import com.valrevia.net.HttpRequest;
import com.valrevia.net.QGParameter;
import com.valrevia.utils.QGSdkUtils;
import com.valrevia.view.QGEditText;
import com.valrevia.view.QGTitleBar;

/**
 * Base of the SDK's screens. A subclass names its layout ("R.layout.x") and title ("R.string.x",
 * plain text, or empty/null for none); the root is inflated under a title bar and handed to
 * onRootViewInflated. Clicks set with {@link #listener} arrive in onClicks(id).
 * mActivity is the activity the latest screen was attached to.
 */
public abstract class BaseFragment extends Fragment {

    protected static FragmentActivity mActivity;
    protected View mRoot;
    protected QGTitleBar mTitleBar;
    /** Whether the back key / title back closes this screen; a screen may turn it off. */
    public boolean mIsSupportBack = true;

    protected final View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onClicks(v.getId());
        }
    };

    protected abstract String getRootName();

    protected abstract String getTitle();

    protected void onRootViewInflated(View rootView) {
    }

    public void onClicks(int id) {
    }

    /** Called when back is pressed on this screen, before mIsSupportBack is read. */
    public void onBackInvoke() {
    }

    @Override
    public void onAttach(Context context) {
        if (context instanceof FragmentActivity) {
            mActivity = (FragmentActivity) context;
        }
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout frame = new LinearLayout(mActivity);
        frame.setOrientation(LinearLayout.VERTICAL);
        mTitleBar = new QGTitleBar(mActivity);
        String title = getTitle();
        if (TextUtils.isEmpty(title)) {
            mTitleBar.setVisibility(View.GONE);
        } else {
            mTitleBar.setTitle(getString(title));
        }
        mTitleBar.setOnBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackInvoke();
                if (mIsSupportBack) {
                    forceBack();
                }
            }
        });
        mTitleBar.setOnCloseListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.finish();
            }
        });
        frame.addView(mTitleBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        View content = inflater.inflate(getResId(getRootName()), frame, false);
        frame.addView(content);
        mRoot = frame;
        onRootViewInflated(mRoot);
        return mRoot;
    }

    @SuppressWarnings("unchecked")
    protected <T extends View> T findView(String name) {
        return (T) mRoot.findViewById(getResId(name));
    }

    protected int getResId(String name) {
        return QGSdkUtils.getResId(mActivity, name);
    }

    /** "R.string.x" is looked up; any other text is returned as it is. */
    protected String getString(String name) {
        if (name != null && name.startsWith("R.string.")) {
            return mActivity.getString(getResId(name));
        }
        return name;
    }

    protected void showToast(final String msg) {
        if (mActivity == null) {
            return;
        }
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(mActivity, getString(msg), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /** Leaves this screen: pops it, or finishes the host when it is the last one. */
    protected void forceBack() {
        QGFragmentManager.getInstance(mActivity).back();
    }

    /** Logs in with a bound user's token (the login window closes); sale is the bind user's sale mark (not sent). */
    protected void getAccount(String token, String sale) {
        NutLoginManager.getInstance().getAccount(token);
        if (mActivity instanceof LoginActivity) {
            mActivity.finish();
        }
    }

    protected void saveAccountInfo(String user, String pwd) {
        NutLoginManager.getInstance().saveAccountInfo(mActivity, user, pwd);
    }

    /**
     * Asks the server for an SMS code (type: 1 reset password) and counts the button down.
     */
    protected void requestIdentfyingCode(final QGEditText codeEt, final Button btn, String phone, int codeLength, int type) {
        String body = new QGParameter(mActivity)
                .addParameter("phone", phone)
                .addParameter("type", String.valueOf(type))
                .create();
        HttpRequest<String> request = new HttpRequest<String>() {
            @Override
            public void onSuccess(String t) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        codeEt.getEt().requestFocus();
                        btn.setEnabled(false);
                        new CountDownTimer(60000, 1000) {
                            @Override
                            public void onTick(long left) {
                                btn.setText(left / 1000 + "s");
                            }

                            @Override
                            public void onFinish() {
                                btn.setText("获取验证码");
                                btn.setEnabled(true);
                            }
                        }.start();
                    }
                });
            }

            @Override
            public void onFailed(int code, String message) {
                showToast(message);
            }
        }.addParameter(body).post().setUrl(Constant.HOST + "/v1/user/sendSmsCode");
        com.valrevia.manager.DataManager.getInstance().requestHttp(request);
    }

    /** Toggles the password field between hidden and shown. */
    protected void changeEyeState(ImageView eye, QGEditText et) {
        boolean shown = et.getEt().getTransformationMethod() instanceof HideReturnsTransformationMethod;
        et.getEt().setTransformationMethod(shown ? PasswordTransformationMethod.getInstance() : HideReturnsTransformationMethod.getInstance());
        eye.setSelected(!shown);
        et.getEt().setSelection(et.getEt().getText().length());
    }
}
