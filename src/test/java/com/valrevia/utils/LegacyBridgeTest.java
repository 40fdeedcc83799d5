/*
 * Plain JUnit test, with no Robolectric, of LegacyQuickGameSdkBridge against the static
 * QGManager.switchAccountCallback field: the lookup yields null while the field is unset, then a
 * success is recorded once a callback is assigned.
 */
package com.valrevia.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.quickgamesdk.QGManager;
import com.quickgamesdk.callback.QGCallBack;

import org.junit.After;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** LegacyQuickGameSdkBridge finds the legacy SDK's switch-account callback by reflection and notifies it. */
public class LegacyBridgeTest {

    @After
    public void tearDown() {
        // The field is static, so clearing it keeps this callback away from other tests.
        QGManager.switchAccountCallback = null;
    }

    @Test
    public void legacySwitchAccountCallbackIsFoundAndNotified() {
        assertNull(LegacyQuickGameSdkBridge.getSwitchAccountCallback());
        List<String> calls = new ArrayList<>();
        QGManager.switchAccountCallback = new QGCallBack() {
            @Override
            public void onSuccess() {
                calls.add("success");
            }

            @Override
            public void onFailed(String msg) {
                calls.add("failed");
            }
        };

        // The lookup is repeated after the assignment, and the earlier null result shows it reads
        // the field at call time.
        LegacyQuickGameSdkBridge.notifySwitchAccountSuccess(LegacyQuickGameSdkBridge.getSwitchAccountCallback());

        assertEquals(List.of("success"), calls);
    }
}
