/*
 * Stand-in for the MSA OAID SDK's MdidSdkHelper (com.bun.miitmdid; no registry serves it). The real SDK asks
 * the phone maker's id service; here there is none, so the stand-in gives each install one random OAID,
 * kept in the app's preferences, and reports it at once (the SDK's "synchronous" answer).
 */
package com.bun.miitmdid.core;

import android.content.Context;
import android.content.SharedPreferences;

import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;

import java.util.UUID;

public class MdidSdkHelper {
    public static final int INIT_INFO_RESULT_OK = 1008610;

    public static int InitSdk(Context context, boolean isLogOn, IIdentifierListener listener) {
        SharedPreferences prefs = context.getSharedPreferences("msa_standin", Context.MODE_PRIVATE);
        String oaid = prefs.getString("oaid", null);
        if (oaid == null) {
            oaid = UUID.randomUUID().toString();
            prefs.edit().putString("oaid", oaid).apply();
        }
        final String id = oaid;
        listener.OnSupport(true, new IdSupplier() {
            @Override
            public boolean isSupported() {
                return true;
            }

            @Override
            public String getOAID() {
                return id;
            }

            @Override
            public String getVAID() {
                return "";
            }

            @Override
            public String getAAID() {
                return "";
            }
        });
        return INIT_INFO_RESULT_OK;
    }
}
