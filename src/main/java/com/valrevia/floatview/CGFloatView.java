/*
 * Manages a floating ball (logo) and a slide-out content panel over the game window, tying them
 * together through listener classes and one delayed hide task on a main-looper Handler.
 * Construction measures the logo bitmap to set a shared scale, reads screen metrics, creates both
 * views and restores their position from SharedPreferences. Touches and animation starts cancel
 * the pending HiddenTask, while animation ends and some content clicks repost it after hideDelay;
 * when it runs it tucks the ball toward the edge or closes the content, then saves the ball's
 * position. Clicking the ball hides it and opens a settings window, whose item clicks become JSON
 * action messages for the slider bar. Content state changes decide whether the ball accepts touch
 * and click.
 */
package com.valrevia.floatview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.valrevia.NutManager;
import com.valrevia.activity.GameSliderBarActivityV2;
import com.valrevia.entity.InitData;
import com.valrevia.floatview.content.QGContentState;
import com.valrevia.floatview.content.QGFloatContent;
import com.valrevia.floatview.logo.CGFloatLogo;
import com.valrevia.floatview.logo.QGLogoState;
import com.valrevia.manager.DataManager;
import com.valrevia.manager.FloatViewManager;
import com.valrevia.manager.SliderBarV2Manager;
import com.valrevia.utils.QGSdkUtils;

import org.json.JSONException;
import org.json.JSONObject;

public final class CGFloatView {
	private final static String TAG = "QGFloatView";


	private Context context;

	/**
	 * Milliseconds HiddenTask waits after the last reschedule before tucking the ball away or
	 * closing the content; changed through setHideDelay.
	 */
	private int hideDelay = 1500;


	// 浮窗高度（dp）
	private float floatViewHeightDP = 40;

	/**
	 * Refreshed each time the content reaches LEFT_HIDE or RIGHT_HIDE: an empty lookup gives
	 * false, otherwise Boolean.parseBoolean applies, so any text other than "true" (any case) also
	 * gives false.
	 */
	private boolean enableAccidentalTouchProtection;      //是否开启误触保护

	private WindowManager wm;

	private CGFloatLogo floatLogo;
	private QGFloatContent floatContent;

	/**
	 * Bound to the context's main looper, so HiddenTask runs on the UI thread alongside the views
	 * it changes.
	 */
	private Handler handler;                // 供状态机隐藏用的
	/**
	 * One shared instance, and every postDelayed here is preceded by removeCallbacks on it, so at
	 * most one hide is queued at a time.
	 */
	private HiddenTask stateTask;           // 状态机 释放位置

	/**
	 * Filled once in init from the default display; passed to both views and used as the
	 * right-edge default x.
	 */
	private DisplayMetrics metrics;  //屏幕宽高

	public boolean isShowed;

	/**
	 * 设置游戏是否运行于模拟器
	 */
	public void setEmu(String emu) {
		isEmu = emu;
	}

	public String isEmu() {
		return isEmu;
	}

	public String isEmu;

	public CGFloatView(Context context) {
		this.context = context;
		init();
	}

	private Point getFloatViewLocation() {
		// Reader and writer share this preferences file name and these keys, so the ball comes
		// back where it was last saved.
		SharedPreferences preferences = context.getSharedPreferences("floatview.." + "location", Context.MODE_PRIVATE);

		InitData initData = (InitData) DataManager.getInstance().getData("initData");
		int x = 0;
		// The x default follows the float side setting: "0" falls back to 0, and "2" falls back to
		// the screen width. Any other value leaves x at 0 without reading the stored value.
		// Example: with nothing saved, "2" and a 1080 px wide screen, the result is Point(1080,
		// 300).
		String isShowFloat = initData.getProductconfig().getIsShowFloat();
		if (isShowFloat.equals("0")) {
			x = preferences.getInt("cgfloatview.location.x", 0);
		} else if (isShowFloat.equals("2")) {
			x = preferences.getInt("cgfloatview.location.x", metrics.widthPixels);
		}
		int y = preferences.getInt("cgfloatview.location.y", 300);

		return new Point(x, y);
	}

