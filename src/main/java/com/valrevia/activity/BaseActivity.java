/*
 * Subclasses supply the first screen through getDefaultFragment, which onCreate hands to
 * QGFragmentManager only on a fresh start. Back presses reach the current BaseFragment first, and
 * it can stop the step back through its mIsSupportBack flag.
 */
package com.valrevia.activity;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.valrevia.fragment.BaseFragment;
import com.valrevia.manager.QGFragmentManager;
import com.valrevia.utils.QGSdkUtils;

/**
 * Host of the SDK's screens: layout qg_activity_layout with the container R.id.fragment_container,
 * first showing getDefaultFragment() (none: the activity closes).
 */
public abstract class BaseActivity extends FragmentActivity {

    protected abstract Fragment getDefaultFragment();

    public int getResId(String name) {
        return QGSdkUtils.getResId(this, name);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getResId("R.layout.qg_activity_layout"));
        // After a recreation the framework restores the earlier fragments itself, so adding the
        // default screen again would stack a duplicate.
        if (savedInstanceState != null) {
            return;
        }
        Fragment fragment = getDefaultFragment();
        if (fragment == null) {
            finish();
            return;
        }
        QGFragmentManager.getInstance(this).replaceCurrent(fragment);
    }

    @Override
    public void onBackPressed() {
        Fragment current = QGFragmentManager.getInstance(this).getCurrent();
        // The page hears of the back press first; if mIsSupportBack is false the press is consumed
        // and nothing is popped. Other fragments always go back.
        if (current instanceof BaseFragment) {
            BaseFragment page = (BaseFragment) current;
            page.onBackInvoke();
            if (!page.mIsSupportBack) {
                return;
            }
        }
        QGFragmentManager.getInstance(this).back();
    }
}
