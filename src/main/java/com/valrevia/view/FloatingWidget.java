/*
 * Shows a fixed-size overlay window that lists gifts, and adds it to the WindowManager as soon as
 * it is built. Dragging the nut_view_move handle moves the window, kept mostly on screen. Dragging
 * it low past the bottom edge shows a delete hint through VoucheDeleteViewManager, and releasing
 * it inside the target zone removes the window. Ticking a row sends changeGiftStatus, whose
 * callbacks update the shared gifts list and redraw the adapter. The isNeedHide and isVibrator
 * flags carry state from the move events to the release.
 */
package com.valrevia.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.valrevia.NutManager;
import com.valrevia.constant.Constant;
import com.valrevia.entity.Gift;
import com.valrevia.entity.InitData;
import com.valrevia.manager.DataManager;
import com.valrevia.manager.VoucheDeleteViewManager;
import com.valrevia.net.HttpRequest;
import com.valrevia.net.QGParameter;
import com.valrevia.toast.Toaster;
import com.valrevia.utils.QGSdkUtils;

import java.util.List;

public class FloatingWidget {
    private WindowManager windowManager; // 窗口管理器
    /**
     * Built once over the same gifts list. The request callbacks edit that list and then call
     * notifyDataSetChanged here so the rows redraw.
     */
    private final FloatViewGiftsAdapter floatViewGiftsAdapter;
    private View speedView; // 悬浮View
    /**
     * Window height recorded after the first layout pass and used by the delete-zone checks. It is
     * 0 until the posted runnable runs.
     */
    private int speedHeight;
    //通过布局方式实现
    private RelativeLayout linear_float_view;
    private View nut_view_move;
    private ListView qg_float_view_gifts_listview;
    private RelativeLayout nut_rl_close;
    private Context context;
    private List<Gift> gifts;
    private InitData initData;

