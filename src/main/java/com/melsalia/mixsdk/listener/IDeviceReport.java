package com.melsalia.mixsdk.listener;

/**
 * The device-report plugin; it works from JoySDK's results once built.
 */
public interface IDeviceReport {

    boolean isSupportMethod(String methodName);
}
