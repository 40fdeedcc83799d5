package com.valrevia.toast.config;

import android.app.Application;

import com.valrevia.toast.ToastParams;

/**
 * GlobalToast IToastStrategy 吐司显示策略interface
 */
public interface IToastStrategy {

    /**
     *  注册吐司策略
     */
    void registerStrategy(Application application);

    /**
     *  显示吐司
     */
    void showToast(ToastParams toastParams);

    /**
     *  取消吐司显示
     */
    void cancelToast();

    /**
     * 创建toast
     */
    IToast createToast(ToastParams toastParams);

}
