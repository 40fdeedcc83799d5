/*
 * Payment adapter that hands every pay request to the JianGuoSDK singleton and answers true for
 * any method name.
 */
package com.melsalia.mixsdk;

import android.app.Activity;

import com.melsalia.mixsdk.listener.IPay;
import com.melsalia.mixsdk.model.PayParams;

public class JianGuoPay implements IPay {
    public JianGuoPay(Activity activity) {

    }


    @Override
    public void pay(PayParams params) {
        JianGuoSDK.getInstance().pay(params);
    }

    @Override
    public boolean isSupportMethod(String methodName) {
        return true;
    }
}
