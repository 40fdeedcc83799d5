package com.valrevia.manager;

import android.app.Activity;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.valrevia.utils.QGSdkUtils;

/**
 * Shows the SDK's screens in the host's R.id.fragment_container (layout qg_activity_layout).
 * add() stacks a screen so back returns to the one below; replaceCurrent() swaps the shown one.
 */
public class QGFragmentManager {
    private final FragmentActivity mActivity;

    private QGFragmentManager(FragmentActivity activity) {
        mActivity = activity;
    }

    public static QGFragmentManager getInstance(Activity activity) {
        return new QGFragmentManager((FragmentActivity) activity);
    }

    private int container() {
        return QGSdkUtils.getResId(mActivity, "R.id.fragment_container");
    }

    public Fragment getCurrent() {
        return mActivity.getSupportFragmentManager().findFragmentById(container());
    }

    public void add(Fragment fragment) {
        mActivity.getSupportFragmentManager().beginTransaction()
                .replace(container(), fragment)
                .addToBackStack(null)
                .commitAllowingStateLoss();
    }

    public void replaceCurrent(Fragment fragment) {
        mActivity.getSupportFragmentManager().beginTransaction()
                .replace(container(), fragment)
                .commitAllowingStateLoss();
    }

    /** Pops the top screen, or finishes the host when none is stacked below it. */
    public void back() {
        FragmentManager fm = mActivity.getSupportFragmentManager();
        if (fm.getBackStackEntryCount() > 0) {
            fm.popBackStack();
        } else {
            mActivity.finish();
        }
    }
}