	/**
	 * 初始化
	 */
	private void init() {

		Bitmap bitmap;
		bitmap = BitmapFactory.decodeResource(context.getResources(), QGSdkUtils.getResId(context, "R.drawable.qg_float_view_logo"));
		// Scales the logo's longer side to 40 dp in pixels: on a density 3 screen with a 120 px
		// logo, 40 * 3 / 120 = 1.0. The bitmap is needed only for its size, so it is recycled at
		// once.
		int max = Math.max(bitmap.getWidth(), bitmap.getHeight());
		bitmap.recycle();
		ScaleBitmapFactory.setScale(floatViewHeightDP * context.getResources().getDisplayMetrics().density / (float) max);

		// 获取window信息
		metrics = new DisplayMetrics();
		wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		// Metrics must be filled before the views are built, because both constructors receive
		// this object.
		wm.getDefaultDisplay().getMetrics(metrics);

		// 状态机初始化
		handler = new Handler(context.getMainLooper());
		stateTask = new HiddenTask();

		// 浮窗初始化
		floatLogo = new CGFloatLogo(context, metrics, wm);
		floatContent = new QGFloatContent(context, metrics, wm);

		// 更新悬浮窗位置
		floatLogo.updateLogoLocation(getFloatViewLocation());
		floatContent.updateContentLocation(getFloatViewLocation());

		// Listeners are attached last, once both views exist, because their callbacks call into
		// floatLogo and floatContent.
		initCallback();
	}

	private void initCallback() {
		floatLogo.setLogoActionListener(new LogoActionListener());
		floatLogo.setLogoAnimListener(new LogoAnimListener());

		floatContent.setContentActionListener(new ContentActionListener());
		floatContent.setContentAnimListener(new ContentAnimListener());
		floatContent.setContentStateChangeListener(new ContentStateChangeListener());
	}

	private void saveFloatViewLocation(WindowManager.LayoutParams params) {

		// After the ball has been removed, y is stored as a fixed 200 instead of params.y; x
		// always comes from params.
		if (floatLogo.isQGFloatRemoved) {
			SharedPreferences.Editor preferences = context.getSharedPreferences("floatview.." + "location", Context.MODE_PRIVATE).edit();
			preferences.putInt("cgfloatview.location.x", params.x);
			preferences.putInt("cgfloatview.location.y", 200);
			// apply writes to disk asynchronously, so the call returns without waiting for the
			// write.
			preferences.apply();
		} else {
			SharedPreferences.Editor preferences = context.getSharedPreferences("floatview.." + "location", Context.MODE_PRIVATE).edit();
			preferences.putInt("cgfloatview.location.x", params.x);
			preferences.putInt("cgfloatview.location.y", params.y);
			preferences.apply();
		}
	}


	/**
	 * Returns this so several content items can be registered in one chained call.
	 */
	public CGFloatView addContent(int id, View.OnClickListener l) {
		floatContent.addContent(id, l);
		return this;
	}

	public void addFloatView() {
		floatLogo.addFloatView();
	}

	public void updateFloatBallSize(boolean isSimulator) {
		floatLogo.updateFloatBallSize(isSimulator);
	}

	public void removeFloatView() {
		floatContent.removeFloatView();
		floatLogo.removeFloatView();
	}

	public void hideFloatView() {
		// Both windows are removed first, and then the logo and content are put into their hidden
		// states.
		removeFloatView();
		floatLogo.hide(false);
		floatContent.hide();
	}

	// 展示悬浮窗
	public void showFloatView(final boolean shouldFake) {

		addFloatView();
		// The ball is added to the window before show animates it, and its context is switched to
		// the activity held by NutManager.
		floatLogo.setContext(NutManager.getActivity());
		floatLogo.show(new CGFloatLogo.ShowCallback() {
			@Override
			public void complete() {
				// 一定要在动画完成后开始隐藏
				handler.removeCallbacks(stateTask);
				// Hiding is scheduled only after the show animation finishes, so the entry
				// animation does not use up the countdown.
				handler.postDelayed(stateTask, hideDelay);
			}
		});
	}


