/*
 * Exercises two overlay windows under Robolectric. The first test asks FloatWindowUtils to start
 * FloatService before and after overlay permission is granted. It builds the service from the
 * intent the second call queued, finds the centre button among the window manager's views and
 * clicks it. The second test attaches a FloatingWindow, sends a down and a move touch through its
 * body, and reads back the window's layout params.
 */
package com.valrevia.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.view.MotionEvent;
import android.view.View;

import com.valrevia.utils.floatwindow.FloatService;
import com.valrevia.utils.floatwindow.FloatWindowUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** The small-game float window: started with the overlay permission, its centre button brings the app back. */
@RunWith(RobolectricTestRunner.class)
public class FloatWindowTest {

    @Test
    public void floatServiceShowsTheWindowAndItsCentreButtonReturnsToTheApp() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FloatWindowUtils.startFloatService(activity, 300, 200);
        // This first call comes before overlay permission is granted, and the test expects it to
        // queue no service start.
        assertEquals(null, shadowOf(activity).getNextStartedService());

        ShadowSettings.setCanDrawOverlays(true);
        FloatWindowUtils.startFloatService(activity, 300, 200);
        Intent started = shadowOf(activity).getNextStartedService();
        // The width extra is the requested width plus 58 dp in pixels, so a request of 300 becomes
        // 300 plus dpToPx of 58 at the test density.
        assertEquals(300 + DensityUtil.dpToPx(activity, 58), started.getIntExtra("width", 0));

        // The service is built from the queued intent so that onStartCommand sees its width and
        // height extras; startCommand passes flags 0 and start id 1.
        ServiceController<FloatService> controller = Robolectric.buildService(FloatService.class, started).create().startCommand(0, 1);
        assertEquals("悬浮窗服务已启动", ShadowToast.getTextOfLatestToast());
        // Notification id 1 shows that the service went to the foreground with that id.
        assertEquals(1, shadowOf(controller.get()).getLastForegroundNotificationId());
        // The manifest must declare the special-use foreground type and request both
        // foreground-service permissions, which newer Android requires before startForeground.
        assertEquals(ServiceInfo.FOREGROUND_SERVICE_TYPE_SPECIAL_USE, activity.getPackageManager()
                .getServiceInfo(new ComponentName(activity, FloatService.class), 0).getForegroundServiceType());
        assertTrue(Arrays.asList(activity.getPackageManager().getPackageInfo(activity.getPackageName(), PackageManager.GET_PERMISSIONS)
                .requestedPermissions).containsAll(Arrays.asList(Manifest.permission.FOREGROUND_SERVICE, Manifest.permission.FOREGROUND_SERVICE_SPECIAL_USE)));
        // Each root view the service's window manager holds is searched for the centre button id,
        // and the first hit is taken; get() throws if no view carries it.
        Object wm = controller.get().getSystemService(android.content.Context.WINDOW_SERVICE);
        View center = ((org.robolectric.shadows.ShadowWindowManagerImpl) org.robolectric.shadow.api.Shadow.extract(wm)).getViews().stream()
                .map(v -> (View) v.findViewById(QGSdkUtils.getResId(activity, "R.id.nut_btn_center")))
                .filter(v -> v != null).findFirst().get();

        center.performClick();

        // The relaunch is recorded on the application's shadow, not the activity's.
        // REORDER_TO_FRONT brings an existing activity of the app forward.
        Intent back = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(activity.getPackageName(), back.getComponent().getPackageName());
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0);
    }

    /** The plain FloatingWindow: a touch on its body, below the red drag strip, resizes the window. */
    @Test
    public void floatingWindowBodyResizesTheWindow() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        new com.valrevia.view.FloatingWindow(activity);
        // Idling lets any work the constructor posted run before the added views are read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        java.util.List<View> views = ((org.robolectric.shadows.ShadowWindowManagerImpl) org.robolectric.shadow.api.Shadow.extract(
                activity.getSystemService(android.content.Context.WINDOW_SERVICE))).getViews();
        // The newest root is the FloatingWindow, since the activity's own window was added
        // earlier.
        View window = views.get(views.size() - 1);
        int width = window.getWidth();
        float y = window.getHeight() / 2f;
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE}) {
            // DOWN at x 100 and then MOVE at x 150 make a 50-pixel drag, and the asserts expect
            // width + 50 with x still 0: the body widens the window instead of moving it.
            MotionEvent event = MotionEvent.obtain(0, 0, action, action == MotionEvent.ACTION_DOWN ? 100 : 150, y, 0);
            window.dispatchTouchEvent(event);
            event.recycle();
        }
        android.view.WindowManager.LayoutParams params = (android.view.WindowManager.LayoutParams) window.getLayoutParams();
        assertEquals(width + 50, params.width);
        assertEquals(0, params.x);
    }
}