    /**
     * 创建悬浮框，悬浮框关闭后无法再次打开
     */
    public FloatingWidget(Context context, List<Gift>  gifts) {
        this.context = context;
        this.gifts = gifts;
        // Final because the posted runnable and the touch listener both capture and change it. A
        // change takes effect only when updateViewLayout is called with it.
        final WindowManager.LayoutParams params;
        //获取WindowManager
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Fetched from DataManager under the key "initData" and passed only to the adapter.
        initData = (InitData) DataManager.getInstance().getData("initData");
        //悬浮控件代码实现
        speedView = LayoutInflater.from(context).inflate(QGSdkUtils.getResId(context,"R.layout.nut_voucher_float_view"),null,false);
        linear_float_view = speedView.findViewById(QGSdkUtils.getResId(context,"R.id.nut_linear_float_view"));
        nut_view_move = speedView.findViewById(QGSdkUtils.getResId(context,"R.id.nut_view_move"));
        qg_float_view_gifts_listview = speedView.findViewById(QGSdkUtils.getResId(context,"R.id.qg_float_view_gifts_listview"));
        nut_rl_close = speedView.findViewById(QGSdkUtils.getResId(context,"R.id.nut_rl_close"));

        // The guide is built only while the stored "isGuideShow" string is empty. Saving "1"
        // straight after means later widgets skip it.
        if (TextUtils.isEmpty(QGSdkUtils.getString(context,"isGuideShow"))){
            new VoucherGuideView((Activity) context,"first",speedView);
            QGSdkUtils.saveString(context,"isGuideShow","1");
        }
        nut_rl_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeFloatingWidget();
            }
        });
        floatViewGiftsAdapter = new FloatViewGiftsAdapter(context,gifts,initData);
        floatViewGiftsAdapter.setOnSelectItemListener(new FloatViewGiftsAdapter.onSelectItemListener() {
            @Override
            public void onClick(int pos, boolean isToggle) {
                // The adapter position indexes the gifts list, which gives the gift code sent with
                // the request.
                changeGiftStatus(gifts.get(pos).getCode(), NutManager.getUID(),pos,isToggle);
            }
        });
        qg_float_view_gifts_listview.setAdapter(floatViewGiftsAdapter);

        //设置窗体管理器
        final int screenWidth = context.getResources().getDisplayMetrics().widthPixels;  // 窗口宽度
        final int screenHeight = context.getResources().getDisplayMetrics().heightPixels;  // 窗口高度

        //设置窗体基础属性
        params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.LAST_APPLICATION_WINDOW,
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                        | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_FULLSCREEN
                        | WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR, //悬浮窗的属性，这里设置的是在手机屏幕内且不处理物理按键等
                PixelFormat.TRANSLUCENT  //透明
        );
        // Fixed pixel sizes replace the WRAP_CONTENT values passed to the constructor.
        params.width = QGSdkUtils.dp2px(context,215); //控件的宽度
        params.height = QGSdkUtils.dp2px(context,214); //控件的高度
        params.gravity = Gravity.START | Gravity.TOP;  //悬浮窗以左上角为基准
        params.x = 100;  //初始位置
        params.y = 100;  //初始位置
        // 布局完成后移到屏幕右侧并记录高度
        speedView.post(()->{
            params.x = screenWidth - speedView.getWidth();
            speedHeight = speedView.getHeight();
            windowManager.updateViewLayout(speedView, params);
        });
        // Only the handle view drags the window. Touches on the list and the close button are
        // handled by their own views.
        nut_view_move.setOnTouchListener(new View.OnTouchListener() {
            private int initialX;
            private int initialY;
            private float initialTouchX;
            private float initialTouchY;
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch(event.getAction()){
                    // Stores the window origin and the raw screen touch point. Each move is then
                    // measured from these rather than from the previous move.
                    case MotionEvent.ACTION_DOWN:
                        initialX = params.x;
                        initialY = params.y;
                        //表示相对于屏幕左上角的x坐标值
                        initialTouchX = event.getRawX();

                        //表示相对于屏幕左上角的y坐标值
                        initialTouchY = event.getRawY();
                        vibrator();
                        return true;
                    // Releasing hides any showing hint. If the last move ended inside the delete
                    // zone, the window is removed.
                    case MotionEvent.ACTION_UP:
                        isVibrator = false;
                        if (VoucheDeleteViewManager.getInstance().isInit && VoucheDeleteViewManager.getInstance().isShowing()){
                            VoucheDeleteViewManager.getInstance().hide();
                        }
                        if (isNeedHide){
                            removeFloatingWidget();
                            isNeedHide = false;
                        }
                        break;
                    case MotionEvent.ACTION_MOVE: //移动中动态更改参数
                        //窗体的移动距离为坐标的差值
                        params.x = initialX + (int) (event.getRawX() - initialTouchX);
                        params.y = initialY + (int) (event.getRawY() - initialTouchY);

                        //刷新
                        if (params.y + speedView.getHeight() > screenHeight + (speedView.getHeight()/3)){
                            //滑动的距离过去屏幕高度触发提示逻辑
                            if (!VoucheDeleteViewManager.getInstance().isInit){
                                // The first move past the threshold only creates the hint manager.
                                // Showing it and checking the zone start on the next move.
                                VoucheDeleteViewManager.getInstance().init((Activity) context);
                            }else{
                                if (!VoucheDeleteViewManager.getInstance().isShowing()){
                                    VoucheDeleteViewManager.getInstance().show();
                                    if (!isVibrator){
                                        vibrator();
                                        isVibrator = true;
                                    }
                                    //达到删除条件的判断
                                    if (params.y + speedHeight > screenHeight && (params.y + speedHeight) < screenHeight + ((speedHeight/10)*9)){
                                        //达到中心点附近
                                        if (params.x > (screenWidth/5)&& params.x < (screenWidth/2)){
                                            //移入中心点
                                            isNeedHide = true;
                                        }else {
                                            isNeedHide = false;
                                        }
                                    }else {
                                        isNeedHide = false;
                                    }
                                    Log.e("removeY",removeY+"");
                                }else{
                                    //达到删除条件的判断
                                    if (params.y + speedHeight > screenHeight && (params.y + speedHeight) < screenHeight + ((speedHeight/10)*9)){
                                        //达到中心点附近
                                        if (params.x > (screenWidth/5) && params.x < (screenWidth/2)){
                                            //移入中心点
                                            isNeedHide = true;
                                        }else {
                                            isNeedHide = false;
                                        }
                                    }else {
                                        isNeedHide = false;
                                    }
                                }
                            }

                        }else {
                            // Moving back above the threshold hides the hint and clears both
                            // flags, so the next descent vibrates again.
                            if (VoucheDeleteViewManager.getInstance().isInit && VoucheDeleteViewManager.getInstance().isShowing()){
                                VoucheDeleteViewManager.getInstance().hide();
                            }
                            isNeedHide = false;
                            isVibrator = false;
                        }
                        //x轴边界
                        if (params.x < 0) {
                            params.x = 0;
                        } else if (params.x + speedView.getWidth() > screenWidth) {
                            params.x = screenWidth - speedView.getWidth();
                        }

                        //y轴边界
                        if (params.y < 0) {
                            params.y = 0;
                        } else if (params.y + speedView.getHeight() > screenHeight + (speedView.getHeight() /10*9)) {
                            params.y = screenHeight - (speedView.getHeight() /10);
                        }
                        windowManager.updateViewLayout(speedView, params);
                        return true;
                }
                return false;
            }
        });

        //添加view到window上
        windowManager.addView(speedView, params);
    }

    /**
     * Only read by the log line in the move handler.
     */
    private int removeY; //删除提示布局的坐标Y
    /**
     * Set after the first hint vibration, so further moves in the zone don't vibrate again.
     * Cleared on release or on leaving the zone.
     */
    private boolean isVibrator;//震动提示
    /**
     * Written on each move below the threshold and read on release to decide removal.
     */
    private boolean isNeedHide;//是否需要移除提示的标识

    /**
     * 震动提示方法
     */
    private void vibrator() {
        // Vibrates only on API 26 and later, for 50 ms at amplitude 10 of 255. On older versions
        // nothing happens.
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrator.vibrate(VibrationEffect.createOneShot(50,10));
        }
    }



    /**
     * 改变礼券的状态
     * @param code
     */
    public void changeGiftStatus(String code, String uid, int pos, boolean isChecked) {
        // Marks or unmarks a gift on the server. On success the row takes the requested state. On
        // failure it goes back to the state it had before the request.
        QGParameter qgParameter = new QGParameter(context);

        // The uid sent comes from NutManager.getUID(), not from the uid argument.
        String parameter = qgParameter
                .addParameter("uid", NutManager.getUID())
                .addParameter("gift_code", code)
                .create();

        // The callbacks capture pos, so they edit whatever gift sits at that index when the reply
        // arrives. The built request is handed to DataManager.requestHttp to run.
        HttpRequest<String> httpRequest = new HttpRequest<String>() {
            @Override
            public void onSuccess(String data) {
                Log.e("getGift", data);
                if (isChecked){
                    Toaster.showShort("标记成功");
                }else {
                    Toaster.showShort("取消标记");
                }
                gifts.get(pos).setChecked(isChecked);
                floatViewGiftsAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailed(int code, String msg) {
                Toaster.showShort("标记失败");
                gifts.get(pos).setChecked(!isChecked);
                floatViewGiftsAdapter.notifyDataSetChanged();
            }
        }.addParameter(parameter)
                .post()
                .setUrl(Constant.HOST +"/v1/user/changeGiftStatus");
        DataManager.getInstance().requestHttp(httpRequest);
    }


    /**
     * Looks up a resource id by name and type in the app's own package. getIdentifier returns 0
     * when there is no match.
     */
    public int getResId(String variableName, String resType) {
        return context.getResources().getIdentifier(variableName, resType,
                context.getPackageName());
    }



    /**
     * 关闭悬浮框
     */
    public void removeFloatingWidget() {
        // Called both by the close button and by a drag release inside the delete zone.
        if (speedView != null && windowManager != null) {
            windowManager.removeView(speedView);
        }
    }


}
