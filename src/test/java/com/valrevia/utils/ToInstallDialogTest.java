/*
 * Runs in landscape through the land qualifier. NutManager.init runs first against StandInServer.
 * Then ToInstallDialog.Builder shows the prompt with a listener that records each button. The test
 * checks the root box width and the confirm row's visibility, then clicks known and confirm in
 * turn.
 */
package com.valrevia.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import com.valrevia.NutManager;
import com.valrevia.dialog.BaseDialog;
import com.valrevia.dialog.ToInstallDialog;
import com.valrevia.standin.StandInServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** The install prompt (ToInstallDialog) after the SDK's init, in a landscape game: fixed box, buttons report. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class ToInstallDialogTest {

    @BeforeClass
    public static void server() {
        StandInServer.start();
    }

    @Test
    public void landscapePromptReportsItsButtons() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        NutManager.init(activity, "1");
        List<String> clicks = new ArrayList<>();
        ToInstallDialog.Builder builder = new ToInstallDialog.Builder(activity);
        builder.setOnClickListener(new ToInstallDialog.Builder.OnClick() {
            @Override
            public void onCancelClick() {
                clicks.add("cancel");
            }

            @Override
            public void onConfirmClick() {
                clicks.add("confirm");
            }

            @Override
            public void onKnownClick() {
                clicks.add("known");
            }
        });
        // The setters chain, so title, message and confirm text are set before show builds the
        // dialog.
        builder.setTitle("温馨提示").setMessage("安装游戏盒子").setConfirmMsg("去安装");
        BaseDialog dialog = builder.show();
        shadowOf(Looper.getMainLooper()).idle();
        // Ids are looked up by name through QGSdkUtils.getResId; a renamed id makes findViewById
        // return null and this line throw.
        View root = dialog.findViewById(QGSdkUtils.getResId(activity, "R.id.nut_ll_install_root"));
        // In landscape the root is a fixed 320 dp wide, converted with DensityUtil so the check
        // holds at the test's density.
        assertEquals(DensityUtil.dpToPx(activity, 320), root.getLayoutParams().width);
        assertEquals(View.VISIBLE, dialog.findViewById(QGSdkUtils.getResId(activity, "R.id.rl_check_confirm")).getVisibility());

        // Known reports but leaves the dialog open; confirm reports and dismisses it, so the list
        // ends as known then confirm and cancel is never called.
        dialog.findViewById(QGSdkUtils.getResId(activity, "R.id.tv_known")).performClick();
        assertTrue(dialog.isShowing());
        dialog.findViewById(QGSdkUtils.getResId(activity, "R.id.tv_confirm")).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(List.of("known", "confirm"), clicks);
    }
}
