/*
 * Tests two floats that appear beside the gift list: the voucher delete target, which a
 * FloatingWidget gift window brings up when dragged low enough, and the assistant bubble run by
 * AssistangFloatViewManager. The widget is added through the WindowManager, so each test takes the
 * newest window-manager view and drives its nut_view_move handle with raw touch events. The bubble
 * hides the ball float while it shows and brings it back when it times out. The delete target's
 * own gift mark is also checked against the server record.
 */
package com.valrevia.floatview;

import static com.valrevia.floatview.FloatFixture.find;
import static com.valrevia.floatview.FloatFixture.idleFor;
import static com.valrevia.floatview.FloatFixture.touch;
import static com.valrevia.floatview.FloatFixture.windows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valrevia.QGManager;
import com.valrevia.entity.Gift;
import com.valrevia.manager.AssistangFloatViewManager;
import com.valrevia.manager.VoucheDeleteViewManager;
import com.valrevia.utils.QGSdkUtils;
import com.valrevia.view.FloatingWidget;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/** Job 4: the voucher delete target (through the gift window that names it) and the assistant bubble. */
@RunWith(RobolectricTestRunner.class)
public class VoucherAssistantFloatTest {

    @Test
    public void giftWindowDraggedBelowTheScreenShowsTheDeleteTargetAndIsRemovedThere() throws Exception {
        Activity activity = FloatFixture.loggedIn();
        // Guide already shown, so the widget opens without it.
        QGSdkUtils.saveString(activity, "isGuideShow", "1");
        ArrayList<Gift> gifts = new ArrayList<>();
        gifts.add(new Gift());
        new FloatingWidget(activity, gifts);
        shadowOf(Looper.getMainLooper()).idle();
        // The widget is taken as the last view added through the window manager.
        View widget = windows(activity).get(windows(activity).size() - 1);
        View handle = find(widget, "nut_view_move");
        int screenHeight = activity.getResources().getDisplayMetrics().heightPixels;
        int startX = ((android.view.WindowManager.LayoutParams) widget.getLayoutParams()).x;
        // Aims the move a third of the widget's height plus 20 px below the point where the
        // widget's bottom meets the screen's; e.g. screen 800 and widget 300 give 800 − 300 + 100
        // + 20 = 620.
        int y = screenHeight - widget.getHeight() + widget.getHeight() / 3 + 20;

        touch(handle, MotionEvent.ACTION_DOWN, 0, 100);
        // Moves the window toward a quarter of the screen width from its current x, e.g. width 320
        // and startX 200 give −120.
        int toX = activity.getResources().getDisplayMetrics().widthPixels / 4 - startX;
        touch(handle, MotionEvent.ACTION_MOVE, toX, y);
        // The first low move only initialises the delete target; a second move is needed before it
        // shows.
        assertTrue(VoucheDeleteViewManager.getInstance().isInit);
        touch(handle, MotionEvent.ACTION_MOVE, toX, y + 5);
        assertTrue(VoucheDeleteViewManager.getInstance().isShowing());
        View content = activity.findViewById(android.R.id.content);
        // The target's ripple view is placed in the activity's content, not in its own window.
        assertEquals(View.VISIBLE, find(content, "nut_rippleview").getVisibility());

        // Releasing over the target removes both the target and the widget window.
        touch(handle, MotionEvent.ACTION_UP, toX, y + 5);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(VoucheDeleteViewManager.getInstance().isShowing());
        assertNull("delete target gone", find(content, "nut_rippleview"));
        assertFalse("widget removed", windows(activity).contains(widget));
    }

    @Test
    public void giftWindowReleasedAboveTheZoneStays() throws Exception {
        Activity activity = FloatFixture.loggedIn();
        QGSdkUtils.saveString(activity, "isGuideShow", "1");
        new FloatingWidget(activity, new ArrayList<>());
        shadowOf(Looper.getMainLooper()).idle();
        View widget = windows(activity).get(windows(activity).size() - 1);
        View handle = find(widget, "nut_view_move");
        touch(handle, MotionEvent.ACTION_DOWN, 0, 100);
        // A 50 px move stays well above the zone, so the delete target is never initialised.
        touch(handle, MotionEvent.ACTION_MOVE, 0, 150);
        touch(handle, MotionEvent.ACTION_UP, 0, 150);
        assertFalse(VoucheDeleteViewManager.getInstance().isInit);
        assertTrue(windows(activity).contains(widget));
    }

    /** The delete target's own gift mark (it shows no list) tells the server's answer. */
    @Test
    public void deleteTargetMarksAGiftWithoutAList() throws Exception {
        Activity activity = FloatFixture.loggedIn();
        // No list is passed, so the outcome is read from the toast and the server record rather
        // than from a row.
        com.valrevia.floatwindow.VoucherRemoveFloatingView.get(activity).changeGiftStatus("G700", null, 0, true);
        FloatFixture.await(() -> "标记成功".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        assertTrue(com.valrevia.standin.FloatRoutes.isMarked(com.valrevia.NutManager.getUID(), "G700"));
    }

    @Test
    public void assistantBubbleHidesTheBallAndGoesAwayAfterItsTime() throws Exception {
        Activity activity = FloatFixture.loggedIn();
        // Login shows the ball float before the bubble appears.
        assertTrue(windows(activity).stream().anyMatch(v -> v instanceof ImageView));
        AssistangFloatViewManager.getInstance().init(activity);
        // The bubble is given 3000 ms; showing it hides the ball at once.
        AssistangFloatViewManager.getInstance().show("新礼包已到账", 3000);
        assertTrue(AssistangFloatViewManager.getInstance().isShowing());
        assertFalse(windows(activity).stream().anyMatch(v -> v instanceof ImageView));
        // Asking for the float while the bubble shows must not bring the ball back.
        QGManager.showFloat(true);
        assertFalse("no ball while the bubble shows", windows(activity).stream().anyMatch(v -> v instanceof ImageView));
        View content = activity.findViewById(android.R.id.content);
        assertEquals("新礼包已到账", ((TextView) find(content, "nut_tv_assistant_msg")).getText().toString());

        // Advancing the clock by the bubble's time runs its timed dismissal, which also restores
        // the ball.
        idleFor(3000);
        assertFalse(AssistangFloatViewManager.getInstance().isShowing());
        assertNull(find(content, "nut_tv_assistant_msg"));
        assertTrue(windows(activity).stream().anyMatch(v -> v instanceof ImageView));
    }

    @Test
    public void closingTheAssistantBubbleMarksItClosed() throws Exception {
        Activity activity = FloatFixture.loggedIn();
        AssistangFloatViewManager.getInstance().init(activity);
        // A time of 0 is used here; the test ends the bubble by its close button instead of a
        // timer.
        AssistangFloatViewManager.getInstance().show("hi", 0);
        find(activity.findViewById(android.R.id.content), "nut_tv_assistant_close").performClick();
        assertTrue(AssistangFloatViewManager.getInstance().isClosed());
        assertFalse(AssistangFloatViewManager.getInstance().isShowing());
    }
}
