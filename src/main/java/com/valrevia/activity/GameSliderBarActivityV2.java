/*
 * Hosts the SliderBarV2Manager content in a frame and keeps a static handle to the live instance
 * for getActivity. The action and showGift extras go to show unchanged. A result of 1 for request
 * 10001 reloads the page, and onDestroy hides the content and clears the handle.
 */
package com.valrevia.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.valrevia.manager.SliderBarV2Manager;
import com.valrevia.utils.QGSdkUtils;

/**
 * The user center: shows the H5 page of SliderBarV2Manager beside a close button.
 */
public class GameSliderBarActivityV2 extends Activity {
    /**
     * Set in onCreate and cleared in onDestroy only while it still points to this instance, so a
     * newer instance created before an older one is destroyed keeps its handle.
     */
    private static Activity activity;
    private FrameLayout frame;

    public static Activity getActivity() {
        return activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        setContentView(QGSdkUtils.getResId(this, "R.layout.qg_slider_bar_activity_v2"));
        frame = findViewById(QGSdkUtils.getResId(this, "R.id.frame_slider"));
        findViewById(QGSdkUtils.getResId(this, "R.id.qg_btn_sliderbar_v2_close")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Either extra may be null when the starter did not set it.
        SliderBarV2Manager.getInstance(this).show(frame, getIntent().getStringExtra("action"),
                getIntent().getStringExtra("showGift"));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 10001: the bind or certification screen opened from the page; 1 means done.
        if (requestCode == 10001 && resultCode == 1) {
            SliderBarV2Manager.getInstance(this).reloadWebView();
        }
    }

    @Override
    protected void onDestroy() {
        // hide gets the same frame that show received in onCreate.
        SliderBarV2Manager.getInstance(this).hide(frame);
        if (activity == this) {
            activity = null;
        }
        super.onDestroy();
    }
}
