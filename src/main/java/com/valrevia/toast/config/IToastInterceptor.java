package com.valrevia.toast.config;

import com.valrevia.toast.ToastParams;

/**
 * GlobalToast IToastInterceptor，用于在toast显示前拦截toast显示
 */
public interface IToastInterceptor {

    /**
     * 创建toast之前
     */
    boolean intercept(ToastParams params);
}
