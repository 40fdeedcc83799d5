package com.galtalix.platform.core.listener;

/**
 * Told the outcome of FCManager.init.
 */
public interface InitListener {

    void onSuccess(String platformId);

    void onInitErr(int curStatus, String desc, int curPlatformId, String msg);
}
