/*
 * Shows a two-column grid of quick speed choices as an extra window added through the
 * WindowManager. The constructor only starts a thread that sends message 1 to a Handler tied to
 * the constructing thread's looper. initView therefore runs later on that thread, not inside the
 * constructor. initView prepares the window parameters and then findViewById inflates the layout,
 * builds the speed list and adds the window. hideFloatView removes the window and show adds it
 * back, with isShowing tracking whether it is attached. The back control closes the panel through
 * the manager singleton, which also drops its reference.
 */
package com.alpha.runes.view;

import android.annotation.SuppressLint;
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
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import androidx.annotation.RequiresApi;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alpha.runes.adapter.AlphaSpeedQuickSetAdapter;
import com.alpha.runes.bean.SpeedBean;
import com.alpha.runes.bean.SpeedList;
import com.alpha.runes.util.DensityUtil;
import com.alpha.runes.util.PreferencesUtil;
import com.alpha.runes.util.ResourceUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MiniRunesQuickSpeedSetting implements View.OnClickListener {
    private Activity mContext;
    private WindowManager mManager;
    private WindowManager.LayoutParams params;
    private Task task;
    private View animationView;
    private RelativeLayout alphaSetBack;
    private RecyclerView alphaQuickSetRV;
    private boolean isShowing;
    private Runnable runnable;
    private AlphaSpeedQuickSetAdapter alphaSpeedQuickSetAdapter;
    /**
     * Source entries for the grid; the adapter receives a separate list of SpeedList copies built
     * from it.
     */
    private List<SpeedBean> dataList = new ArrayList<>();
    private RelativeLayout alpha_rl_quick_set_back;
    private String currentSpeed;
    private RelativeLayout alpha_quick_setA_rl_edit;
    private HashMap<String, String> hMap;
    boolean if_remind_long = false;
    /**
     * Bound to the looper of the thread running the constructor; message 1 is the only one acted
     * on.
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
    private View floatView;
    private String show_hide;

    public MiniRunesQuickSpeedSetting(Activity context, String currentSpeed) {
        this.mContext = context;
        this.currentSpeed = currentSpeed;
        // The thread does no work itself; the message simply defers initView to a later turn of
        // the handler's looper.
        new Thread(new Runnable() {
            @Override
            public void run() {
                handler.sendEmptyMessage(1);

            }
        }).start();


    }

    /**
     * Steps a Movie frame by frame into one reused bitmap and sends it as message 0 to the given
     * handler.
     */
    private static class RefreshImageRunnable implements Runnable {
        private Movie movie;
        private Handler handler;
        private Bitmap bitmap;
        private Canvas canvas;
        private long movieStart;

        RefreshImageRunnable(Movie movie, Handler handler) {
            this.movie = movie;
            this.handler = handler;
            // The bitmap matches the movie's size at 4 bytes per pixel, and every frame is drawn
            // into this same object.
            bitmap = Bitmap.createBitmap(movie.width(),
                    movie.height(), Bitmap.Config.ARGB_8888);
            canvas = new Canvas(bitmap);
        }

        @Override
        public void run() {
            long now = SystemClock.uptimeMillis();
            // The first run fixes the start time, so playback is measured from the first frame
            // rather than from construction.
            if (movieStart == 0) {
                movieStart = now;
            }
            int duration = movie.duration();
            // A zero duration would make the modulo below divide by zero, so it falls back to 1000
            // ms.
            if (duration == 0) {
                duration = 1000;
            }
            // Wraps elapsed time into one loop: with a 1000 ms movie and 2350 ms elapsed, the
            // frame at 350 ms is drawn.
            movie.setTime((int) ((now - movieStart) % duration));
            movie.draw(canvas, 0, 0);
            handler.obtainMessage(0, bitmap).sendToTarget();
            // Reposts itself every 50 ms, about 20 frames a second, until this runnable is removed
            // from the handler.
            handler.postDelayed(this, 50);
        }
    }

    /**
     * Decodes an animated image resource off the main thread; ImageDecoder needs API 28.
     */
    @RequiresApi(api = Build.VERSION_CODES.P)
    private class Task extends AsyncTask<Void, Void, AnimatedImageDrawable> {
        private Handler handler;
        private int rawResId;

        Task(Handler handler, int rawResId) {
            this.handler = handler;
            this.rawResId = rawResId;
        }

        @Override
        protected AnimatedImageDrawable doInBackground(Void... voids) {
            try {
                return (AnimatedImageDrawable) ImageDecoder.decodeDrawable(
                        ImageDecoder.createSource(
                                mContext.getResources(), rawResId));
            } catch (IOException e) {
                // A decode failure is only printed, and null is delivered as the result.
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(AnimatedImageDrawable drawable) {
            super.onPostExecute(drawable);
            // Delivers the drawable, possibly null, as message 0 to the handler given at
            // construction.
            handler.obtainMessage(0, drawable).sendToTarget();
        }
    }

    private void findViewById() {
        show_hide = PreferencesUtil.getString(mContext, "alpha_runes_speed_show", "");
        animationView = LayoutInflater.from(mContext).inflate(ResourceUtil.getLayoutId(mContext, "alpha_runes_quick_speed_setting"), null, false);
        alphaQuickSetRV = animationView.findViewById(ResourceUtil.getId(mContext, "alpha_quick_set_rv"));
        alpha_rl_quick_set_back = animationView.findViewById(ResourceUtil.getId(mContext, "alpha_rl_quick_set_back"));
        alpha_quick_setA_rl_edit = animationView.findViewById(ResourceUtil.getId(mContext, "alpha_quick_setA_rl_edit"));

        alpha_rl_quick_set_back.setOnClickListener(this);
        alpha_quick_setA_rl_edit.setOnClickListener(this);
        // Two columns, so the default two entries fill one row.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(mContext, 2);
        alphaQuickSetRV.setLayoutManager(gridLayoutManager);

        String quickStr = PreferencesUtil.getString(mContext, "QuickSpeedList", "");
        // With no stored list, the grid shows the current speed followed by "1".
        if (TextUtils.isEmpty(quickStr)) {
            SpeedBean speedBean = new SpeedBean();
            speedBean.setSpeed(currentSpeed);
            dataList.add(speedBean);
            SpeedBean normalSpeedBean = new SpeedBean();
            normalSpeedBean.setSpeed("1");
            dataList.add(normalSpeedBean);
        } else {
            try {
                JSONArray jsonArray = new JSONArray(quickStr);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                    SpeedBean speedBean = new SpeedBean();
                    // Slot 0 always takes the current speed and ignores its stored value. For
                    // example, stored [{"speed":"2"},{"speed":"1.5"}] with current speed "3" gives
                    // "3", "1.5".
                    if (i == 0) {
                        speedBean.setSpeed(currentSpeed);
                    } else {
                        speedBean.setSpeed(jsonObject.getString("speed"));
                    }
                    dataList.add(speedBean);
                }
            } catch (JSONException e) {
                // A stored string that is not a valid array of objects with "speed" stops
                // construction with a RuntimeException.
                throw new RuntimeException(e);
            }

        }
        List<SpeedList> items = new ArrayList<>();
        for (SpeedBean bean : dataList) {
            SpeedList item = new SpeedList();
            item.setSpeed(bean.getSpeed());
            items.add(item);
        }
        alphaSpeedQuickSetAdapter = new AlphaSpeedQuickSetAdapter(mContext, items);
        alphaQuickSetRV.setAdapter(alphaSpeedQuickSetAdapter);

        // Set before addView so isShowing and show agree that the window is attached.
        isShowing = true;
        mManager.addView(animationView, params);
    }

    @SuppressLint("WrongConstant")
    private void initView() {

        // Builds the window parameters first, because findViewById ends by adding the view with
        // them.
        mManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        // Uses the last application window type; with not-focusable and not-touch-modal flags,
        // touches outside the panel go to the windows behind.
        params = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.LAST_APPLICATION_WINDOW,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                PixelFormat.TRANSLUCENT
        );

        params.gravity = Gravity.CENTER;
        // MATCH_PARENT makes the panel span the full width. Its height is fixed at 350 dp,
        // which is 1050 px at density 3.
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = DensityUtil.dip2px(mContext, 350);
        findViewById();
    }

    public void hideFloatView() {
        // Runs before the removal check, so it runs even when the view was never built.
        saveSpeedList();
        if (mManager != null && animationView != null) {
            isShowing = false;
            // removeViewImmediate detaches the view synchronously, before this method returns.
            mManager.removeViewImmediate(animationView);
        }
    }

    public boolean isShowing() {
        return isShowing;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == alpha_rl_quick_set_back.getId()) {
            // Closes through the manager so its static reference is cleared as well as the window
            // removed.
            MiniRunesQuickSpeedSettingManager.getInstance().destroyAnimation();
        }
        if (v.getId() == alpha_quick_setA_rl_edit.getId()) {
        }
    }

    private void saveSpeedList() {
    }

    /**
     * Replaces the reference only; the adapter keeps the list built in findViewById, so this
     * affects the grid only if called before that runs.
     */
    public void setDataList(List<SpeedBean> dataList) {
        this.dataList = dataList;
    }

    public void show() {
        // Adds the window back only when it has been built and is not attached, so addView is not
        // repeated for an attached view.
        if (mManager != null && animationView != null && !isShowing) {

            isShowing = true;
            mManager.addView(animationView, params);
        }
    }
}
