/*
 * Stand-in for the Toaster library's IToast (getActivity/Toaster, repackaged under com.valrevia.toast;
 * no registry serves it): one toast that can be shown and cancelled.
 */
package com.valrevia.toast.config;

public interface IToast {
    void show();

    void cancel();

    void setText(CharSequence text);

    void setDuration(int duration);
}
