/*
 * Builds a full-screen, non-cancelable control panel with jia and jian buttons, a number text, a
 * seek bar with a 50×50 thumb, start/pause and visibility toggles, four dismiss areas, up to four
 * share icons and, in debug mode, an engine spinner. Everything is built in init(), which
 * BaseDialog's constructor calls before this constructor stores the activity and the interface, so
 * init only reads preferences and wires views. Taps go through onClick to the DialogInterface. The
 * host pushes state back with setNum, setImg_open and setImgStartPause, and reads the number text
 * and seek bar through getters. Later spinner picks re-initialize RunesManager with the chosen
 * entry's token.
 */
package com.alpha.runes.dialog;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.alpha.runes.callback.RunesInitCallback;
import com.alpha.runes.util.Base64Util;
import com.alpha.runes.util.DownLoadSoFile;
import com.alpha.runes.util.PreferencesUtil;
import com.alpha.runes.util.ResourceUtil;
import com.alpha.runes.view.RunesManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RunesDialog extends BaseDialog implements View.OnClickListener{
    private ImageView jia, jian, img_open;
    private LinearLayout linear1, linear2, linear3, linear4, linear_img_open,alpha_ll_share;
    private RelativeLayout alpha_rl_share,alpha_relative_top;
    private TextView num;
    private ImageView img_illustrate, img_start_pause;
    /**
     * Set only by setImgStartPause and passed to StartPauseListener on each start/pause tap. Its
     * initializer runs after init, so it starts out false.
     */
    private Boolean isStart = false;
    private SeekBar alpha_seekBar;
    private Spinner alpha_spinner,alpha_spinner_model;

    private DialogInterface mDialogInterface;
    private String type = "";
    private Bitmap bitmap;
    /**
     * Parsed in initSpinner and read again, by position, in the selection callback. It has no
     * initializer, so the array assigned during init survives construction.
     */
    private JSONArray speedList;
    private String platName;
    private int index = 0;
    /**
     * Read and cleared by the spinner callback. The initializer runs once the superclass
     * constructor returns, so the flag is true even though init registered the listener earlier.
     */
    private boolean isFirst = true;
    private int selectTypeIndex = 0;
    /**
     * Assigned only after init() has run, so the icon threads started in init() post to the main
     * looper instead of using it.
     */
    private Activity activity;

    public RunesDialog(Context context, Activity activity, DialogInterface dialogInterface) {
        super(context);
        this.activity = activity;
        // mDialogInterface is read only in onClick, and no tap can arrive before this assignment
        // completes.
        mDialogInterface = dialogInterface;
    }

    private void showSpeedGuide(){

    }

    /**
     * icons is a JSON array string from the alpha_icons preference, and an empty string leaves the
     * share row hidden. Entries 0 to 3 fill slots alpha_ll_share1 to 4; any entry after the fourth
     * is skipped, so six entries show four slots. Malformed JSON is rethrown as a
     * RuntimeException, and a non-object entry throws ClassCastException; either one escapes init
     * and fails construction.
     */
    private void initShareIcon(String icons){
        if(!TextUtils.isEmpty(icons)){
            alpha_ll_share = $(ResourceUtil.getId(mContext, "alpha_ll_share"));
            alpha_ll_share.setVisibility(View.VISIBLE);
            try {
                JSONArray jsonArray = new JSONArray(icons);
                for (int i=0;i<jsonArray.length();i++){
                    if(i==0){
                        LinearLayout linear = $(ResourceUtil.getId(mContext, "alpha_ll_share1"));
                        ImageView imageView = $(ResourceUtil.getId(mContext, "alpha_iv_share1"));
                        linear.setVisibility(View.VISIBLE);
                        gotoIntent(linear,imageView,(JSONObject)jsonArray.get(i));
                    }
                    if(i==1){
                        LinearLayout linear = $(ResourceUtil.getId(mContext, "alpha_ll_share2"));
                        ImageView imageView = $(ResourceUtil.getId(mContext, "alpha_iv_share2"));
                        linear.setVisibility(View.VISIBLE);
                        gotoIntent(linear,imageView,(JSONObject)jsonArray.get(i));
                    }
                    if(i==2){
                        LinearLayout linear = $(ResourceUtil.getId(mContext, "alpha_ll_share3"));
                        ImageView imageView = $(ResourceUtil.getId(mContext, "alpha_iv_share3"));
                        linear.setVisibility(View.VISIBLE);
                        gotoIntent(linear,imageView,(JSONObject)jsonArray.get(i));
                    }
                    if(i==3){
                        LinearLayout linear = $(ResourceUtil.getId(mContext, "alpha_ll_share4"));
                        ImageView imageView = $(ResourceUtil.getId(mContext, "alpha_iv_share4"));
                        linear.setVisibility(View.VISIBLE);
                        gotoIntent(linear,imageView,(JSONObject)jsonArray.get(i));
                    }
                }
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }

        }
    }

    /**
     * Makes the slot open jumpUrl with ACTION_VIEW when tapped, and loads iconUrl on a new thread
     * per slot. A missing key yields an empty string through optString.
     */
    private void gotoIntent(LinearLayout linear,ImageView imageView,JSONObject json){
        String iconUrl = json.optString("iconUrl");
        String jumpUrl = json.optString("jumpUrl");
        linear.setVisibility(View.VISIBLE);
        linear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(jumpUrl));
                try {
                    v.getContext().startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // no app opens this link (or it is empty): the tap does nothing
                }
            }
        });

        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap httpBitmap = DownLoadSoFile.getHttpBitmap(iconUrl);
                // The downloaded bitmap is posted to the main looper because Android views may
                // only be changed on the UI thread.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        imageView.setImageBitmap(httpBitmap);
                    }
                });
            }
        }).start();
    }

    /**
     * Runs only when the isDebug preference is true. It reads the speedList preference as a JSON
     * array whose entries need engineName, mode and token. An empty preference returns before any
     * adapter is set, which leaves the spinner empty. The spinnerModel argument is not read here.
     */
    private void initSpinner(Spinner spinner,Spinner spinnerModel) {
        // 初始化构造适配器的字符串数据
        List<String> strings = new ArrayList<String>();
        List<String> engineNames = new ArrayList<>();
        List<String> strings_model = new ArrayList<>();
        List<Integer> indexinfo = new ArrayList<>();
        String speedJson = PreferencesUtil.getString(mContext, "speedList", "");
        if(TextUtils.isEmpty(speedJson)){
            return;
        }
        try {
            speedList = new JSONArray(speedJson);
            for (int i =0;i<speedList.length();i++){
                Object entry = speedList.get(i);
                String entryJson = entry.toString();
                // Each entry is re-parsed from its string form, so it must itself be a JSON
                // object. getString throws JSONException if engineName or mode is missing, and
                // that is rethrown below as a RuntimeException during construction.
                JSONObject jsonObject = new JSONObject(entryJson);
                String speed = jsonObject.getString("engineName");
                String mode = jsonObject.getString("mode");
                // Each spinner label is the engine name, a blank line, and then the mode, so
                // engineName "fast" with mode "2" gives "fast\n\nmode-2".
                strings.add(speed + "\n\nmode-" + mode);
                // engineNames drops only consecutive repeats: names A, A, B, A yield A, B, A, and
                // index ends at 3.
                if(i!=0){
                    String lastEngineName = engineNames.get(engineNames.size() - 1);
                    if(!lastEngineName.equals(speed)){
                        engineNames.add(speed);
                        indexinfo.add(index);
                        index++;
                    }
                }else {
                    engineNames.add(speed);
                    indexinfo.add(index);
                    index++;
                }
            }
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }

        // 适配器
        ArrayAdapter<String> arr_adapter = new ArrayAdapter<String>(mContext,ResourceUtil.getLayoutId(mContext,"alpha_item_for_custom_spinner"), strings);
        spinner.setAdapter(arr_adapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            private String platform;


            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                try {
                    // The adapter was built in speedList order, so position indexes speedList
                    // directly.
                    Object entry = speedList.get(position);
                    String entryJson = entry.toString();
                    JSONObject jsonObject = new JSONObject(entryJson);
                    // getString requires a token in every entry, and a missing token makes the
                    // rethrown exception escape the selection callback on the UI thread.
                    String token = jsonObject.getString("token");
                    String speed = jsonObject.getString("engineName");
                    Base64Util.decode(token);

                    // The first callback comes from the initial selection and is ignored
                    if(isFirst){
                        isFirst = false;
                        return;
                    }
                    // After the first callback, the entry's token goes to RunesManager.reInitTools
                    // with callbacks that do nothing. The platform is then set to the entry's
                    // engineName straight away, without waiting for the result.
                    RunesManager.getInstance().reInitTools(token, new RunesInitCallback() {
                        @Override
                        public void onSuccess() {

                        }

                        @Override
                        public void onFailed(String msg) {

                        }
                    });
                    RunesManager.getInstance().platform = speed;

                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        // Each control is checked with an independent if against the tapped id. None of the
        // branches closes the dialog itself; even the four linear areas only send DismissListener
        // and leave closing to the receiver.
        int id = v.getId();
        if (id == jia.getId()) {
            mDialogInterface.JiaListener();
        }

        if (id == jian.getId()) {
            mDialogInterface.JianListener();
        }

        // Both the icon and the row around it trigger VisibilityListener.
        if (id == img_open.getId() || id == linear_img_open.getId()) {
            mDialogInterface.VisibilityListener();
        }

        // The illustration button has no action
        img_illustrate.getId();

        if (id == img_start_pause.getId()) {
            // This passes the state most recently set through setImgStartPause; a tap does not
            // flip isStart here.
            mDialogInterface.StartPauseListener(isStart);
        }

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

    public void setImgStartPause(int res) {
        // isStart is derived from the image. The alpha_start_icon drawable means not started and
        // any other id means started, so passing the start icon id makes the next tap report
        // false.
        img_start_pause.setBackgroundResource(res);
        if (res == ResourceUtil.getDrawableId(mContext, "alpha_start_icon")) {
            isStart = false;
        } else {
            isStart = true;
        }
    }

    public void setNum(String s) {
        num.setText(s);
    }

    public void setImg_open(int res) {
        img_open.setBackgroundResource(res);
    }

    /**
     * These getters hand out the live views, so the host can read them or attach listeners such as
     * a seek-bar change listener.
     */
    public TextView getNum() {
        return num;
    }

    public SeekBar getSeekBar() {
        return alpha_seekBar;
    }

    @Override
    protected void init() {
        // requestWindowFeature has to run before setContentView, because Android rejects feature
        // requests once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(ResourceUtil.getLayoutId(mContext, "alpha_ssp_dialog"));
        Window window = getWindow();
        if (window != null) {
            // MATCH_PARENT together with FLAG_FULLSCREEN hides the status bar while the dialog is
            // shown, and onCreate later sets the size again from the display metrics.
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        // The isDebug and alpha_icons preferences are read once, at construction, so a later
        // change to either needs a new dialog.
        boolean isDebug = PreferencesUtil.getBoolean(mContext, "isDebug", false);
        String icons = PreferencesUtil.getString(mContext, "alpha_icons","");
        alpha_spinner = $(ResourceUtil.getId(mContext,"alpha_spinner"));
        alpha_spinner_model = $(ResourceUtil.getId(mContext,"alpha_spinner_model"));
        if(isDebug){
            alpha_spinner.setVisibility(View.VISIBLE);
            alpha_spinner_model.setVisibility(View.VISIBLE);
            initSpinner(alpha_spinner,alpha_spinner_model);
        }

        alpha_relative_top = $(ResourceUtil.getId(mContext,"alpha_relative_top"));
        // initShareIcon runs before the remaining controls are looked up, so an exception it
        // throws stops the rest of init.
        initShareIcon(icons);

        jia = $(ResourceUtil.getId(mContext, "alpha_btn_jia"));
        jia.setOnClickListener(this);
        jian = $(ResourceUtil.getId(mContext, "alpha_btn_jian"));
        jian.setOnClickListener(this);

        num = $(ResourceUtil.getId(mContext, "alpha_num_text"));

        alpha_seekBar = $(ResourceUtil.getId(mContext, "alpha_seekBar"));

        linear_img_open = $(ResourceUtil.getId(mContext, "linear_img_open"));
        linear_img_open.setOnClickListener(this);

        alpha_rl_share = $(ResourceUtil.getId(mContext,"alpha_rl_share"));
        img_open = $(ResourceUtil.getId(mContext, "alpha_img_open"));
        img_open.setOnClickListener(this);
        img_illustrate = $(ResourceUtil.getId(mContext, "alpha_img_illustrate"));
        img_illustrate.setOnClickListener(this);
        img_start_pause = $(ResourceUtil.getId(mContext, "alpha_img_start_pause"));
        img_start_pause.setOnClickListener(this);

        linear1 = $(ResourceUtil.getId(mContext, "alpha_linear1"));
        linear1.setOnClickListener(this);
        linear2 = $(ResourceUtil.getId(mContext, "alpha_linear2"));
        linear2.setOnClickListener(this);
        linear3 = $(ResourceUtil.getId(mContext, "alpha_linear3"));
        linear3.setOnClickListener(this);
        linear4 = $(ResourceUtil.getId(mContext, "alpha_linear4"));
        linear4.setOnClickListener(this);

        // The thumb is always scaled to 50×50 pixels, whatever the screen density.
        BitmapDrawable thumbDrawable = getNewDrawable(mContext, ResourceUtil.getDrawableId(mContext, "alpha_thumb_icon"), 50, 50);
        alpha_seekBar.setThumb(thumbDrawable);
        setCancelable(false);
    }

    /**
     * 指定大小的drawable
     *
     * @param context    上下文
     * @param iconId     图片id
     * @param width      指定图片宽度
     * @param height     指定图片高度
     */
    public BitmapDrawable getNewDrawable(Context context, int iconId, int width, int height) {
        //缩放
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), iconId);
        // Scales the decoded resource to exactly width×height with filtering and ignores aspect
        // ratio, so a 96×64 icon becomes 50×50.
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
        BitmapDrawable drawable = new BitmapDrawable(context.getResources(), scaledBitmap);
        // Only a bitmap with no recorded density is given the display's density; otherwise the
        // bitmap's own density decides how the drawable is sized.
        if (drawable.getBitmap().getDensity() == Bitmap.DENSITY_NONE) {
            drawable.setTargetDensity(context.getResources().getDisplayMetrics());
        }
        return drawable;
    }
}
