/*
 * Stand-in for the Toaster library (getActivity/Toaster, repackaged under com.valrevia.toast; no registry
 * serves it): shows short/long toasts through the platform Toast, via the IToastStrategy / IToastInterceptor
 * configuration of the library. init(Application) must run first (NutManager does it at start).
 */
package com.valrevia.toast;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.valrevia.toast.config.IToast;
import com.valrevia.toast.config.IToastInterceptor;
import com.valrevia.toast.config.IToastStrategy;

/**
 * Sends each toast through a settable strategy and interceptor. show(ToastParams) returns without
 * showing anything when init has not run or the text is null or empty. It then fills in any
 * strategy or interceptor the params lack from the static ones. When no duration is given, it
 * picks long for text over 20 characters and short otherwise. The interceptor can stop the toast
 * before the strategy shows it. The default strategy posts to the main looper and cancels the
 * previous toast before showing the new one.
 */
public final class Toaster {
    private static Application application;
    private static IToastStrategy strategy;
    private static IToastInterceptor interceptor;

    private Toaster() {
    }

    public static void init(Application app) {
        application = app;
        if (strategy == null) {
            setStrategy(new PlatformStrategy());
        }
    }

    public static boolean isInit() {
        return application != null;
    }

    public static void setStrategy(IToastStrategy toastStrategy) {
        strategy = toastStrategy;
        if (application != null) {
            strategy.registerStrategy(application);
        }
    }

    public static void setInterceptor(IToastInterceptor toastInterceptor) {
        interceptor = toastInterceptor;
    }

    public static void show(CharSequence text) {
        ToastParams params = new ToastParams();
        params.text = text;
        show(params);
    }

    public static void showShort(CharSequence text) {
        ToastParams params = new ToastParams();
        params.text = text;
        params.duration = Toast.LENGTH_SHORT;
        show(params);
    }

    public static void showLong(CharSequence text) {
        ToastParams params = new ToastParams();
        params.text = text;
        params.duration = Toast.LENGTH_LONG;
        show(params);
    }

    public static void show(ToastParams params) {
        if (application == null || params.text == null || params.text.length() == 0) {
            return;
        }
        if (params.strategy == null) {
            params.strategy = strategy;
        }
        if (params.interceptor == null) {
            params.interceptor = interceptor;
        }
        if (params.duration == -1) {
            params.duration = params.text.length() > 20 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT;
        }
        if (params.interceptor != null && params.interceptor.intercept(params)) {
            return;
        }
        params.strategy.showToast(params);
    }

    public static void cancel() {
        if (strategy != null) {
            strategy.cancelToast();
        }
    }

    /** Shows each toast with the platform Toast on the main thread, replacing the one before. */
    private static final class PlatformStrategy implements IToastStrategy {
        private final Handler handler = new Handler(Looper.getMainLooper());
        private Application app;
        private IToast current;

        @Override
        public void registerStrategy(Application application) {
            app = application;
        }

        @Override
        public void showToast(final ToastParams toastParams) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    cancelToast();
                    current = createToast(toastParams);
                    current.show();
                }
            });
        }

        @Override
        public void cancelToast() {
            if (current != null) {
                current.cancel();
                current = null;
            }
        }

        @Override
        public IToast createToast(ToastParams toastParams) {
            final Toast toast = Toast.makeText(app, toastParams.text, toastParams.duration);
            return new IToast() {
                @Override
                public void show() {
                    toast.show();
                }

                @Override
                public void cancel() {
                    toast.cancel();
                }

                @Override
                public void setText(CharSequence text) {
                    toast.setText(text);
                }

                @Override
                public void setDuration(int duration) {
                    toast.setDuration(duration);
                }
            };
        }
    }
}
