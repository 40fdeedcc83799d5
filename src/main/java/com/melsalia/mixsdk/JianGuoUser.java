/*
 * User-side adapter that starts the JianGuoSDK bridge when it is constructed, then forwards login,
 * logout, role data and exit to it.
 */
package com.melsalia.mixsdk;

import android.app.Activity;

import com.melsalia.mixsdk.listener.IUser;
import com.melsalia.mixsdk.model.UserExtraData;
import com.melsalia.mixsdk.utils.Arrays;

public class JianGuoUser extends JoyUserAdapter implements IUser {

    /**
     * Only these names make isSupportMethod return true.
     */
    private String[] supportedMethods = new String[]{
            "login",
            "logout",
            "submitExtraData",
            "exit"
    };

    /**
     * Building this object runs initSDK, so the vendor callbacks are set before any login goes
     * through it.
     */
    public JianGuoUser(Activity activity) {
        JianGuoSDK.getInstance().initSDK(activity);
    }

    @Override
    public void login() {
        JianGuoSDK.getInstance().login();
    }

    @Override
    public void logout() {
        JianGuoSDK.getInstance().logout();
    }


    @Override
    public void submitExtraData(UserExtraData pUserData) {
        JianGuoSDK.getInstance().submitExtraData(pUserData);
    }

    @Override
    public void exit() {
        JianGuoSDK.getInstance().exit();
    }

    @Override
    public boolean isSupportMethod(String methodName) {
        return Arrays.contain(supportedMethods, methodName);
    }
}
