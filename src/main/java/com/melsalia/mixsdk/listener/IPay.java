package com.melsalia.mixsdk.listener;

import com.melsalia.mixsdk.model.PayParams;

/**
 * The pay plugin of a channel.
 */
public interface IPay {

    void pay(PayParams params);

    boolean isSupportMethod(String methodName);
}
