package com.valrevia.activity;

import androidx.fragment.app.Fragment;

import com.valrevia.fragment.login.SwitchAccountFragment;

/**
 * Window of the account chooser on its own (the accounts of the player who logged in last).
 */
public class SwitchAccountActivity extends BaseActivity {

    @Override
    protected Fragment getDefaultFragment() {
        return new SwitchAccountFragment();
    }
}
