/*
 * Shows a full-screen overlay window over an Activity, with an animated image, a "remind" toggle
 * and a confirm button. The constructor only starts a thread that posts message 1 to handler, so
 * initView runs afterwards as a message on the constructing thread's looper. initView sets up the
 * window parameters, and findViewById then inflates the layout, starts the animation, wires the
 * clicks and adds the overlay. The animation is decoded with ImageDecoder in an AsyncTask on API
 * 28 and later; earlier versions redraw a Movie into a bitmap every 50 ms. Both paths hand their
 * frames to imageHandler. Confirm sets floatView's visibility from a stored preference and the
 * "floatBall" map entry, then tears the overlay down and stops whichever animation source is
 * running.
 */
package com.alpha.runes.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ImageDecoder;
import android.graphics.Movie;
import android.graphics.PixelFormat;
import android.graphics.drawable.AnimatedImageDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alpha.runes.util.PreferencesUtil;
import com.alpha.runes.util.ResourceUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

public class AnimationView {
    private Activity mContext;
    private WindowManager mManager;
    private WindowManager.LayoutParams params;
    private View animationView, floatView;
    private String show_hide;
    private ImageView gif_img;
    private LinearLayout linear_remind;
    private ImageView remind_btn;
    private Button sure_btn;
    boolean if_remind_long = false;
    private Task task;
    private Runnable runnable;
    private HashMap<String,String> hMap;
    /**
     * Bound to the looper of the thread that constructs this object, so initView and all window
     * work run on that thread.
     */
    Handler handler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                initView();
            }
        }
    };
    /**
     * Receives frames from both animation paths and applies them to gif_img; it uses the
     * constructing thread's looper as well.
     */
    private Handler imageHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            Object object = msg.obj;
            // Drops the message when decoding produced null or the image view has not been
            // inflated yet.
            if (object == null || gif_img == null) {
                return false;
            }
            if (object instanceof Bitmap) {
                Bitmap bitmap =  (Bitmap) object;
                gif_img.setImageBitmap(bitmap);
            } else if (object instanceof AnimatedImageDrawable){
                AnimatedImageDrawable animatedImageDrawable = (AnimatedImageDrawable) object;
                animatedImageDrawable.start();
                gif_img.setImageDrawable(animatedImageDrawable);
            }
            return false;
        }
    });

    public AnimationView(Activity context, View v, HashMap<String,String> map) {
        mContext = context;
        floatView = v;
        hMap = map;
        // The extra thread only posts a message, which defers initView out of the constructor to a
        // later pass of the message loop.
        new Thread(new Runnable() {
            @Override
            public void run() {
                AnimationView.this.handler.sendEmptyMessage(1);
            }
        }).start();
    }

    private void findViewById() {
        // Read once, when the overlay is built; the confirm handler branches on its values "1",
        // "2" and "".
        show_hide = PreferencesUtil.getString(mContext, "alpha_runes_speed_show", "");
        LayoutInflater mInflater = LayoutInflater.from(mContext);
        animationView = mInflater.inflate(ResourceUtil.getLayoutId(mContext, "alpha_animation_view"), null, false);
        gif_img = animationView.findViewById(ResourceUtil.getId(mContext,"alpha_gif_img"));
        gif_img.setScaleType(ImageView.ScaleType.CENTER);
        gif_img.setAdjustViewBounds(true);
        int resourceId = ResourceUtil.getDrawableId(mContext,"alpha_animats");
            // ImageDecoder and AnimatedImageDrawable need API 28 (P). Older versions fall back to
            // Movie, whose runnable draws the first frame after 100 ms and then reschedules itself
            // every RESFRSH_VIEW_GROUND ms.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                task = new Task(imageHandler, resourceId);
                task.execute();
            }else {
                InputStream is = mContext.getResources().openRawResource(resourceId);
                runnable = new RefreshImageRunnable(Movie.decodeStream(is), imageHandler);
                imageHandler.postDelayed(runnable,100);
            }

        linear_remind = animationView.findViewById(ResourceUtil.getId(mContext,"alpha_linear_remind"));
        remind_btn = animationView.findViewById(ResourceUtil.getId(mContext,"alpha_remind_btn"));
        sure_btn = animationView.findViewById(ResourceUtil.getId(mContext,"alpha_sure_btn"));
        // Each tap flips the flag and the checkbox image and saves the new value right away. The
        // flag always starts false here, whatever value was saved before.
        linear_remind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (if_remind_long) {
                    remind_btn.setImageResource(ResourceUtil.getDrawableId(mContext,"alpha_no_xz_img"));
                    if_remind_long = false;
                } else {
                    remind_btn.setImageResource(ResourceUtil.getDrawableId(mContext,"alpha_xz_img"));
                    if_remind_long = true;
                }
                PreferencesUtil.saveBoolean(mContext, "alpha_runes_if_remind_long", if_remind_long);
            }
        });
        sure_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // First confirm: shows the guide unless its marker preference is set; "2" hides
                // floatView, "1" shows it, and "" shows it only when "floatBall" is present and is
                // empty or "1". Any other value leaves visibility unchanged. The first-join flag
                // is then saved.
                if (!PreferencesUtil.getBoolean(mContext, "alpha_runes_is_first_join", false)) {
                    if (TextUtils.isEmpty(PreferencesUtil.getString(mContext, "SpeedGuidisFirstShow", ""))) {
                        showGuide(mContext, floatView);
                    }
                    if (show_hide.equals("2")) {
                        if (floatView != null) {
                            floatView.setVisibility(View.GONE);
                        }
                    } else if (show_hide.equals("1")) {
                        if (floatView != null) {
                            floatView.setVisibility(View.VISIBLE);
                        }
                    } else if (show_hide.equals("")) {
                        if (hMap.containsKey("floatBall")){
                            if (hMap.get("floatBall").isEmpty()||hMap.get("floatBall").equals("1")) {
                                if (floatView != null) {
                                    floatView.setVisibility(View.VISIBLE);
                                }

                            } else {
                                if (floatView != null) {
                                    floatView.setVisibility(View.GONE);
                                }
                            }
                        }else{
                            if (floatView != null) {
                                floatView.setVisibility(View.GONE);
                            }
                        }
                    }
                    PreferencesUtil.saveBoolean(mContext, "alpha_runes_is_first_join", true);
                } else {
                    // Later confirms use the same "2" and "" rules, but every other value,
                    // including "1", shows floatView. Example: with show_hide "" and floatBall
                    // "0", floatView is hidden.
                    if (show_hide.equals("2")) {
                        if (floatView != null) {
                            floatView.setVisibility(View.GONE);
                        }
                    } else if (show_hide.equals("")) {
                        if (hMap.containsKey("floatBall")){
                            if (hMap.get("floatBall").isEmpty()||hMap.get("floatBall").equals("1")) {
                                if (floatView != null) {
                                    floatView.setVisibility(View.VISIBLE);
                                }
                            } else {
                                if (floatView != null) {
                                    floatView.setVisibility(View.GONE);
                                }
                            }
                        }else{
                            if (floatView != null) {
                                floatView.setVisibility(View.GONE);
                            }
                        }
                    } else {
                        if (floatView != null) {
                            floatView.setVisibility(View.VISIBLE);
                        }
                    }
                }
                // Removes the overlay first, then stops the frame sources: the Movie runnable
                // would otherwise keep reposting itself, and cancelling the task keeps
                // onPostExecute from running if decoding is still in progress.
                destroy();
                if(imageHandler!=null){
                    imageHandler.removeCallbacks(runnable);
                }
                if(task!=null&&!task.isCancelled()){
                    task.cancel(true);
                }
            }
        });
        // Needs mManager and params from initView, which is why initView sets them before calling
        // findViewById.
        mManager.addView(animationView, params);
    }

    /**
     * Renders the Movie frame for the current time into one reused ARGB bitmap, sends that same
     * bitmap object to the handler on every tick, and schedules itself again.
     */
    private static class RefreshImageRunnable implements Runnable {
        private Movie movie;
        private Bitmap bitmap;
        private Handler handler;
        private long movieStart;
        private Canvas canvas;

        RefreshImageRunnable(Movie movie, Handler handler) {
            this.movie = movie;
            this.handler = handler;
            this.bitmap = Bitmap.createBitmap(movie.width(), movie.height(), Bitmap.Config.ARGB_8888);
            this.canvas = new Canvas(bitmap);
        }

        @Override
        public void run() {
            long now = SystemClock.uptimeMillis();
            // Zero marks the first run, so the first frame drawn is time 0.
            if (movieStart == 0) {
                movieStart = now;
            }
            int dur = movie.duration();
            // Movie reports a duration of 0 for a still image; using 1000 keeps the modulo below
            // from dividing by zero.
            if (dur == 0) {
                dur = 1000;
            }
            // Example: started at 10000 ms, now 12300 ms, duration 1000 gives relTime 300, so
            // playback loops.
            int relTime = (int) ((now - movieStart) % dur);
            movie.setTime(relTime);
            movie.draw(canvas, 0, 0);
            handler.obtainMessage(0, bitmap).sendToTarget();
            handler.postDelayed(this,RESFRSH_VIEW_GROUND);
        }
    }

    /**
     * Decodes off the main thread. onPostExecute runs on the main thread and hands the drawable,
     * possibly null, to imageHandler.
     */
    private class Task extends AsyncTask<Void, Void, AnimatedImageDrawable> {
        private int rawResId;
        private Handler handler;

        Task(Handler handler, int rawResId) {
            this.handler = handler;
            this.rawResId = rawResId;
        }

        @Override
        protected AnimatedImageDrawable doInBackground(Void... voids) {
            AnimatedImageDrawable animatedImageDrawable = null;
            try {
                // An IOException leaves the result null, which imageHandler then ignores.
                animatedImageDrawable = (AnimatedImageDrawable) ImageDecoder.decodeDrawable(ImageDecoder.createSource(mContext.getResources(), rawResId));
            } catch (IOException e) {
                e.printStackTrace();
            }
            return animatedImageDrawable;
        }

        @Override
        protected void onPostExecute(AnimatedImageDrawable animatedImageDrawable) {
            super.onPostExecute(animatedImageDrawable);
            handler.obtainMessage(0, animatedImageDrawable).sendToTarget();
        }
    }

    /**
     * Delay in milliseconds between Movie frames, about 20 frames per second.
     */
    private static final int RESFRSH_VIEW_GROUND = 50;

    private void initView() {
        mManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        // The window does not take focus, and FLAG_NOT_TOUCH_MODAL lets touches outside it pass
        // through, but the size is set to full screen below, so it covers the Activity.
        params = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
            WindowManager.LayoutParams.LAST_APPLICATION_WINDOW,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                PixelFormat.TRANSLUCENT);
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        findViewById();
    }

    /**
     * Acts only when both the window manager and the view are set, and clears both, so a repeated
     * call does nothing. removeViewImmediate detaches the view synchronously.
     */
    public void hideFloatView() {
        if (mManager != null) {
            if (animationView != null) {
                mManager.removeViewImmediate(animationView);
                mManager = null;
                animationView = null;
            }
        }
    }

    /** The first-time speed guide shown after the first confirm. */
    protected void showGuide(Activity context, View floatView) {
        SpeedGuideManager.getInstance().showSpeedGuide(context, "first", floatView);
    }

    /** Tears this animation down through the manager that holds it. */
    protected void destroy() {
        // When this view was created by AnimationManager.showAnimation, this calls back into
        // hideFloatView on it and releases the manager's reference, so a later showAnimation
        // builds a new view.
        AnimationManager.getInstance().destroyAnimation();
    }
}
