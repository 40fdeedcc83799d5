package com.valrevia.floatview;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.valrevia.NutManager;
import com.valrevia.QGManager;
import com.valrevia.constant.Constant;
import com.valrevia.entity.QGUserInfo;
import com.valrevia.manager.DataManager;
import com.valrevia.net.HttpRequest;
import com.valrevia.net.QGParameter;
import com.valrevia.standin.StandInServer;

import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Shared steps of the float tests: the game activity after the SDK's init and a guest login. */
final class FloatFixture {

    private FloatFixture() {
    }

    /** The SDK keeps its floats in singletons; each test starts without them. */
    static void resetSingletons() throws Exception {
        String[][] fields = {
                {"com.valrevia.manager.CGFloatViewManager", "instance"},
                {"com.valrevia.manager.QGFloatViewManager", "instance"},
                {"com.valrevia.manager.FloatViewManager", "instance"},
                {"com.valrevia.manager.SliderBarV2Manager", "instance"},
                {"com.valrevia.manager.AssistangFloatViewManager", "instance"},
                {"com.valrevia.manager.VoucheDeleteViewManager", "instance"},
                {"com.valrevia.floatwindow.FloatingView", "mInstance"},
                {"com.valrevia.floatwindow.VoucherGuideFloatingView", "mInstance"},
                {"com.valrevia.floatwindow.VoucherRemoveFloatingView", "mInstance"}};
        for (String[] f : fields) {
            java.lang.reflect.Field field = Class.forName(f[0]).getDeclaredField(f[1]);
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    /** The game's activity once NutManager.init has fetched the init data and a guest has logged in. */
    static Activity loggedIn() throws Exception {
        StandInServer.start();
        resetSingletons();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DataManager.getInstance().clear();
        QGManager.setActivity(activity);
        NutManager.init(activity, "1");
        await(() -> DataManager.getInstance().getData("initData") != null);
        DataManager.getInstance().requestHttp(new HttpRequest<QGUserInfo>() {
            @Override
            public void onSuccess(QGUserInfo info) {
            }

            @Override
            public void onFailed(int errorCode, String error) {
            }
        }.addParameter(new QGParameter(activity).create()).post()
                .setUrl(Constant.HOST + "/v1/user/registerVisitor"), "userInfo");
        await(() -> !NutManager.getUID().isEmpty());
        return activity;
    }

    static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("condition not met in 5 s", condition.getAsBoolean());
    }

    static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static List<View> windows(Context context) {
        return ((ShadowWindowManagerImpl) Shadow.extract(context.getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    static void drag(View view, float fromX, float fromY, float toX, float toY) {
        touch(view, MotionEvent.ACTION_DOWN, fromX, fromY);
        touch(view, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, (fromY + toY) / 2);
        touch(view, MotionEvent.ACTION_MOVE, toX, toY);
        touch(view, MotionEvent.ACTION_UP, toX, toY);
    }

    static View find(View root, String idName) {
        return root.findViewById(root.getResources().getIdentifier(idName, "id", root.getContext().getPackageName()));
    }
}
