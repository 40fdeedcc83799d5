/*
 * Hosts the real-name authentication fragment as its default screen, and inflates a layout looked
 * up by resource name after the base activity's own creation runs.
 */
package com.valrevia.activity;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.valrevia.fragment.auth.RealNameAuthFragment;

/**
 * 人脸验证Activity
 *
 */
public class FaceRecognitionActivity extends BaseActivity {

    @Override
    protected Fragment getDefaultFragment() {
        // 直接显示实名认证Fragment
        return new RealNameAuthFragment();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(getResId("R.layout.qg_activity_layout"));

    }
}
