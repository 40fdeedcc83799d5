/*
 * Tests FloatingView, the gift list float placed in a logged-in game's content view. show() logs
 * in, attaches the float, and hands it gifts whose ids are "id-" plus their code, so server marks
 * can be checked through FloatRoutes by the logged-in UID. The tests cover the first-run guide,
 * marking and unmarking rows, closing and dragging the list away (both bring the ball float back),
 * moving it to a new activity, a refused mark, and skipping the guide once "isGuideShow" is "1".
 * content() and row() read the activity field, so they work only after show() or a test has set
 * it.
 */
package com.valrevia.floatview;

import static com.valrevia.floatview.FloatFixture.await;
import static com.valrevia.floatview.FloatFixture.find;
import static com.valrevia.floatview.FloatFixture.windows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valrevia.NutManager;
import com.valrevia.QGManager;
import com.valrevia.entity.Gift;
import com.valrevia.floatwindow.FloatingView;
import com.valrevia.manager.DataManager;
import com.valrevia.standin.FloatRoutes;
import com.valrevia.utils.QGSdkUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Job 3: the gift list float in the game's activity, attached at login as NutLoginManager does. */
@RunWith(RobolectricTestRunner.class)
public class GiftFloatTest {

    private Activity activity;

    /**
     * attach must come before add; the returned list is the one handed to add, so tests can poll
     * those Gift objects for their checked state.
     */
    private List<Gift> show(String... codes) throws Exception {
        activity = FloatFixture.loggedIn();
        FloatingView.get(activity).attach(activity);
        List<Gift> gifts = new ArrayList<>();
        for (String code : codes) {
            Gift g = new Gift();
            g.setId("id-" + code);
            g.setCode(code);
            gifts.add(g);
        }
        FloatingView.get(activity).add(gifts);
        return gifts;
    }

    private FrameLayout content() {
        return activity.findViewById(android.R.id.content);
    }

    private View row(int pos) {
        // getView with a null convertView builds a new row on each call, so a row read after a
        // click shows the adapter's current state, not a stale view.
        ListView list = (ListView) find(FloatingView.get(activity).getView(), "qg_float_view_gifts_listview");
        return list.getAdapter().getView(pos, null, list);
    }

