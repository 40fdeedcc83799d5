/*
 * Stand-in for the Toaster library's ToastParams (getActivity/Toaster, repackaged under com.valrevia.toast;
 * no registry serves it): what one toast shows and how.
 */
package com.valrevia.toast;

import com.valrevia.toast.config.IToastInterceptor;
import com.valrevia.toast.config.IToastStrategy;
import com.valrevia.toast.config.IToastStyle;

public class ToastParams {
    public CharSequence text;
    public int duration = -1;
    public IToastStyle<?> style;
    public IToastStrategy strategy;
    public IToastInterceptor interceptor;
}
