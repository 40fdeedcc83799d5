/*
 * Builds a full-screen translucent overlay window from the "alpha_ssp_dialog" layout and reports
 * taps on its buttons to a DialogInterface. The constructor sends message 1 from a short-lived
 * thread to the handler, whose handleMessage calls initView. initView prepares the window
 * parameters, then findViewById inflates the layout, wires click listeners, fills the debug
 * spinners from the stored "speedList" and the share slots from "alpha_icons", adds the view to
 * the WindowManager and calls isInitSuccess. After that, callers update the view through setNum,
 * setImg_open and setImgStartPause, and hideFloatView removes the window.
 */
package com.alpha.runes.view;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.alpha.runes.callback.RunesInitCallback;
import com.alpha.runes.dialog.DialogInterface;
import com.alpha.runes.util.Base64Util;
import com.alpha.runes.util.DownLoadSoFile;
import com.alpha.runes.util.PreferencesUtil;
import com.alpha.runes.util.ResourceUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RunesDialogView implements View.OnClickListener {


    private Activity activity;
    private Activity mContext;
    private WindowManager mManager;
    private WindowManager.LayoutParams params;
    private View animationView;
    private Bitmap bitmap;
    private DialogInterface mDialogInterface;
    private ImageView jia, jian, img_illustrate;
    private ImageView img_open, img_start_pause;
    private TextView num;
    private SeekBar alpha_seekBar;
    private LinearLayout linear_img_open, linear1, linear2, linear3, linear4, alpha_ll_share;
    private RelativeLayout alpha_rl_share;
    /**
     * True when the start/pause button shows a drawable other than "alpha_start_icon", as set by
     * setImgStartPause; StartPauseListener receives this value on each tap.
     */
    private Boolean isStart = false;

    private String show_hide;
    private String type = "";

    /**
     * Count of platform entries recorded by initSpinner, stored as the value for each newly seen
     * platform.
     */
    private int index = 0;

    /**
     * Lets the spinner's initial selection callback pass without re-initialising the tools, so
     * only later choices by the user take effect.
     */
    private boolean isFirst = true;

    private RelativeLayout alpha_relative_top;
    private Spinner alpha_spinner;
    private Spinner alpha_spinner_model;
    /**
     * Parsed "speedList" preference; its positions match the spinner entries because both are
     * filled in the same loop.
     */
    private JSONArray speedList;
    private String platName;
    private int selectTypeIndex = 0;


    public RunesDialogView(Activity context, DialogInterface mDialogInterface) {
        this.mContext = context;
        this.mDialogInterface = mDialogInterface;

        // Sending the message from a separate thread makes initView run later on the handler's
        // looper, after the constructor returns; until then the views and the getters below are
        // null.
        new Thread(new Runnable() {
            @Override
            public void run() {
                handler.sendEmptyMessage(1);

            }
        }).start();
    }

    private void findViewById() {
        //悬浮框View
        animationView = LayoutInflater.from(mContext).inflate(ResourceUtil.getLayoutId(mContext, "alpha_ssp_dialog"), null, false);

        // alpha_icons holds a JSON array string of share entries; an empty string means no share
        // row.
        boolean isDebug = PreferencesUtil.getBoolean(mContext, "isDebug", false);
        String alpha_icons = PreferencesUtil.getString(mContext, "alpha_icons", "");

        alpha_spinner = animationView.findViewById(ResourceUtil.getId(mContext, "alpha_spinner"));
        alpha_spinner_model = animationView.findViewById(ResourceUtil.getId(mContext, "alpha_spinner_model"));
        // The spinners become visible and get filled only in debug mode; otherwise they keep the
        // visibility the layout gives them.
        if (isDebug) {
            alpha_spinner.setVisibility(View.VISIBLE);
            alpha_spinner_model.setVisibility(View.VISIBLE);
            initSpinner(alpha_spinner, alpha_spinner_model);
        }

        alpha_relative_top = animationView.findViewById(ResourceUtil.getId(mContext, "alpha_relative_top"));

        initShareIcon(alpha_icons);

        //加、减数字按钮
        jia = animationView.findViewById(ResourceUtil.getId(mContext, "alpha_btn_jia"));
        jia.setOnClickListener(this);
        jian = animationView.findViewById(ResourceUtil.getId(mContext, "alpha_btn_jian"));
        jian.setOnClickListener(this);
        //数字字符
        num = animationView.findViewById(ResourceUtil.getId(mContext, "alpha_num_text"));
        //SeekBar
        alpha_seekBar = animationView.findViewById(ResourceUtil.getId(mContext, "alpha_seekBar"));

        //图片开关按钮
        linear_img_open = animationView.findViewById(ResourceUtil.getId(mContext, "linear_img_open"));
        linear_img_open.setOnClickListener(this);

        //分享
        alpha_rl_share = animationView.findViewById(ResourceUtil.getId(mContext, "alpha_rl_share"));

        img_open = animationView.findViewById(ResourceUtil.getId(mContext, "alpha_img_open"));
        img_open.setOnClickListener(this);

        //说明
        img_illustrate = animationView.findViewById(ResourceUtil.getId(mContext, "alpha_img_illustrate"));
        img_illustrate.setOnClickListener(this);

        img_start_pause = animationView.findViewById(ResourceUtil.getId(mContext, "alpha_img_start_pause"));
        img_start_pause.setOnClickListener(this);

        linear1 = animationView.findViewById(ResourceUtil.getId(mContext, "alpha_linear1"));
        linear1.setOnClickListener(this);
        linear2 = animationView.findViewById(ResourceUtil.getId(mContext, "alpha_linear2"));
        linear2.setOnClickListener(this);
        linear3 = animationView.findViewById(ResourceUtil.getId(mContext, "alpha_linear3"));
        linear3.setOnClickListener(this);
        linear4 = animationView.findViewById(ResourceUtil.getId(mContext, "alpha_linear4"));
        linear4.setOnClickListener(this);

        // The seek-bar thumb is the "alpha_thumb_icon" drawable scaled to 50×50 pixels.
        BitmapDrawable bitmapDrawable = getNewDrawable(mContext, ResourceUtil.getDrawableId(mContext, "alpha_thumb_icon"), 50, 50);
        alpha_seekBar.setThumb(bitmapDrawable);

        //开启悬浮框
        mManager.addView(animationView, params);

        // Called only after addView, so the interface can already use getNum and getSeekBar at
        // this point.
        mDialogInterface.isInitSuccess();

    }

    /**
     * Makes one share slot visible, opens its "jumpUrl" with a VIEW intent when tapped, and loads
     * its "iconUrl" image into the slot in the background.
     */
    private void gotoIntent(final LinearLayout linear, final ImageView imageView, final JSONObject jsonObject) {
        // optString returns "" for a missing key instead of throwing.
        final String iconUrl = jsonObject.optString("iconUrl");
        final String jumpUrl = jsonObject.optString("jumpUrl");

        linear.setVisibility(View.VISIBLE);

        linear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                Uri content_url = Uri.parse(jumpUrl);
                intent.setData(content_url);
                try {
                    view.getContext().startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // no app opens this link (or it is empty): the tap does nothing
                }
            }
        });
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The bitmap is fetched off the UI thread and then set through runOnUiThread,
                // because views may only be changed on the UI thread.
                final Bitmap bitmap = DownLoadSoFile.getHttpBitmap(iconUrl);

                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        imageView.setImageBitmap(bitmap);
                    }
                });
            }
        }).start();
    }

    private void initShareIcon(String alpha_icons) {
        // Nothing happens for an empty string. Only the first four array entries have slots, so
        // with five entries the fifth is skipped.
        if (!TextUtils.isEmpty(alpha_icons)) {
            alpha_ll_share = animationView.findViewById(ResourceUtil.getId(mContext, "alpha_ll_share"));
            alpha_ll_share.setVisibility(View.VISIBLE);

            JSONArray iconArray = null;
            try {
                iconArray = new JSONArray(alpha_icons);
                for (int i = 0; i < iconArray.length(); i++) {
                    if (i == 0) {
                        LinearLayout alpha_ll_share1 = animationView.findViewById(ResourceUtil.getId(mContext, "alpha_ll_share1"));
                        ImageView alpha_iv_share1 = animationView.findViewById(ResourceUtil.getId(mContext, "alpha_iv_share1"));
                        alpha_ll_share1.setVisibility(View.VISIBLE);
                        // Each element must be a JSON object; otherwise the cast throws
                        // ClassCastException.
                        gotoIntent(alpha_ll_share1, alpha_iv_share1, (JSONObject) iconArray.get(i));
                    }
                    if (i == 1) {
                        LinearLayout alpha_ll_share2 = animationView.findViewById(ResourceUtil.getId(mContext, "alpha_ll_share2"));
                        ImageView alpha_iv_share2 = animationView.findViewById(ResourceUtil.getId(mContext, "alpha_iv_share2"));
                        alpha_ll_share2.setVisibility(View.VISIBLE);
                        gotoIntent(alpha_ll_share2, alpha_iv_share2, (JSONObject) iconArray.get(i));
                    }
                    if (i == 2) {
                        LinearLayout alpha_ll_share3 = animationView.findViewById(ResourceUtil.getId(mContext, "alpha_ll_share3"));
                        ImageView alpha_iv_share3 = animationView.findViewById(ResourceUtil.getId(mContext, "alpha_iv_share3"));
                        alpha_ll_share3.setVisibility(View.VISIBLE);
                        gotoIntent(alpha_ll_share3, alpha_iv_share3, (JSONObject) iconArray.get(i));
                    }
                    if (i == 3) {
                        LinearLayout alpha_ll_share4 = animationView.findViewById(ResourceUtil.getId(mContext, "alpha_ll_share4"));
                        ImageView alpha_iv_share4 = animationView.findViewById(ResourceUtil.getId(mContext, "alpha_iv_share4"));
                        alpha_ll_share4.setVisibility(View.VISIBLE);
                        gotoIntent(alpha_ll_share4, alpha_iv_share4, (JSONObject) iconArray.get(i));
                    }
                }
            } catch (JSONException e) {
                // Malformed JSON escapes findViewById before addView, so the overlay is never
                // shown and isInitSuccess is not called.
                throw new RuntimeException(e);
            }
        }
    }

    private void initSpinner(Spinner alpha_spinner, Spinner alpha_spinner_model) {
        Toast toast = Toast.makeText(mContext, "default toast", Toast.LENGTH_SHORT);

        List<String> datas = new ArrayList<>();

        final List<String> platforms = new ArrayList<>();
        List<Integer> list = new ArrayList<>();

        final List<String> model = new ArrayList<>();

        // Nothing is set up when the preference is empty: in debug mode the spinners are visible
        // but have no adapter.
        String speedListStr = PreferencesUtil.getString(mContext, "speedList", "");

        if (TextUtils.isEmpty(speedListStr)) {
            return;
        }

        try {
            speedList = new JSONArray(speedListStr);

            for (int i = 0; i < speedList.length(); i++) {
                String obj = speedList.get(i).toString();
                JSONObject jsonObject = new JSONObject(obj);
                // Each entry needs "engineName" and "mode", and the selection handler later also
                // reads "token"; getString throws JSONException for any missing key.
                String platform = jsonObject.getString("engineName");
                // Label example: engineName "A" with mode 2 gives "A", a blank line, then
                // "mode-2".
                datas.add(platform + "\n\n" + "mode-" + jsonObject.getString("mode"));

                // Worked example: engine names A, A, B, A give platforms [A, B, A] and list [0, 1,
                // 2], because only a change from the previous entry is recorded.
                if (i != 0) {
                    //去重，相邻相同的平台只记录一次
                    if (!platforms.get(platforms.size() - 1).equals(platform)) {
                        platforms.add(platform);
                        list.add(index);
                        index++;
                    }
                } else {
                    platforms.add(platform);
                    list.add(index);
                    index++;
                }

            }

        } catch (JSONException e) {
            throw new RuntimeException(e);
        }


        // When given only a layout id, ArrayAdapter requires that layout to be a TextView;
        // otherwise it throws IllegalStateException when it draws an item.
        ArrayAdapter dataadapter = new ArrayAdapter(mContext, ResourceUtil.getLayoutId(mContext, "alpha_item_for_custom_spinner"), datas);

        alpha_spinner.setAdapter(dataadapter);

        alpha_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            private String platform;

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // The position indexes speedList directly because the labels were added in the
                    // same order.
                    String obj = speedList.get(position).toString();

                    JSONObject jsonObject = new JSONObject(obj);
                    String token = jsonObject.getString("token");
                    String name = jsonObject.getString("engineName");

                    Base64Util.decode(token);

                    // isFirst belongs to each instance, so each new dialog view skips its own
                    // first callback.
                    if (isFirst) {
                        isFirst = false;
                        return;
                    }

                    // The callbacks are empty, and the platform name is set right away without
                    // waiting for the result.
                    RunesManager.getInstance().reInitTools(token, new RunesInitCallback() {
                        @Override
                        public void onSuccess() {

                        }

                        @Override
                        public void onFailed(String error) {

                        }
                    });
                    RunesManager.getInstance().platform = name;
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

    }

    /**
     * Bound to the constructing thread's looper, so the view must be built on a looper thread such
     * as the UI thread, which then also runs initView.
     */
    Handler handler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Message 1, sent from the constructor, is the only message handled.
                case 1:
                    initView();
                    break;
            }
        }
    };

    private void initView() {
        // Uses the activity's own WindowManager; LAST_APPLICATION_WINDOW makes the overlay an
        // application-level window of that activity.
        mManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        // FLAG_NOT_FOCUSABLE leaves key input with the window behind, FLAG_NOT_TOUCH_MODAL passes
        // touches outside the window's bounds to windows behind it, and TRANSLUCENT lets
        // transparent areas show through.
        params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.LAST_APPLICATION_WINDOW,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                PixelFormat.TRANSLUCENT);

        // Replaces the WRAP_CONTENT sizes given to the constructor, so the overlay spans the whole
        // screen area.
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        // Must come after mManager and params exist, because findViewById adds the view with them.
        findViewById();

    }

    /**
     * 将资源图片缩放为指定宽高的小图
     */
    public BitmapDrawable getNewDrawable(Context context, int id, int w, int h) {
        Bitmap bm = BitmapFactory.decodeResource(context.getResources(), id);
        // createScaledBitmap stretches the image to exactly w by h, ignoring aspect ratio, with
        // filtering on.
        Bitmap newbmp = Bitmap.createScaledBitmap(bm, w, h, true);
        BitmapDrawable drawable = new BitmapDrawable(context.getResources(), newbmp);
        // 图片没有密度信息时按屏幕密度显示
        if (drawable.getBitmap().getDensity() == 0) {
            drawable.setTargetDensity(context.getResources().getDisplayMetrics());
        }

        return drawable;
    }

    /**
     * Returns null until initView has run; the same holds for getSeekBar.
     */
    public TextView getNum() {
        return num;
    }

    public SeekBar getSeekBar() {
        return alpha_seekBar;
    }

    /**
     * Removes the window synchronously and clears both references, so repeat calls do nothing;
     * before initView has run it also does nothing.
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

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Uses separate checks rather than else-if; each view has its own id, so one branch fires
        // per click.
        if (id == jia.getId()) {
            mDialogInterface.JiaListener();
        }
        if (id == jian.getId()) {
            mDialogInterface.JianListener();
        }

        // Both the image and the row around it toggle visibility.
        if (id == img_open.getId() || id == linear_img_open.getId()) {
            mDialogInterface.VisibilityListener();
        }

        if (id == img_illustrate.getId()) {

        }

        if (id == img_start_pause.getId()) {
            // Sends the state from the last setImgStartPause call, which is false before any such
            // call.
            mDialogInterface.StartPauseListener(isStart);
        }

        // All four rows dismiss in the same way.
        if (id == linear1.getId()) {
            mDialogInterface.DismissListener();
        }

        if (id == linear2.getId()) {
            mDialogInterface.DismissListener();
        }

        if (id == linear3.getId()) {
            mDialogInterface.DismissListener();
        }
        if (id == linear4.getId()) {
            mDialogInterface.DismissListener();
        }
    }


    public void setImg_open(int id) {
        img_open.setBackgroundResource(id);
    }

    public void setNum(String text) {
        num.setText(text);
    }

    public void setImgStartPause(int id) {
        img_start_pause.setBackgroundResource(id);
        // Example: setting the "alpha_start_icon" drawable makes isStart false, and any other
        // drawable makes it true.
        isStart = id != ResourceUtil.getDrawableId(mContext, "alpha_start_icon");
    }

}