	public void animContentView() {
		Log.d(TAG, "animContentView  floatLogo = " + floatLogo.getLogoState() + ",  floatContent = " + floatContent.getContentState() );
		// Shown content is closed. Hidden content is synced to the ball's open side, and then the
		// slide-bar activity is launched with an animation chosen by orientation. Content that is
		// mid-animation matches neither branch and is left alone.
		if ((floatContent.getContentState() == QGContentState.LEFT_SHOW
				|| floatContent.getContentState() == QGContentState.RIGHT_SHOW)) {
			// 内容处于展开状态时收起
			floatContent.hideContent();
		} else if (floatContent.getContentState() == QGContentState.LEFT_HIDE
				|| floatContent.getContentState() == QGContentState.RIGHT_HIDE) {
			if (floatLogo.getLogoState() == QGLogoState.LOGO_LEFT_OPEN) {
				floatContent.changeState(QGContentState.LEFT_HIDE);
				int x = floatLogo.getLogoViewParams().x;
			}
			if (floatLogo.getLogoState() == QGLogoState.LOGO_RIGHT_OPEN) {
				floatContent.changeState(QGContentState.RIGHT_HIDE);
			}
			Intent intent = new Intent();
			// The context is cast to Activity here, so this path requires the view to have been
			// built, or reset, with an Activity context.
			intent.setClass((Activity) context, GameSliderBarActivityV2.class);
			context.startActivity(intent);
			if (((Activity) context).getResources().getConfiguration().orientation
					== Configuration.ORIENTATION_LANDSCAPE) {
				((Activity) context).overridePendingTransition(
						QGSdkUtils.getResId(context, "R.anim.slide_bar_in"),
						QGSdkUtils.getResId(context, "R.anim.slide_bar_out"));

			} else {
				((Activity) context).overridePendingTransition(
						QGSdkUtils.getResId(context, "R.anim.slide_bar_in_bottom"),
						QGSdkUtils.getResId(context, "R.anim.slide_bar_out_bottom"));

			}

		}
	}

	// 这个就是设置一下Content进入动画的Duration
	public void setAnimDuration(int duration) {
		if (floatContent != null) {
			floatContent.setAnimDuration(duration);
		}
	}

	// 这个暂时没用到
	@Deprecated
	public void recycle() {

	}

	// getter
	public boolean isFloatLogoRemoved() {
		return floatLogo.isQGFloatRemoved;
	}

	// 设置隐藏延迟时间
	public void setHideDelay(int delay) {
		hideDelay = delay;
	}

	// 设置Logo的上下文
	public void setContext(Context context) {
		// Only the logo gets the new context; floatContent keeps the one it was built with, while
		// later preference, launch and lookup calls here use the new one.
		this.context = context;
		if (floatLogo != null) {
			floatLogo.setContext(context);
		}
	}

