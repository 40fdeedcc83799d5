/*
 * Shows a fixed agreement title and text, both looked up by resource name through QGSdkUtils, and
 * closes on the close button; it reads no intent extras.
 */
package com.valrevia.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.valrevia.utils.QGSdkUtils;

/**
 * The real-name agreement page that the real-name screen's agreement and policy links open
 * (extra from = "CERT").
 */
public class CertificationActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(QGSdkUtils.getResId(this, "R.layout.nut_certification_activity"));
        TextView title = findViewById(QGSdkUtils.getResId(this, "R.id.nut_cert_title"));
        TextView content = findViewById(QGSdkUtils.getResId(this, "R.id.nut_cert_content"));
        // setText with an int treats it as a string resource id, so getResId has to return a
        // string id here.
        title.setText(QGSdkUtils.getResId(this, "R.string.nut_cert_agreement_title"));
        content.setText(QGSdkUtils.getResId(this, "R.string.nut_cert_agreement_text"));
        // Closing only finishes the activity; no result is set for the caller.
        findViewById(QGSdkUtils.getResId(this, "R.id.nut_cert_close")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
