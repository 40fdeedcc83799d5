/*
 * Keeps one process-wide floating gift panel over the current Activity's content frame, lists
 * gifts in it and lets the user mark or unmark each gift through a server request. A caller stores
 * a container with attach, and add builds the panel once and places it in that container; if add
 * runs first, a later attach adds the built panel. The panel's close button and message 1 on the
 * shared handler both remove the panel, ask NutManager to show its float again and notify the page
 * through syncH5. Messages 2 and 3 add and drop a full-screen transparent overlay. detach drops
 * the container and the singleton, so the next get builds a new instance.
 */
package com.valrevia.floatwindow;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.core.view.ViewCompat;

import com.valrevia.NutManager;
import com.valrevia.R;
import com.valrevia.constant.Constant;
import com.valrevia.entity.Gift;
import com.valrevia.entity.InitData;
import com.valrevia.manager.DataManager;
import com.valrevia.manager.SliderBarV2Manager;
import com.valrevia.net.HttpRequest;
import com.valrevia.net.QGParameter;
import com.valrevia.toast.Toaster;
import com.valrevia.utils.LogUtil;
import com.valrevia.utils.QGSdkUtils;
import com.valrevia.view.FloatViewGiftsAdapter;

import java.lang.ref.WeakReference;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FloatingView implements IFloatingView {

    /**
     * Set true by add and false when the panel is closed or once a posted remove has run; public
     * so callers read it directly.
     */
    public boolean isShowing;
    // 当前Activity
    private Activity mActivity;

    /**
     * Weak so this singleton does not keep a finished Activity's content frame alive; it may wrap
     * null when attach was given no container.
     */
    private WeakReference<FrameLayout> mContainer;
    /**
     * volatile lets the double-checked locking in get see a fully built instance; detach sets it
     * back to null.
     */
    private static volatile FloatingView mInstance;
    private int mLayoutId = R.layout.nut_voucher_float_view;
    /**
     * The panel currently shown: null before add, after a posted remove has run and after detach,
     * and ensureFloatingView builds a new panel only while it is null.
     */
    private FloatingMagnetView mEnFloatingView;
    /**
     * Full-screen overlay built by message 2 and cleared by message 1, message 3 or a click on the
     * panel.
     */
    private FloatingMagnetView mTransparentView;
    private ViewGroup.LayoutParams mLayoutParams;

    private boolean isDetached = true;

    /**
     * Same panel as mEnFloatingView once built, typed as EnFloatingView; remove clears only
     * mEnFloatingView, so addView still reaches the last panel through this field until detach.
     */
    private EnFloatingView enFloatingView;
    private EnFloatingView transparentView;
    private RelativeLayout nut_rl_close;
    private ListView qg_float_view_gifts_listview;
    private LinearLayout nut_ll_root;

    /**
     * Handed to the adapter when the panel is built; a later add while a panel exists stores a new
     * list here but does not pass it to the existing adapter.
     */
    private List<Gift> gifts;
    private FloatViewGiftsAdapter floatViewGiftsAdapter;

    /**
     * Only the first call's activity builds the instance; later calls return it unchanged whatever
     * activity they pass, until detach clears mInstance.
     */
    public static FloatingView get(Activity activity) {
        if (mInstance == null) {
            synchronized (FloatingView.class) {
                if (mInstance == null) {
                    mInstance = new FloatingView(activity);
                }
            }
        }
        return mInstance;
    }

    private FloatingView(Activity activity) {
        mActivity = activity;
        mLayoutParams = getParams();
    }

    @Override
    public FloatingView customView(int layoutId) {
        mLayoutId = layoutId;
        return this;
    }

    @Override
    public FloatingView customView(FloatingMagnetView view) {
        mEnFloatingView = view;
        return this;
    }

    @Override
    public FloatingView layoutParams(ViewGroup.LayoutParams params) {
        mLayoutParams = params;
        if (mEnFloatingView != null) {
            mEnFloatingView.setLayoutParams(mLayoutParams);
        }
        return this;
    }

    @Override
    public FloatingView listener(MagnetViewListener magnetViewListener) {
        if (mEnFloatingView != null) {
            mEnFloatingView.setMagnetViewListener(magnetViewListener);
        }
        return this;
    }

    @Override
    public FloatingView add(List<Gift> gifts) {
        this.gifts = gifts;
        isShowing = true;
        ensureFloatingView();
        return this;
    }

    /**
     * Right-aligned, 10 px from the right edge and 80 dp down, converted with dp2px.
     */
    private FrameLayout.LayoutParams getParams() {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT
                , FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.RIGHT;
        params.rightMargin = 10;
        params.topMargin = QGSdkUtils.dp2px(mActivity, 80);
        return params;
    }

    private void ensureFloatingView() {
        // Locks the instance so two add calls cannot both find no panel and build two.
        synchronized (this) {
            // A panel already exists, so add only updates gifts and isShowing.
            if (getView() != null) {
                return;
            }

            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT
                    , FrameLayout.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.RIGHT;
            params.rightMargin = 10;
            // Builds against NutManager's current Activity, replacing the activity the instance
            // held.
            mActivity = NutManager.getActivity();
            // Constant.orientation 1 gives a fixed 300 px top margin; any other value gives 10 dp
            // on an emulator and 50 dp on a device, converted to pixels with dp2px.
            if (Constant.orientation == 1) {
                params.topMargin = 300;
            } else {
                if (QGSdkUtils.getIsEmulator(mActivity)) {
                    params.topMargin = QGSdkUtils.dp2px(mActivity, 10);
                } else {
                    params.topMargin = QGSdkUtils.dp2px(mActivity, 50);
                }
            }

            // Layout and view ids are looked up by name at runtime; mHandler is passed in so the
            // panel can send messages back to this instance.
            enFloatingView = new EnFloatingView(mActivity, QGSdkUtils.getResId(mActivity, "R.layout.nut_voucher_float_view"), mActivity, mHandler);
            mEnFloatingView = enFloatingView;
            mEnFloatingView.setLayoutParams(params);

            nut_rl_close = (RelativeLayout) enFloatingView.findViewById(QGSdkUtils.getResId(mActivity, "R.id.nut_rl_close"));
            qg_float_view_gifts_listview = (ListView) enFloatingView.findViewById(QGSdkUtils.getResId(mActivity, "R.id.qg_float_view_gifts_listview"));


            // Same steps as message 1, except that isShowing drops at once and any overlay is left
            // in place.
            nut_rl_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isShowing = false;
                    remove();
                    NutManager.showFloat(true);
                    syncH5();
                }
            });

            InitData initData = (InitData) DataManager.getInstance().getData("initData");
            floatViewGiftsAdapter = new FloatViewGiftsAdapter(mActivity, gifts, initData);
            // The adapter reports the row and the state the user asked for; changeGiftStatus then
            // keeps or reverts it once the server answers.
            floatViewGiftsAdapter.setOnSelectItemListener(new FloatViewGiftsAdapter.onSelectItemListener() {
                @Override
                public void onClick(int pos, boolean isChecked) {
                    changeGiftStatus(floatViewGiftsAdapter.getItem(pos).getId(), NutManager.getUID(), pos, isChecked);
                }
            });
            qg_float_view_gifts_listview.setAdapter(floatViewGiftsAdapter);
            // Added now only if attach already stored a container; otherwise a later attach adds
            // it.
            addViewToWindow(enFloatingView);

            // 添加引导
            if (isShowing && TextUtils.isEmpty(QGSdkUtils.getString(mActivity, "isGuideShow"))) {
                VoucherGuideFloatingView.get(mActivity, enFloatingView).attach(NutManager.getActivity());
                VoucherGuideFloatingView.get(mActivity, enFloatingView).add();
                QGSdkUtils.saveString(mActivity, "isGuideShow", "1");
            }
        }
    }


    /**
     * Sends {"action":"giftAsstMark","params":{}} to the page through SliderBarV2Manager; a
     * JSONException is only printed.
     */
    private void syncH5() {
        JSONObject json = new JSONObject();
        try {
            json.put("action", "giftAsstMark");
            JSONObject params = new JSONObject();
            json.put("params", params);
            SliderBarV2Manager.getInstance(mActivity).callJsFunc(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Built with the looper of the thread that creates the instance; returning false leaves each
     * message unmarked as handled. Overlay removal is posted to the main looper so it runs on the
     * UI thread after the current message.
     */
    private Handler mHandler = new Handler(message -> {
        switch (message.what) {
            // Close request: the close-button steps plus dropping the overlay.
            case 1:
                remove();
                NutManager.showFloat(true);
                syncH5();
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (mTransparentView == null) return;
                        if (ViewCompat.isAttachedToWindow(mTransparentView) && getContainer() != null) {
                            getContainer().removeView(mTransparentView);
                        }
                        mTransparentView = null;
                    }
                });
                break;
            // Builds and shows the full-screen overlay.
            case 2:
                addView();
                break;
            // Drops only the overlay; the panel stays.
            case 3:
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (mTransparentView == null) return;
                        if (ViewCompat.isAttachedToWindow(mTransparentView) && getContainer() != null) {
                            getContainer().removeView(mTransparentView);
                        }
                        mTransparentView = null;
                    }
                });
                break;
        }
        return false;
    });

    /**
     * isChecked is the state the user asked for and pos the adapter row it came from; the request
     * sends uid and codeId to the changeGiftStatus endpoint through DataManager, and both
     * callbacks look the row up by pos again. Example: checking row 2 sends that gift's id, and a
     * failure sets row 2 back to unchecked.
     */
    public void changeGiftStatus(String codeId, String uid, int pos, boolean isChecked) {
        QGParameter parameter = new QGParameter(mActivity);
        String params = parameter.addParameter("uid", NutManager.getUID())
                .addParameter("codeId", codeId).create();
        HttpRequest<String> httpRequest = new HttpRequest<String>() {

            @Override
            public void onSuccess(String success) {
                LogUtil.d("getGift", success);
                if (isChecked) {
                    Toaster.showShort("标记成功");
                } else {
                    Toaster.showShort("取消标记");
                }
                // The mark is applied only after the server confirms it, to the row of the adapter's list.
                floatViewGiftsAdapter.getItem(pos).setChecked(isChecked);
                floatViewGiftsAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailed(int code, String error) {
                Toaster.showShort("标记失败");
                // A failed request puts the gift back to the state it had before the request.
                floatViewGiftsAdapter.getItem(pos).setChecked(!isChecked);
                floatViewGiftsAdapter.notifyDataSetChanged();
            }
        }.addParameter(params).post().setUrl(Constant.HOST + "/v1/user/changeGiftStatus");
        DataManager.getInstance().requestHttp(httpRequest);
    }

    /**
     * Null when attach was never called, after detach forgets the container, or once the
     * referenced frame has been collected.
     */
    private FrameLayout getContainer() {
        if (mContainer == null) {
            Log.e("lanlabex", "FloatingView.getContainer: mContainer == null");
            return null;
        }
        return mContainer.get();
    }

    @Override
    public FloatingMagnetView getView() {
        return mEnFloatingView;
    }

    public boolean isDetached() {
        return isDetached;
    }

    /**
     * 绑定Activity的界面
     */
    @Override
    public FloatingView attach(Activity activity) {
        this.mActivity = activity;
        this.isDetached = false;
        FrameLayout container = getActivityRoot(activity);
        attach(container);
        return this;
    }

    /**
     * Null for a null activity or for any exception thrown during the lookup.
     */
    private FrameLayout getActivityRoot(Activity activity) {
        if (activity == null) return null;
        try {
            return activity.getWindow().getDecorView().findViewById(android.R.id.content);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 绑定Activity的容器frame
     */
    @Override
    public FloatingView attach(FrameLayout container) {
        // The container is stored even without a panel, so a later add can place the panel in it.
        if (container == null || mEnFloatingView == null) {
            Log.e("lanlabex", "FloatingView.attach: container == null || mEnFloatingView == null");
            this.mContainer = new WeakReference<>(container);
            return this;
        }
        // Already in this container, so there is nothing to do.
        if (mEnFloatingView.getParent() == container) return this;

        // A view can have only one parent, so it leaves its previous one first; addView would
        // throw otherwise.
        if (mEnFloatingView.getParent() != null) {
            ((ViewGroup) mEnFloatingView.getParent()).removeView(mEnFloatingView);
        }
        mContainer = new WeakReference<>(container);
        // Keeps the positioned params the view was given when it was built.
        container.addView(mEnFloatingView);
        return this;
    }

    @Override
    public FloatingView remove() {
        // Posted to the main looper, so it runs later on the UI thread; until then getView still
        // returns the panel and add will not build a new one. Clearing mEnFloatingView lets the
        // next add build a fresh panel.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mEnFloatingView == null) return;
                if (ViewCompat.isAttachedToWindow(mEnFloatingView) && getContainer() != null) {
                    getContainer().removeView(mEnFloatingView);
                }
                isShowing = false;
                mEnFloatingView = null;
            }
        });
        return this;
    }

    /**
     * 解绑当前Activity界面
     */
    @Override
    public FloatingView detach(Activity activity) {
        // isDetached is set first, so it is true even when the activity or its content frame is
        // null.
        this.isDetached = true;
        FrameLayout container = getActivityRoot(activity);
        detach(container);
        return this;
    }

    /**
     * 解绑容器
     */
    @Override
    public FloatingView detach(FrameLayout container) {
        // The panel is taken out only while attached to a window; otherwise mEnFloatingView is
        // left as it is.
        if (mEnFloatingView != null && container != null && ViewCompat.isAttachedToWindow(mEnFloatingView)) {
            container.removeView(mEnFloatingView);
            mEnFloatingView = null;
        }
        // Forgets the stored container only when it is the one being detached.
        if (getContainer() == container) {
            mContainer = null;
        }
        // Clearing mInstance makes the next get build a new FloatingView, even when the panel was
        // left in place above.
        enFloatingView = null;
        mInstance = null;
        return this;
    }

    /**
     * 添加View
     */
    private void addViewToWindow(View view) {
        // Without a stored container the view is not added and only an error is logged.
        if (getContainer() == null) {
            Log.e("lanlabex", "FloatingView.addViewToWindow: getContainer() == null");
            return;
        }

        getContainer().addView(view);
    }

    /**
     * Builds the overlay from the transparent layout with zero margins, sharing mHandler, and adds
     * it after the panel so it lies above the panel in the container.
     */
    private void addView() {
        // 透明蒙层
        FrameLayout.LayoutParams paramsTransparent = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT
                , FrameLayout.LayoutParams.MATCH_PARENT);
        paramsTransparent.rightMargin = 0;
        paramsTransparent.leftMargin = 0;
        paramsTransparent.topMargin = 0;
        paramsTransparent.bottomMargin = 0;
        transparentView = new EnFloatingView(mActivity, QGSdkUtils.getResId(mActivity, "R.layout.nut_transparent_view"), mActivity, mHandler);
        mTransparentView = transparentView;
        mTransparentView.setLayoutParams(paramsTransparent);
        // Set on the panel, not the overlay, and replaces any click listener the panel had; a
        // click on the panel drops the overlay.
        enFloatingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mTransparentView == null) return;
                if (ViewCompat.isAttachedToWindow(mTransparentView) && getContainer() != null) {
                    getContainer().removeView(mTransparentView);
                }
                mTransparentView = null;
            }
        });
        // 添加
        addViewToWindow(transparentView);

    }
}