	private void sendMessage(int i) {

		JSONObject jsonObject = new JSONObject();
		try {
			// Maps a settings item index to an action: 1 exits, 2 switches the video stream, 3
			// downloads. Every other value, 0 included, requests customer service and adds the
			// service-center setting, plus service info when that setting is "4". The object is
			// sent even when a put threw, so it may lack fields.
			switch (i) {
				case 1: {
					jsonObject.put("action", "exitGame");
					break;
				}
				case 2: {
					jsonObject.put("action", "switchVideoStream");
					break;
				}
				case 3: {
					jsonObject.put("action", "downloadGame");
					break;
				}
				default: {
					jsonObject.put("action", "customerService");
					InitData initData = (InitData) DataManager.getInstance().getData("initData");
					String userservicecenter = initData.getProductconfig().getUseservicecenter();
					jsonObject.put("serviceCenter", userservicecenter);
					if (userservicecenter.equals("4")) {
						jsonObject.put("serviceInfo", initData.getProductconfig().getServiceinfo());
					}
					break;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		SliderBarV2Manager.getInstance(NutManager.getActivity()).callJsFunc(jsonObject);
	}

	private class HiddenTask implements Runnable {

		@Override
		public void run() {
			Log.d(TAG , "[HiddenTask] LogoState = " + floatLogo.getLogoState()
					+ ", ContentState = " + floatContent.getContentState());
			// Does nothing if the ball is already hidden. A ball at an edge slides into hiding. An
			// open ball first closes content shown on its own side; the next run, reposted by
			// ContentAnimListener after the close animation, moves the ball half off-screen
			// because the content is then hidden.
			if (floatLogo.getLogoState() != QGLogoState.LOGO_LEFT_HIDE
					&& floatLogo.getLogoState() != QGLogoState.LOGO_RIGHT_HIDE) {

				switch (floatLogo.getLogoState()) {
					case LOGO_LEFT_EDGE:
						floatLogo.changeLogoState(QGLogoState.LOGO_LEFT_HIDE);
						break;

					case LOGO_RIGHT_EDGE:
						floatLogo.changeLogoState(QGLogoState.LOGO_RIGHT_HIDE);
						break;

					case LOGO_LEFT_OPEN:
						if (floatContent.getContentState() == QGContentState.LEFT_SHOW) {
							floatContent.hideContent();
						} else if (floatContent.getContentState() == QGContentState.LEFT_HIDE
								|| floatContent.getContentState() == QGContentState.RIGHT_HIDE) {
							floatLogo.setLogoHalfAtLeft();
						}
						break;

					case LOGO_RIGHT_OPEN:
						if (floatContent.getContentState() == QGContentState.RIGHT_SHOW) {
							floatContent.hideContent();
						} else if (floatContent.getContentState() == QGContentState.RIGHT_HIDE
								|| floatContent.getContentState() == QGContentState.LEFT_HIDE) {
							floatLogo.setLogoHalfAtRight();
						}
						break;

					default:
						break;
				}

				// 请注意：悬浮窗切换状态之后需要保存悬浮窗位置
				saveFloatViewLocation(floatLogo.getLogoViewParams());
			}
		}

	}

	private class LogoActionListener implements CGFloatLogo.LogoActionListener {

		@Override
		public void onClickValid(View v) {

			// 隐藏悬浮球并显示设置浮窗
			hideFloatView();
			// The settings window is fetched after showFloatView so its item listener can be
			// attached; if the manager returns null, its clicks send nothing.
			FloatViewManager.getInstance().showFloatView(context);

			CGSetFloatView cgSetFloatView = FloatViewManager.getInstance().getFloatView();
			if (cgSetFloatView != null){
				cgSetFloatView.setOnFloatClickListener(i -> {
					sendMessage(i);
				});
			}
		}

		@Override
		public void onTouchValid(MotionEvent event) {

			// 屏幕被点击，停止隐藏悬浮球
			handler.removeCallbacks(stateTask);
		}
	}

	private class LogoAnimListener implements CGFloatLogo.LogoAnimListener {

		@Override
		public void onAnimatetart() {

			// 取消隐藏
			handler.removeCallbacks(stateTask);
		}

		@Override
		public void onAnimateEnd() {

			// 恢复隐藏状态机
			handler.removeCallbacks(stateTask);
			// Reached after a drag or snap animation: the countdown restarts and the new position
			// is saved.
			handler.postDelayed(stateTask, hideDelay);

			// 请注意：悬浮窗移动之后需要保存悬浮窗位置
			saveFloatViewLocation(floatLogo.getLogoViewParams());
		}
	}

	private class ContentActionListener implements QGFloatContent.OnContentActionListener {

		@Override
		public void onClickValid(boolean isClick) {

			// 只要是有过点击，就重新启动
			handler.removeCallbacks(stateTask);
			// A report with isClick true only cancels the countdown; false cancels it and starts
			// it again.
			if (!isClick) {
				handler.postDelayed(stateTask, hideDelay);
			}
		}

		@Override
		public void onTouchValid(boolean isTouch) {

			// 屏幕被点击，停止隐藏侧栏和logo
			handler.removeCallbacks(stateTask);
		}
	}

	private class ContentAnimListener implements QGFloatContent.OnContentAnimListener {

		@Override
		public void onAnimteStart() {
		}

		@Override
		public void onAnimateEnd() {

			// 在动画完成后启动状态机
			handler.removeCallbacks(stateTask);
			// The countdown restarts after each content show or close animation, which lets
			// HiddenTask finish a two-step tuck.
			handler.postDelayed(stateTask, hideDelay);
		}
	}

	private class ContentStateChangeListener implements QGFloatContent.OnStateChangeListener {

		@Override
		public void onStateChange(QGContentState state) {

			// 动画进行中
			if (state == QGContentState.ANIM_LEFT_SHOWING
					|| state == QGContentState.ANIM_RIGHT_SHOWING
					|| state == QGContentState.ANIM_LEFT_HIDDEN
					|| state == QGContentState.ANIM_RIGHT_HIDDEN
			) {
				// 动画期间不响应触摸和点击
				floatLogo.setTouchValid(false);
				floatLogo.setClickValid(false);
			} else if (state == QGContentState.LEFT_SHOW
					|| state == QGContentState.RIGHT_SHOW) {
				// 内容展开时只响应点击
				floatLogo.setTouchValid(false);
				floatLogo.setClickValid(true);
			} else if (state == QGContentState.LEFT_HIDE
					|| state == QGContentState.RIGHT_HIDE
			) {
				// 内容收起时响应触摸，点击取决于误触保护配置
				floatLogo.setTouchValid(true);
				String protection = QGSdkUtils.getString(context,"enableAccidentalTouchProtection");
				if (TextUtils.isEmpty(protection)) {
					enableAccidentalTouchProtection = false;
				} else {
					enableAccidentalTouchProtection = Boolean.parseBoolean(protection);
				}

				floatLogo.setClickValid(enableAccidentalTouchProtection);
			}
		}
	}

}