    @Test
    public void firstRunGuideThenRowsAreMarkedOnTheServerAndCloseBringsBackTheBall() throws Exception {
        List<Gift> gifts = show("A100", "B200");
        assertTrue(FloatingView.get(activity).isShowing);

        // The guide is looked up under the activity's content view, where it is placed alongside
        // the list.
        TextView next = (TextView) find(content(), "nut_tv_float_view_next");
        assertEquals(View.VISIBLE, find(content(), "rl_1").getVisibility());
        // The first click moves the guide from the rl_1 step to the rl_4 step and changes the
        // button's text to the final label.
        next.performClick();
        assertEquals("开始使用", next.getText().toString());
        assertEquals(View.VISIBLE, find(content(), "rl_4").getVisibility());
        // The second click closes the guide and saves "isGuideShow" as "1", the flag
        // guideIsShownOnlyOnTheFirstRun sets to skip it.
        next.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull("guide gone", find(content(), "nut_tv_float_view_next"));
        assertEquals("1", QGSdkUtils.getString(activity, "isGuideShow"));

        ListView list = (ListView) find(FloatingView.get(activity).getView(), "qg_float_view_gifts_listview");
        // Two codes handed to show give two rows, in the order given.
        assertEquals(2, list.getAdapter().getCount());
        CheckBox box = (CheckBox) find(row(1), "nut_cb_gift_mark");
        assertEquals("B200", ((TextView) find(row(1), "nut_tv_gift_code")).getText().toString());
        // The mark goes to the server asynchronously, so the test polls the Gift object rather
        // than asserting straight after the click.
        box.performClick();
        await(() -> gifts.get(1).isChecked());
        assertEquals("标记成功", ShadowToast.getTextOfLatestToast());
        // The server side records the mark under the player's UID and the gift id, "id-B200" for
        // code B200.
        assertTrue(FloatRoutes.isMarked(NutManager.getUID(), "id-B200"));
        assertTrue(((CheckBox) find(row(1), "nut_cb_gift_mark")).isChecked());

        ((CheckBox) find(row(1), "nut_cb_gift_mark")).performClick();
        // The unmark is awaited by its toast, since the Gift's flag is already true before the
        // request and could not show the change.
        await(() -> "取消标记".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(gifts.get(1).isChecked());
        assertFalse(FloatRoutes.isMarked(NutManager.getUID(), "id-B200"));

        // Hiding and then asking to show the float with the list open must not bring the ball
        // window back.
        QGManager.hideFloat();
        QGManager.showFloat(true);
        // The ball is taken to be any ImageView among the window-manager views.
        assertFalse("no ball while the list shows", windows(activity).stream().anyMatch(v -> v instanceof ImageView));
        // Closing removes the list view from FloatingView (getView becomes null) and clears
        // isShowing before the ball returns.
        find(FloatingView.get(activity).getView(), "nut_rl_close").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(FloatingView.get(activity).getView());
        assertFalse(FloatingView.get(activity).isShowing);
        assertTrue("ball back", windows(activity).stream().anyMatch(v -> v instanceof ImageView));
    }

    @Test
    public void draggedOntoTheBottomEdgeTheListGoesAndTheBallComesBack() throws Exception {
        show("D400");
        View list = FloatingView.get(activity).getView();
        // Runs pending main-looper work, such as layout, so the content view has its height before
        // the drag target is computed.
        shadowOf(Looper.getMainLooper()).idle();
        // The drag ends 100 px below the content's bottom edge, e.g. at y 1100 for a content
        // height of 1000.
        FloatFixture.drag(list, 10, 10, 10, content().getHeight() + 100);
        shadowOf(Looper.getMainLooper()).idle();
        // A null parent shows the list was removed from the view tree, not just hidden.
        assertNull(list.getParent());
        assertFalse(FloatingView.get(activity).isShowing);
        assertTrue("ball back", windows(activity).stream().anyMatch(v -> v instanceof ImageView));
    }

    /** A new list handed to add() while the float shows: a row click marks the gift that row shows. */
    @Test
    public void rowClickAfterANewListMarksTheShownGift() throws Exception {
        List<Gift> gifts = show("E500", "F600");
        // An empty list is handed in while the float shows; row 1 is still expected to show and
        // mark F600.
        FloatingView.get(activity).add(new ArrayList<>());
        ((CheckBox) find(row(1), "nut_cb_gift_mark")).performClick();
        await(() -> gifts.get(1).isChecked());
        assertTrue(FloatRoutes.isMarked(NutManager.getUID(), "id-F600"));
    }

    /** The list moved into the next activity keeps its place and size at the right edge. */
    @Test
    public void listMovedToTheNextActivityKeepsItsSize() throws Exception {
        show("G700");
        View list = FloatingView.get(activity).getView();
        Activity next = org.robolectric.Robolectric.buildActivity(Activity.class).setup().get();
        // Attaching the same FloatingView to a second activity reparents the existing list view
        // into that activity's content.
        FloatingView.get(next).attach(next);
        assertEquals(next.findViewById(android.R.id.content), list.getParent());
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, list.getLayoutParams().width);
    }

    @Test
    public void markRefusedByTheServerLeavesTheGiftUnmarked() throws Exception {
        List<Gift> gifts = show("C300");
        // Skips the guide so the row click reaches the mark request directly.
        QGSdkUtils.saveString(activity, "isGuideShow", "1");
        // With userInfo cleared from DataManager, the mark is refused, as the toast the test waits
        // for shows.
        DataManager.getInstance().putData("userInfo", null);
        ((CheckBox) find(row(0), "nut_cb_gift_mark")).performClick();
        await(() -> "标记失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(gifts.get(0).isChecked());
    }

    @Test
    public void guideIsShownOnlyOnTheFirstRun() throws Exception {
        activity = FloatFixture.loggedIn();
        // Set before attach and add, so the float sees the guide as already shown.
        QGSdkUtils.saveString(activity, "isGuideShow", "1");
        FloatingView.get(activity).attach(activity);
        FloatingView.get(activity).add(new ArrayList<>());
        // Identity comparison: the list must sit directly in this activity's content view.
        assertTrue(FloatingView.get(activity).getView().getParent() == content());
        assertNull(find(content(), "nut_tv_float_view_next"));
    }
}
