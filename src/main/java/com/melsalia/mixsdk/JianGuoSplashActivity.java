/*
 * Splash screen that, once the vendor splash stops, launches the activity class named by the
 * JoySDK_Game_Activity meta-data.
 */
package com.melsalia.mixsdk;

import android.content.Intent;

import com.melsalia.mixsdk.utils.JoyTools;
import com.valrevia.LanlaBexSplashActivity;

public class JianGuoSplashActivity extends LanlaBexSplashActivity {
    @Override
    public void onSplashStop() {
        startGameActivity();
    }

    private void startGameActivity() {
        try {
            String className = JoyTools.getMetaData(JianGuoSplashActivity.this, "JoySDK_Game_Activity");
            Class gameActivityClass = Class.forName(className);
            startActivity(new Intent(this, gameActivityClass));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Because this is in finally, the splash closes even when the class name cannot be
            // read or loaded.
            finish();
        }
    }
}
