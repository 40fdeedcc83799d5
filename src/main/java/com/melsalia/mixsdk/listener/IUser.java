package com.melsalia.mixsdk.listener;

import com.melsalia.mixsdk.model.UserExtraData;

/**
 * The user plugin of a channel: sign-in, sign-out, role data, exit.
 */
public interface IUser {

    void login();

    void logout();

    void submitExtraData(UserExtraData extraData);

    void exit();

    boolean isSupportMethod(String methodName);
}
