package com.melsalia.mixsdk.listener;

import com.melsalia.mixsdk.verify.JoyToken;

/**
 * Receives JoySDK's results: codes (JoySDK.CODE_*), the signed-in user, sign-out and account switch.
 */
public interface IJoySDKListener {

    void onResult(int code, String msg);

    void onAuthResult(JoyToken token);

    void onLogout();

    void onSwitchAccount(String result);
}
