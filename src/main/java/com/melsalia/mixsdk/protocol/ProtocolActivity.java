/*
 * Gate activity that shows the user protocol until the user accepts, then launches the activity
 * named by the Protocol_Next_Activity meta-data. The acceptance is kept in preferences under
 * has_agree_joy_protocol, so later launches go straight to the next activity. The
 * Protocol_Show_Small_Dialog meta-data chooses between the small dialog and the full two-button
 * dialog. On the full-dialog path, accepting asks for storage permissions and the flow continues
 * in onRequestPermissionsResult, while the small dialog continues at once.
 */
package com.melsalia.mixsdk.protocol;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.melsalia.mixsdk.JoySDK;
import com.melsalia.mixsdk.utils.PreferenceUtils;

public class ProtocolActivity extends Activity {

    private boolean isShowSmall = false;

    private final static String PreferenceHasAgreeProtocol = "has_agree_joy_protocol";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!PreferenceUtils.instance().getBoolean(PreferenceHasAgreeProtocol, false)) {
            // If the flag is absent, the current false value is kept and the full dialog is used.
            isShowSmall = JoySDK.getInstance().getMetaData().getBoolean("Protocol_Show_Small_Dialog", isShowSmall);
            showProtocol();
        } else {
            startGameActivity();
        }
    }

    /**
     * Closing the detail dialog opened from the small dialog shows the protocol again, so the user
     * still has to accept or refuse.
     */
    private final UserProtocolDialog.OnOneButtonListener oneButtonListener = new UserProtocolDialog.OnOneButtonListener() {
        @Override
        public void onClose() {
            showProtocol();
        }
    };

    private final UserProtocolDialog.OnTwoButtonListener twoButtonListener = new UserProtocolDialog.OnTwoButtonListener() {
        @Override
        public void onRefuse() {
            finish();
        }

        @Override
        public void onAccept() {
            PreferenceUtils.instance().putBoolean(PreferenceHasAgreeProtocol, true);
            // Request code 522 is matched in onRequestPermissionsResult, and the next activity
            // starts whatever the user grants.
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 522);
        }
    };

    private final UserProtocolSmallDialog.OnClickListener smallListener = new UserProtocolSmallDialog.OnClickListener() {
        @Override
        public void onRefuse() {
            finish();
        }

        @Override
        public void onAccept() {
            PreferenceUtils.instance().putBoolean(PreferenceHasAgreeProtocol, true);
            startGameActivity();
        }

        @Override
        public void onDetail(boolean isInitGame) {
            // Argument 2 pairs with the one-button close listener here, while showProtocol uses 1
            // with the two-button accept/refuse listener.
            UserProtocolDialog userProtocolDialog = new UserProtocolDialog(ProtocolActivity.this, 2);
            userProtocolDialog.setOneButtonListener(oneButtonListener);
            userProtocolDialog.show(isInitGame);
        }
    };


    private void showProtocol() {
        if (isShowSmall) {
            new UserProtocolSmallDialog(ProtocolActivity.this, smallListener).show();
        } else {
            UserProtocolDialog userProtocolDialog = new UserProtocolDialog(ProtocolActivity.this, 1);
            userProtocolDialog.setTwoButtonListener(twoButtonListener);
            userProtocolDialog.show(true);
        }
    }

    private void startGameActivity() {
        try {
            String className = JoySDK.getInstance().getMetaData().getString("Protocol_Next_Activity");
            Class gameActivityClass = Class.forName(className);
            startActivity(new Intent(this, gameActivityClass));
            // finish runs only after startActivity succeeds; if the class cannot be loaded, this
            // activity stays open.
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Zero animations make the hand-off to the next activity, or the exit after a refusal,
        // happen without a transition.
        overridePendingTransition(0, 0);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Other request codes are passed through to the superclass without starting the game.
        if (requestCode == 522) {
            startGameActivity();
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
