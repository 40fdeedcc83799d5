/*
 * Tests the float ball that login shows, the settings panel its click opens, and the cloud-game
 * FloatView panel, using FloatFixture to start the SDK, log in, list the window views and send
 * touches. start sets the product's float side in the stored initData and writes a saved location
 * near the right edge into the float view's preferences before login, so the ball picks up that
 * position when it appears. Positions are checked through each window view's
 * WindowManager.LayoutParams x and y, and the same preferences are read back to see what the ball
 * saved.
 */
package com.valrevia.floatview;

import static com.valrevia.floatview.FloatFixture.drag;
import static com.valrevia.floatview.FloatFixture.find;
import static com.valrevia.floatview.FloatFixture.idleFor;
import static com.valrevia.floatview.FloatFixture.touch;
import static com.valrevia.floatview.FloatFixture.windows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.valrevia.QGManager;
import com.valrevia.entity.InitData;
import com.valrevia.manager.DataManager;
import com.valrevia.manager.FloatViewManager;
import com.valrevia.manager.SliderBarV2Manager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 1: the float ball that login brings up, and its settings panel. */
@RunWith(RobolectricTestRunner.class)
public class FloatBallTest {

    private Activity activity;
    private int width;

    /** Init with the product's float side, a place saved on the right, then login (which shows the ball). */
    private Activity start(String side, int savedY) throws Exception {
        activity = FloatFixture.started();
        ((InitData) DataManager.getInstance().getData("initData")).getProductconfig().setIsShowFloat(side);
        width = activity.getResources().getDisplayMetrics().widthPixels;
        // x is width - 10, on the right half, so the ball opens flush with the right edge; y is
        // taken as is.
        prefs().edit().putInt("cgfloatview.location.x", width - 10).putInt("cgfloatview.location.y", savedY).commit();
        FloatFixture.login(activity);
        return activity;
    }

    private SharedPreferences prefs() {
        return activity.getSharedPreferences("floatview..location", Context.MODE_PRIVATE);
    }

    /**
     * The ball is the only ImageView among the window views, so null means it is not on screen.
     */
    private ImageView ball() {
        for (View v : windows(activity)) {
            if (v instanceof ImageView) {
                return (ImageView) v;
            }
        }
        return null;
    }

    private static WindowManager.LayoutParams params(View v) {
        return (WindowManager.LayoutParams) v.getLayoutParams();
    }

    @Test
    public void ballShowsAtSavedSideDragsSnapsAndHidesHalfWay() throws Exception {
        start("2", 400);
        ImageView ball = ball();
        // Uses the measured width, or the drawable's own width when the view was never measured.
        int size = ball.getMeasuredWidth() > 0 ? ball.getMeasuredWidth() : ball.getDrawable().getIntrinsicWidth();
        // Flush at the right edge means x = width - size; for example, a 40 px ball on a 320 px
        // screen gives 280.
        assertEquals(width - size, params(ball).x);
        assertEquals(400, params(ball).y);

        idleFor(1500);
        // After 1.5 s the ball slides half behind the edge, to width - size / 2 (300 in the
        // example above), and that x is saved.
        assertEquals("half behind the right edge", width - size / 2, params(ball).x);
        assertEquals(width - size / 2, prefs().getInt("cgfloatview.location.x", -1));

        // Dragging from (width - 10, 410) to (100, 200) moves y by -210, from 400 to 190, and
        // leaves x on the left half, so the ball snaps to 0.
        drag(ball, width - 10, 410, 100, 200);
        assertEquals("snapped to the left edge", 0, params(ball).x);
        assertEquals(190, params(ball).y);
        assertEquals(190, prefs().getInt("cgfloatview.location.y", -1));
        idleFor(1500);
        // Half hidden on the left edge is x = -size / 2, for example -20 for a 40 px ball.
        assertEquals(-size / 2, params(ball).x);
    }

    @Test
    public void clickOpensSettingsPanelWhoseButtonsReachThePage() throws Exception {
        start("2", 300);
        ImageView ball = ball();
        // Down and up at the same point count as a click, not a drag.
        touch(ball, MotionEvent.ACTION_DOWN, width - 5, 305);
        touch(ball, MotionEvent.ACTION_UP, width - 5, 305);

        // Opening the panel takes the ball window down; the panel's buttons send JavaScript to the
        // slider page's WebView, which lastJs reads back.
        assertTrue("ball taken down", ball() == null);
        View panel = FloatViewManager.getInstance().getFloatView().getView();
        assertTrue(windows(activity).contains(panel));
        TextView hd = (TextView) find(panel, "nut_tv_hd");
        find(panel, "nut_set_hd").performClick();
        assertEquals("标清", hd.getText().toString());
        assertTrue(lastJs().contains("\"switchVideoStream\""));
        find(panel, "nut_customer").performClick();
        assertTrue(lastJs().contains("\"customerService\""));
        assertTrue(lastJs().contains("\"serviceCenter\""));
        find(panel, "nut_exit_cg_game").performClick();
        assertTrue(lastJs().contains("\"exitGame\""));

        // After 5 s the panel closes by itself and the ball window comes back.
        idleFor(5000);
        assertFalse("panel hides by itself", windows(activity).contains(panel));
        assertTrue("ball is back", ball() != null);
    }

    @Test
    public void hideFloatAndLogoutTakeTheBallDown() throws Exception {
        start("1", 300);
        assertTrue(ball() != null);
        QGManager.hideFloat();
        assertTrue(ball() == null);
        assertTrue(QGManager.isFloatLogoRemoved());

        QGManager.showFloat(true);
        assertTrue(ball() != null);
        QGManager.logout(activity);
        assertTrue("logout hides the ball (and the never-shown floats go quietly)", ball() == null);
    }

    /** The cloud-game panel (FloatView) dragged a short way moves its window; its content is not shifted inside it. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w640dp-h360dp-mdpi")
    public void panelDraggedAShortWayMovesItsWindow() throws Exception {
        FloatView panel = new FloatView(org.robolectric.Robolectric.buildActivity(Activity.class).setup().get());
        panel.show();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // A drag of +30, +20 moves the window to x 130 and y 220, so it started at 100, 200; the
        // translation staying 0 shows the view itself was not shifted.
        drag(panel, 200, 300, 230, 320);
        assertEquals(130, params(panel).x);
        assertEquals(220, params(panel).y);
        assertEquals(0f, panel.getTranslationX(), 0f);
        assertEquals(0f, panel.getTranslationY(), 0f);
    }

    private String lastJs() throws Exception {
        // Reads SliderBarV2Manager's private webView field by reflection, then asks Robolectric's
        // WebView shadow for the last script evaluated on it.
        java.lang.reflect.Field f = SliderBarV2Manager.class.getDeclaredField("webView");
        f.setAccessible(true);
        return shadowOf((WebView) f.get(SliderBarV2Manager.getInstance(activity))).getLastEvaluatedJavascript();
    }
}
