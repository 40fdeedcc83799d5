/*
 * Shows reminder banners as views added straight to an activity's decor view, stacked top-down
 * under the status bar, each with a signup button that can count down and then close its banner.
 * Every change to the shared per-activity maps and to the views goes through runOnMain, so the
 * public methods may be called from any thread. show builds a BannerHolder, adds its view, records
 * it, restacks all banners and starts the countdown; showDelayed parks a Runnable on the main
 * handler and records it so cancelDelayedShow and dismiss can withdraw it. dismissHolder and
 * dismiss undo banners: each holder is marked cancelled, its pending tick removed, its view
 * detached and the rest restacked.
 */
package com.valrevia.utils;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;

/**
 * Utility for showing a signup reminder banner inside an Activity.
 *
 * <p>The banner is shown at the top of the activity window, has a signup button with an optional
 * countdown, and can stack multiple banners vertically.</p>
 */
public final class ActivitySignupBannerUtil {

    /**
     * Banners per activity, in the order they were shown; that order is the top-down stacking
     * order. Weak keys let a finished activity be collected once its banners are gone (see show).
     * These maps are changed only inside runOnMain.
     */
    private static final WeakHashMap<Activity, List<BannerHolder>> HOLDERS = new WeakHashMap<>();
    /**
     * Pending delayed-show runnables per activity, kept so cancelDelayedShow can remove them from
     * MAIN_HANDLER; each one unregisters itself when it fires.
     */
    private static final WeakHashMap<Activity, List<Runnable>> DELAYED_SHOW_RUNNABLES = new WeakHashMap<>();
    /**
     * Posts, countdown ticks and delayed shows all go through this one main-looper handler, so
     * removeCallbacks on it can cancel any of them.
     */
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());
    /**
     * Read only by showDelayed90Seconds: 90 000 ms is 90 s.
     */
    private static final long FIXED_DELAY_SHOW_MILLIS = 90_000L;

    private ActivitySignupBannerUtil() {
    }

    /**
     * Callbacks run on the main thread; onSignupClick fires before its banner is removed, and
     * onCountdownFinish fires only when dismissWhenCountdownEnd is set.
     */
    public interface OnBannerActionListener {
        void onSignupClick();

        void onLaterClick();

        void onCountdownFinish();
    }

    /**
     * No-op implementation so callers override only the callbacks they need.
     */
    public static class SimpleOnBannerActionListener implements OnBannerActionListener {
        @Override
        public void onSignupClick() {
        }

        @Override
        public void onLaterClick() {
        }

        @Override
        public void onCountdownFinish() {
        }
    }

    /**
     * Public mutable fields that are read when the banner is built, at every restack and on every
     * countdown tick, so changes made after show still take effect.
     */
    public static class Config {
        public String title = "活动报名";
        public String description = "「勇者争霸赛」火热进行中，报名即可参与赢取限定奖励！";
        public String signupText = "立即前往";
        public String laterText = "稍后";
        /**
         * Formatted with signupText and the whole seconds left (plus the remaining milliseconds,
         * which this default ignores), e.g. "<signupText> (9s)"; a null or empty format falls back
         * to a built-in "text (Ns)" form.
         */
        public String laterCountdownTextFormat = "%s (%ds)";
        /**
         * Countdown duration in milliseconds. A negative value falls back to laterSeconds.
         */
        public long laterMillis = -1L;
        /**
         * Read only when laterMillis is negative; a negative value clamps to 0, which turns the
         * countdown off.
         */
        public int laterSeconds = 9;
        public int marginHorizontalDp = 12;
        public int marginTopDp = 12;
        public int bannerSpacingDp = 8;
        public boolean dismissOnLaterClick = true;
        /**
         * When false, the countdown ends by restoring the plain signupText, with no callback and
         * no dismissal.
         */
        public boolean dismissWhenCountdownEnd = true;
    }

    public static void show(Activity activity, OnBannerActionListener listener) {
        show(activity, new Config(), listener);
    }

    public static void show(final Activity activity, final Config config,
                            final OnBannerActionListener listener) {
        // Checked here on the caller's thread and again inside the block, since the activity may
        // finish before a posted block runs.
        if (activity == null || activity.isFinishing()) return;

        runOnMain(new Runnable() {
            @Override
            public void run() {
                if (activity.isFinishing()) return;
                Window window = activity.getWindow();
                // A banner needs a ViewGroup decor view to be added to; otherwise nothing is shown
                // or recorded.
                if (window == null || !(window.getDecorView() instanceof ViewGroup)) return;
                ViewGroup decorView = (ViewGroup) window.getDecorView();
                final BannerHolder holder = new BannerHolder(activity, config);
                // buildBanner also fills holder.signupButton and wires its click to dismissHolder.
                holder.container = buildBanner(activity, config, holder, listener);

                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                        getBannerWidth(activity, config),
                        FrameLayout.LayoutParams.WRAP_CONTENT
                );
                // Vertical placement comes from the topMargin set by updateBannerPositions;
                // gravity only pins the banner to the top and centers it horizontally.
                params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                decorView.addView(holder.container, params);
                // The stored banners hold the activity (their views and click closures), so the
                // weak key alone never frees it: they are dropped once the destroyed activity's
                // window takes the banner off.
                holder.container.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                    @Override
                    public void onViewAttachedToWindow(View v) {
                    }

                    @Override
                    public void onViewDetachedFromWindow(View v) {
                        // Skipped once removeHolder has set cancelled, so an explicit dismissal
                        // does not run the cleanup twice; posting runs the cleanup after the
                        // detach callback has returned.
                        if (!holder.cancelled) MAIN_HANDLER.post(() -> dismissHolder(activity, holder));
                    }
                });

                // Recorded after addView and appended, so updateBannerPositions places the newest
                // banner last, at the bottom of the stack.
                List<BannerHolder> holders = HOLDERS.get(activity);
                if (holders == null) {
                    holders = new ArrayList<>();
                    HOLDERS.put(activity, holders);
                }
                holders.add(holder);

                updateBannerPositions(activity);

                // With a zero countdown (laterMillis 0, or a negative laterMillis with
                // laterSeconds of 0 or less) the button shows plain signupText and the banner
                // stays until it is dismissed.
                if (getCountdownMillis(config) > 0L) {
                    startCountdown(activity, holder, config, listener);
                }
            }
        });
    }

    public static void showDelayed90Seconds(Activity activity, OnBannerActionListener listener) {
        showDelayed90Seconds(activity, new Config(), listener);
    }

    public static void showDelayed90Seconds(Activity activity, Config config,
                                            OnBannerActionListener listener) {
        showDelayed(activity, config, listener, FIXED_DELAY_SHOW_MILLIS);
    }

    /**
     * Negative delays clamp to 0 ms, which still defers the show to a later turn of the main loop.
     */
    public static void showDelayed(Activity activity, Config config, OnBannerActionListener listener, long delayMillis) {
        if (activity == null || activity.isFinishing()) return;
        final long finalDelayMillis = Math.max(0L, delayMillis);

        // Holds showRunnable so its own run() can drop that exact entry from
        // DELAYED_SHOW_RUNNABLES when it fires.
        final Runnable[] runnableHolder = new Runnable[1];
        Runnable showRunnable = new Runnable() {
            @Override
            public void run() {
                removeDelayedShowRunnable(activity, runnableHolder[0]);
                // Unregistered before the finishing check, so even a finished activity leaves no
                // stale entry.
                if (activity.isFinishing()) return;
                show(activity, config, listener);
            }
        };
        runnableHolder[0] = showRunnable;

        runOnMain(new Runnable() {
            @Override
            public void run() {
                // If the activity finished before this block ran, nothing is scheduled or
                // recorded.
                if (activity.isFinishing()) return;
                List<Runnable> runnables = DELAYED_SHOW_RUNNABLES.get(activity);
                if (runnables == null) {
                    runnables = new ArrayList<>();
                    DELAYED_SHOW_RUNNABLES.put(activity, runnables);
                }
                runnables.add(showRunnable);
                // Each call schedules its own banner; two calls give two tracked runnables, and
                // cancelDelayedShow removes both.
                MAIN_HANDLER.postDelayed(showRunnable, finalDelayMillis);
            }
        });
    }

    public static void cancelDelayedShow(Activity activity) {
        if (activity == null) return;
        runOnMain(new Runnable() {
            @Override
            public void run() {
                // Removing the whole list drops the map entry; banners already on screen are not
                // touched.
                List<Runnable> runnables = DELAYED_SHOW_RUNNABLES.remove(activity);
                if (runnables == null) return;
                for (Runnable runnable : runnables) {
                    MAIN_HANDLER.removeCallbacks(runnable);
                }
            }
        });
    }

    /**
     * True while at least one banner for this activity is recorded, since lists are removed from
     * HOLDERS as soon as they empty.
     */
    public static boolean isShowing(Activity activity) {
        return activity != null && HOLDERS.containsKey(activity);
    }

    public static void dismiss(Activity activity) {
        if (activity == null) return;
        runOnMain(new Runnable() {
            @Override
            public void run() {
                // Withdraws delayed shows too, so a banner scheduled with showDelayed cannot
                // appear after dismiss; no restack follows because every banner of the activity is
                // removed.
                cancelDelayedShow(activity);
                List<BannerHolder> holders = HOLDERS.remove(activity);
                if (holders == null) return;
                for (BannerHolder holder : holders) {
                    removeHolder(holder);
                }
            }
        });
    }

    /**
     * Per-banner state; cancelled, once set by removeHolder, stops the countdown tick and the
     * detach cleanup.
     */
    private static final class BannerHolder {
        final WeakReference<Activity> activityRef;
        final Config config;
        View container;
        TextView signupButton;
        Runnable countdownRunnable;
        /**
         * Recomputed from elapsed real time on every tick, so late ticks do not make the countdown
         * drift.
         */
        long remainingMillis;
        long countdownStartTimeMillis;
        boolean cancelled;

        BannerHolder(Activity activity, Config config) {
            this.activityRef = new WeakReference<>(activity);
            this.config = config;
        }
    }

    private static View buildBanner(final Activity activity, final Config config,
                                    final BannerHolder holder,
                                    final OnBannerActionListener listener) {
        // A row made of the icon, a text column weighted to take the leftover width, and a fixed
        // 96x34 dp button.
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.HORIZONTAL);
        root.setGravity(Gravity.CENTER_VERTICAL);
        root.setPadding(dp(activity, 18), dp(activity, 14), dp(activity, 12), dp(activity, 14));
        root.setBackground(roundRect(Color.WHITE, dp(activity, 16)));
        // Clickable, so taps on the banner body are consumed instead of reaching the activity's
        // views beneath.
        root.setClickable(true);
        root.setElevation(dp(activity, 6));

        CalendarIconView iconView = new CalendarIconView(activity);
        root.addView(iconView, new LinearLayout.LayoutParams(dp(activity, 38), dp(activity, 38)));

        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(0,
                ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
        contentParams.leftMargin = dp(activity, 12);
        contentParams.rightMargin = dp(activity, 10);
        root.addView(content, contentParams);

        TextView title = new TextView(activity);
        title.setText(config.title);
        title.setTextColor(Color.parseColor("#222333"));
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        title.setTypeface(Typeface.DEFAULT_BOLD);
        title.setSingleLine(true);
        title.setIncludeFontPadding(false);
        content.addView(title, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        TextView desc = new TextView(activity);
        desc.setText(config.description);
        desc.setTextColor(Color.parseColor("#697084"));
        desc.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        desc.setMaxLines(2);
        desc.setEllipsize(TextUtils.TruncateAt.END);
        desc.setLineSpacing(dp(activity, 1), 1f);
        LinearLayout.LayoutParams descParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        descParams.topMargin = dp(activity, 5);
        content.addView(desc, descParams);

        // The first label already includes the full countdown, e.g. 9000 ms shows 9 seconds.
        holder.signupButton = buildButton(activity, getSignupText(config, getCountdownMillis(config)),
                Color.parseColor("#FF5D57"), Color.parseColor("#FFFFFF"));
        holder.signupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onSignupClick();
                }
                // The listener runs first, then the banner leaves both the list and the view tree.
                dismissHolder(activity, holder);
            }
        });

        LinearLayout.LayoutParams signupParams = new LinearLayout.LayoutParams(dp(activity, 96), dp(activity, 34));
        root.addView(holder.signupButton, signupParams);

        return root;
    }

    private static TextView buildButton(Activity activity, String text, int bgColor, int textColor) {
        TextView button = new TextView(activity);
        button.setText(text);
        button.setGravity(Gravity.CENTER);
        button.setTextColor(textColor);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        button.setTypeface(Typeface.DEFAULT_BOLD);
        button.setIncludeFontPadding(false);
        button.setSingleLine(true);

        // A 17 dp radius is half the 34 dp button height, which gives fully rounded ends.
        int radius = dp(activity, 17);
        StateListDrawable pressed = new StateListDrawable();
        // Pressed state uses the color darkened by 8%; it must be added first, because
        // StateListDrawable picks the first matching entry and the empty state set matches every
        // state.
        pressed.addState(new int[]{android.R.attr.state_pressed}, roundRect(adjustColor(bgColor, 0.92f), radius));
        pressed.addState(new int[0], roundRect(bgColor, radius));
        button.setBackground(pressed);
        return button;
    }

    private static long getCountdownMillis(Config config) {
        // Example: laterMillis 5000 gives 5000; laterMillis -1 with laterSeconds 9 gives 9000;
        // laterSeconds -3 gives 0.
        if (config.laterMillis >= 0L) {
            return config.laterMillis;
        }
        return Math.max(0, config.laterSeconds) * 1000L;
    }

    /**
     * Delay until the remaining time next crosses a whole second, so the label changes exactly
     * when the rounded-up seconds do; 8750 gives 750, 8000 gives 1000, 400 gives 400, and the
     * result is never below 1 ms.
     */
    private static long getNextCountdownDelay(long remainingMillis) {
        long remainder = remainingMillis % 1000L;
        return Math.max(1L, remainder <= 0L ? Math.min(1000L, remainingMillis) : remainder);
    }

    private static String getSignupText(Config config, long remainingMillis) {
        if (remainingMillis > 0L) {
            // Rounds up, so 8001 ms shows 9 s and 8000 ms shows 8 s, and never less than 1 while
            // time remains.
            long remainingSeconds = Math.max(1L, (remainingMillis + 999L) / 1000L);
            if (!TextUtils.isEmpty(config.laterCountdownTextFormat)) {
                // The extra remainingMillis argument is there for custom formats; String.format
                // ignores trailing arguments the format does not use.
                return String.format(config.laterCountdownTextFormat, config.signupText,
                        remainingSeconds, remainingMillis);
            }
            return config.signupText + " (" + remainingSeconds + "s)";
        }
        return config.signupText;
    }

    private static void startCountdown(final Activity activity, final BannerHolder holder,
                                       final Config config, final OnBannerActionListener listener) {
        // The start time is taken just after the banner is added, and every tick measures elapsed
        // time from it instead of subtracting fixed steps.
        holder.remainingMillis = getCountdownMillis(config);
        holder.countdownStartTimeMillis = SystemClock.elapsedRealtime();
        holder.countdownRunnable = new Runnable() {
            @Override
            public void run() {
                // Stops a tick that is already queued or running after its holder was removed.
                if (holder.cancelled || holder.signupButton == null) return;
                long elapsed = SystemClock.elapsedRealtime() - holder.countdownStartTimeMillis;
                // Example: for a 9000 ms countdown, a tick at 1003 ms elapsed leaves 7997 ms,
                // shows 8 s and schedules the next tick in 997 ms.
                holder.remainingMillis = getCountdownMillis(config) - elapsed;
                if (holder.remainingMillis <= 0L) {
                    holder.signupButton.setText(config.signupText);
                    if (config.dismissWhenCountdownEnd) {
                        if (listener != null) listener.onCountdownFinish();
                        dismissHolder(activity, holder);
                    }
                    return;
                }
                holder.signupButton.setText(getSignupText(config, holder.remainingMillis));
                // Reposts the same Runnable, which is the reference removeHolder passes to
                // removeCallbacks.
                MAIN_HANDLER.postDelayed(this, getNextCountdownDelay(holder.remainingMillis));
            }
        };
        // For a 9000 ms countdown the first tick comes after 1000 ms.
        MAIN_HANDLER.postDelayed(holder.countdownRunnable, getNextCountdownDelay(holder.remainingMillis));
    }

    private static void dismissHolder(final Activity activity, final BannerHolder holder) {
        // Everything past this check runs on the main thread.
        if (activity == null || holder == null) return;
        runOnMain(new Runnable() {
            @Override
            public void run() {
                List<BannerHolder> holders = HOLDERS.get(activity);
                if (holders != null) {
                    holders.remove(holder);
                    // An emptied list is removed so isShowing turns false once the last banner is
                    // gone.
                    if (holders.isEmpty()) {
                        HOLDERS.remove(activity);
                    }
                }
                removeHolder(holder);
                // Restacks the banners that remain, so those below the removed one move up.
                updateBannerPositions(activity);
            }
        });
    }

    private static void removeHolder(BannerHolder holder) {
        // Set before removeView, because detaching fires the attach-state listener, which must see
        // cancelled and skip its own cleanup.
        holder.cancelled = true;
        MAIN_HANDLER.removeCallbacks(holder.countdownRunnable);
        if (holder.container != null && holder.container.getParent() instanceof ViewGroup) {
            ((ViewGroup) holder.container.getParent()).removeView(holder.container);
        }
    }

    private static void updateBannerPositions(Activity activity) {
        List<BannerHolder> holders = HOLDERS.get(activity);
        if (holders == null || holders.isEmpty()) return;

        // The first banner's marginTopDp sets where the stack starts below the status bar; after
        // that each banner adds its own height and its own bannerSpacingDp.
        int topOffset = getStatusBarHeight(activity) + dp(activity, holders.get(0).config.marginTopDp);
        for (int i = 0; i < holders.size(); i++) {
            BannerHolder holder = holders.get(i);
            if (holder.container == null) continue;
            ViewGroup.LayoutParams rawParams = holder.container.getLayoutParams();
            if (!(rawParams instanceof FrameLayout.LayoutParams)) continue;
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) rawParams;
            params.topMargin = topOffset;
            holder.container.setLayoutParams(params);

            // A banner added in the same pass has not been laid out and reports height 0, so it is
            // measured at its exact width with unbounded height; e.g. a 72 px status bar, 36 px
            // top margin, 300 px banner and 24 px spacing put the tops at 108 and 432.
            int height = holder.container.getHeight();
            if (height <= 0) {
                holder.container.measure(
                        View.MeasureSpec.makeMeasureSpec(getBannerWidth(activity, holder.config), View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
                );
                height = holder.container.getMeasuredHeight();
            }
            topOffset += height + dp(activity, holder.config.bannerSpacingDp);
        }
    }

    /**
     * Uses the shorter screen side, so the width stays the same in landscape, with a floor of 280
     * dp; at density 3 on a 1080x2400 screen with 12 dp margins it is 1080 − 72 = 1008 px.
     */
    private static int getBannerWidth(Activity activity, Config config) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        int screenWidth = Math.min(metrics.widthPixels, metrics.heightPixels);
        int horizontalMargin = dp(activity, config.marginHorizontalDp) * 2;
        return Math.max(dp(activity, 280), screenWidth - horizontalMargin);
    }

    private static int getStatusBarHeight(Activity activity) {
        // Looks up the system status_bar_height dimension by name; if it is absent, 0 is used and
        // the first banner sits only marginTopDp from the top.
        int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            return activity.getResources().getDimensionPixelSize(resourceId);
        }
        return 0;
    }

    private static void runOnMain(Runnable runnable) {
        // On the main thread the block runs inline and takes effect before the call returns; other
        // threads post it to the queue.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            MAIN_HANDLER.post(runnable);
        }
    }

    private static void removeDelayedShowRunnable(Activity activity, Runnable runnable) {
        List<Runnable> runnables = DELAYED_SHOW_RUNNABLES.get(activity);
        if (runnables == null) return;
        runnables.remove(runnable);
        if (runnables.isEmpty()) {
            DELAYED_SHOW_RUNNABLES.remove(activity);
        }
    }

    private static int dp(Activity activity, float dp) {
        // Rounds to the nearest pixel: 12 dp at density 2.625 is 31.5, which becomes 32.
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                activity.getResources().getDisplayMetrics()) + 0.5f);
    }

    private static GradientDrawable roundRect(int color, int radius) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadius(radius);
        return drawable;
    }

    /**
     * Scales each RGB channel and keeps alpha; 0.92 applied to #FF5D57 gives (235, 86, 80).
     */
    private static int adjustColor(int color, float factor) {
        int alpha = Color.alpha(color);
        int red = Math.min(255, Math.round(Color.red(color) * factor));
        int green = Math.min(255, Math.round(Color.green(color) * factor));
        int blue = Math.min(255, Math.round(Color.blue(color) * factor));
        return Color.argb(alpha, red, green, blue);
    }

    /**
     * Draws a calendar glyph inside the largest centered square that fits the view; every
     * coordinate is a fraction of that square's side, so it scales with the 38 dp size set in
     * buildBanner.
     */
    private static class CalendarIconView extends View {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final RectF rect = new RectF();

        CalendarIconView(Activity activity) {
            super(activity);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            int width = getWidth();
            int height = getHeight();
            float size = Math.min(width, height);
            float left = (width - size) / 2f;
            float top = (height - size) / 2f;

            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.parseColor("#FF6A4E"));
            rect.set(left, top, left + size, top + size);
            // Filled rounded square as the background, with a corner radius of 32% of the side.
            canvas.drawRoundRect(rect, size * 0.32f, size * 0.32f, paint);

            paint.setColor(Color.WHITE);
            // Stroke is 7% of the side; it draws the calendar body outline, a header line at 44%
            // height and two binding rings crossing the body's top edge.
            paint.setStrokeWidth(size * 0.07f);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeCap(Paint.Cap.ROUND);

            float calLeft = left + size * 0.27f;
            float calTop = top + size * 0.31f;
            float calRight = left + size * 0.73f;
            float calBottom = top + size * 0.72f;
            rect.set(calLeft, calTop, calRight, calBottom);
            canvas.drawRoundRect(rect, size * 0.07f, size * 0.07f, paint);
            canvas.drawLine(calLeft, top + size * 0.44f, calRight, top + size * 0.44f, paint);
            canvas.drawLine(left + size * 0.38f, top + size * 0.23f,
                    left + size * 0.38f, top + size * 0.35f, paint);
            canvas.drawLine(left + size * 0.62f, top + size * 0.23f,
                    left + size * 0.62f, top + size * 0.35f, paint);
        }
    }
}
