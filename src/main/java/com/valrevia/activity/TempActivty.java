/*
 * Maps the from extra to one fragment, which BaseActivity shows as the first screen. A missing or
 * unmatched value yields null, and BaseActivity then finishes the activity.
 */
package com.valrevia.activity;

import androidx.fragment.app.Fragment;

import com.valrevia.fragment.auth.FaceRecognitionFragment;
import com.valrevia.fragment.auth.RealNameAuthFragment;
import com.valrevia.fragment.pay.QGSdkCoinsPayFragmentV3;
import com.valrevia.fragment.notice.NoticeFragment;
import com.valrevia.fragment.usercenter.BindPageFragment;
import com.valrevia.fragment.usercenter.LimitFragment;
import com.valrevia.fragment.usercenter.ModifyPasswordFragmentNew;

/**
 * Opens one SDK screen over the game, chosen by the intent's "from" extra (one case per value).
 * An unknown "from" closes it at once.
 */
public class TempActivty extends BaseActivity {

    @Override
    protected Fragment getDefaultFragment() {
        String from = getIntent().getStringExtra("from");
        // A switch on a null String throws, so the null case is handled first and treated like an
        // unknown value.
        if (from == null) {
            return null;
        }
        switch (from) {
            case "notice":
                return new NoticeFragment();
            case "slider_limit":
                // The code extra goes to LimitFragment unchecked and may be null.
                return LimitFragment.newInstance(getIntent().getStringExtra("code"));
            case "slider_bind":
                return new BindPageFragment();
            case "slider_modify_password":
                return new ModifyPasswordFragmentNew();
            // These four values fall through to one case, so each opens a fresh
            // RealNameAuthFragment.
            case "slider_cert":
            case "guest_cert":
            case "slienceLogin_cert":
            case "slienceLogin_tryplay":
                return new RealNameAuthFragment();
            case "slider_face_auth":
                return FaceRecognitionFragment.newSliderFaceAuthInstance();
            // Both values open the same coin payment screen.
            case "FROMBANSHU":
            case "FROMCASHIER":
                return new QGSdkCoinsPayFragmentV3();
            default:
                return null;
        }
    }
}
